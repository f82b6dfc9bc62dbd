/*
 * Stand-in for JOGL 1's javax.media.opengl.DebugGL: the same calls as GL, each followed by a
 * glGetError check, which JOGL 2's DebugGL2 does. An error reaches the caller as GLException.
 */
package javax.media.opengl;

import com.jogamp.opengl.DebugGL2;

public class DebugGL extends GL {
    public DebugGL(GL gl) {
        super(new DebugGL2(gl.gl2));
    }
}
