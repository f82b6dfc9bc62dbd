package sddm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.time.Duration;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Each colour scheme's colour for a value, the command-line switches and the map files. */
class ColoringTest {
    @TempDir
    File dir;

    static void rgb(float[] expected, float[] actual) {
        assertArrayEquals(expected, new float[] { actual[0], actual[1], actual[2] }, 1e-4f);
    }


    File file(String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.writeString(f.toPath(), text);
        return f;
    }

    @Test
    void eachSchemeColoursAValue() {
        Coloring c = new Coloring(new Color(0.2f, 0.4f, 0.6f));
        rgb(new float[] { 0.2f, 0.4f, 0.6f }, c.getColorByValue(123));
        // Pure red has the hue 360: the gradients must stay red, not turn yellow.
        c.setColorSchemeToLinearSaturationGradient(Color.RED);
        rgb(new float[] { 1, 1, 1 }, c.getColorByValue(0));
        rgb(new float[] { 1, 0, 0 }, c.getColorByValue(1));
        c.setColorSchemeToLinearSaturationGradient(Color.RED, true);
        rgb(new float[] { 1, 0.25f, 0.25f }, c.getColorByValue(0.25f));
        c.setColorSchemeToLinearValueGradient(Color.RED);
        rgb(new float[] { 0.5f, 0, 0 }, c.getColorByValue(0.5f));
        c.setColorSchemeToLinearValueGradient(Color.BLUE, true);
        rgb(new float[] { 0, 0, 0.75f }, c.getColorByValue(0.25f));
        c.setColorSchemeToPsychadelic();
        rgb(new float[] { 0.15f, -0.7f, 1 }, c.getColorByValue(0));
        c.setColorSchemeToPsychadelic(360, 0, 2);
        rgb(new float[] { 0.0869f, 1, 1 }, c.getColorByValue(0.5f));
        c.setColorSchemeToSignBinary(Color.RED, Color.BLUE);
        rgb(new float[] { 0, 0, 1 }, c.getColorByValue(-0.1f));
        rgb(new float[] { 1, 0, 0 }, c.getColorByValue(0));
        // Ranged schemes scale by bottom and top; zero-base scales each sign by its own end.
        c.setColorSchemeToLinearValueGradient(Color.WHITE);
        c.setBottom(-4);
        c.setTop(8);
        rgb(new float[] { 0.5f, 0.5f, 0.5f }, c.getColorByValue(2));
        c.setZeroBased(true);
        rgb(new float[] { 0.5f, 0.5f, 0.5f }, c.getColorByValue(-2));
        rgb(new float[] { 0.5f, 0.5f, 0.5f }, c.getColorByValue(4));
    }

    @Test
    void mapFilesAreReadPackedOrDirect() throws Exception {
        Coloring packed = new Coloring(file("p.txt", "0 0 0 1\n0.5 0.5 0.5 1\n1 1 1 1\n"), false);
        rgb(new float[] { 0.5f, 0.5f, 0.5f }, packed.getColorByValue(0.5f));
        // Rows out of order are sorted by index; a value takes the nearest index.
        Coloring direct = new Coloring(file("d.txt", "20 1 1 1 1\n0 0 0 0 1\n10 1 0 0 1\n"), true);
        assertTrue(direct.isDirectColorMap());
        rgb(new float[] { 1, 0, 0 }, direct.getColorByValue(12));
        rgb(new float[] { 0, 0, 0 }, direct.getColorByValue(-5));
        rgb(new float[] { 1, 1, 1 }, direct.getColorByValue(100));
        // A one-row direct map colours its own index too.
        rgb(new float[] { 1, 0, 0 }, new Coloring(file("one.txt", "5 1 0 0 1\n"), true).getColorByValue(5));
        assertThrows(FileFormatException.class, () -> new Coloring(file("bad.txt", "1 2 3 4 5 6 7"), false));
    }

    /** Psychedelic colours are opaque; map rows keep the alpha they were given. */
    @Test
    void coloursKeepTheirAlpha() {
        assertEquals(1, new Coloring().getColorByValue(0.5f)[3]);
        Coloring packed = new Coloring(new float[][] { { 0, 0, 0, 0.5f }, { 1, 1, 1, 0.25f } }, false);
        assertEquals(0.25f, packed.getColorByValue(1)[3]);
        Coloring direct = new Coloring(new float[][] { { 0, 0, 0, 0, 0.5f }, { 10, 1, 1, 1, 0.25f } }, true);
        assertArrayEquals(new float[] { 1, 1, 1, 0.25f }, direct.getColorByValue(10));
    }

    /** Going back to the stored map keeps it direct or packed, as last read. */
    @Test
    void theStoredMapComesBackAsRead() throws Exception {
        Coloring c = new Coloring(file("d.txt", "0 0 0 0 1\n10 1 0 0 1\n"), true);
        c.setColorSchemeToColorMap();
        assertTrue(c.isDirectColorMap());
        c.setColorSchemeToColorMap(file("p.txt", "0 0 0 1\n1 1 1 1\n"), false);
        c.setColorSchemeToColorMap();
        assertFalse(c.isDirectColorMap());
        c = new Coloring(new float[][] { { 0, 0, 0 }, { 1, 1, 1 } }, false);
        c.setColorSchemeToColorMap();
        rgb(new float[] { 1, 1, 1 }, c.getColorByValue(1));
    }

