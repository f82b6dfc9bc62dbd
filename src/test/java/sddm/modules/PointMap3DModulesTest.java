/*
 * Checks that the scalar and vector 3D modules are built correctly from command-line switches and
 * from setup panels that are filled in by code. It also covers colour bounds, streamline tracing
 * over small uniform grids, and how the control panels treat granularity, scaling, the streamline
 * grid and seed files. The helpers find components by exact class or by button text, fill panels
 * as a user would, and build vector grids whose vectors are compared by length. Any step that
 * could open a modal dialog runs under assertTimeoutPreemptively, so a dialog that is left open
 * fails the test instead of hanging it.
 */
package sddm.modules;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.Coloring;
import sddm.StereoCamera;
import sddm.StereoCameraControlFrame;
import sddm.TestSupport;
import sddm.data.PointList;
import sddm.data.PointMap;

/** The Scalar and Vector 3D modules launched from the command line and their setup panels; streamlines. */
class PointMap3DModulesTest {
    /**
     * JUnit injects a fresh temporary directory here, and the input and seed files the tests write
     * go into it.
     */
    @TempDir
    Path dir;

    /**
     * JUnit makes a new test instance for each test method by default, so each test gets its own
     * camera.
     */
    private final StereoCamera cam = new StereoCamera();

    /** The first component of exactly this class, or the button with this text, in the container's tree. */
    static <T extends Component> T find(Container c, Class<T> type, String text) {
        // With no text, the match needs the exact class, so asking for JTextField skips its
        // subclass JFormattedTextField, and the reverse also holds. With text, each candidate is
        // cast to AbstractButton, so a text lookup only makes sense for button types.
        return TestSupport.find(c, type,
                x -> text == null ? x.getClass() == type : text.equals(((AbstractButton) x).getText()));
    }

    /** Fills in a setup panel (file, format, field, granularity) as a user would. */
    static void fill(Container panel, File f, boolean four, boolean field, int granularity) {
        // This is the plain text field that holds the file path; the exact-class match keeps the
        // granularity field out.
        find(panel, JTextField.class, null).setText(f.getPath());
        // Selects one of the two format buttons by its label; the other choice is left to the
        // panel's own button logic.
        find(panel, AbstractButton.class, four ? "4 Element" : "3 Element").setSelected(true);
        find(panel, AbstractButton.class, "Field? (rectangular grid)").setSelected(field);
        // The formatted field is given an Integer value directly, so no text parsing or commit
        // step is involved.
        find(panel, JFormattedTextField.class, null).setValue(granularity);
    }

