/*
 * Stand-in for JOGL 1's javax.media.opengl.GLPbuffer: an off-screen GLAutoDrawable. It is made by
 * GLDrawableFactory.createGLPbuffer over a JOGL 2 off-screen auto-drawable.
 */
package javax.media.opengl;

public interface GLPbuffer extends GLAutoDrawable {
}
