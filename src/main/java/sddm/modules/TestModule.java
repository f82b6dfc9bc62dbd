package sddm.modules;

import com.sun.opengl.util.GLUT;

import java.awt.Color;
import java.util.HashMap;

import javax.media.opengl.GL;
import javax.vecmath.Matrix4f;
import javax.vecmath.Vector3f;

import sddm.ParsingException;
import sddm.SDDModule;
import sddm.SDDModuleControlPanel;
import sddm.StereoCamera;

/**
 * Demonstration module that draws a wire GLUT shape, optionally tiled, with a text label and red,
 * green and blue unit axes along x, y and z.
 */
public class TestModule extends SDDModule {

    Color renderColor;
    boolean showText;
    int comboBoxIndex;
    float lineWidth;
    boolean displayInfo;
    boolean useMatrix;
    Matrix4f mat;
    boolean tile;
    int radialUnitCells;
    float tileScale;

    /** Creates a new instance of TestModule */
    public TestModule() {
        this(new StereoCamera());

    }

    public TestModule(StereoCamera camera) {
        super(camera);
        // The camera sits at (2, 2, 2) looking at the origin, about 3.46 units away, with the
        // focal length set to 2.5.
        cam.setCameraLocation(2, 2, 2);
        cam.setTargetPoint(0, 0, 0);
        StereoCamera.FrustumSettings frs
                = cam.getFrustumSettings();
        frs.cameraFocalLength = 2.5f;
        cam.setFrustumSettings(frs);

        showText = true;
        displayInfo = true;
        renderColor = new Color(.45f, .2f, .631f);//sort of a violet
        comboBoxIndex = 0;
        lineWidth = 2;
        useMatrix = false;
        // Starts as the identity, so enabling useMatrix changes nothing until mat is edited.
        mat = new Matrix4f(1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1);
        tile = false;
        tileScale = 1.0f;
        radialUnitCells = 1;
    }

    /**
     * This method converts the vecmath matrix mat into a float array that can
     * be used with the glMultMatrix commands (these require a float array with
     * 16 elements in a column major order). Thus this matrix is just used as a
     * helper matrix to get a more usable notation at this level
     */
    public float[] getMatrixAsArray() {
        float[] result = new float[16];

        result[0] = mat.m00;
        result[1] = mat.m10;
        result[2] = mat.m20;
        result[3] = mat.m30;

        result[4] = mat.m01;
        result[5] = mat.m11;
        result[6] = mat.m21;
        result[7] = mat.m31;

        result[8] = mat.m02;
        result[9] = mat.m12;
        result[10] = mat.m22;
        result[11] = mat.m32;

        // The translation column m03, m13, m23 ends up at indices 12, 13 and 14, where
        // glMultMatrixf expects it.
        result[12] = mat.m03;
        result[13] = mat.m13;
        result[14] = mat.m23;
        result[15] = mat.m33;
        return result;
    }

    @Override
    public void init(GL g) {
        g.glEnable(GL.GL_DEPTH_TEST);
        // Culling is off. The back-face setting only takes effect if GL_CULL_FACE is enabled
        // later.
        g.glDisable(GL.GL_CULL_FACE);
        g.glCullFace(GL.GL_BACK);
    }

