/*
 * Declares the read side of one library: its identity and presence, listeners for its changes, its
 * objects keyed by VLNVT and the documents that hold them, and its files, addressed by
 * LmDocumentId or by a path inside the library. It also covers modification stamps, folder
 * browsing and resynchronisation. Failed lookups and reads surface as the checked
 * LibraryManagerException, while the presence, listing, stamp and type queries declare none.
 */
package com.raltetor.px.lm.handler;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.common.utility.ProgressReport;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LibraryManagerException;
import com.raltetor.px.lm.manager.LmLibraryChangeListener;

import java.io.InputStream;
import java.util.List;

/**
 * Reads one library. Obtained from {@link LibraryHandlerFactory}.
 */
public interface LibraryHandler
{
    void initialize(LibraryId libId) throws LibraryManagerException;

    LibraryId getLibraryId();

    String getLibraryName();

    boolean isLibraryPresent();

    void addChangeListener(LmLibraryChangeListener listener);

    void removeChangeListener(LmLibraryChangeListener listener);

    /**
     * Objects are VLNVT values, whose equality covers all five fields, so two versions of one name
     * are separate entries.
     */
    List<VLNVT> getObjectsIds();

    InputStream getObjectStream(VLNVT object) throws LibraryManagerException;

    List<LmDocumentId> getDocumentsByVLNVT(VLNVT object);

    /** @param path a path relative to the library */
    LmDocumentId getDocumentId(String path) throws LibraryManagerException;

    /** Resolves a name or relative path against the folder of the scope document. */
    LmDocumentId getDocumentId(LmDocumentId scopeId, String nameOrRelativePath) throws LibraryManagerException;

    String getPhysicalFilePath(LmDocumentId documentId) throws LibraryManagerException;

    InputStream getFileStream(LmDocumentId documentId) throws LibraryManagerException;

    long getLibraryModificationStamp();

    long getFileModificationStamp(LmDocumentId documentId);

    List<String> getDirectoriesInPath(String path) throws LibraryManagerException;

    List<String> getFilesInPath(String path) throws LibraryManagerException;

    List<LmDocumentId> getDocumentIdsInLibrary();

    boolean isFile(String path);

    boolean isDirectory(String path);

    void synchronizeLibrary(ProgressReport progress);
}
