/*
 * Drives HeightFieldModule the way the launcher and its panels do. Fields are loaded from 1D text,
 * 2D text and image files through command-line switches and the setup panel, and the z-scale and
 * colour range are checked on edge-case data. Tests then check the error messages for bad input,
 * the save/reload round trip, and that replacing data, FFT and filtering refresh the cached
 * statistics and normals. The last test clicks the editing panel's buttons one after another on
 * one bowl-shaped field, so each expected value depends on the edits before it.
 */
package sddm.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.vecmath.Vector3f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.ParsingException;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.TestSupport;
import sddm.data.HeightField;

/** Loading, saving and editing a height field as the launcher and the module's panels do. */
class HeightFieldModuleTest {
    /** The field the small files below hold: 3 x values, 2 y values, data[x][y]. */
    private static final float[][] FIELD = { { 1, 4 }, { 2.5f, 5 }, { 3, 6 } };
    /** The field of png(). */
    private static final float[][] PNG_FIELD = { { 10, 255 }, { 20, 40 }, { 60, 0 } };

    @TempDir
    Path dir;

    private File write(String name, String text) throws IOException {
        return Files.writeString(dir.resolve(name), text).toFile();
    }

    /** A 3 x 2 image: the top row is y = 1, and (30, 60, 90) averages to 60. */
    private File png() throws IOException {
        // Grey values fill cells in reading order by (i % 3, i / 3): 255, 40, 0 on image row 0,
        // then 10, 20 on row 1.
        BufferedImage im = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        int[] grey = { 255, 40, 0, 10, 20 };
        for (int i = 0; i < 5; i++) {
            im.setRGB(i % 3, i / 3, grey[i] * 0x010101);
        }
        // The last cell is a colour whose channel mean, 60, becomes its height. Image row 1 maps
        // to y = 0, giving PNG_FIELD[0] = {10, 255}.
        im.setRGB(2, 1, (30 << 16) | (60 << 8) | 90);
        File f = dir.resolve("field.png").toFile();
        ImageIO.write(im, "png", f);
        return f;
    }

    /**
     * The switch map gives each switch's index, and each camera is a fresh default StereoCamera.
     */
    private static HeightFieldModule fromArgs(String... args) throws ParsingException {
        return (HeightFieldModule) HeightFieldModule.makeModuleFromArgs("hf", TestSupport.switches(args), args,
                new StereoCamera());
    }

    private static float[][] data(HeightFieldModule mod) {
        return mod.getField().getData();
    }

    /**
     * Collects every matching component, nested ones included, in depth-first order, unlike
     * TestSupport.find, which stops at the first match.
     */
    private static <T extends Component> List<T> find(Container c, Class<T> type) {
        List<T> found = new ArrayList<>();
        for (Component child : c.getComponents()) {
            if (type.isInstance(child)) {
                found.add(type.cast(child));
            }
            if (child instanceof Container) {
                found.addAll(find((Container) child, type));
            }
        }
        return found;
    }

    private static AbstractButton button(Container c, String text) {
        // Picks the first button whose label matches. get() throws if no button has that label.
        return find(c, AbstractButton.class).stream().filter(b -> b.getText().equals(text)).findFirst().get();
    }

