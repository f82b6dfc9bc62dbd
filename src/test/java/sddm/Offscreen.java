package sddm;

import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;

import javax.imageio.ImageIO;
import javax.media.opengl.DefaultGLCapabilitiesChooser;
import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;

/**
 * Test helper: renders a module through the project's SDDMListener into an off-screen drawable and
 * reads the frame back through the listener's own screenshot path.
 */
public final class Offscreen {
    private Offscreen() {
    }

    /** An off-screen pbuffer (it has the accumulation buffer the anaglyph path needs). */
    public static GLAutoDrawable drawable(int width, int height) {
        GLCapabilities caps = new GLCapabilities();
        caps.setPBuffer(true);
        caps.setAccumRedBits(16);
        caps.setAccumGreenBits(16);
        caps.setAccumBlueBits(16);
        return GLDrawableFactory.getFactory().createGLPbuffer(caps, new DefaultGLCapabilitiesChooser(), width,
                height, null);
    }

    public static BufferedImage render(SDDModule mod, SDDMListener.StereoMethod method, StereoCamera cam)
            throws IOException {
        GLAutoDrawable drawable = drawable(128, 128);
        SDDMListener listener = new SDDMListener(mod, method, cam);
        listener.setMeasureFps(false);
        drawable.addGLEventListener(listener);
        return shoot(drawable, listener);
    }

    /** Displays the drawable once more and returns the frame the listener saved. */
    public static BufferedImage shoot(GLAutoDrawable drawable, SDDMListener listener) throws IOException {
        File f = File.createTempFile("frame", ".png");
        try {
            listener.setScreenshot(f);
            drawable.display();
            return ImageIO.read(f);
        } finally {
            f.delete();
        }
    }

    /** Counts the pixels for which the predicate on (r, g, b) holds. */
    public static int count(BufferedImage img, RgbTest test) {
        int n = 0;
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int rgb = img.getRGB(x, y);
                if (test.test((rgb >> 16) & 255, (rgb >> 8) & 255, rgb & 255)) {
                    n++;
                }
            }
        }
        return n;
    }

    public interface RgbTest {
        boolean test(int r, int g, int b);
    }
}
