/*
 * Renders the Test Module off-screen through SDDMListener and classifies the resulting pixels by
 * colour: plain mono drawing, the two dual-window eyes, and both anaglyph methods. Small colour
 * predicates decide which pixels count, and Offscreen.count tallies them. Each test builds its own
 * StereoCamera, and the stereo tests set a separation of 0.5 before rendering.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.image.BufferedImage;

import javax.media.opengl.GLAutoDrawable;

import org.junit.jupiter.api.Test;

import sddm.SDDMListener.StereoMethod;
import sddm.modules.TestModule;

/** The Test Module drawn off-screen through SDDMListener in each stereo method. */
class StereoRenderTest {

    /**
     * Red and blue must both strictly exceed green: (200, 0, 200) passes, while a grey such as
     * (100, 100, 100) fails.
     */
    private static boolean violet(int r, int g, int b) {
        return r > g && b > g;
    }

    /**
     * A pixel only the red tint reached: red above 20 with green and blue exactly zero, so violet
     * or mixed pixels are excluded.
     */
    private static boolean onlyRed(int r, int g, int b) {
        return r > 20 && g == 0 && b == 0;
    }

    /**
     * Blue counterpart of onlyRed, for the other eye's tint.
     */
    private static boolean onlyBlue(int r, int g, int b) {
        return b > 20 && r == 0 && g == 0;
    }

    @Test
    void noStereoDrawsTheShapeInItsColour() throws Exception {
        StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);
        BufferedImage img = Offscreen.render(new TestModule(cam), StereoMethod.NONE, cam);
        // More than 50 matching pixels shows the shape was drawn, with some allowance for its
        // edges.
        assertTrue(Offscreen.count(img, StereoRenderTest::violet) > 50);
    }

    @Test
    void dualWindowEyesSeeOffsetViews() throws Exception {
        StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_STEREO);
        // A separation of 0.5 is meant to place the two eye views apart, so the pixel comparison
        // below finds a difference.
        cam.setStereoSep(0.5f);
        TestModule mod = new TestModule(cam);
        BufferedImage left = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_LEFT, cam);
        BufferedImage right = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_RIGHT, cam);
        assertTrue(Offscreen.count(left, StereoRenderTest::violet) > 50);
        assertTrue(Offscreen.count(right, StereoRenderTest::violet) > 50);
        // Compares the two images pixel by pixel. Both loops test same, so the scan stops at the
        // first differing pixel.
        boolean same = true;
        for (int y = 0; y < left.getHeight() && same; y++) {
            for (int x = 0; x < left.getWidth() && same; x++) {
                same = left.getRGB(x, y) == right.getRGB(x, y);
            }
        }
        assertFalse(same);
    }

    /**
     * Left eye blue, right eye red: where the eyes differ, each shows in its own colour. The width
     * is not a multiple of four, as a window's seldom is.
     */
    @Test
    void anaglyphTintsEachEyeInItsColour() throws Exception {
        for (StereoMethod method : new StereoMethod[] { StereoMethod.ANAGLYPH, StereoMethod.ANAGLYPH_FORCE_BASIC }) {
            StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_STEREO);
            cam.setStereoSep(0.5f);
            // The drawable is built directly rather than through Offscreen.render so its size can
            // be chosen.
            GLAutoDrawable drawable = Offscreen.drawable(126, 128);
            SDDMListener listener = new SDDMListener(new TestModule(cam), method, cam);
            drawable.addGLEventListener(listener);
            BufferedImage img = Offscreen.shoot(drawable, listener);
            // More than ten pure-red and more than ten pure-blue pixels are required, so both
            // eyes' tints must appear in each method.
            assertTrue(Offscreen.count(img, StereoRenderTest::onlyRed) > 10, method + " right eye");
            assertTrue(Offscreen.count(img, StereoRenderTest::onlyBlue) > 10, method + " left eye");
        }
    }
}
