package sddm;

/**
 * Checked, and deliberately not an IOException: callers catch IOException first for files that
 * cannot be read, then this for files whose contents are not in the expected format.
 */
@SuppressWarnings("serial")
public class FileFormatException extends Exception
{

    public FileFormatException(String message) {
        super(message);
    }

    public FileFormatException(String message, Throwable cause) {
        super(message, cause);
    }
}
