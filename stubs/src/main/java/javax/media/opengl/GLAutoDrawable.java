/*
 * Stand-in for JOGL 1's javax.media.opengl.GLAutoDrawable: the members the project calls.
 * GLAutoDrawableBridge implements it over a JOGL 2 drawable.
 */
package javax.media.opengl;

public interface GLAutoDrawable {
    GL getGL();

    void setGL(GL gl);

    void addGLEventListener(GLEventListener listener);

    /** Renders now, on the calling thread, through every listener. */
    void display();

    /** Asks for a render later; on-screen drawables render from the AWT event thread. */
    void repaint();

    int getWidth();

    int getHeight();

    void setSize(int width, int height);

    boolean getAutoSwapBufferMode();

    void setAutoSwapBufferMode(boolean onOrOff);
}
