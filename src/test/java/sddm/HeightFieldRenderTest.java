/*
 * Builds a HeightFieldModule from command-line switches and a height file written to the temporary
 * directory, aims the camera straight down at it, renders off-screen without stereo and counts
 * pixels by colour. field writes the file, load parses the switches and places the camera, render
 * draws, and attach joins a control frame and a window so typed keys and clicks reach the module.
 * The tests check that switches, keys, the panel and the lighting settings change the picture, and
 * that a pick reports the height under the point.
 */
package sddm;

import static sddm.TestSupport.find;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import javax.swing.JCheckBox;
import javax.swing.JFrame;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.SDDMListener.StereoMethod;
import sddm.modules.HeightFieldModule;

/** The Height Field Module drawn off-screen through SDDMListener, driven by its switches, keys and panel. */
class HeightFieldRenderTest {
    @TempDir
    Path dir;

    /**
     * One camera per test instance; with FRUSTUM_NO_STEREO here and StereoMethod.NONE in render, a
     * single view is drawn.
     */
    private final StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);

    /** A multi-line ASCII file with height h(x, y). */
    private File field(int xs, int ys, java.util.function.DoubleBinaryOperator h) throws IOException {
        // Rows of the file are y and columns x; each value is written as a float and a space, and
        // each row ends in a newline, so field(6, 5, (x, y) -> x) gives five lines that each begin
        // "0.0 1.0 2.0".
        StringBuilder sb = new StringBuilder();
        for (int y = 0; y < ys; y++) {
            for (int x = 0; x < xs; x++) {
                sb.append((float) h.applyAsDouble(x, y)).append(' ');
            }
            sb.append('\n');
        }
        // The name carries the size, so fields of different sizes in one test do not overwrite
        // each other, while two of the same size share one file.
        return Files.writeString(dir.resolve("f" + xs + "x" + ys + ".txt"), sb).toFile();
    }

    /** Loads as the launcher does, then puts the camera above (x, y, z) looking straight down. */
    private HeightFieldModule load(float x, float y, float z, String... args) throws ParsingException {
        HeightFieldModule mod = (HeightFieldModule) HeightFieldModule.makeModuleFromArgs("heightfield",
                TestSupport.switches(args), args, cam);
        // With the target directly below on z = 0 and up along +y, the view looks straight down
        // the z axis with world y upward on screen.
        cam.setCameraLocation(x, y, z);
        cam.setTargetPoint(x, y, 0);
        cam.setUpVector(0, 1, 0);
        return mod;
    }

    private BufferedImage render(HeightFieldModule mod) throws IOException {
        return Offscreen.render(mod, StereoMethod.NONE, cam);
    }

    private static int green(BufferedImage img) {
        // Bits 8 to 15 of the ARGB value are green, taken at pixel (64, 64).
        return (img.getRGB(64, 64) >> 8) & 255;
    }

    /** A control frame with the module's panel, and one window carrying the module's listeners. */
    private JFrame attach(HeightFieldModule mod, StereoCameraControlFrame frame) {
        JFrame window = new JFrame();
        frame.attachFrame(window);
        // The listeners land on the window known to the frame, which is where type and the pick
        // loop look for them.
        mod.attachEventListeners(frame);
        return window;
    }

    private static void type(JFrame window, char c) {
        // Every key listener on the window gets the same KEY_TYPED event, carrying only the
        // character.
        for (KeyListener l : window.getKeyListeners()) {
            l.keyTyped(new KeyEvent(window, KeyEvent.KEY_TYPED, 0, 0, KeyEvent.VK_UNDEFINED, c));
        }
    }

    @Test
    void displaySwitchesKeysAndPanelChangeTheDrawing() throws Exception {
        // Height equals x, so the surface rises from 0 to 5 across; it is drawn unlit in uniform
        // green, outline and normals in red, on a blue background.
        HeightFieldModule mod = load(2.5f, 2, 12, "-f", field(6, 5, (x, y) -> x).getPath(), "2d", "-lighting", "f",
                "-uniform", "0", "1", "0", "-outline", "t", "-normals", "t", "-outlinecolor", "1", "0", "0", "-bgcolor",
                "0", "0", "1", "-zscale", "1", "-stipple", "t", "-shininess", "20", "-gran", "2");
        assertTrue(mod.isStipple() && mod.getShininess() == 20 && mod.getGranularity() == 2);
        assertEquals(1, mod.getZScale(), 1e-6);
        StereoCameraControlFrame frame = new StereoCameraControlFrame("t", mod.newModuleControlPanel(), cam);
        // The panel's boxes follow the switches; the mesh box is selected with no -mesh switch, so
        // the mesh is on by default.
        for (String box : new String[] { "show Outline?", "draw Normals?", "sTipple?", "show Polygon mesh?" }) {
            assertTrue(find(frame, JCheckBox.class, b -> b.getText().equals(box)).isSelected(), box);
        }
        assertFalse(find(frame, JCheckBox.class, b -> b.getText().equals("enable Lighting")).isSelected());

        BufferedImage img = render(mod);
        // Red pixels here are outline plus normals, the baseline for the key checks below.
        int red = Offscreen.count(img, (r, g, b) -> r > 200 && g < 50 && b < 50);
        assertTrue(Offscreen.count(img, (r, g, b) -> g > 200 && r < 50 && b < 50) > 500);
        assertTrue(Offscreen.count(img, (r, g, b) -> b > 200 && r < 50 && g < 50) > 1000, "background");
        JFrame window = attach(mod, frame);
        // After 'o' some red remains from the normals, but less than before, and the panel's
        // outline box is cleared as well.
        type(window, 'o');
        int normalsOnly = Offscreen.count(render(mod), (r, g, b) -> r > 200 && g < 50 && b < 50);
        assertTrue(normalsOnly > 10 && normalsOnly < red, red + " " + normalsOnly);
        assertFalse(find(frame, JCheckBox.class, b -> b.getText().equals("show Outline?")).isSelected());
        // With the normals off too, no red pixel is left.
        type(window, 'n');
        assertEquals(0, Offscreen.count(render(mod), (r, g, b) -> r > 200 && g < 50 && b < 50));
        // 'p' hides the polygons, leaving no green surface pixel.
        type(window, 'p');
        assertEquals(0, Offscreen.count(render(mod), (r, g, b) -> g > 200 && r < 50 && b < 50));
    }

    @Test
    void colourSwitchesColourByHeight() throws Exception {
        // Direct map: index 0 is blue and index 10 red; heights are 0 where x < 4 and 10
        // elsewhere, so each part takes one end of the map.
        File map = Files.writeString(dir.resolve("direct.map"), "0 0 0 1 1\n10 1 0 0 1\n").toFile();
        HeightFieldModule mod = load(4, 4, 12, "-f", field(9, 9, (x, y) -> x < 4 ? 0 : 10).getPath(), "2d",
                "-lighting", "f", "-colormap", map.getPath(), "direct");
        BufferedImage img = render(mod);
        assertTrue(Offscreen.count(img, (r, g, b) -> b > 200 && r < 50) > 500, "low part blue");
        assertTrue(Offscreen.count(img, (r, g, b) -> r > 200 && b < 50) > 500, "high part red");
    }

    /** A flat white field lit from (1, 1, 1): diffuse 0.577 plus the global ambient 0.2. */
    @Test
    void lightAndGlobalAmbientChangeTheLitSurface() throws Exception {
        // Every height is 0 except 1 at the corner (8, 8), so the centre pixel looks at flat
        // ground.
        String path = field(9, 9, (x, y) -> x == 8 && y == 8 ? 1 : 0).getPath();
        String[] white = { "-f", path, "2d", "-uniform", "1", "1", "1" };
        // 255 × (0.577 + 0.2) ≈ 198, with a tolerance of 6; Phong shading and the fixed-function
        // path must agree.
        assertEquals(198, green(render(load(4, 4, 8, white))), 6, "Phong");
        String[] fixed = { "-f", path, "2d", "-uniform", "1", "1", "1", "-phong", "f" };
        assertEquals(198, green(render(load(4, 4, 8, fixed))), 6, "fixed-function");
        String[] dark = { "-f", path, "2d", "-uniform", "1", "1", "1", "-diffuse", "0", "0", "0", "-globalambient", "0",
                "0", "0" };
        // With black diffuse and black global ambient the centre goes dark; a global ambient of
        // 0.5 then gives 255 × 0.5 ≈ 128, and with lighting off the plain white is exactly 255.
        HeightFieldModule mod = load(4, 4, 8, dark);
        assertEquals(0, green(render(mod)), 3);
        mod.setGlobalAmbient(new Color(0.5f, 0.5f, 0.5f));
        assertEquals(128, green(render(mod)), 3);
        mod.setLightingOn(false);
        assertEquals(255, green(render(mod)));
    }

    /** With polygons off, the Phong program must not shade the wire frame and normals: they keep the outline colour. */
    @Test
    void withoutPolygonsTheLinesKeepTheOutlineColour() throws Exception {
        // Polygons are off and lines are yellow (1, 1, 0); no pixel may have blue above 50, so
        // neither shading nor the background may add blue.
        BufferedImage img = render(load(4, 4, 12, "-f", field(9, 9, (x, y) -> x).getPath(), "2d", "-mesh", "f",
                "-outline", "t", "-normals", "t", "-outlinecolor", "1", "1", "0"));
        assertTrue(Offscreen.count(img, (r, g, b) -> r > 200 && g > 200 && b < 50) > 300);
        assertEquals(0, Offscreen.count(img, (r, g, b) -> b > 50));
    }

    /** Camera 20 above the middle: the left half is 1.5 high, the right half 3.25 (the codes' low bytes matter). */
    @Test
    void withSelectOnAClickShowsTheHeightUnderThePoint() throws Exception {
        // The field is 20 by 14 with a step at x = 10, and the camera sits 20 above its middle
        // (9.5, 6.5).
        HeightFieldModule mod = load(9.5f, 6.5f, 20, "-f", field(20, 14, (x, y) -> x < 10 ? 1.5 : 3.25).getPath(), "2d");
        StereoCameraControlFrame frame = new StereoCameraControlFrame("t", mod.newModuleControlPanel(), cam);
        JFrame window = attach(mod, frame);
        // Picking draws into a 128 by 128 off-screen drawable, the space of the click coordinates
        // below.
        mod.setSelecting(Offscreen.drawable(128, 128));
        // The one non-editable text field in the frame is read as the picked height.
        JTextField shown = find(frame, JTextField.class, t -> !t.isEditable());
        java.util.function.BiFunction<Integer, Integer, Float> pick = (x, y) -> {
            for (MouseListener l : window.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(window, MouseEvent.MOUSE_CLICKED, 0, 0, x, y, 1, false,
                        MouseEvent.BUTTON1));
            }
            // Each click is followed by a paint of the second panel onto a scratch image, and only
            // then is the field parsed as a float.
            frame.getSecondPanel().paint(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB).getGraphics());
            return Float.parseFloat(shown.getText());
        };
        // x = 40 falls on the left half (1.5), x = 88 on the right (3.25), and the corner (2, 2)
        // must give SelectListener.BGFLOATCOLOR.
        float[][] picks = { { 40, 64, 1.5f }, { 88, 64, 3.25f }, { 2, 2, SelectListener.BGFLOATCOLOR } };
        for (float[] p : picks) {
            assertEquals(p[2], pick.apply((int) p[0], (int) p[1]), p[0] + "," + p[1]);
        }
        // Where the halves meet, a pick reads one of the two heights, never a blend of their codes.
        for (int x = 50; x <= 78; x++) {
            // x from 50 to 78 spans the seam around the image's centre column 64.
            float h = pick.apply(x, 64);
            assertTrue(h == 1.5f || h == 3.25f, x + ": " + h);
        }
    }
}
