/*
 * Stand-in for JOGL 1's javax.media.opengl.DefaultGLCapabilitiesChooser: JOGL 2's default choice
 * (the window system's recommendation when there is one, else the closest match).
 */
package javax.media.opengl;

import java.util.Arrays;

public class DefaultGLCapabilitiesChooser implements GLCapabilitiesChooser {
    public int chooseCapabilities(GLCapabilities desired, GLCapabilities[] available, int windowSystemRecommendedChoice) {
        return new com.jogamp.opengl.DefaultGLCapabilitiesChooser().chooseCapabilities(desired,
                Arrays.asList(available), windowSystemRecommendedChoice);
    }
}
