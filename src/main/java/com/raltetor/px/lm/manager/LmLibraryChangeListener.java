package com.raltetor.px.lm.manager;

/**
 * Is told of the changes of a library.
 */
public interface LmLibraryChangeListener
{
    /**
     * A manager forwards each handler event to its listeners once, even when its list is set
     * again.
     */
    void libraryChanged(LmLibraryChangeEvent event);
}
