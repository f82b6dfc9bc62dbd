package sddm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import sddm.SDDMListener.StereoMethod;
import sddm.StereoCamera.StereoMode;
import sddm.modules.StereoImageModule;
import sddm.modules.StereoImageModuleSetupPanel;

/**
 * The Stereo Image Pair Module as the program joins it: built from its switches, adjusted through its
 * control panel, drawn through SDDMListener.
 */
class StereoImageModuleTest {

    @TempDir
    Path dir;

    /** An 8x8 image file, white or black. */
    private String png(String name, boolean white) throws Exception {
        BufferedImage img = new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < 8; y++)
            for (int x = 0; x < 8; x++)
                img.setRGB(x, y, white ? 0xFFFFFF : 0);
        File f = dir.resolve(name).toFile();
        ImageIO.write(img, "png", f);
        return f.getPath();
    }

    private String list(String name, String... paths) throws Exception {
        return Files.write(dir.resolve(name), List.of(paths)).toString();
    }

    /** Switches mapped to their indices as Launcher.parseArgs does. */
    private static StereoImageModule fromArgs(StereoCamera cam, String... args) throws ParsingException {
        return (StereoImageModule) StereoImageModule.makeModuleFromArgs("si", TestSupport.switches(args), args, cam);
    }

    private static int white(BufferedImage img) {
        return Offscreen.count(img, (r, g, b) -> r > 200 && g > 200 && b > 200);
    }

    private static int all(BufferedImage img) {
        return img.getWidth() * img.getHeight();
    }

    /** The control frame as Launcher builds it, with a plain frame standing in for the GL window. */
    private static StereoCameraControlFrame controls(StereoImageModule mod, StereoCamera cam) {
        StereoCameraControlFrame frame = new StereoCameraControlFrame("c", mod.newModuleControlPanel(), cam);
        frame.attachFrame(new JFrame());
        mod.attachEventListeners(frame);
        return frame;
    }

    private static <T extends Component> T find(Container c, Class<T> type, String text) {
        return TestSupport.find(c, type,
                x -> x.getClass() == type && (text == null || text.equals(((AbstractButton) x).getText())));
    }

    /** Left image white, right black: each window, and the anaglyph's colours, show the eye's own image. */
    @Test
    void eachEyeDrawsItsOwnImage() throws Exception {
        String[] args = { "-mod", "si", "-li", png("l.png", true), "-ri", png("r.png", false) };
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_STEREO);
        StereoImageModule mod = fromArgs(cam, args);
        BufferedImage left = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_LEFT, cam);
        BufferedImage right = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_RIGHT, cam);
        assertEquals(all(left), white(left));
        assertEquals(0, white(right));

        StereoCamera mono = new StereoCamera(StereoMode.FRUSTUM_NO_STEREO);
        BufferedImage none = Offscreen.render(fromArgs(mono, args), StereoMethod.NONE, mono);
        assertEquals(all(none), white(none));

        // SDDMListener's default colours: left eye blue, right eye red.
        for (StereoMethod method : new StereoMethod[] { StereoMethod.ANAGLYPH,
                StereoMethod.ANAGLYPH_FORCE_BASIC }) {
            StereoCamera stereo = new StereoCamera(StereoMode.FRUSTUM_STEREO);
            BufferedImage ana = Offscreen.render(fromArgs(stereo, args), method, stereo);
            assertEquals(all(ana), Offscreen.count(ana, (r, g, b) -> b > 100 && r == 0), method.toString());
        }
    }

    /** Two list pairs (white|black, black|white): Advance, the 'a' key and advance on display. */
    @Test
    void advanceStepsThroughTheListPairs() throws Exception {
        String w = png("w.png", true), k = png("k.png", false);
        String[] args = { "-mod", "si", "-lil", list("l.txt", w, k), "-ril", list("r.txt", k, w) };
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_STEREO);
        StereoImageModule mod = fromArgs(cam, args);
        StereoCameraControlFrame frame = controls(mod, cam);
        SDDModuleControlPanel panel = frame.getSecondPanel();
        JTextField index = find(panel, JTextField.class, null);

        find(panel, JButton.class, "Advance").doClick();
        assertEquals("1", index.getText());
        assertEquals(0, white(Offscreen.render(mod, StereoMethod.DUAL_WINDOW_LEFT, cam)));
        BufferedImage right = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_RIGHT, cam);
        assertEquals(all(right), white(right));

        JFrame glFrame = frame.getAttachedFrames()[0];
        for (KeyListener l : glFrame.getKeyListeners())
            l.keyPressed(new KeyEvent(glFrame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_A, 'a'));
        assertEquals(0, mod.getImageIndex());
        assertEquals("0", index.getText());

        // Advancing on display steps once per stereo frame: both eyes of a frame show one pair.
        StereoCamera stereo = new StereoCamera(StereoMode.FRUSTUM_STEREO);
        String[] aod = { "-mod", "si", "-lil", args[3], "-ril", args[5], "-aod", "t" };
        StereoImageModule shown = fromArgs(stereo, aod);
        BufferedImage ana = Offscreen.render(shown, StereoMethod.ANAGLYPH, stereo);
        assertEquals(0, Offscreen.count(ana, (r, g, b) -> r > 100));
        assertEquals(0, shown.getImageIndex());
    }

    /** Translate moves only the right image, Scale only the left one on Y; Reset puts both back. */
    @Test
    void adjustmentsChangeOnlyTheSelectedImage() throws Exception {
        String w = png("w.png", true);
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_STEREO);
        StereoImageModule mod = fromArgs(cam, "-mod", "si", "-li", w, "-ri", w);
        mod.setMouseTransStep(1f);
        mod.setMouseScaleStep(-0.5f);
        SDDModuleControlPanel panel = controls(mod, cam).getSecondPanel();

        find(panel, JRadioButton.class, "right Image").doClick();
        find(panel, JButton.class, "Translate").doClick();
        find(panel, JRadioButton.class, "left Image").doClick();
        find(panel, JRadioButton.class, "Y").doClick();
        find(panel, JButton.class, "Scale").doClick();
        BufferedImage left = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_LEFT, cam);
        BufferedImage right = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_RIGHT, cam);
        // The right image now covers the right half; the left one the middle half of the rows.
        assertEquals(all(right) / 2, white(right), all(right) / 64);
        assertEquals(0, white(right.getSubimage(0, 0, 60, 128)));
        assertEquals(all(left) / 2, white(left), all(left) / 64);
        assertEquals(0, white(left.getSubimage(0, 0, 128, 30)));

        find(panel, JButton.class, "Reset Adjustments").doClick();
        left = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_LEFT, cam);
        right = Offscreen.render(mod, StereoMethod.DUAL_WINDOW_RIGHT, cam);
        assertEquals(all(left), white(left));
        assertEquals(all(right), white(right));
    }

    /** A module showing img, filled opaque white, to both eyes. */
    private StereoImageModule whitePair(StereoCamera cam, BufferedImage img) throws Exception {
        img.getGraphics().fillRect(0, 0, img.getWidth(), img.getHeight());
        File f = dir.resolve("pair.png").toFile();
        ImageIO.write(img, "png", f);
        return fromArgs(cam, "-mod", "si", "-li", f.getPath(), "-ri", f.getPath());
    }

    /** With the image's ratio kept, a 2:1 image fills the top half of a square window. */
    @Test
    void aKeptRatioShowsAWideImageUndistorted() throws Exception {
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_NO_STEREO);
        StereoImageModule mod = whitePair(cam, new BufferedImage(16, 8, BufferedImage.TYPE_INT_RGB));
        mod.setReshapeToActualImageRatio(true);
        BufferedImage img = Offscreen.render(mod, StereoMethod.NONE, cam);
        assertEquals(all(img) / 2, white(img), all(img) / 64);
        assertEquals(all(img) / 2, white(img.getSubimage(0, 0, 128, 64)), all(img) / 64);
    }

    /** The 'd' filter keeps the alpha of an image that has one: a white image turns grey, not blank. */
    @Test
    void theFilterKeyKeepsTheImagesAlpha() throws Exception {
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_NO_STEREO);
        StereoImageModule mod = whitePair(cam, new BufferedImage(8, 8, BufferedImage.TYPE_INT_ARGB));
        JFrame glFrame = controls(mod, cam).getAttachedFrames()[0];
        TestSupport.answer("0.5");
        SwingUtilities.invokeAndWait(() -> {
            for (KeyListener l : glFrame.getKeyListeners())
                l.keyPressed(new KeyEvent(glFrame, KeyEvent.KEY_PRESSED, 0, 0, KeyEvent.VK_D, 'd'));
        });
        BufferedImage img = Offscreen.render(mod, StereoMethod.NONE, cam);
        // Each row's first pixel stays white; the other seven (blended at their edge) are 255 * 0.5.
        int grey = Offscreen.count(img, (r, g, b) -> Math.abs(r - 127) < 3 && r == b);
        assertTrue(grey > all(img) * 3 / 4, grey + " grey");
    }

    @Test
    @SuppressWarnings("unchecked")
    void unequalListLengthsAreRefused() throws Exception {
        String w = png("w.png", true);
        StereoCamera cam = new StereoCamera(StereoMode.FRUSTUM_STEREO);
        ParsingException e = assertThrows(ParsingException.class,
                () -> fromArgs(cam, "-mod", "si", "-lil", list("l.txt", w, w), "-ril", list("r.txt", w)));
        assertEquals("File Lists Supplied at command line for Stereo Image Module are not identical lengths",
                e.getMessage());

        StereoImageModuleSetupPanel setup = StereoImageModule.newStartupPanel();
        JList<File> first = find(setup, JList.class, null);
        ((DefaultListModel<File>) first.getModel()).addElement(new File(w));
        SDDMException s = assertThrows(SDDMException.class, () -> setup.makeModule(cam));
        assertEquals("left and right file lists don't match", s.getMessage());
    }
}
