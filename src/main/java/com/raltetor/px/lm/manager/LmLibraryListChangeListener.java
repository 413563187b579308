package com.raltetor.px.lm.manager;

/**
 * Is told of the changes of a library manager's list of libraries.
 */
public interface LmLibraryListChangeListener
{
    /**
     * Gets one event per list call, however many libraries the call names.
     */
    void libraryListChanged(LmLibraryListChangeEvent event);
}
