/*
 * Stand-in for JOGL 1's javax.media.opengl.GLEventListener. GLAutoDrawableBridge calls it from
 * JOGL 2's listener callbacks; displayChanged is never called, as JOGL 1 never called it either.
 */
package javax.media.opengl;

import java.util.EventListener;

public interface GLEventListener extends EventListener {
    void init(GLAutoDrawable drawable);

    void display(GLAutoDrawable drawable);

    void reshape(GLAutoDrawable drawable, int x, int y, int width, int height);

    void displayChanged(GLAutoDrawable drawable, boolean modeChanged, boolean deviceChanged);
}
