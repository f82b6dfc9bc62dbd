/*
 * These tests build Scalar and Vector 3D modules over small PointMaps, render them off-screen at
 * 128 by 128 pixels through SDDMListener, and judge the frame by counting pixels of a colour or
 * above a brightness. They cover value colouring and granularity, polynomial glyph scaling,
 * outlines drawn over filled cubes, picking a point by mouse click, arrow direction and unlit
 * streamlines. Each test sets the camera position and target before rendering, because the frame
 * depends on them. Vector maps are given a comparator on vector length, which orders their values
 * by magnitude.
 */
package sddm;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Color;
import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.image.BufferedImage;

import javax.media.opengl.GLAutoDrawable;
import javax.media.opengl.GLCapabilities;
import javax.media.opengl.GLDrawableFactory;
import javax.swing.JFrame;
import javax.swing.JTextField;
import javax.vecmath.Vector4f;

import org.junit.jupiter.api.Test;

import sddm.SDDMListener.StereoMethod;
import sddm.data.PointMap;
import sddm.modules.Scalar3DModule;
import sddm.modules.Vector3DModule;

/** The Scalar and Vector 3D modules drawn off-screen through SDDMListener, and picked by a click. */
class PointMap3DRenderTest {
    private final StereoCamera cam = new StereoCamera(StereoCamera.StereoMode.FRUSTUM_NO_STEREO);

    /** Pixels within 2 of the colour (as GL clamps it) in each channel. */
    private static int count(BufferedImage img, float[] c) {
        // A channel matches when it is within 2 of the colour component. The component is first
        // clamped to 0..1 and scaled to 0..255, so 1.2 counts as 255.
        return Offscreen.count(img, (r, g, b) -> near(r, c[0]) && near(g, c[1]) && near(b, c[2]));
    }

    private static boolean near(int channel, float c) {
        // For example, 0.5 maps to 127.5, so channels 126 to 129 match.
        return Math.abs(channel - Math.max(0, Math.min(1, c)) * 255) <= 2;
    }

    /** Points along x with the given values, seen from (0, 0, 2.5). */
    private Scalar3DModule scalars(float... xAndValue) {
        PointMap<Float> map = new PointMap<Float>();
        for (int i = 0; i < xAndValue.length; i += 2) {
            // Values come in x, value pairs, with y and z left at 0. An odd count of arguments
            // throws ArrayIndexOutOfBoundsException.
            map.add(xAndValue[i], 0, 0, xAndValue[i + 1]);
        }
        Scalar3DModule mod = new Scalar3DModule(map, cam);
        // The camera is placed after the module is built, and callers that move it afterwards
        // override this view.
        cam.setCameraLocation(0, 0, 2.5f);
        cam.setTargetPoint(0, 0, 0);
        return mod;
    }

    /** Display lists on, as the launcher has them; lighting off so glyphs keep their exact colours. */
    @Test
    void glyphsShowTheColoursOfTheirValuesAtEachGranularityStep() throws Exception {
        Scalar3DModule mod = scalars(-1, 1, 0, 2, 1, 3);
        mod.setDisplayListOn(true);
        mod.setLightingOn(false);
        BufferedImage img = Offscreen.render(mod, StereoMethod.NONE, cam);
        Coloring c = mod.getPolygonColoring();
        assertEquals(1, c.getBottom());
        // The colouring range is expected to span the smallest to the largest value, 1 to 3.
        assertEquals(3, c.getTop());
        int[] before = new int[3];
        for (int v = 1; v <= 3; v++) {
            before[v - 1] = count(img, c.getColorByValue(v).clone());
            assertTrue(before[v - 1] > 20, "value " + v);
        }
        // Larger values cover more pixels, which fits glyphs being sized by their value.
        assertTrue(before[0] < before[1] && before[1] < before[2]);

        mod.setGranularity(2);
        mod.useCubeModel();
        img = Offscreen.render(mod, StereoMethod.NONE, cam);
        assertTrue(count(img, c.getColorByValue(1).clone()) > 10);
        // With granularity 2 the middle point (index 1, value 2) is skipped, while the points at
        // index 0 and 2 still show.
        assertEquals(0, count(img, c.getColorByValue(2).clone()));
        assertTrue(count(img, c.getColorByValue(3).clone()) > 10);
    }

