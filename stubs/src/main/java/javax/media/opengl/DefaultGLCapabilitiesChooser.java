/*
 * Stand-in for JOGL 1's javax.media.opengl.DefaultGLCapabilitiesChooser: JOGL 2's default choice
 * (the window system's recommendation when there is one, else the closest match). Where no
 * configuration has the stereo setting asked for, the closest one without it is chosen, so that
 * the caller can see what it got.
 */
package javax.media.opengl;

import java.util.Arrays;

import com.jogamp.nativewindow.NativeWindowException;

public class DefaultGLCapabilitiesChooser implements GLCapabilitiesChooser {
    public int chooseCapabilities(GLCapabilities desired, GLCapabilities[] available, int windowSystemRecommendedChoice) {
        com.jogamp.opengl.DefaultGLCapabilitiesChooser jogl2 = new com.jogamp.opengl.DefaultGLCapabilitiesChooser();
        try {
            return jogl2.chooseCapabilities(desired, Arrays.asList(available), windowSystemRecommendedChoice);
        } catch (NativeWindowException e) {
            if (!desired.getStereo()) {
                throw e;
            }
            com.jogamp.opengl.GLCapabilities mono = (com.jogamp.opengl.GLCapabilities) desired.cloneMutable();
            mono.setStereo(false);
            return jogl2.chooseCapabilities(mono, Arrays.asList(available), windowSystemRecommendedChoice);
        }
    }
}
