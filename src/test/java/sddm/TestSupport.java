package sddm;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.HashMap;
import java.util.function.Predicate;

import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

/** Test helper: the launcher's switch map, components found in a window's tree, and answered option panes. */
public final class TestSupport {
    private TestSupport() {
    }

    /** Maps each switch to its position, as Launcher.parseArgs does. */
    public static HashMap<String, Integer> switches(String... args) {
        HashMap<String, Integer> map = new HashMap<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].startsWith("-")) {
                map.put(args[i], i);
            }
        }
        return map;
    }

    /** The first component of the type that passes the test, depth first, or null. */
    public static <T extends Component> T find(Container c, Class<T> type, Predicate<? super T> test) {
        for (Component child : c.getComponents()) {
            if (type.isInstance(child) && test.test(type.cast(child))) {
                return type.cast(child);
            }
            T found = child instanceof Container ? find((Container) child, type, test) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Answers the option panes in the order they open, each with the next text. */
    public static void answer(String... texts) {
        Thread answer = new Thread(() -> {
            JOptionPane last = null;
            for (String text : texts) {
                JOptionPane pane = last;
                while (pane == last)
                    for (Window w : Window.getWindows()) {
                        JOptionPane p = w.isShowing() ? find(w, JOptionPane.class, x -> true) : null;
                        pane = p != null && p != last ? p : pane;
                    }
                last = pane;
                JOptionPane shown = pane;
                SwingUtilities.invokeLater(() -> {
                    shown.setInputValue(text);
                    shown.setValue(JOptionPane.OK_OPTION);
                });
            }
        });
        answer.setDaemon(true);
        answer.start();
    }
}
