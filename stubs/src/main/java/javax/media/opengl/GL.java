/*
 * Stand-in for JOGL 1's javax.media.opengl.GL, which cannot be had for these machines (its natives
 * are served for 32-bit Linux only). It keeps the JOGL 1 names and signatures the project calls and
 * hands every call on to JOGL 2's GL2 (compatibility profile). Errors JOGL 2 raises reach the
 * project as javax.media.opengl.GLException. Only the members the project uses are here.
 */
package javax.media.opengl;

import java.nio.Buffer;

import com.jogamp.opengl.GL2;

/**
 * Unlike JOGL 1, where GL is an interface implemented by the context's GL object, this is a
 * concrete class built around a GL2 through a public constructor, and DebugGL here extends it
 * rather than implementing it.
 */
public class GL {
    public static final int GL_ACCUM = GL2.GL_ACCUM;
    public static final int GL_ACCUM_BUFFER_BIT = GL2.GL_ACCUM_BUFFER_BIT;
    public static final int GL_ALL_ATTRIB_BITS = GL2.GL_ALL_ATTRIB_BITS;
    public static final int GL_ALPHA_SCALE = GL2.GL_ALPHA_SCALE;
    public static final int GL_AMBIENT_AND_DIFFUSE = GL2.GL_AMBIENT_AND_DIFFUSE;
    public static final int GL_AUX0 = GL2.GL_AUX0;
    public static final int GL_AUX_BUFFERS = GL2.GL_AUX_BUFFERS;
    public static final int GL_BACK = GL2.GL_BACK;
    public static final int GL_BLEND = GL2.GL_BLEND;
    public static final int GL_BLUE_SCALE = GL2.GL_BLUE_SCALE;
    public static final int GL_BYTE = GL2.GL_BYTE;
    public static final int GL_COLOR = GL2.GL_COLOR;
    public static final int GL_COLOR_BUFFER_BIT = GL2.GL_COLOR_BUFFER_BIT;
    public static final int GL_COLOR_MATERIAL = GL2.GL_COLOR_MATERIAL;
    public static final int GL_COMPILE = GL2.GL_COMPILE;
    public static final int GL_COMPILE_STATUS = GL2.GL_COMPILE_STATUS;
    public static final int GL_CULL_FACE = GL2.GL_CULL_FACE;
    public static final int GL_CURRENT_BIT = GL2.GL_CURRENT_BIT;
    public static final int GL_DECAL = GL2.GL_DECAL;
    public static final int GL_DEPTH_BUFFER_BIT = GL2.GL_DEPTH_BUFFER_BIT;
    public static final int GL_DEPTH_TEST = GL2.GL_DEPTH_TEST;
    public static final int GL_ENABLE_BIT = GL2.GL_ENABLE_BIT;
    public static final int GL_FILL = GL2.GL_FILL;
    public static final int GL_FLAT = GL2.GL_FLAT;
    public static final int GL_FLOAT = GL2.GL_FLOAT;
    public static final int GL_FRAGMENT_SHADER = GL2.GL_FRAGMENT_SHADER;
    public static final int GL_FRONT = GL2.GL_FRONT;
    public static final int GL_FRONT_AND_BACK = GL2.GL_FRONT_AND_BACK;
    public static final int GL_GREEN_SCALE = GL2.GL_GREEN_SCALE;
    public static final int GL_LEFT = GL2.GL_LEFT;
    public static final int GL_LIGHTING = GL2.GL_LIGHTING;
    public static final int GL_LIGHTING_BIT = GL2.GL_LIGHTING_BIT;
    public static final int GL_LINE = GL2.GL_LINE;
    public static final int GL_LINES = GL2.GL_LINES;
    public static final int GL_LINE_STIPPLE = GL2.GL_LINE_STIPPLE;
    public static final int GL_LINE_STRIP = GL2.GL_LINE_STRIP;
    public static final int GL_LINK_STATUS = GL2.GL_LINK_STATUS;
    public static final int GL_LUMINANCE = GL2.GL_LUMINANCE;
    public static final int GL_MODELVIEW = GL2.GL_MODELVIEW;
    public static final int GL_MODULATE = GL2.GL_MODULATE;
    public static final int GL_NEAREST = GL2.GL_NEAREST;
    public static final int GL_NORMALIZE = GL2.GL_NORMALIZE;
    public static final int GL_ONE_MINUS_SRC_ALPHA = GL2.GL_ONE_MINUS_SRC_ALPHA;
    public static final int GL_PACK_ALIGNMENT = GL2.GL_PACK_ALIGNMENT;
    public static final int GL_PIXEL_MODE_BIT = GL2.GL_PIXEL_MODE_BIT;
    public static final int GL_POINTS = GL2.GL_POINTS;
    public static final int GL_POLYGON = GL2.GL_POLYGON;
    public static final int GL_POLYGON_BIT = GL2.GL_POLYGON_BIT;
    public static final int GL_POLYGON_OFFSET_LINE = GL2.GL_POLYGON_OFFSET_LINE;
    public static final int GL_PROJECTION = GL2.GL_PROJECTION;
    public static final int GL_QUADS = GL2.GL_QUADS;
    public static final int GL_QUAD_STRIP = GL2.GL_QUAD_STRIP;
    public static final int GL_RED_SCALE = GL2.GL_RED_SCALE;
    public static final int GL_RENDERER = GL2.GL_RENDERER;
    public static final int GL_RETURN = GL2.GL_RETURN;
    public static final int GL_RGB = GL2.GL_RGB;
    public static final int GL_RGBA = GL2.GL_RGBA;
    public static final int GL_RIGHT = GL2.GL_RIGHT;
    public static final int GL_SHININESS = GL2.GL_SHININESS;
    public static final int GL_SPECULAR = GL2.GL_SPECULAR;
    public static final int GL_SRC_ALPHA = GL2.GL_SRC_ALPHA;
    public static final int GL_TEXTURE_2D = GL2.GL_TEXTURE_2D;
    public static final int GL_TEXTURE_BIT = GL2.GL_TEXTURE_BIT;
    public static final int GL_TEXTURE_ENV = GL2.GL_TEXTURE_ENV;
    public static final int GL_TEXTURE_ENV_MODE = GL2.GL_TEXTURE_ENV_MODE;
    public static final int GL_TEXTURE_MAG_FILTER = GL2.GL_TEXTURE_MAG_FILTER;
    public static final int GL_TEXTURE_MIN_FILTER = GL2.GL_TEXTURE_MIN_FILTER;
    public static final int GL_TRANSFORM_BIT = GL2.GL_TRANSFORM_BIT;
    public static final int GL_TRIANGLE_FAN = GL2.GL_TRIANGLE_FAN;
    public static final int GL_TRIANGLE_STRIP = GL2.GL_TRIANGLE_STRIP;
    public static final int GL_UNPACK_ALIGNMENT = GL2.GL_UNPACK_ALIGNMENT;
    public static final int GL_VENDOR = GL2.GL_VENDOR;
    public static final int GL_VERSION = GL2.GL_VERSION;
    public static final int GL_VERTEX_SHADER = GL2.GL_VERTEX_SHADER;
    public static final int GL_VIEWPORT = GL2.GL_VIEWPORT;
    public static final int GL_LIGHT0 = GL2.GL_LIGHT0;
    public static final int GL_AMBIENT = GL2.GL_AMBIENT;
    public static final int GL_DIFFUSE = GL2.GL_DIFFUSE;
    public static final int GL_POSITION = GL2.GL_POSITION;
    public static final int GL_LIGHT_MODEL_AMBIENT = GL2.GL_LIGHT_MODEL_AMBIENT;

