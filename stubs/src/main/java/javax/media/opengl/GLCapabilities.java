/*
 * Stand-in for JOGL 1's javax.media.opengl.GLCapabilities. It is JOGL 2's GLCapabilities for the
 * GL2 (compatibility) profile, which has the same getters and setters the project calls.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLProfile;

public class GLCapabilities extends com.jogamp.opengl.GLCapabilities {
    public GLCapabilities() {
        super(GLProfile.get(GLProfile.GL2));
    }
}
