package com.raltetor.px.lm.manager;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;

/**
 * A change of a library or of a file in it.
 */
public interface LmLibraryChangeEvent
{
    enum EventType
    {
        /**
         * Overwriting an existing file gives FILE_MODIFIED, not FILE_ADDED. Library events carry
         * no document.
         */
        FILE_ADDED, FILE_MODIFIED, FILE_REMOVED, LIBRARY_ADDED, LIBRARY_REMOVED
    }

    LibraryId getChangedLibraryId();

    /** @return the changed file, or null for a change of the library itself */
    LmDocumentId getDocumentId();

    /** @return the object in the changed file, or null if it holds none */
    VLNVT getObjectId();

    EventType getEventType();
}