    /** Polynomial scaling sizes a glyph by p(x) alone: p(x) = x draws as linear scaling, p(x) = 0 draws nothing. */
    @Test
    void polynomialScalingSizesGlyphsByThePolynomialAlone() throws Exception {
        PointMap<Vector4f> map = new PointMap<Vector4f>();
        map.add(-1, 0, 0, new Vector4f(0, 1, 0, 1));
        map.add(1, 0, 0, new Vector4f(0, 2, 0, 1));
        map.setComparator((a, b) -> Float.compare(((Vector4f) a).length(), ((Vector4f) b).length()));
        Scalar3DModule scalars = scalars(-1, 1, 1, 2);
        Vector3DModule vectors = new Vector3DModule(map, cam);
        // This overrides the 2.5 set by scalars(), so it must come after that call.
        cam.setCameraLocation(0, 0, 5);
        scalars.setBackgroundColor(Color.BLACK);
        vectors.setBackgroundColor(Color.BLACK);
        // On a black background, any pixel with a channel sum above 30 counts as drawn.
        int scalarsLinear = drawn(scalars), vectorsLinear = drawn(vectors);
        assertTrue(scalarsLinear > 20 && vectorsLinear > 20);
        scalars.setPolynomialScaling(new float[] { 0, 1 });
        vectors.setPolynomialScaling(new float[] { 0, 1 });
        // Coefficients {0, 1} give p(x) = 0 + 1*x, so the pixel count must match the linear
        // default exactly.
        assertEquals(scalarsLinear, drawn(scalars));
        assertEquals(vectorsLinear, drawn(vectors));
        scalars.setPolynomialScaling(new float[] { 0 });
        vectors.setPolynomialScaling(new float[] { 0 });
        // With p(x) = 0 every glyph has zero size, so no pixel is lit.
        assertEquals(0, drawn(scalars));
        assertEquals(0, drawn(vectors));
    }

    /** Outlines over filled glyphs are pulled forward by the polygon offset: drawn whole, not dotted by z-fighting. */
    @Test
    void outlinesStayWholeOverFilledGlyphs() throws Exception {
        Scalar3DModule mod = scalars(0, 1, 1, 2);
        // The camera is raised and offset so the cubes are seen at an angle, with several of their
        // faces and edges in view.
        cam.setCameraLocation(0.5f, 0.7f, 2.5f);
        cam.setTargetPoint(0.5f, 0, 0);
        mod.setLightingOn(false);
        mod.useCubeModel();
        mod.setPolygonColoring(new Coloring(Color.BLUE));
        mod.setOutlineColoring(new Coloring(Color.RED));
        mod.setDrawOutline(true);
        int[] red = new int[2];
        for (int poly = 0; poly < 2; poly++) {
            mod.setDrawPolygons(poly == 1);
            // Pass 0 draws outlines only and pass 1 adds filled cubes. Both passes count the same
            // red outline pixels.
            red[poly] = Offscreen.count(Offscreen.render(mod, StereoMethod.NONE, cam), (r, g, b) -> r > 200 && b < 50);
        }
        // The filled cubes hide only their few back edges.
        assertTrue(red[1] > 0.85 * red[0], red[0] + " " + red[1]);
    }

    private int drawn(SDDModule mod) throws Exception {
        return Offscreen.count(Offscreen.render(mod, StereoMethod.NONE, cam), (r, g, b) -> r + g + b > 30);
    }

    /** The click goes through the module's mouse listener; the frame's redisplay repaints the panel. */
    @Test
    void aClickWithSelectOnShowsThePickedPointInThePanel() throws Exception {
        Scalar3DModule mod = scalars(-1, 5, 1, 7);
        GLCapabilities caps = new GLCapabilities();
        caps.setAlphaBits(8);
        // This pbuffer is made here with 8 alpha bits rather than through Offscreen.drawable, and
        // it is handed to the module through setSelecting.
        GLAutoDrawable drawable = GLDrawableFactory.getFactory().createGLPbuffer(caps, null, 128, 128, null);
        drawable.addGLEventListener(new SDDMListener(mod, StereoMethod.NONE, cam));
        mod.setSelecting(drawable);
        StereoCameraControlFrame frame = new StereoCameraControlFrame("test", mod.newModuleControlPanel(), cam);
        JFrame glFrame = new JFrame();
        frame.attachFrame(glFrame);
        mod.attachEventListeners(frame);
        JTextField info = null;
        for (Component child : frame.getSecondPanel().getComponents())
            info = child.getClass() == JTextField.class ? (JTextField) child : info;
        // Each row is a click x, a click y and the expected selection index. Right of centre picks
        // x = 1 (index 1), left of centre picks x = -1 (index 0), and a corner picks nothing (-1).
        int[][] clicks = { { 96, 64, 1 }, { 32, 64, 0 }, { 5, 5, -1 } };
        String[] shown = { "x:1 y:0 z:0 Value:7E0", "x:-1 y:0 z:0 Value:5E0", "Invalid Selection" };
        for (int i = 0; i < clicks.length; i++) {
            for (MouseListener l : glFrame.getMouseListeners()) {
                l.mouseClicked(new MouseEvent(glFrame, MouseEvent.MOUSE_CLICKED, 0, 0, clicks[i][0], clicks[i][1], 1,
                        false, MouseEvent.BUTTON1));
            }
            // Painting the second panel into a throwaway 1x1 image runs its paint code off-screen
            // before the text is read.
            frame.getSecondPanel().paint(new BufferedImage(1, 1, BufferedImage.TYPE_INT_RGB).getGraphics());
            assertEquals(clicks[i][2], mod.getSelectionIndex());
            assertEquals(shown[i], info.getText());
        }
    }

