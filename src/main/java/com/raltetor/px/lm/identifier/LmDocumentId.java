package com.raltetor.px.lm.identifier;

/**
 * Identifies a file inside a library by the library's handler id and
 * location, and the file's path inside the library.
 */
public interface LmDocumentId
{
    String getHandlerId();

    String getLibraryLocation();

    /**
     * Relative to the library root, with '/' separators, for example "sub/uart.".
     */
    String getFileLocation();
}
