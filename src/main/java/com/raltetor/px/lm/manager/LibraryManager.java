package com.raltetor.px.lm.manager;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.common.utility.ProgressReport;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;

import java.io.InputStream;
import java.util.List;

/**
 * An ordered list of libraries, seen as one set of objects and files.
 * Obtained from {@link LibraryManagerFactory}.
 */
public interface LibraryManager
{
    /** Replaces the list of libraries. */
    void setLibraryList(List<LibraryId> libraryLocations) throws LibraryManagerException;

    /** Adds libraries at the top or at the bottom of the list; a listed one is moved there. */
    void extendLibraryList(List<LibraryId> newLibraries, boolean atTopOfList) throws LibraryManagerException;

    /**
     * Sends LIBRARY_REMOVED_FROM_LIST.
     */
    void removeLibraryFromList(LibraryId libraryId);

    /**
     * The list is in search order: the first library that holds an object answers for it.
     */
    List<LibraryId> getLibrariesInList();

    /** @return the objects of all listed libraries */
    List<VLNVT> getObjectsIds();

    /**
     * Reads from the first listed library that holds id. Throws LibraryManagerException when none
     * does.
     */
    InputStream readObjectStream(VLNVT id) throws LibraryManagerException;

    List<LmDocumentId> getDocumentByVLNVT(VLNVT vlnvt);

    /** Resolves a name or relative path against the folder of the scope document. */
    LmDocumentId getDocumentId(LmDocumentId scopeId, String nameOrRelativePath) throws LibraryManagerException;

    /** As getDocumentId, falling back to the root of the scope's library. */
    LmDocumentId locateDocument(LmDocumentId scopeId, String nameOrRelativePath) throws LibraryManagerException;

    String getPhysicalFilePath(LmDocumentId documentId) throws LibraryManagerException;

    InputStream getFileStream(LmDocumentId documentId) throws LibraryManagerException;

    /**
     * There are two overloads, so a lambda must be cast to the listener type to pick one.
     */
    void addChangeListener(LmLibraryChangeListener listener);

    void removeChangeListener(LmLibraryChangeListener listener);

    void addChangeListener(LmLibraryListChangeListener listener);

    void removeChangeListener(LmLibraryListChangeListener listener);

    long getLibraryModificationStamp(LibraryId library) throws LibraryManagerException;

    /**
     * Until this runs, files written without a handler are missing from getObjectsIds. progress
     * may be null.
     */
    void synchronizeLibrary(LibraryId library, ProgressReport progress);

    long getFileModificationStamp(LmDocumentId file) throws LibraryManagerException;

    /**
     * An empty path is the root. Hidden folders are skipped, and a missing path throws rather than
     * giving an empty list.
     */
    List<String> getDirectoriesInPath(LibraryId library, String path) throws LibraryManagerException;

    List<String> getFilesInPath(LibraryId library, String path) throws LibraryManagerException;

    /**
     * Lists every file below the root, sub folders included, but skips folders whose names start
     * with '.'.
     */
    List<LmDocumentId> getFilesInLib(LibraryId library) throws LibraryManagerException;

    boolean isFile(LibraryId library, String path) throws LibraryManagerException;

    boolean isDirectory(LibraryId library, String path) throws LibraryManagerException;
}