    @Override
    public void drawGeometry(GL g) {
        if (useMatrix) {
            // This is multiplied onto the current modelview before anything is drawn. It therefore
            // moves the shape and the axes, but not the text, which loads its own identity.
            g.glMultMatrixf(getMatrixAsArray(), 0);
        }
        if (displayInfo) {//handy for graphics debugging ....
            System.err.println("Drawing Geometry");
            Vector3f c = cam.getCameraLocation();
            Vector3f t = cam.getTargetLocation();
            Vector3f u = cam.getUpVector();
            Vector3f n = cam.getViewDirection();
            System.err.println("view:" + n + " p:" + u);
            System.err.println("camloc:" + c + " targloc:" + t);
        }
        g.glLineWidth(lineWidth);
        // Both buffers are cleared on every draw, inside the geometry routine itself.
        g.glClear(GL.GL_COLOR_BUFFER_BIT | GL.GL_DEPTH_BUFFER_BIT);
        GLUT glut = new GLUT();
        // Color components run from 0 to 255. The byte cast wraps values above 127 to negatives,
        // but glColor3ub reads them as unsigned, so the default violet (115, 51, 161) arrives
        // intact.
        g.glColor3ub((byte) renderColor.getRed(), (byte) renderColor.getGreen(), (byte) renderColor.getBlue());
        if (tile) {
            // Draws (2r + 1)^3 copies at integer offsets. For example, r = 1 gives 27 copies from
            // -1 to 1 on each axis. Push and pop keep each translation and scale from adding up
            // across copies.
            int r = radialUnitCells;
            for (int i = -r; i <= r; i++) {
                for (int j = -r; j <= r; j++) {
                    for (int k = -r; k <= r; k++) {
                        g.glPushMatrix();
                        g.glTranslatef(i, j, k);
                        g.glScalef(tileScale, tileScale, tileScale);
                        renderCentralObject(glut);
                        g.glPopMatrix();
                    }
                }
            }
        } else {
            renderCentralObject(glut);
        }
        if (showText) {//make sure to do this last ie even after cone etc
            //save the enable bits so the depth test is restored when we pop out
            g.glPushAttrib(GL.GL_ENABLE_BIT);
            g.glDisable(GL.GL_DEPTH_TEST);
            //reset projection and modelview to draw the text in screen space
            g.glMatrixMode(GL.GL_PROJECTION);
            g.glPushMatrix();
            g.glLoadIdentity();
            g.glMatrixMode(GL.GL_MODELVIEW);
            g.glPushMatrix();
            g.glLoadIdentity();
            // With both matrices at identity, this position is in normalized device coordinates,
            // toward the upper right.
            g.glRasterPos2d(.4, .8);
            //IMPORTANT:we don't reset the scale etc for the geom so if the normal routine is used
            //we can't reset the raster pos or else we are all messed up
            glut.glutBitmapString(GLUT.BITMAP_HELVETICA_18, "Test module");
            // The matrices are popped in reverse order of pushing, which leaves GL_MODELVIEW as
            // the current mode for the axes.
            g.glPopMatrix();
            g.glMatrixMode(GL.GL_PROJECTION);
            g.glPopMatrix();
            g.glMatrixMode(GL.GL_MODELVIEW);
            g.glPopAttrib();
        }
        //add the axes for demo purposes
        g.glColor3d(1.0, 0.0, 0.0);
        g.glBegin(GL.GL_LINES);
        g.glVertex3i(0, 0, 0);
        g.glVertex3i(1, 0, 0);
        g.glEnd();
        g.glColor3d(0.0, 1.0, 0.0);
        g.glBegin(GL.GL_LINES);
        g.glVertex3i(0, 0, 0);
        g.glVertex3i(0, 1, 0);
        g.glEnd();
        g.glColor3d(0.0, 0.0, 1.0);
        g.glBegin(GL.GL_LINES);
        g.glVertex3i(0, 0, 0);
        g.glVertex3i(0, 0, 1);
        g.glEnd();
    }

    private void renderCentralObject(GLUT glut) {
        // Any index outside 0 to 7 falls through to the teapot. The indices match the shape names
        // accepted by makeModuleFromArgs.
        switch (comboBoxIndex) {
            default:
            case 0:
                glut.glutWireTeapot(1.0);
                break;
            case 1:
                glut.glutWireSphere(1.0, 25, 10);
                break;
            case 2:
                glut.glutWireCube(1.0f);
                break;
            case 3:
                glut.glutWireCone(1.0, 1.0, 25, 10);
                break;
            case 4:
                glut.glutWireDodecahedron();
                break;
            case 5:
                glut.glutWireIcosahedron();
                break;
            case 6:
                glut.glutWireOctahedron();
                break;
            case 7:
                glut.glutWireTetrahedron();
                break;
        }
    }