    /** Seen from the side, arrows along -z have their heads (the tallest column) on the other side of those along +z. */
    @Test
    void anArrowAlongMinusZPointsTheOtherWay() throws Exception {
        int[] head = new int[2];
        for (int i = 0; i < 2; i++) {
            PointMap<Vector4f> map = new PointMap<Vector4f>();
            // Run 0 points both vectors along +z, with lengths 1 and 2. Run 1 points them along
            // -z, with lengths 1 and 2.
            map.add(-1, -0.5f, 0, new Vector4f(0, 0, 1 - 2 * i, 1));
            map.add(1, 0.5f, 0, new Vector4f(0, 0, 2 - 4 * i, 1));
            map.setComparator((a, b) -> Float.compare(((Vector4f) a).length(), ((Vector4f) b).length()));
            Vector3DModule mod = new Vector3DModule(map, cam);
            mod.setBackgroundColor(Color.BLACK);
            mod.setGlobalScale(0.5f);
            // Seen from +x, the z axis runs across the image, so the arrow heads land on opposite
            // sides of column 64.
            cam.setCameraLocation(5, 0, 0);
            cam.setTargetPoint(0, 0, 0);
            BufferedImage img = Offscreen.render(mod, StereoMethod.NONE, cam);
            int tallest = 0;
            for (int x = 0; x < 128; x++) {
                int lit = Offscreen.count(img.getSubimage(x, 0, 1, 128), (r, g, b) -> r + g + b > 30);
                // The comparison is strict, so ties keep the leftmost tallest column.
                head[i] = lit > tallest ? x : head[i];
                tallest = Math.max(tallest, lit);
            }
        }
        assertTrue(head[0] < 64 && head[1] > 64, head[0] + " " + head[1]);
    }

    /** Streamlines are drawn unlit in their own colour even over Phong-shaded glyphs. */
    @Test
    void streamlinesKeepTheirColourOverPhongShadedGlyphs() throws Exception {
        PointMap<Vector4f> map = new PointMap<Vector4f>();
        for (int i = 0; i < 12; i++) // x -1..1, y and z -0.5 and 0.5; longer vectors on top
            map.add(i % 3 - 1, i / 3 % 2 - 0.5f, i / 6 - 0.5f, new Vector4f(0, 1 + i / 3 % 2, 0, 1));
        map.setComparator((a, b) -> Float.compare(((Vector4f) a).length(), ((Vector4f) b).length()));
        Vector3DModule mod = new Vector3DModule(map, cam);
        cam.setCameraLocation(0, 0, 2.5f);
        cam.setTargetPoint(0, 0, 0);
        mod.getLight().setPhongShaded(true);
        mod.setPolygonColoring(new Coloring(Color.BLUE));
        mod.setStreamlineColorer(new Coloring(Color.RED));
        mod.setStreamlineWidth(3);
        // The streamline is seeded at (-0.5, -0.4, 0), inside the grid of glyphs.
        mod.addStreamline(new float[] { -0.5f, -0.4f, 0 });
        mod.setDrawStreamlines(true);
        BufferedImage img = Offscreen.render(mod, StereoMethod.NONE, cam);
        // Phong shading alters the blue of the glyphs, so only a loose test on blue and red is
        // used for them.
        assertTrue(Offscreen.count(img, (r, g, b) -> b > 40 && r < 10) > 50, "glyphs");
        // The streamline must show exact red within 2, which an unlit drawing gives.
        assertTrue(count(img, new float[] { 1, 0, 0 }) > 20, "streamline");
    }
}
