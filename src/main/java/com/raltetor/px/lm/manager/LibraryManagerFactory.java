package com.raltetor.px.lm.manager;

import com.raltetor.px.impl.lm.manager.LibraryManagerImpl;
import com.raltetor.px.lm.identifier.LibraryId;

import java.util.List;

/**
 * Factory for LibraryManager instances, each of which represents
 * a set of LibraryIds.
 */

public final class LibraryManagerFactory
{
    private LibraryManagerFactory() { }

    /**
     * Instantiates an LibraryManager instance for the list of LibraryIds.
     *
     * @param libraryIds a List(s) of LibraryId
     * @return a LibraryManager.
     */
    
    public static LibraryManager getLibraryManager(
            List<LibraryId> libraryIds) throws LibraryManagerException
    {
        return new LibraryManagerImpl(libraryIds);
    }

}