    /** The JOGL 2 object this wraps */
    final GL2 gl2;

    public GL(GL2 gl2) {
        this.gl2 = gl2;
    }

    private interface Call<T> {
        T call();
    }

    /** Runs a JOGL 2 call, turning its GLException into this API's. */
    private static <T> T call(Call<T> c) {
        // Only JOGL 2's GLException is converted; any other runtime exception from a call reaches
        // the caller unchanged.
        try {
            return c.call();
        } catch (com.jogamp.opengl.GLException e) {
            throw new GLException(e.getMessage(), e);
        }
    }

    private static void run(Runnable r) {
        call(() -> {
            r.run();
            return null;
        });
    }

    public boolean isFunctionAvailable(String name) { return call(() -> gl2.isFunctionAvailable(name)); }
    public boolean isExtensionAvailable(String name) { return call(() -> gl2.isExtensionAvailable(name)); }
    public String glGetString(int name) { return call(() -> gl2.glGetString(name)); }
    public void glGetIntegerv(int pname, int[] params, int offset) { run(() -> gl2.glGetIntegerv(pname, params, offset)); }

    public void glEnable(int cap) { run(() -> gl2.glEnable(cap)); }
    public void glDisable(int cap) { run(() -> gl2.glDisable(cap)); }
    public void glPushAttrib(int mask) { run(() -> gl2.glPushAttrib(mask)); }
    public void glPopAttrib() { run(() -> gl2.glPopAttrib()); }
    public void glClear(int mask) { run(() -> gl2.glClear(mask)); }
    public void glClearColor(float r, float g, float b, float a) { run(() -> gl2.glClearColor(r, g, b, a)); }
    public void glDrawBuffer(int mode) { run(() -> gl2.glDrawBuffer(mode)); }
    public void glReadBuffer(int mode) { run(() -> gl2.glReadBuffer(mode)); }
    public void glBlendFunc(int sfactor, int dfactor) { run(() -> gl2.glBlendFunc(sfactor, dfactor)); }
    public void glCullFace(int mode) { run(() -> gl2.glCullFace(mode)); }
    public void glShadeModel(int mode) { run(() -> gl2.glShadeModel(mode)); }
    public void glPolygonMode(int face, int mode) { run(() -> gl2.glPolygonMode(face, mode)); }
    public void glPolygonOffset(float factor, float units) { run(() -> gl2.glPolygonOffset(factor, units)); }
    public void glLineWidth(float width) { run(() -> gl2.glLineWidth(width)); }
    public void glLineStipple(int factor, short pattern) { run(() -> gl2.glLineStipple(factor, pattern)); }
    public void glPointSize(float size) { run(() -> gl2.glPointSize(size)); }

