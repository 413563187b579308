package com.raltetor.px.lm.handler;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.lm.manager.LibraryManagerException;

import java.io.InputStream;

/**
 * Reads and edits one library. Obtained from {@link LibraryHandlerFactory}.
 */
public interface LibraryHandlerEdit extends LibraryHandler
{
    /**
     * Sends LIBRARY_ADDED, and throws LibraryManagerException if the library already exists.
     */
    void createLibrary() throws LibraryManagerException;

    /** Removes the library's folder, which must be empty. */
    void removeLibrary() throws LibraryManagerException;

    /**
     * The document is stored as name/version/name. Example: name "core." and version "1.0" give
     * "core./1.0/core.".
     */
    void addObject(InputStream stream, VLNVT objectId, Boolean isOverwrite) throws LibraryManagerException;

    /** Adds a file beside the object's document, or at the library's root when objectId is null. */
    void addFile(InputStream stream, VLNVT objectId, String fileName, Boolean isOverwrite) throws LibraryManagerException;

    /**
     * Sends FILE_REMOVED for the object's document. Removing an object that is not present throws.
     */
    void removeObject(VLNVT objectId) throws LibraryManagerException;

    /**
     * The path is relative to the object's folder, or to the library root when objectId is null.
     */
    void removeFile(VLNVT objectId, String path) throws LibraryManagerException;

    void refreshLibraryHandler() throws LibraryManagerException;

    /** Rescans the library; true when its objects changed. */
    boolean repairLibrary() throws LibraryManagerException;
}