    @Test
    void loadsEachFormatFromTheCommandLineAndTheSetupPanel() throws Exception {
        // Each line is one y row, so "1 2.5 3" fills x = 0..2 at y = 0, which is FIELD[x][0].
        File twoD = write("field2d.txt", "1 2.5 3\n4 5 6\n");
        // The 1D form gives x size 3 and y size 2 first, then the same six values in the same
        // order as the 2D file.
        File oneD = write("field1d.txt", "3 2 1 2.5 3 4 5 6\n");
        // The path and a format word follow the switch, and both -f and -file are accepted.
        assertArrayEquals(FIELD, data(fromArgs("-mod", "hf", "-f", twoD.getPath(), "2d")));
        assertArrayEquals(FIELD, data(fromArgs("-mod", "hf", "-file", oneD.getPath(), "1d")));
        assertArrayEquals(PNG_FIELD, data(fromArgs("-mod", "hf", "-f", png().getPath(), "image")));
        // Any module name other than hf yields null rather than an exception.
        assertNull(HeightFieldModule.makeModuleFromArgs("test", new HashMap<>(), new String[0], new StereoCamera()));

        HeightFieldModuleSetupPanel setup = HeightFieldModule.newStartupPanel();
        // JFormattedTextField extends JTextField, so formatted fields are filtered out to reach
        // the plain path field.
        find(setup, JTextField.class).stream().filter(t -> !(t instanceof JFormattedTextField)).findFirst().get()
                .setText(oneD.getPath());
        // Index 1 selects the format that reads the one-line file, as the field check below
        // confirms.
        find(setup, JComboBox.class).get(0).setSelectedIndex(1);
        // The first formatted field sets the granularity, which is checked as 2 below.
        find(setup, JFormattedTextField.class).get(0).setValue(2);
        HeightFieldModule mod = setup.makeModule(new StereoCamera());
        assertArrayEquals(FIELD, data(mod));
        assertEquals(2, mod.getGranularity());
        // Even this small field is drawn with height: (3 + 2) / 6 over twice its top height 6.
        assertEquals(5 / 6f / 6 / 2, mod.getField().getZScaleFactor(), 1e-6);
        // A field below zero is drawn the right way up, by its deepest point -6.
        HeightField deep = fromArgs("-f", write("deep.txt", "-1 -2 -3\n-4 -5 -6\n").getPath(), "2d").getField();
        // The expected factor equals the positive field's, so a deepest point of -6 scales the
        // field like a top of 6.
        assertEquals(5 / 6f / 6 / 2, deep.getZScaleFactor(), 1e-6);
        // A top of 0, a fresh colouring's bottom, still gets its colour range.
        File sea = write("sea.txt", "0 -1 -2\n-3 -4 -5\n");
        assertEquals(-5, fromArgs("-f", sea.getPath(), "2d", "-uniform", "1", "1", "1").getColorer().getBottom());
        // A flat field keeps the colouring's range instead of failing to load.
        assertEquals(1, fromArgs("-f", write("flat.txt", "5 5\n5 5\n").getPath(), "2d").getColorer().getTop());
        // A field of zeros is drawn flat, not at an infinite scale that makes every height NaN.
        assertEquals(4 / 6f / 2, fromArgs("-f", write("zero.txt", "0 0\n0 0\n").getPath(), "2d").getField().getZScaleFactor());
    }

    @Test
    void badPathsAndMalformedFilesGiveTheProjectsMessages() throws Exception {
        // Each row gives a switch, its value, a third argument and the expected message fragment.
        // For short.txt, 3 x 2 needs six values but five are given; for long.txt, 2 x 1 needs two
        // but three are given. The last row passes no -f, so no field exists.
        String[][] cases = {
                { "-f", dir.resolve("missing.txt").toString(), "2d", "IOException while loading height field" },
                { "-f", write("short.txt", "3 2 1 2 3 4 5").getPath(), "1d", "Too few numbers in file" },
                { "-f", write("long.txt", "2 1 1 2 3").getPath(), "1d", "Too many numbers in file" },
                { "-f", write("nosize.txt", "x").getPath(), "1d", "does not include Height Field x size" },
                { "-f", write("ragged.txt", "1 2 3\n4 5\n").getPath(), "2d", "Wrong number of values in line #2" },
                { "-f", write("ok.txt", "1 2\n").getPath(), "jpeg", "Unrecognized height field file format" },
                { "-f", write("text.txt", "1 2\n").getPath(), "image", "not an image that can be read" },
                { "-gran", "2", "", "No field provided" } };
        for (String[] c : cases) {
            // Every failure must be a ParsingException whose message contains the fragment.
            ParsingException e = assertThrows(ParsingException.class, () -> fromArgs("-mod", "hf", c[0], c[1], c[2]));
            assertTrue(e.getMessage().contains(c[3]), e.getMessage());
        }
    }

