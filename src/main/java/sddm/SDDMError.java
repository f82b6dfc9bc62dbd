package sddm;

/**
 * Extends Error rather than Exception, so it is unchecked. It is not caught by catch (Exception e)
 * blocks; only catching Error or Throwable stops it. No serialVersionUID is declared, so
 * serialization uses the runtime's computed default.
 */
@SuppressWarnings("serial")
public class SDDMError extends Error
{

    /**
     * Constructs a new <code>SDDMError</code> with no detail message.
     */
    public SDDMError()
    {
    }

    /**
     * Constructs a new <code>SDDMError</code> with the specified detail message.
     *
     * @param message
     *            - the detail message. The detail message is saved for later
     *            retrieval by the {@link #getMessage()} method.
     */
    public SDDMError(String message)
    {
        super(message);
    }

    /**
     * Constructs a new <code>SDDMError</code> with the specified cause and a detail
     * message of <code>(cause==null ? null : cause.toString())</code> (which
     * typically contains the class and detail message of cause).
     *
     * @param cause
     *            - the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <code>null</code> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public SDDMError(Throwable cause)
    {
        super(cause);
    }

    /**
     * Constructs a new <code>SDDMError</code> with the specified detail message and
     * cause.
     * <p>
     * Note that the detail message associated with <code>cause</code> is
     * <i>not</i> automatically incorporated into this <code>SDDMError</code>'s
     * detail message.
     *
     * @param message
     *            - the detail message (which is saved for later retrieval by the
     *            {@link #getMessage()} method).
     * @param cause
     *            - the cause (which is saved for later retrieval by the
     *            {@link #getCause()} method). (A <code>null</code> value is
     *            permitted, and indicates that the cause is nonexistent or
     *            unknown.)
     */
    public SDDMError(String message, Throwable cause)
    {
        super(message, cause);
    }

}
