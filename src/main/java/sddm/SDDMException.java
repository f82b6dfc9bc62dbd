package sddm;

/**
 * As a RuntimeException it is unchecked and needs no throws clause. Unlike SDDMError, it is caught
 * by catch (Exception e). No serialVersionUID is declared, so serialized forms depend on the
 * runtime's computed default.
 */
@SuppressWarnings("serial")
public class SDDMException extends RuntimeException
{

    /**
     * Constructs a new <code>SDDMException</code> with <code>null</code>
     * as the detail message.
     */
    public SDDMException() {
    }

    /**
     * Constructs a new <code>SDDMException</code> with the specified detail
     * message.
     *
     * @param message
     *            the detail message. The detail message is saved for later
     *            retrieval by the {@link #getMessage()} method.
     */
    public SDDMException(String message) {
        super(message);
    }

    /**
     * Constructs a new <code>SDDMException</code> with the specified cause and
     * a detail message of <code>(cause==null ? null : cause.toString())</code>
     * (which typically contains the class and detail message of cause).
     *
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <code>null</code> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public SDDMException(Throwable cause) {
        super(cause);
    }

    /**
     * Constructs a new <code>SDDMException</code> with the specified detail
     * message and cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is
     * <i>not</i> automatically incorporated into this
     * <code>SDDMException</code>'s detail message.
     *
     * @param message
     *            the detail message (which is saved for later retrieval by the
     *            {@link #getMessage()} method).
     * @param cause
     *            the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <code>null</code> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public SDDMException(String message, Throwable cause) {
        super(message, cause);
    }
}
