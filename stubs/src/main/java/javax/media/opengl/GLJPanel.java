/*
 * Stand-in for JOGL 1's javax.media.opengl.GLJPanel (a lightweight Swing GL component): JOGL 2's
 * GLJPanel, taking JOGL 1 listeners.
 */
package javax.media.opengl;

@SuppressWarnings("serial")
public class GLJPanel extends com.jogamp.opengl.awt.GLJPanel {
    public GLJPanel() {
        super(new GLCapabilities());
    }

    public void addGLEventListener(GLEventListener listener) {
        new GLAutoDrawableBridge(this).addGLEventListener(listener);
    }
}
