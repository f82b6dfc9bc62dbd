/*
 * Stand-in for JOGL 1's javax.media.opengl.GLCapabilitiesChooser. GLAutoDrawableBridge.chooser
 * asks it with the configurations JOGL 2 offers.
 */
package javax.media.opengl;

public interface GLCapabilitiesChooser {
    int chooseCapabilities(GLCapabilities desired, GLCapabilities[] available, int windowSystemRecommendedChoice);
}
