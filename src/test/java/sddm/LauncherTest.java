/*
 * Each test builds a Launcher, passes a switch array to parseArgs, and reads the result back from
 * the launcher window by finding its buttons and combo boxes by their text. Without -mod,
 * parseArgs is expected to return null and to apply the switches to the window. With -mod it
 * returns a map of switch positions, and checking the module's own switches is left to
 * launchModule. Bad values and leftover switches fail with ParsingException, and a class that is
 * not a module fails with SDDMException.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.util.HashMap;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;

import org.junit.jupiter.api.Test;

import sddm.modules.TestModule;

/** The command-line switches as Launcher.parseArgs and the -mod launch path read them. */
class LauncherTest {

    /**
     * Asserting a null return pins these cases to the plain window path. The -mod path returns a
     * non-null map instead.
     */
    private static Launcher parsed(String... args) throws ParsingException {
        Launcher ln = new Launcher(false, true);
        assertNull(ln.parseArgs(args));
        return ln;
    }

    /**
     * Only the direct children of c are searched. A button matches on its text, while a combo box
     * matches on the string of its first item, so "No AA/MS" names the sample-count box.
     */
    private static Component find(Container c, String text) {
        for (Component child : c.getComponents()) {
            if (child instanceof AbstractButton && text.equals(((AbstractButton) child).getText())) {
                return child;
            }
            if (child instanceof JComboBox && ((JComboBox<?>) child).getItemAt(0).toString().equals(text)) {
                return child;
            }
        }
        return null;
    }

    private static boolean selected(Launcher ln, String text) {
        // When no button has this text, find returns null and this call throws, which fails the
        // test.
        return ((AbstractButton) find(ln, text)).isSelected();
    }

    @Test
    void launcherSwitchesSetTheWindow() throws Exception {
        // One call applies several switches at once: "f" turns -dl off, and -leftcolor takes three
        // numbers.
        Launcher ln = parsed("-sm", "anaglyph", "-dl", "f", "-debug", "-leftcolor", "0", "1", "0", "-laf", "metal");
        assertTrue(selected(ln, "Anaglyph"));
        assertFalse(selected(ln, "Display List?"));
        assertTrue(selected(ln, "Debug Mode?"));
        assertTrue(selected(parsed("-stereo", "dw"), "Dual Window"));
        assertTrue(selected(parsed("-stereomethod", "builtin"), "OpenGL Stereo"));
        // A -dl value that is not one of its accepted forms is rejected rather than ignored.
        assertThrows(ParsingException.class, () -> parsed("-dl", "maybe"));
    }

    @Test
    void sampleCountsSelectTheirEntry() throws Exception {
        // Each count selects the entry at the same index: 0→0, 2→1, 4→2, 8→3, 16→4.
        int[] samples = { 0, 2, 4, 8, 16 };
        for (int i = 0; i < samples.length; i++) {
            JComboBox<?> box = (JComboBox<?>) find(parsed("-aa", "" + samples[i]), "No AA/MS");
            assertEquals(i, box.getSelectedIndex());
        }
        // -ms drives the same box, so 4 selects index 2, just as -aa 4 does.
        assertEquals(2, ((JComboBox<?>) find(parsed("-ms", "4"), "No AA/MS")).getSelectedIndex());
        assertThrows(ParsingException.class, () -> parsed("-aa", "3"));
    }

    @Test
    void modalTakesAnOptionalTrueOrFalse() throws Exception {
        assertTrue(parsed("-modal").isModal());
        assertTrue(parsed("-modal", "t").isModal());
        assertFalse(parsed("-modal", "false").isModal());
        // A following switch is not taken as the value of -modal, so -modal stays true and -debug
        // is still parsed.
        assertTrue(parsed("-modal", "-debug").isModal());
        ParsingException e = assertThrows(ParsingException.class, () -> parsed("-modal", "yes"));
        assertTrue(e.getMessage().contains("yes"));
    }

    @Test
    void addedModulesJoinTheListAndDefaultsCanBeLeftOut() throws Exception {
        Launcher ln = new Launcher(false, false);
        assertNull(ln.parseArgs(new String[] { "-nodefaultmods", "-addmod", "sddm.modules.HeightFieldModule" }));
        // After -nodefaultmods the list is expected to hold TestModule and then the added class,
        // in that order.
        assertArrayEquals(new Class<?>[] { TestModule.class, sddm.modules.HeightFieldModule.class }, ln.getModuleTypes());
        // The -modclass spelling is also accepted, and here the list grows to 8 entries.
        assertEquals(8, parsed("-modclass", "sddm.modules.TestModule").getModuleTypes().length);
        assertThrows(ParsingException.class, () -> parsed("-addmod", "no.such.Module"));
        // A class that loads but is not a module raises SDDMException, not ParsingException.
        assertThrows(SDDMException.class, () -> parsed("-addmod", "java.lang.String"));
    }

    @Test
    void unknownSwitchesAreReported() {
        ParsingException e = assertThrows(ParsingException.class, () -> parsed("-debug", "-bogus"));
        assertEquals("Some switches unprocessed: -bogus", e.getMessage());
    }

    @Test
    void modSwitchLeavesTheLaunchToLaunchModule() throws Exception {
        Launcher ln = new Launcher(false, true);
        String[] args = { "-mod", "test", "-aa", "3" };
        // parseArgs does not check "-aa 3" on this path. It returns each switch with its position,
        // here -mod at 0, and launchModule rejects the sample count later.
        HashMap<String, Integer> map = ln.parseArgs(args);
        assertEquals(0, map.get("-mod"));
        ParsingException e = assertThrows(ParsingException.class, () -> ln.launchModule(map, args));
        assertTrue(e.getMessage().contains("samples"));
        String[] unknown = { "-mod", "nosuchmodule" };
        // An unknown module name is only rejected when launchModule runs.
        assertThrows(ParsingException.class, () -> ln.launchModule(ln.parseArgs(unknown), unknown));
    }
}
