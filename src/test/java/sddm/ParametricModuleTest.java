/*
 * These tests drive the Parametric Module four ways: through makeModuleFromArgs, through its setup
 * panel, through its control panel and key bindings, and through off-screen rendering and point
 * saving. The static helpers flatten a Swing tree and find components by their button or label
 * text. A field is addressed as its label plus an offset in that flattened order, and enter fires
 * the field's action as if Enter were pressed. Expected points are hand-traced single Euler steps
 * of the Lorenz and Rössler equations, compared within 1e-5. The helpers are static so
 * PointDrawingModuleTest can reuse them.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.*;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.*;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.SDDMListener.StereoMethod;
import sddm.data.ParametricSystem;
import sddm.data.PointList;
import sddm.data.UniformParametricGenerator;
import sddm.modules.ParametricDiffEqTypePanel.DiffEqGenerator;
import sddm.modules.ParametricModule;
import sddm.modules.ParametricModuleControlPanel;
import sddm.modules.ParametricModuleSetupPanel;

/** The Parametric Module from the command line, its setup panel and its control panel. */
class ParametricModuleTest {
    /**
     * JUnit's default lifecycle creates a new test instance for each method, so each test starts
     * with its own camera.
     */
    private final StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);

    @TempDir
    File dir;

    /**
     * The list is depth-first and pre-order, each component followed by all of its descendants.
     * The cast holds for Swing components, which extend Container.
     */
    static List<Component> all(Container c) {
        List<Component> list = new ArrayList<>();
        for (Component k : c.getComponents()) {
            list.add(k);
            list.addAll(all((Container) k));
        }
        return list;
    }

    /** The button or label with this text, or the n-th component after it (a field beside its label). */
    @SuppressWarnings("unchecked")
    static <T extends Component> T find(Container c, String text, int after) {
        // Offsets count through this pre-order list, so a nested panel between a label and its
        // field adds to the offset. The first match wins, and an offset past the end throws
        // IndexOutOfBoundsException.
        List<Component> list = all(c);
        for (int i = 0; i < list.size(); i++) {
            Component k = list.get(i);
            if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
                    || k instanceof JLabel && text.equals(((JLabel) k).getText())) {
                return (T) list.get(i + after);
            }
        }
        throw new AssertionError("no " + text);
    }

    static void click(Container c, String text) {
        ((AbstractButton) find(c, text, 0)).doClick();
    }

    /** Types a value into the field beside a label and presses Enter. */
    static void enter(Container c, String label, int after, Object value) {
        // setValue alone does not commit anything. postActionEvent fires the field's action
        // listeners as Enter would.
        JFormattedTextField field = find(c, label, after);
        field.setValue(value);
        field.postActionEvent();
    }

    static void point(float[] expected, float[] actual) {
        assertArrayEquals(expected, actual, 1e-5f);
    }

    ParametricModule lorenz(int iters) throws ParsingException {
        // The values after -ls are the start x, y, z, then three parameters, step 0.01 and the
        // iteration count. Tracing from (1,0,0): x' = 10*(0-1) = -10, y' = 1*(30-0)-0 = 30, z' =
        // 0, so point 1 is (0.9, 0.3, 0).
        String[] a = { "-mod", "pm", "-ls", "1", "0", "0", "2.66667", "30", "10", "0.01", "" + iters };
        return (ParametricModule) ParametricModule.makeModuleFromArgs("pm", TestSupport.switches(a), a, cam);
    }

    @Test
    void commandLineIteratesLorenzAndRossler() throws Exception {
        ParametricModule m = lorenz(100);
        PointList pts = m.getSystem().getPointList();
        assertEquals(100, m.getSystem().getCurrentIteration());
        point(new float[] { 0.9f, 0.3f, 0, 1 }, pts.getPoint(1));
        // Second step from (0.9,0.3,0): x gains 0.01*10*(0.3-0.9) = -0.06 to 0.84, y gains
        // 0.01*(0.9*30-0.3) = 0.267 to 0.567, and z gains 0.01*0.27 = 0.0027.
        point(new float[] { 0.84f, 0.567f, 0.0027f, 1 }, pts.getPoint(2));
        String[] rm = { "-mod", "pm", "-rm", "1", "1", "1", "0.2", "0.2", "5.7", "0.01", "10" };
        m = (ParametricModule) ParametricModule.makeModuleFromArgs("ps", TestSupport.switches(rm), rm, cam);
        // Rössler from (1,1,1) with 0.2, 0.2, 5.7: x' = -y-z = -2, y' = x+0.2y = 1.2, z' =
        // 0.2+z(x-5.7) = -4.5. With step 0.01 that gives (0.98, 1.012, 0.955).
        point(new float[] { 0.98f, 1.012f, 0.955f, 1 }, m.getSystem().getPointList().getPoint(1));
        // The size counts the starting point, so 10 iterations give 11 points.
        assertEquals(11, m.getSystem().size());
        String[] shortLs = { "-mod", "pm", "-ls", "1", "0", "0" };
        // Three values are too few for -ls, and the call must fail rather than fill in defaults.
        assertThrows(ParsingException.class,
                () -> ParametricModule.makeModuleFromArgs("pm", TestSupport.switches(shortLs), shortLs, cam));
    }

    @Test
    void setupPanelBuildsTheChosenSystem() {
        ParametricModuleSetupPanel panel = ParametricModule.newStartupPanel();
        ParametricModule m = (ParametricModule) panel.makeModule(cam);
        // The default panel builds the same Lorenz system as lorenz(), iterated 1000 times.
        assertEquals(1000, m.getSystem().getCurrentIteration());
        point(new float[] { 0.9f, 0.3f, 0, 1 }, m.getSystem().getPointList().getPoint(1));
        ((JComboBox<?>) find(panel, "Module Type", 1)).setSelectedIndex(1);
        m = (ParametricModule) panel.makeModule(cam);
        point(new float[] { 0.98f, 1.012f, 0.955f, 1 }, m.getSystem().getPointList().getPoint(1));

        // New System... opens the panel on the current system; its typed equations come back.
        ParametricSystem typed = new ParametricSystem(new UniformParametricGenerator(0.01f,
                new DiffEqGenerator("10*(y-x)", "x*(28-z)-y", "x*y-8/3*z", "-abs(w)+sin(t)"), 1, 1, 1, 0));
        typed.iterate(3);
        // A panel seeded with an existing system is expected to rebuild it from its typed
        // equations. In the first step x stays 1 because y-x is 0, y gains 0.01*26, and z gains
        // 0.01*(1-8/3).
        ParametricSystem again = new ParametricModuleSetupPanel(typed).makeSystem();
        point(new float[] { 1, 1.26f, 0.983333f, 0.99f }, again.getPointList().getPoint(1));
        point(typed.getPointList().getPoint(3), again.getPointList().getPoint(3));
    }

    /** Every field of each system type fits inside its type panel once the window is packed. */
    @Test
    void setupPanelShowsEveryField() {
        ParametricModuleSetupPanel panel = ParametricModule.newStartupPanel();
        JFrame window = new JFrame();
        window.add(panel);
        window.pack();
        // The window is packed only once, with type 0. Switching to types 1 and 2 afterwards must
        // still fit every component inside its parent without another pack.
        for (int type = 0; type < 3; type++) {
            ((JComboBox<?>) find(panel, "Module Type", 1)).setSelectedIndex(type);
            for (Component c : all(panel)) {
                assertTrue(c.getX() + c.getWidth() <= c.getParent().getWidth()
                        && c.getY() + c.getHeight() <= c.getParent().getHeight(), type + ": " + c);
            }
        }
        window.dispose();
    }

    @Test
    void aBreakdownStopsIterationAndKeepsTheCount() {
        // x' = x*x from 2 with step 1: 6, 42, 1806, ... overflows on the 7th step.
        ParametricSystem sys = new ParametricSystem(
                new UniformParametricGenerator(1, new DiffEqGenerator("x*x", "0", "0"), 2, 0, 0, 0));
        sys.iterate(2);
        // The system keeps its state up to the breakdown: 6 good steps, and 7 points including the
        // start. The failed value is not stored.
        assertThrows(SDDMException.class, () -> sys.iterate(10));
        assertEquals(6, sys.getCurrentIteration());
        assertEquals(7, sys.size());
    }

    @Test
    void controlPanelAndKeysIterateRangeAndRedraw() throws Exception {
        ParametricModule m = lorenz(100);
        // The order matters here. The module's listeners are attached only after the frame is
        // bound to the window, and the key events below are sent to that window's listeners.
        ParametricModuleControlPanel panel = (ParametricModuleControlPanel) m.newModuleControlPanel();
        StereoCameraControlFrame frame = new StereoCameraControlFrame("test", panel, cam);
        JFrame window = new JFrame();
        frame.attachFrame(window);
        m.attachEventListeners(frame);
        ParametricSystem sys = m.getSystem();
        enter(panel, "Iterate", 1, 50);
        click(panel, "Iterate");
        // The field beside Iterate sets the step count to 50, and the click adds it to the 100
        // already done.
        assertEquals(150, sys.getCurrentIteration());
        for (char c : new char[] { 'I', 'i', 'x' }) { // Shift-I iterates by the same count; x shows the axes
            for (KeyListener l : window.getKeyListeners()) {
                // Listeners are called directly with a throwaway source, so no event queue or
                // visible window is involved.
                l.keyPressed(new KeyEvent(new JPanel(), KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_UNDEFINED, c));
            }
        }
        // Together the three keys add exactly one step of 50: 150 to 200.
        assertEquals(200, sys.getCurrentIteration());
        assertTrue(m.isDrawAxis());
        window.dispose();

        enter(panel, "Iterate", 1, 20);
        click(panel, "Iterate on Redisplay");
        assertEquals(20, m.getIterateOnRedisplay());
        int drawn = Offscreen.count(Offscreen.render(m, StereoMethod.NONE, cam), (r, g, b) -> r + g + b > 100);
        assertTrue(drawn > 30, "drawn pixels " + drawn);
        // Rendering displays the module, and each redisplay adds the 20 iterations set above. The
        // count must therefore pass 200 and stay a multiple of 20.
        assertTrue(sys.getCurrentIteration() > 200 && sys.getCurrentIteration() % 20 == 0);

        float[] ics = { 2, 3, 4, 1 };
        for (int i = 0; i < 4; i++) {
            // The four fields after the "ICs for Range" label are filled in order with 2, 3, 4 and
            // 1.
            enter(panel, "ICs for Range", i + 1, ics[i]);
        }
        enter(panel, "Generate Range", 2, 0.505f);
        click(panel, "Generate Range");
        // Generate Range restarts from those initial conditions instead of adding to the old run.
        // With 0.505 in the third field after its label, the count becomes 51.
        assertEquals(51, sys.getCurrentIteration());
        point(ics, sys.getPointList().getPoint(0));
        click(panel, "Target Center of Data");
        PointList pts = sys.getPointList();
        float[] target = new float[3];
        cam.getTargetLocation().get(target);
        // The target is expected to be the mean of the points, within 1e-4.
        assertArrayEquals(new float[] { pts.getXAvg(), pts.getYAvg(), pts.getZAvg() }, target, 1e-4f);
        enter(panel, "Line/Point Width", 1, 3);
        enter(panel, "Granularity", 1, 5);
        click(panel, "join points?");
        // Width and granularity take effect on Enter, and the click turns joining off.
        assertTrue(m.getDrawingSize() == 3 && m.getGranularity() == 5 && !m.isJoined());
    }

    @Test
    void saveDataWritesOneLinePerPoint() throws Exception {
        ParametricModule m = lorenz(20);
        File withW = new File(dir, "w.txt"), noW = new File(dir, "xyz.txt");
        m.savePoints(withW, true);
        m.savePoints(noW);
        // Twenty iterations give 21 points, one line each.
        assertEquals(21, Files.readAllLines(withW.toPath()).size());
        // The boolean flags a three-component file, so noW is read back with three values per
        // line.
        PointList four = new PointList(withW, false), three = new PointList(noW, true);
        for (int i = 0; i < 21; i++) {
            point(m.getPoints().getPoint(i), four.getPoint(i));
            point(m.getPoints().getPoint(i), three.getPoint(i));
        }
    }
}
