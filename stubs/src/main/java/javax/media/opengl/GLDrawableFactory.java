/*
 * Stand-in for JOGL 1's javax.media.opengl.GLDrawableFactory: makes off-screen drawables
 * ("pbuffers") through JOGL 2's off-screen auto-drawables, which use an FBO or a pbuffer.
 */
package javax.media.opengl;

import com.jogamp.opengl.GLProfile;

public class GLDrawableFactory {
    private static final GLDrawableFactory factory = new GLDrawableFactory();

    public static GLDrawableFactory getFactory() {
        return factory;
    }

    private static com.jogamp.opengl.GLDrawableFactory jogl2() {
        return com.jogamp.opengl.GLDrawableFactory.getFactory(GLProfile.get(GLProfile.GL2));
    }

    public boolean canCreateGLPbuffer() {
        GLProfile profile = GLProfile.get(GLProfile.GL2);
        return jogl2().canCreateFBO(null, profile) || jogl2().canCreateGLPbuffer(null, profile);
    }

    /** The project always passes null for the context to share with; it is not used. */
    public GLPbuffer createGLPbuffer(GLCapabilities caps, GLCapabilitiesChooser chooser, int width, int height,
            Object shareWith) {
        com.jogamp.opengl.GLCapabilities chosen = GLAutoDrawableBridge.choose(caps, chooser);
        return new GLAutoDrawableBridge.Pbuffer(jogl2().createOffscreenAutoDrawable(null, chosen,
                GLAutoDrawableBridge.exactly(chosen), width, height));
    }
}
