package com.raltetor.PlatformExpress.common.xmldata;

/**
 * Thrown when XML cannot be read at all: no parser, or a failed read.
 */
public class XmlException extends RuntimeException
{
    /**
     * Unchecked, so it passes through callers that only catch FileNotValidException.
     */
    public XmlException(String message, Throwable cause)
    {
        super(message, cause);
    }
}