    /** The first showing component of the type that passes the test, once one shows. */
    static <T extends Component> T showing(Class<T> type, Predicate<? super T> test) {
        for (;;)
            for (Window w : Window.getWindows()) {
                T found = w.isShowing() ? TestSupport.find(w, type, test) : null;
                if (found != null)
                    return found;
            }
    }

    /** Text that is no number in the psychedelic dialog keeps the current scheme (null), as Cancel does. */
    @Test
    void psychedelicDialogTakesNoTextForANumber() {
        Thread answer = new Thread(() -> {
            Window schemes = SwingUtilities.getWindowAncestor(showing(JRadioButton.class, b -> b.getText().equals("Psychadelic")));
            SwingUtilities.invokeLater(() -> TestSupport.find(schemes, JButton.class, b -> b.getText().equals("OK")).doClick());
            JOptionPane scale = showing(JOptionPane.class, p -> true);
            SwingUtilities.invokeLater(() -> {
                TestSupport.find(scale, JTextField.class, f -> true).setText("wide");
                TestSupport.find(scale, JButton.class, b -> b.getText().equals("OK")).doClick();
            });
        });
        answer.setDaemon(true);
        answer.start();
        assertNull(assertTimeoutPreemptively(Duration.ofSeconds(30), () -> Coloring.coloringOptionPane(null, new Coloring())));
    }

    @Test
    void switchesPickTheScheme() throws Exception {
        String map = file("m.txt", "0 0 0 0 1 10 1 1 1 1").getPath();
        // A psychedelic switch without numbers falls back to its defaults, and it is read last.
        String[][] cases = { { "-uniform", "0", "1", "0" }, { "-satgradient", "1", "0", "0", "invert" },
                { "-valgradient", "0", "0", "1" }, { "-colormap", map, "direct" }, { "-psychadelic", "360", "0", "2" },
                { "-psychadelic", "-uniform", "0", "1", "0" } };
        float[][] colours = { { 0, 1, 0 }, { 1, 0, 0 }, { 0, 0, 1 }, { 1, 1, 1 }, { 0.0869f, 1, 1 }, { 0.15f, -0.7f, 1 } };
        float[] values = { 0, 0, 1, 7, 0.5f, 0 };
        for (int i = 0; i < cases.length; i++) {
            Coloring c = Coloring.makeColoringFromArgs(TestSupport.switches(cases[i]), cases[i]);
            rgb(colours[i], c.getColorByValue(values[i]));
        }
        // The optional word left out before a switch the launcher or module already took from the map.
        String packed = file("p.txt", "0 0 0 1\n1 1 1 1\n").getPath();
        String[][] followed = { { "-satgradient", "1", "0", "0", "-zscale", "1" },
                { "-brightgradient", "0", "0", "1", "-sm", "a" }, { "-colormap", packed, "-lighting", "f" } };
        float[][] atOne = { { 1, 0, 0 }, { 0, 0, 1 }, { 1, 1, 1 } };
        for (int i = 0; i < followed.length; i++) {
            rgb(atOne[i], Coloring.makeColoringFromArgs(TestSupport.switches(followed[i][0]), followed[i]).getColorByValue(1));
        }
        String[] badWord = { "-satgradient", "1", "0", "0", "maybe" };
        assertTrue(assertThrows(ParsingException.class, () -> Coloring.makeColoringFromArgs(TestSupport.switches(badWord),
                badWord)).getMessage().contains("Invalid option for color gradient:maybe"));
        String[] badMap = { "-map", file("bad.txt", "1 2 3").getPath() };
        assertThrows(ParsingException.class, () -> Coloring.makeColoringFromArgs(TestSupport.switches(badMap), badMap));
    }

    /** The second program's grey maps read back through Coloring, packed (equal ends) or direct. */
    @Test
    void colorMapGeneratorWritesMapsColoringReads() throws Exception {
        File packed = new File(dir, "grey.txt");
        ColorMapGenerator.main(new String[] { "4", packed.getPath() });
        Coloring c = new Coloring(packed, false);
        rgb(new float[] { 0.5f, 0.5f, 0.5f }, c.getColorByValue(0.5f));
        rgb(new float[] { 1, 1, 1 }, c.getColorByValue(1));
        File direct = new File(dir, "greyd.txt");
        ColorMapGenerator.main(new String[] { "4", "0", "200", direct.getPath() });
        c = new Coloring(direct, true);
        rgb(new float[] { 0.25f, 0.25f, 0.25f }, c.getColorByValue(55));
        rgb(new float[] { 1, 1, 1 }, c.getColorByValue(200));
    }
}