    public void glMatrixMode(int mode) { run(() -> gl2.glMatrixMode(mode)); }
    public void glLoadIdentity() { run(() -> gl2.glLoadIdentity()); }
    public void glLoadMatrixf(float[] m, int offset) { run(() -> gl2.glLoadMatrixf(m, offset)); }
    public void glPushMatrix() { run(() -> gl2.glPushMatrix()); }
    public void glPopMatrix() { run(() -> gl2.glPopMatrix()); }
    public void glTranslatef(float x, float y, float z) { run(() -> gl2.glTranslatef(x, y, z)); }
    public void glRotatef(float angle, float x, float y, float z) { run(() -> gl2.glRotatef(angle, x, y, z)); }
    public void glScalef(float x, float y, float z) { run(() -> gl2.glScalef(x, y, z)); }
    public void glMultMatrixf(float[] m, int offset) { run(() -> gl2.glMultMatrixf(m, offset)); }
    public void glFrustum(double left, double right, double bottom, double top, double near, double far) { run(() -> gl2.glFrustum(left, right, bottom, top, near, far)); }

    public int glGenLists(int range) { return call(() -> gl2.glGenLists(range)); }
    public void glNewList(int list, int mode) { run(() -> gl2.glNewList(list, mode)); }
    public void glEndList() { run(() -> gl2.glEndList()); }
    public void glCallList(int list) { run(() -> gl2.glCallList(list)); }
    public void glDeleteLists(int list, int range) { run(() -> gl2.glDeleteLists(list, range)); }

    public void glBegin(int mode) { run(() -> gl2.glBegin(mode)); }
    public void glEnd() { run(() -> gl2.glEnd()); }
    public void glVertex2f(float x, float y) { run(() -> gl2.glVertex2f(x, y)); }
    public void glVertex3f(float x, float y, float z) { run(() -> gl2.glVertex3f(x, y, z)); }
    public void glVertex3i(int x, int y, int z) { run(() -> gl2.glVertex3i(x, y, z)); }
    public void glVertex4fv(float[] v, int offset) { run(() -> gl2.glVertex4fv(v, offset)); }
    public void glNormal3f(float x, float y, float z) { run(() -> gl2.glNormal3f(x, y, z)); }
    public void glColor3f(float r, float g, float b) { run(() -> gl2.glColor3f(r, g, b)); }
    public void glColor3d(double r, double g, double b) { run(() -> gl2.glColor3d(r, g, b)); }
    public void glColor3ub(byte r, byte g, byte b) { run(() -> gl2.glColor3ub(r, g, b)); }
    public void glColor3fv(float[] v, int offset) { run(() -> gl2.glColor3fv(v, offset)); }
    public void glColor4fv(float[] v, int offset) { run(() -> gl2.glColor4fv(v, offset)); }
    public void glTexCoord2f(float s, float t) { run(() -> gl2.glTexCoord2f(s, t)); }
    public void glRasterPos2f(float x, float y) { run(() -> gl2.glRasterPos2f(x, y)); }
    public void glRasterPos2d(double x, double y) { run(() -> gl2.glRasterPos2d(x, y)); }
    public void glRasterPos3f(float x, float y, float z) { run(() -> gl2.glRasterPos3f(x, y, z)); }
    public void glWindowPos2i(int x, int y) { run(() -> gl2.glWindowPos2i(x, y)); }
    /** JOGL 2 names the ARB entry point by its core name; it is the same function. */
    public void glWindowPos2iARB(int x, int y) { run(() -> gl2.glWindowPos2i(x, y)); }