    @Test
    void aSavedFieldReloadsEqualInEachFormat() throws Exception {
        HeightField text = fromArgs("-f", write("field2d.txt", "1 2.5 3\n4 5 6\n").getPath(), "2d").getField();
        HeightField image = fromArgs("-f", png().getPath(), "image").getField();
        // The two text formats are saved from the text field. The image format is saved from the
        // png field, whose heights are whole numbers from 0 to 255.
        Object[][] cases = { { text, HeightField.hfFileType.ASCII_1D, "saved1d.txt" },
                { text, HeightField.hfFileType.ASCII_2D, "saved2d.txt" },
                { image, HeightField.hfFileType.IMAGE, "saved.png" } };
        for (Object[] c : cases) {
            HeightField field = (HeightField) c[0];
            HeightField.hfFileType type = (HeightField.hfFileType) c[1];
            File f = dir.resolve((String) c[2]).toFile();
            field.saveData(f, type);
            // Reloading with the same type must give back the same array. The type name labels the
            // failing case.
            assertArrayEquals(field.getData(), new HeightField(f, type).getData(), type.toString());
        }
        // The 2D format writes each y row as one line, with a space after every value.
        assertEquals("1.0 2.5 3.0 ", Files.readAllLines(dir.resolve("saved2d.txt")).get(0));
    }

    /** Each way of giving a field new data takes its size, stats and normals from that data alone. */
    @Test
    void newDataReplacesSizeStatsAndNormals() throws Exception {
        HeightField hf = new HeightField(new float[][] { { 0, 0 }, { 0, 7 } });
        // A normal is computed before the data changes, so a normal left over from the old 2 x 2
        // data would show in the comparison below.
        hf.getNormal(1, 1);
        hf.setData(FIELD);
        assertArrayEquals(FIELD, hf.getData());
        // The expected normal comes from a field built freshly from the same data.
        assertEquals(new HeightField(FIELD).getNormal(2, 1), hf.getNormal(2, 1));
        File big = write("big.txt", "1 2 3 4\n5 6 7 8\n9 0 1 2\n");
        hf.setData(big, HeightField.hfFileType.ASCII_2D);
        // The new field is 4 x 3, so (3, 2) is its far corner, beyond the earlier 3 x 2 size.
        assertEquals(new HeightField(big, HeightField.hfFileType.ASCII_2D).getNormal(3, 2), hf.getNormal(3, 2));
        // The flat array is read with x varying fastest: (4, 1) is index 4 + 1 * 5 = 9, the tenth
        // value, 10.
        hf.setData(new float[] { 1, 2, 3, 4, 5, 6, 7, 8, 9, 10 }, 5, 2);
        assertEquals(10, hf.getData(4, 1));
        assertEquals(10, hf.getMaxValue());
        assertEquals(1, hf.getMinValue());
        assertEquals(new HeightField(hf.getData()).getNormal(4, 1), hf.getNormal(4, 1));
    }

    /** A bowl symmetric about its centre: its normals are symmetric too. */
    @Test
    void normalsSumEveryNeighbourPair() throws Exception {
        // Rows are y, so (1, 1) is the centre 0, with neighbours 3 on all four sides and corners
        // 5.
        HeightField bowl = fromArgs("-f", write("bowl3.txt", "5 3 5\n3 0 3\n5 3 5\n").getPath(), "2d").getField();
        Vector3f centre = bowl.getNormal(1, 1);
        Vector3f corner = bowl.getNormal(0, 0);
        Vector3f edge = bowl.getNormal(1, 0);
        // Opposite neighbours of the centre are equal, so its normal points straight up with z =
        // 1.
        assertEquals(1, centre.z, 1e-6);
        // The corner lies on the field's diagonal of symmetry, so its x and y components match.
        assertEquals(corner.x, corner.y, 1e-6);
        // The edge cell (1, 0) has equal x-neighbours, 5 and 5, so its x component is zero.
        assertEquals(0, edge.x, 1e-6);
    }

