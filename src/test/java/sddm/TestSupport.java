package sddm;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;
import java.util.function.Predicate;

/** Test helper: the launcher's switch map, and components found in a window's tree. */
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
}
