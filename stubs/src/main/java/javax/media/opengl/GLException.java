/*
 * Stand-in for JOGL 1's javax.media.opengl.GLException: unchecked, as in JOGL 1. GL raises it in
 * place of JOGL 2's com.jogamp.opengl.GLException.
 */
package javax.media.opengl;

@SuppressWarnings("serial")
public class GLException extends RuntimeException {
    public GLException(String message, Throwable cause) {
        super(message, cause);
    }
}