    @Test
    void fftAndFilterLeaveTheStatsOfTheNewHeights() {
        HeightField hf = new HeightField(new float[][] { { -3, 1 }, { 2, 0 } });
        hf.fft();
        // Statistics of a field built freshly from the transformed data are the reference.
        // Matching them shows fft and the filter recompute min, max and average.
        HeightField fresh = new HeightField(hf.getData());
        assertArrayEquals(new float[] { fresh.getMinValue(), fresh.getMaxValue(), fresh.getAvgValue() },
                new float[] { hf.getMinValue(), hf.getMaxValue(), hf.getAvgValue() });
        hf.oneOverFFilter(2);
        fresh = new HeightField(hf.getData());
        assertArrayEquals(new float[] { fresh.getMinValue(), fresh.getMaxValue(), fresh.getAvgValue() },
                new float[] { hf.getMinValue(), hf.getMaxValue(), hf.getAvgValue() });
    }

    @Test
    void editingPanelChangesHeightsStatsAndNormalsAtOnce() throws Exception {
        HeightFieldModule mod = fromArgs("-f", write("bowl.txt", "5 3 1 3 5\n4 1 0 1 4\n5 3 1 3 5\n").getPath(), "2d");
        StereoCameraControlFrame frame = new StereoCameraControlFrame("t", mod.newModuleControlPanel(), mod.getCamera());
        HeightFieldEditingPanel editor = new HeightFieldEditingPanel(mod, frame);
        List<JFormattedTextField> fields = find(editor, JFormattedTextField.class);
        HeightField hf = mod.getField();
        // Computing every normal first means any normal left stale by an edit would fail the
        // comparisons below.
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 3; j++) {
                hf.getNormal(i, j);
            }
        }
        // The third formatted field is the flood level. Flooding at 2 lifts the centre 0 and the
        // two 1s beside it to 2, so the minimum becomes 2.
        fields.get(2).setValue(2);
        button(editor, "Flood").doClick();
        assertEquals(2, hf.getMinValue());
        assertEquals(2, hf.getData(2, 1));
        HeightField fresh = new HeightField(hf.getData());
        Vector3f n = new Vector3f(hf.getNormal(1, 0));
        // The angle check allows rounding while still catching a normal that was not recomputed
        // next to a changed cell.
        assertTrue(n.angle(fresh.getNormal(1, 0)) < 1e-4, "normal next to a flooded cell");

        fields.get(1).setValue(4);
        // Capping at 4 lowers the 5s to 4, and the colourer's top follows the new maximum.
        button(editor, "Cap").doClick();
        assertEquals(4, hf.getMaxValue());
        assertEquals(4, mod.getColorer().getTop());
        n = new Vector3f(hf.getNormal(1, 0));
        assertTrue(n.angle(new HeightField(hf.getData()).getNormal(1, 0)) < 1e-4, "normal next to a capped cell");

        float avg = hf.getAvgValue();
        fields.get(0).setValue(-1.5);
        // The first field is the shift. Moving by -1.5 lowers every cell, so the average drops by
        // 1.5 and the maximum falls from 4 to 2.5.
        button(editor, "Z-Translate").doClick();
        assertEquals(avg - 1.5f, hf.getAvgValue(), 1e-5);
        assertEquals(2.5f, hf.getMaxValue());

        fields.get(3).setValue(1);
        button(editor, "Smooth").doClick();
        // After the edits, (1, 1) is 0.5, with neighbours (2, 1) = 0.5, (1, 0) = 1.5, (0, 1) = 2.5
        // and (1, 2) = 1.5. Their mean, 6.5 / 5 = 1.3, is the smoothed value.
        assertEquals((0.5f + 0.5f + 1.5f + 2.5f + 1.5f) / 5, hf.getData(1, 1), 1e-5);
    }
}
