package sddm;

/**
 * Checked, so every parser declares it. Thrown when command-line switches or their values cannot
 * be understood; main reports it and exits.
 */
@SuppressWarnings("serial")
public class ParsingException extends Exception
{

    public ParsingException(String message) {
        super(message);
    }

    public ParsingException(String message, Throwable cause) {
        super(message, cause);
    }
}