    public static String moduleTitle() {
        return "Test Module";
    }

    @Override
    public SDDModuleControlPanel newModuleControlPanel() {
        return new TestModulePanel(this);
    }

    public void recompile() {
        this.recompileDisplayList();
    }

    @Override
    public float getMinFeatureSizeHint() {
        return .05f;
    }

    /**
     * this method takes input args and creates a proper module to go with them.
     * It can be used from the incomplete cli modules and from within the setup
     * panels. It is the responsibility of the caller to call #recompileDisplayList()
     * if necessary after an instantiation of this module. This function intends
     * to parse only the options that are specific to this module and intends to
     * overwrite existing parameters. Thus you should probably use a new instance
     * of each module class and give it these options instead.
     *
     * Note that this method essentially has to be static (or a factory). This
     * is because you can't ever know type specific info about polymorphic parents
     * and hack them
     *
     * @param switchMap a map of the switch args that should be considered
     * for this module. I need to be able to pop stuff that I use regardless of
     * whether I have created the module so that I can then report leftovers
     *
     * @return if the type is not recognized, returns null. If the string is
     * recognized, but something about the parameters is not recognized, may
     * throw a parsing exception
     *
     */
    public static SDDModule makeModuleFromArgs(String modName,
            HashMap<String, Integer> switchMap, String[] args, StereoCamera camera)
            throws ParsingException {
        // The module name is matched ignoring case. switchMap gives the position of each switch in
        // args, and its values follow from that position + 1. Each known switch is removed from
        // the map so the caller can report leftovers.
        if (modName.equalsIgnoreCase("test")) {
            TestModule m = new TestModule(camera);
            Integer shapeIndx = switchMap.remove("-shape");
            if (shapeIndx != null) {
                String shapeStr = args[shapeIndx + 1];
                if (shapeStr.equalsIgnoreCase("teapot")) {
                    m.comboBoxIndex = 0;
                } else if (shapeStr.equalsIgnoreCase("sphere")) {
                    m.comboBoxIndex = 1;
                } else if (shapeStr.equalsIgnoreCase("cube")) {
                    m.comboBoxIndex = 2;
                } else if (shapeStr.equalsIgnoreCase("cone")) {
                    m.comboBoxIndex = 3;
                } else if (shapeStr.equalsIgnoreCase("dodecahedron")) {
                    m.comboBoxIndex = 4;
                } else if (shapeStr.equalsIgnoreCase("icosahedron")) {
                    m.comboBoxIndex = 5;
                } else if (shapeStr.equalsIgnoreCase("octahedron")) {
                    m.comboBoxIndex = 6;
                } else if (shapeStr.equalsIgnoreCase("tetrahedron")) {
                    m.comboBoxIndex = 7;
                } else {
                    throw new ParsingException("unrecognized shape in"
                            + " test module:" + shapeStr);
                }
            }
            // A malformed number raises NumberFormatException and a missing value
            // ArrayIndexOutOfBoundsException, not ParsingException.
            Integer lineIndx = switchMap.remove("-linesize");
            if (lineIndx != null) {
                float lineSize = Float.parseFloat(args[lineIndx + 1]);
                m.lineWidth = lineSize;

            }
            Integer bgIndx = switchMap.remove("-bgcolor");
            if (bgIndx != null) {
                // Each component must lie between 0 and 1, or the Color constructor throws
                // IllegalArgumentException.
                float r = Float.parseFloat(args[bgIndx + 1]);
                float g = Float.parseFloat(args[bgIndx + 2]);
                float b = Float.parseFloat(args[bgIndx + 3]);
                m.setBackgroundColor(new Color(r, g, b));

            }
            Integer renderIndx = switchMap.remove("-rendercolor");
            if (renderIndx != null) {
                float r = Float.parseFloat(args[renderIndx + 1]);
                float g = Float.parseFloat(args[renderIndx + 2]);
                float b = Float.parseFloat(args[renderIndx + 3]);
                m.renderColor = new Color(r, g, b);

            }
            return m;
        } else {
            return null;
        }

    }
}
