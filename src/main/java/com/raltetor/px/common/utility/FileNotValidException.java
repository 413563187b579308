package com.raltetor.px.common.utility;

/**
 * Thrown when a file does not hold what it is read for.
 */
public class FileNotValidException extends Exception
{
    /**
     * Checked, so callers must handle content that is not what they read. The cause may be null.
     */
    public FileNotValidException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
