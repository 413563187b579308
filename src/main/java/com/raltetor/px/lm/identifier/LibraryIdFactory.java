package com.raltetor.px.lm.identifier;

import com.raltetor.px.impl.lm.identifier.LibraryIdImpl;
import com.raltetor.px.lm.manager.LibraryManagerException;

/**
 * Factory for getting new instances of Library identifiers.
 * It is not ensured that a specific library exists
 * when obtaining a new library identifier.
 */

public final class LibraryIdFactory
{
    /**
     * Creates a new instance of Library Identfier. Does not
     * ensure that a particular library exists.
     *
     * @param name The value corresponding to the logical name
     *        of the specific library
     * @param uri  The uri to be associated with this library identifier
     * @return a LibraryId
     * @throws LibraryManagerException if the library identifier cannot be created
     * @see LibraryId
     * 
     */
    public static LibraryId getLibraryId(String name, String uri)
            throws LibraryManagerException {
        return new LibraryIdImpl(name, uri);
    }
    

    /**
     * Instantiates an LibraryId instance for the Library Id specified by <code>name</code>.
     * No <code>uri</code> is given.
     *
     * @param name The value corresponding to the logical name
     *        of a library
     * @return a LibraryId.
     */
    public static LibraryId getLibraryId(String name) {
        return new LibraryIdImpl(name);
    }    

    /**
     * Cache for the exceptions of this factory.
     */
    private static LibraryManagerException[] cache;

    public static void setCache(LibraryManagerException[] libraryManagerExceptionArray) {
        cache = libraryManagerExceptionArray;
    }

    public static LibraryManagerException[] getCache() {
       return cache;
    }
            
    static {
        if (LibraryIdFactory.getCache() != null)
            LibraryIdFactory.setCache(new LibraryManagerException [4]);
    }

}
