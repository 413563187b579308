package com.raltetor.px.lm.identifier;

/**
 * Identifies a library by the id of its handler and its location.
 */
public interface LibraryId
{
    /**
     * LibraryIdFactory builds this from a handler id and a location, as in getLibraryId("default",
     * location).
     */
    String getHandlerId();

    String getLibraryLocation();
}