    public void glLightfv(int light, int pname, float[] params, int offset) { run(() -> gl2.glLightfv(light, pname, params, offset)); }
    public void glLightModelfv(int pname, float[] params, int offset) { run(() -> gl2.glLightModelfv(pname, params, offset)); }
    public void glMaterialf(int face, int pname, float param) { run(() -> gl2.glMaterialf(face, pname, param)); }
    public void glMaterialfv(int face, int pname, float[] params, int offset) { run(() -> gl2.glMaterialfv(face, pname, params, offset)); }
    public void glColorMaterial(int face, int mode) { run(() -> gl2.glColorMaterial(face, mode)); }

    public void glAccum(int op, float value) { run(() -> gl2.glAccum(op, value)); }
    public void glPixelTransferf(int pname, float param) { run(() -> gl2.glPixelTransferf(pname, param)); }
    public void glPixelStorei(int pname, int param) { run(() -> gl2.glPixelStorei(pname, param)); }
    public void glReadPixels(int x, int y, int w, int h, int format, int type, Buffer pixels) { run(() -> gl2.glReadPixels(x, y, w, h, format, type, pixels)); }
    public void glDrawPixels(int w, int h, int format, int type, Buffer pixels) { run(() -> gl2.glDrawPixels(w, h, format, type, pixels)); }
    public void glCopyPixels(int x, int y, int w, int h, int type) { run(() -> gl2.glCopyPixels(x, y, w, h, type)); }

    public void glBindTexture(int target, int texture) { run(() -> gl2.glBindTexture(target, texture)); }
    public void glTexEnvf(int target, int pname, float param) { run(() -> gl2.glTexEnvf(target, pname, param)); }
    public void glTexParameterf(int target, int pname, float param) { run(() -> gl2.glTexParameterf(target, pname, param)); }
    public void glCopyTexImage2D(int target, int level, int internalformat, int x, int y, int w, int h, int border) { run(() -> gl2.glCopyTexImage2D(target, level, internalformat, x, y, w, h, border)); }

    public int glCreateShader(int type) { return call(() -> gl2.glCreateShader(type)); }
    public void glShaderSource(int shader, int count, String[] source, int[] length, int offset) { run(() -> gl2.glShaderSource(shader, count, source, length, offset)); }
    public void glCompileShader(int shader) { run(() -> gl2.glCompileShader(shader)); }
    public void glGetShaderiv(int shader, int pname, int[] params, int offset) { run(() -> gl2.glGetShaderiv(shader, pname, params, offset)); }
    public void glGetShaderInfoLog(int shader, int bufSize, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset) { run(() -> gl2.glGetShaderInfoLog(shader, bufSize, length, lengthOffset, infoLog, infoLogOffset)); }
    public int glCreateProgram() { return call(() -> gl2.glCreateProgram()); }
    public void glAttachShader(int program, int shader) { run(() -> gl2.glAttachShader(program, shader)); }
    public void glLinkProgram(int program) { run(() -> gl2.glLinkProgram(program)); }
    public void glGetProgramiv(int program, int pname, int[] params, int offset) { run(() -> gl2.glGetProgramiv(program, pname, params, offset)); }
    public void glGetProgramInfoLog(int program, int bufSize, int[] length, int lengthOffset, byte[] infoLog, int infoLogOffset) { run(() -> gl2.glGetProgramInfoLog(program, bufSize, length, lengthOffset, infoLog, infoLogOffset)); }
    public void glUseProgram(int program) { run(() -> gl2.glUseProgram(program)); }
    public int glGetUniformLocation(int program, String name) { return call(() -> gl2.glGetUniformLocation(program, name)); }
    public void glUniform1i(int location, int x) { run(() -> gl2.glUniform1i(location, x)); }

    // JOGL 2 passes ARB shader-object handles as long; JOGL 1 passed them as int.
    public int glCreateShaderObjectARB(int type) { return call(() -> (int) gl2.glCreateShaderObjectARB(type)); }
    public void glShaderSourceARB(int shader, int count, String[] source, int[] length, int offset) { run(() -> gl2.glShaderSourceARB(shader, count, source, length, offset)); }
    public void glCompileShaderARB(int shader) { run(() -> gl2.glCompileShaderARB(shader)); }
    public int glCreateProgramObjectARB() { return call(() -> (int) gl2.glCreateProgramObjectARB()); }
    public void glAttachObjectARB(int program, int shader) { run(() -> gl2.glAttachObjectARB(program, shader)); }
    public void glLinkProgramARB(int program) { run(() -> gl2.glLinkProgramARB(program)); }
    public void glUseProgramObjectARB(int program) { run(() -> gl2.glUseProgramObjectARB(program)); }
}