    /** A bad file would stop on the module's error dialog; the time limit fails these tests instead. */
    @Test
    void scalarsLoadFromArgsAndSetupPanelWithTheirGranularity() throws Exception {
        // The four-element field file describes a 2 x 2 x 1 x 2 grid with 8 values, and the
        // asserts below expect the last value to lie at (1, 1, 0, 2).
        File field = Files.writeString(dir.resolve("field.txt"), "2 2 1 2\n1 2 3 4 5 6 7 8\n").toFile();
        // Three-element point rows, each x y z and a value; the panel reads them as scattered
        // points, not a field.
        File points = Files.writeString(dir.resolve("points.txt"), "0 0 0 1\n1 0 0 2\n2 0 0 3\n").toFile();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // Index by index: 2 "-f", 3 path, 4 "field", 5 "four", 6 "-g", 7 "3". The switches map
            // below records where each switch sits.
            String[] args = { "-mod", "s3m", "-f", field.getPath(), "field", "four", "-g", "3" };
            // The map takes each switch to its index in args; it is copied into a HashMap because
            // the module removes the entries it consumes, and Map.of is immutable.
            HashMap<String, Integer> switches = new HashMap<String, Integer>(Map.of("-f", 2, "-g", 6));
            Scalar3DModule mod = (Scalar3DModule) Scalar3DModule.makeModuleFromArgs("s3m", switches, args, cam);
            // An empty map shows that the module claimed both "-f" and "-g".
            assertTrue(switches.isEmpty());
            assertEquals(8, mod.getMap().size());
            assertArrayEquals(new float[] { 1, 1, 0, 2 }, mod.getMap().getPoint(7));
            assertEquals(3, mod.getGranularity());

            Scalar3DModuleSetupPanel panel = new Scalar3DModuleSetupPanel();
            fill(panel, points, false, false, 2);
            mod = (Scalar3DModule) panel.makeModule(cam);
            assertEquals(3, mod.getMap().size());
            assertEquals(3f, mod.getMap().get(2).floatValue());
            assertEquals(2, mod.getGranularity());
        });
    }

    /** A 5 x 3 x 3 grid on which every vector is v. */
    private static Vector3DModule uniform(Vector4f v) {
        PointMap<Vector4f> map = new PointMap<Vector4f>();
        // 45 = 5 x 3 x 3: x is i % 5 (0..4), y is i / 5 % 3 (0..2), and z is i / 15 (0..2).
        for (int i = 0; i < 45; i++)
            map.add(i % 5, i / 5 % 3, i / 15, new Vector4f(v));
        // Vectors are copied per point so that no two grid points share one Vector4f.
        return module(map);
    }

    /** The module over this map, its vectors ordered by length as the file loaders order them. */
    private static Vector3DModule module(PointMap<Vector4f> map) {
        // The comparator is untyped here, so both arguments are cast to Vector4f before their
        // lengths are compared.
        map.setComparator((a, b) -> Float.compare(((Vector4f) a).length(), ((Vector4f) b).length()));
        return new Vector3DModule(map);
    }

    @Test
    void vectorsLoadFromArgsAndSetupPanel() throws Exception {
        // Four-element point rows hold x y z w followed by a four-number vector; the asserts
        // expect point 0 at (0, 0, 0, 2) and vector 1 as (0, 3, 4, 1).
        File points = Files.writeString(dir.resolve("points.txt"), "0 0 0 2 1 0 0 1\n2 2 2 1 0 3 4 1\n").toFile();
        // A three-element field file. The asserts below expect point 1 at (0, 0, 1, 1) and vector
        // (0, 0, 5, 1), so a w of 1 is filled in for both.
        File field = Files.writeString(dir.resolve("field.txt"), "1 1 2\n1 0 0\n0 0 5\n").toFile();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            String[] args = { "-mod", "v3m", "-f", points.getPath(), "four", "-g", "4", "-olcolor" };
            HashMap<String, Integer> switches = new HashMap<String, Integer>(Map.of("-f", 2, "-g", 5, "-olcolor", 7));
            Vector3DModule mod = (Vector3DModule) Vector3DModule.makeModuleFromArgs("v3m", switches, args, cam);
            assertTrue(switches.isEmpty());
            assertArrayEquals(new float[] { 0, 0, 0, 2 }, mod.getMap().getPoint(0));
            assertEquals(new Vector4f(0, 3, 4, 1), mod.getMap().get(1));
            assertEquals(4, mod.getStreamlineGranularity());
            assertTrue(mod.isDrawOutline());

            Vector3DModuleSetupPanel panel = new Vector3DModuleSetupPanel();
            fill(panel, field, false, true, 3);
            mod = (Vector3DModule) panel.makeModule(cam);
            assertArrayEquals(new float[] { 0, 0, 1, 1 }, mod.getMap().getPoint(1));
            assertEquals(new Vector4f(0, 0, 5, 1), mod.getMap().get(1));
            assertEquals(3, mod.getStreamlineGranularity());
        });
    }

    /** Values from -1 to 0 (a top equal to a fresh colouring's bottom) and vectors of one length. */
    @Test
    void colourBoundsTakeATopOfZeroAndKeepTheRangeForEqualValues() {
        PointMap<Float> values = new PointMap<Float>();
        values.add(0, 0, 0, -1f);
        values.add(1, 0, 0, 0f);
        Coloring colorer = new Coloring();
        // Applying the values -1 and 0 to a fresh colouring must move the bottom to -1 and leave a
        // top of 0.
        new Scalar3DModule(values).applyColorBounds(colorer);
        assertEquals(0, colorer.getTop());
        assertEquals(-1, colorer.getBottom());
        // All 45 vectors have length 3, so their minimum equals their maximum; the bottom of -1
        // from the scalar step is expected to stay.
        uniform(new Vector4f(3, 0, 0, 1)).applyColorBounds(colorer);
        assertEquals(-1, colorer.getBottom());
    }

    @Test
    void aStreamlineFollowsAUniformField() {
        Vector3DModule mod = uniform(new Vector4f(3, 0, 0, 1));
        // The seed is x 0.5, y 1, z 1 in a field that points along +x across x 0..4.
        mod.addStreamline(new float[] { 0.5f, 1, 1 });
        PointList line = mod.getStreamlines()[0].getPointList();
        assertTrue(line.size() > 10);
        for (int i = 0; i < line.size(); i++) {
            float[] p = line.getPoint(i);
            // Each step moves exactly one min-feature-size hint along x, whatever the vector's
            // length of 3. For example, point 2 lies at 0.5 + 2 x hint, while y and z stay at 1.
            assertEquals(0.5f + i * mod.getMinFeatureSizeHint(), p[0], 1e-3);
            assertEquals(1, p[1], 1e-6);
            assertEquals(1, p[2], 1e-6);
        }
    }

    /** A four-number seed inside a 2 x 2 x 2 x 4 field (w 1..4) walks it without changing its vectors. */
    @Test
    void aFourNumberSeedWalksAFourElementField() {
        PointMap<Vector4f> map = new PointMap<Vector4f>();
        // 32 = 2 x 2 x 2 x 4, and w = 1 + i / 8 runs from 1 to 4, so a seed with w 2 lies inside
        // the field.
        for (int i = 0; i < 32; i++)
            map.add(i % 2, i / 2 % 2, i / 4 % 2, 1 + i / 8, new Vector4f(3, 0, 0, 1));
        Vector3DModule mod = module(map);
        mod.addStreamline(new float[] { 0.1f, 0.5f, 0.5f, 2 });
        assertTrue(mod.getStreamlines()[0].getPointList().size() > 1);
        // Compares every stored vector after tracing, to prove that the walk did not change the
        // Vector4f objects held in the map.
        for (int i = 0; i < map.size(); i++)
            assertEquals(new Vector4f(3, 0, 0, 1), map.get(i));
    }

    /** Enter in the panel's Granularity field sets the streamlines' step, and a repaint still shows it. */
    @Test
    void thePanelsGranularityFieldKeepsTheStreamlineStep() {
        Vector3DModule mod = uniform(new Vector4f(0, 1, 0, 1));
        Vector3DModuleControlPanel panel = (Vector3DModuleControlPanel) mod.newModuleControlPanel();
        // The panel is placed in a control frame, as it would be when the program runs, before any
        // of its controls are used.
        new StereoCameraControlFrame("test", panel, cam);
        JFormattedTextField gran = find(panel, JFormattedTextField.class, null);
        gran.setValue(10);
        // postActionEvent fires the field's action listeners, just as Enter does.
        gran.postActionEvent();
        // Painting into a 1 x 1 image refreshes the panel; both asserts then check that neither
        // the module nor the field was reset.
        panel.paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
        assertEquals(10, mod.getStreamlineGranularity());
        assertEquals(10, ((Number) gran.getValue()).intValue());
    }

    /** A panel shows the module's own scaling when built and when refreshed, and asks for no constants. */
    @Test
    void theScalingBoxShowsTheModulesScalingWithoutAsking() {
        PointMap<Float> values = new PointMap<Float>();
        values.add(0, 0, 0, 2f);
        Scalar3DModule scalars = new Scalar3DModule(values);
        // Logarithmic scaling is set with explicit constants so that the panel has a value to show
        // without prompting.
        scalars.setLogarithmicScaling(1, 1, 0);
        Vector3DModule vectors = uniform(new Vector4f(0, 1, 0, 1));
        vectors.setExponentialScaling(1, 0, -1);
        Scalar3DModuleControlPanel sPanel = (Scalar3DModuleControlPanel) scalars.newModuleControlPanel();
        Vector3DModuleControlPanel vPanel = (Vector3DModuleControlPanel) vectors.newModuleControlPanel();
        assertEquals("Logarithmic", scaling(sPanel).getSelectedItem());
        assertEquals("Exponential", scaling(vPanel).getSelectedItem());
        // Refreshing the panel from the module must not prompt for constants; a prompt would
        // block, and the timeout would fail the test. The next assert checks that the refresh left
        // logarithmic scaling in place.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> sPanel.moduleSettingsToPanel(scalars));
        assertTrue(scalars.isLogarithmicScaling());
    }

    private static JComboBox<?> scaling(Container panel) {
        // The scaling box is the first combo box whose item 0 is "Linear"; the asserts then
        // compare its selected item.
        return TestSupport.find(panel, JComboBox.class, c -> "Linear".equals(c.getItemAt(0)));
    }

    /** A grid spacing of 0 is refused with a message instead of stepping forever. */
    @Test
    void theStreamlineGridRefusesASpacingOfZero() {
        Vector3DModule mod = uniform(new Vector4f(0, 1, 0, 1));
        Vector3DModuleControlPanel panel = (Vector3DModuleControlPanel) mod.newModuleControlPanel();
        new StereoCameraControlFrame("test", panel, cam);
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            // Queues the replies the grid's prompts will receive, including the 0 spacing the doc
            // comment names.
            TestSupport.answer("0", "0", "1", "2", "1", "1", "0", "");
            // doClick runs on the event thread, and invokeAndWait returns only after the click's
            // handler and any modal dialogs it opened have finished.
            SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class, "Streamline Grid...").doClick());
        });
        // No streamline may have been added after the refusal.
        assertEquals(0, mod.getStreamlines().length);
    }

    /** Presses the panel's button and answers the file chooser it opens with f. */
    private static void choose(Vector3DModuleControlPanel panel, String button, File f) throws Exception {
        // The helper thread polls every window until a showing one holds a JFileChooser; the loop
        // does not sleep between passes.
        Thread answer = new Thread(() -> {
            JFileChooser fc = null;
            while (fc == null)
                for (Window w : Window.getWindows())
                    fc = fc == null && w.isShowing() ? find(w, JFileChooser.class, null) : fc;
            // Copied to a local that is never reassigned, so the lambda below can capture it.
            JFileChooser shown = fc;
            // The selection and the approval run on the event thread, where Swing expects its
            // components to be changed.
            SwingUtilities.invokeLater(() -> {
                shown.setSelectedFile(f);
                shown.approveSelection();
            });
        });
        // As a daemon, the thread cannot keep the JVM alive if no chooser ever appears and the
        // timeout ends the test.
        answer.setDaemon(true);
        answer.start();
        // Clicked on the event thread, as a user clicks, so the chooser is answered only once it is open.
        SwingUtilities.invokeAndWait(() -> find(panel, AbstractButton.class, button).doClick());
        // Waits for the helper thread, so that the next choose call cannot pick up this chooser.
        answer.join();
    }

    @Test
    void seedFilesSaveAndLoadTheStreamlines() throws Exception {
        Vector3DModule mod = uniform(new Vector4f(0, 1, 0, 1));
        mod.addStreamline(new float[] { 1, 0.5f, 1 });
        mod.addStreamline(new float[] { 2.5f, 0.25f, 1.5f });
        Vector3DModuleControlPanel panel = (Vector3DModuleControlPanel) mod.newModuleControlPanel();
        new StereoCameraControlFrame("test", panel, cam);
        File seeds = dir.resolve("seeds.txt").toFile();
        assertTimeoutPreemptively(Duration.ofSeconds(30), () -> {
            choose(panel, "Save...", seeds);
            // Clearing first proves that the later load, not leftover state, supplies the two
            // streamlines.
            mod.clearStreamlines();
            choose(panel, "Load...", seeds);
        });
        assertEquals(2, mod.getStreamlines().length);
        assertArrayEquals(new float[] { 1, 0.5f, 1 }, mod.getStreamlines()[0].getICs());
        assertArrayEquals(new float[] { 2.5f, 0.25f, 1.5f }, mod.getStreamlines()[1].getICs());
        // The second reloaded streamline must have as many points as a fresh Streamline traced
        // from the same seed, which shows that loading traces the line again.
        assertEquals(mod.new Streamline(new float[] { 2.5f, 0.25f, 1.5f }).getPointList().size(),
                mod.getStreamlines()[1].getPointList().size());
    }
}
