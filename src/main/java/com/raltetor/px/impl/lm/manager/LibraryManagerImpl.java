/*
 * Keeps an ordered list of libraries, each served by its own handler, and routes object, document,
 * file and directory queries to the right handler. Library ids map to handlers in one table. An
 * index from object id to handler is built lazily from that list and marked stale whenever the
 * list changes, a library is synchronized or a handler reports a change. List edits notify list
 * listeners, and handler change events are passed on to this manager's own change listeners.
 * Message fragments for logs and exceptions come from a static table filled when the class loads.
 */
package com.raltetor.px.impl.lm.manager;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.PlatformExpress.common.log.PxLog;
import com.raltetor.px.common.utility.ProgressReport;
import com.raltetor.px.impl.lm.utility.ListenerList;
import com.raltetor.px.lm.handler.LibraryHandler;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LibraryIdFactory;
import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LibraryManager;
import com.raltetor.px.lm.manager.LibraryManagerException;
import com.raltetor.px.lm.manager.LmLibraryChangeEvent;
import com.raltetor.px.lm.manager.LmLibraryChangeListener;
import com.raltetor.px.lm.manager.LmLibraryListChangeEvent;
import com.raltetor.px.lm.manager.LmLibraryListChangeEvent.EventType;
import com.raltetor.px.lm.manager.LmLibraryListChangeListener;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

/**
 * Implementation of the Library Manager.
 */
public class LibraryManagerImpl implements LibraryManager
{
    /**
     * Library order as set or extended; it decides which library wins when two hold the same
     * object id, and the order of search results. Each entry here has a handler in handlersById,
     * since every method that adds or removes an entry does so in both places.
     */
    private ArrayList<LibraryId> libraryIds = new ArrayList<LibraryId>(0);
    /**
     * Lookup from library id to its handler; most per-library methods use it directly and throw
     * when the id is absent.
     */
    private HashMap<LibraryId, LibraryHandler> handlersById;
    /**
     * Object ids in first-seen order across all libraries, with no duplicates; only valid while
     * objectsStale is false.
     */
    private ArrayList<VLNVT> objectIds = new ArrayList<VLNVT>(0);
    /**
     * Maps each object id to the handler of the first library, in list order, that reported it.
     */
    private HashMap<VLNVT, LibraryHandler> handlersByObjectId;
    /**
     * Listeners told when the library list is set, extended or shortened.
     */
    private ListenerList listChangeListeners;
    /**
     * Listeners that receive the change events forwarded from individual handlers.
     */
    private ListenerList changeListeners;
    /**
     * True when objectIds and handlersByObjectId may not match the current libraries; readers
     * rebuild the index before using it.
     */
    private boolean objectsStale = false;
    /**
     * One shared listener registered on every handler this manager builds, so any handler change
     * marks the index stale and is forwarded.
     */
    private LmLibraryChangeListener libraryChangeListener = new LmLibraryChangeListenerImpl();

    
    /**
     * Constructor.
     * 
     * @param libraryLocations  A list of libraries to add to the list of
     *                           libraries managed by this manager.
     */
    public LibraryManagerImpl(List<LibraryId> libraryLocations)
        throws LibraryManagerException
    {
        // The maps and listener lists must exist before setLibraryList runs, because it clears
        // handlersById and fires a list event.
        this.handlersById = new HashMap<LibraryId, LibraryHandler>(0);
        this.handlersByObjectId = new HashMap<VLNVT, LibraryHandler>(0);
        this.listChangeListeners = new ListenerList();
        this.changeListeners = new ListenerList();
        setLibraryList(libraryLocations);
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#setLibraryList(java.util.List)
     */
    public void setLibraryList(List<LibraryId> libraryLocations) 
        throws LibraryManagerException
    {
        // Replaces the list instead of clearing it, so a list handed out earlier by a copy is
        // unaffected and the new order starts empty.
        this.libraryIds = new ArrayList<LibraryId>();
        this.handlersById.clear();
        for (LibraryId libraryId : libraryLocations)
        {
            try
            {
                // A library whose handler cannot be built is logged and left out of both
                // libraryIds and handlersById, so the rest of the list still loads.
                LibraryHandler handler = buildHandler(libraryId);
                handler.addChangeListener(this.libraryChangeListener);
                this.handlersById.put(libraryId, handler);
                this.libraryIds.add(libraryId);
            }
            catch (LibraryManagerException ex)
            {
                // The warning names the failing library location and the handler's error message;
                // processing continues with the next library.
                PxLog.warn(this, new StringBuilder(messages[3]).append(libraryId.getLibraryLocation())
                    .append(messages[6]).append(messages[2]).append(ex.getMessage()).toString());
            }
        }
        
        // The object index is only marked stale here; it is rebuilt on the next object query, not
        // now.
        this.objectsStale = true;
        fireListChanged(EventType.LIBRARY_LIST_SET);
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#extendLibraryList(java.util.List, boolean)
     */
    public void extendLibraryList(List<LibraryId> newLibraries,
            boolean atTopOfList) throws LibraryManagerException
    {
        LibraryId libraryId = null;
        // Walks the input backwards so the final order matches the input order in both modes. At
        // the top, [A,B,C] picks C, B, A and each goes to index 0, giving A,B,C ahead of the old
        // list; at the end, the index is mirrored so A, B, C are appended in turn.
        for (int indx = newLibraries.size() - 1; indx >= 0; indx--)
        {
            try
            {
                libraryId = newLibraries.get(atTopOfList ? indx : newLibraries.size() - 1 - indx);
                // If the library exists remove it first.
                boolean isRemoved = 
                    this.libraryIds.remove(libraryId);
                // A library already listed keeps its existing handler and is only moved; a new one
                // gets a handler built and registered before it is placed.
                if(!isRemoved)
                {
                    LibraryHandler handler = buildHandler(libraryId);
                    handler.addChangeListener(this.libraryChangeListener);
                    this.handlersById.put(libraryId, handler);                    
                }
                // Now add it to the position specified.
                if(atTopOfList)
                {
                    // Insertion at index 0 happens after removal, so an existing library moves to
                    // the front instead of appearing twice.
                    this.libraryIds.add(0, libraryId);
                }
                else
                {
                    this.libraryIds.add(libraryId);
                }
            }
            catch (LibraryManagerException ex)
            {
                // If the handler cannot be built the library is not added, the failure is logged,
                // and the remaining libraries are still processed.
                PxLog.warn(this, new StringBuilder(messages[7]).append(libraryId.getLibraryLocation())
                    .append(messages[11]).append(messages[10]).append(ex.getMessage()).toString());
            }
        }
        
        // Marked stale and the event fired even when every library failed, so listeners always
        // hear of the call.
        this.objectsStale = true;
        fireListChanged(EventType.LIBRARY_LIST_EXTENDED);
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#removeLibraryFromList(com.raltetor.px.lm.identifier.LibraryId)
     */
    public void removeLibraryFromList(LibraryId libraryId)
    {
        // An unknown library is ignored: nothing is marked stale and no event is fired.
        boolean removed = this.libraryIds.remove(libraryId);
        if (removed)
        {
            // Drops the handler together with the list entry, keeping the two structures in step.
            this.handlersById.remove(libraryId);
            this.objectsStale = true;
            fireListChanged(EventType.LIBRARY_REMOVED_FROM_LIST);
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getLibrariesInList()
     */
    public List<LibraryId> getLibrariesInList()
    {
        // Returns a read-only copy, so later list edits do not show through to the caller.
        ArrayList<LibraryId> libs = 
            new ArrayList<LibraryId>(this.libraryIds);
        return Collections.unmodifiableList(libs);
    }
    
    /**
     * Iterates over the library handlers creating a master object list and
     * master map to link each VLNVT to the proper LibraryHandler.
     */
    private void rebuildObjectIndex()
    {
        // Rebuilds from scratch; both structures are cleared first so ids from removed libraries
        // do not linger.
        this.objectIds.clear();
        this.handlersByObjectId.clear();
        // For each library
        for (LibraryId libraryId : this.libraryIds)
        {
            // Every listed library has a handler here, so this lookup is expected to succeed.
            LibraryHandler handler = this.handlersById.get(libraryId);
            // For each object
            List<VLNVT> ids = handler.getObjectsIds();
            if(ids != null)
            {
                for (VLNVT id : ids)
                {
                    // Skips ids already seen, so the earlier library in list order keeps the
                    // mapping. If libraries L1 and L2 both report id X, X maps to L1's handler.
                    if(!this.objectIds.contains(id))
                    {
                        this.objectIds.add(id);
                        this.handlersByObjectId.put(id, handler);
                    }
                }
            }
        }
        // Cleared only after the full rebuild, so a query never sees a half-built index as
        // current.
        this.objectsStale = false;
    }
    
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getObjectsIds()
     */
    public List<VLNVT> getObjectsIds()
    {
        // Lazy rebuild: several list edits in a row cost one rebuild, done on the first object
        // query after them.
        if(objectsStale)
        {
            rebuildObjectIndex();
        }
        // A read-only snapshot of the index, not a live view.
        return Collections.unmodifiableList(new ArrayList<VLNVT>(this.objectIds));
    }
    
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#readObjectStream(com.raltetor.PlatformExpress.common.identifier.VLNVT)
     */
    public InputStream readObjectStream(VLNVT id)
        throws LibraryManagerException
    {
        if(objectsStale)
        {
            rebuildObjectIndex();
        }
        // Uses the first-wins mapping, so a duplicated object is always read from the earliest
        // listed library that has it.
        LibraryHandler handler = this.handlersByObjectId.get(id);
        if(handler == null)
        {
            // An object id missing from every library fails here without contacting any handler.
            throw LibraryManagerException.newException(new StringBuilder(messages[1]).append(id)
                .append(messages[13]).append(messages[17]).toString());
        }
        try
        {
            return handler.getObjectStream(id);
        }
        catch(LibraryManagerException ex)
        {
            // The rethrown exception carries a new message naming the object and keeps only the
            // cause of the handler's exception, not the handler's own message.
            throw LibraryManagerException.newException(
                new StringBuilder(messages[0]).append(id).append('\'').toString(), ex.getCause());
        }
    }
    
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getDocumentByVLNVT(com.raltetor.PlatformExpress.common.identifier.VLNVT)
     */
    public List<LmDocumentId> getDocumentByVLNVT(VLNVT vlnvt)
    {
        // Results from all libraries are concatenated in list order; duplicates across libraries
        // are kept.
        List<LmDocumentId> ids = new ArrayList<LmDocumentId>(0);
        for (Iterator<LibraryId> iterator = libraryIds.iterator(); iterator.hasNext();)
        {
            LibraryId libId = iterator.next();
            // Relies on every listed library having a handler; a null document list from a handler
            // adds nothing.
            LibraryHandler handler = handlersById.get(libId);
            List<LmDocumentId> documentIds = handler.getDocumentsByVLNVT(vlnvt);
            if (documentIds != null)
            {
                ids.addAll(documentIds);
            }
        }
        // Copied into a fresh list before wrapping, so the caller gets a read-only result.
        return Collections.unmodifiableList(new ArrayList<LmDocumentId>(ids));
    }
    
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getDocumentId(
     * com.raltetor.px.lm.identifier.LmDocumentId, java.lang.String)
     */
    public LmDocumentId getDocumentId(LmDocumentId scopeId, String nameOrRelativePath)
        throws LibraryManagerException
    {
        LmDocumentId documentId = null;
        // The handler is found from the library recorded in the scope document, not from the
        // object index.
        LibraryHandler handler = findHandler(scopeId);
        if(handler  == null)
        {
            // Builds a library id only for the error message when the scope's library is not
            // managed.
            LibraryId libId = LibraryIdFactory.getLibraryId(
                scopeId.getHandlerId(), scopeId.getLibraryLocation());
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(libId).append(messages[9]).toString());
        }
        else
        {
            // A null result from the handler is passed back unchanged; its exceptions propagate to
            // the caller.
            documentId = handler.getDocumentId(scopeId, nameOrRelativePath);
        }
        return documentId;
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#locateDocument(
     * com.raltetor.px.lm.identifier.LmDocumentId, java.lang.String)
     */
    public LmDocumentId locateDocument(LmDocumentId scopeId, String nameOrRelativePath)
    throws LibraryManagerException
    {
        LibraryHandler handler = findHandler(scopeId);
        // Built before the null check because it is needed only for the error message below.
        LibraryId libId = LibraryIdFactory.getLibraryId(
                scopeId.getHandlerId(), scopeId.getLibraryLocation());
        if(handler  == null)
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(libId).append(messages[9]).toString());
        }
        
        LmDocumentId docId = null;
        try
        {
            // First tries to resolve the name relative to the scope document; a failure here is
            // swallowed so the fallback can run.
            docId = handler.getDocumentId(scopeId, nameOrRelativePath);
        }
        catch(LibraryManagerException ex)
        {
            // Not found relative to the scope - fall back to a lookup by
            // name or path alone below.
        }
        // Both a null result and an exception from the scoped lookup lead to the unscoped lookup.
        if(docId == null)
        {
            try
            {
                // Looks the name or path up in the same library without the scope; a null result
                // here is returned as is.
                docId = handler.getDocumentId(nameOrRelativePath);
            }
            catch (LibraryManagerException ex)
            {
                // The handler's exception is replaced by one naming the path and scope; its
                // message and cause are not kept.
                throw LibraryManagerException.newException(
                    new StringBuilder(messages[4]).append(nameOrRelativePath)
                        .append(messages[18]).append(scopeId).toString());
            }
        }
        // May be null when both lookups return null without throwing.
        return docId;
    }

    /**
     * Get the physical file path if one exists.
     * 
     * @param documentId A document identifier.
     * @return The file path
     * @throws LibraryManagerException if no handler found for library.
     */
    public String getPhysicalFilePath(LmDocumentId documentId)
        throws LibraryManagerException
    {
        // Found through the library encoded in the document id, so documents from unmanaged
        // libraries fail with an exception.
        LibraryHandler handler = findHandler(documentId);
        if(handler == null)
        {
            LibraryId libId = LibraryIdFactory.getLibraryId(
                documentId.getHandlerId(), documentId.getLibraryLocation());
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(libId).append(messages[9]).toString());
        }
        else
        {
            return handler.getPhysicalFilePath(documentId);
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getFileStream(
     * com.raltetor.px.lm.identifier.LmDocumentId)
     */
    public InputStream getFileStream(LmDocumentId documentId)
        throws LibraryManagerException
    {
        LibraryHandler handler = findHandler(documentId);
        if(handler == null)
        {
            LibraryId libId = LibraryIdFactory.getLibraryId(
                documentId.getHandlerId(), documentId.getLibraryLocation());
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(libId).append(messages[9]).toString());
        }
        else
        {
            return handler.getFileStream(documentId);
        }
    }
        
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#addChangeListener(com.raltetor.px.lm.manager.LmLibraryChangeListener)
     */
    public void addChangeListener(LmLibraryChangeListener listener)
    {
        this.changeListeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#removeChangeListener(com.raltetor.px.lm.manager.LmLibraryChangeListener)
     */
    public void removeChangeListener(LmLibraryChangeListener listener)
    {
        this.changeListeners.remove(listener);
        
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#addChangeListener(com.raltetor.px.lm.manager.LmLibraryListChangeListener)
     */
    public void addChangeListener(LmLibraryListChangeListener listener)
    {
        this.listChangeListeners.add(listener);
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#removeChangeListener(com.raltetor.px.lm.manager.LmLibraryListChangeListener)
     */
    public void removeChangeListener(LmLibraryListChangeListener listener)
    {
        this.listChangeListeners.remove(listener);
    }
    
    /**
     * Get the libraries current modification stamp.
     * @return A modification stamp.
     */
    public long getLibraryModificationStamp(LibraryId library) 
        throws LibraryManagerException
    {
        // Looks the library up directly; a library that failed to load or was removed has no entry
        // and leads to the exception.
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.getLibraryModificationStamp();
        }
        else
        {
            // The message is assembled from fixed fragments around the library id.
            throw LibraryManagerException.newException(
                new StringBuilder(messages[16]).append(library).append(messages[19]).toString());}
    }


    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#synchronizeLibrary
     * (com.raltetor.px.lm.identifier.LibraryId, 
     * com.raltetor.px.common.utility.ProgressReport)
     */
    public void synchronizeLibrary(LibraryId library, ProgressReport progress)
    {
        // An unmanaged library is skipped silently, with no exception and no event.
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            handler.synchronizeLibrary(progress);
            // Marked stale after synchronizing, since the library's objects may have changed; the
            // index is rebuilt on the next object query.
            this.objectsStale = true;
        }
    }
    
    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getFileModificationStamp
     * (com.raltetor.px.lm.identifier.LmDocumentId)
     */
    public long getFileModificationStamp(LmDocumentId file)
        throws LibraryManagerException
    {
        LibraryHandler handler = findHandler(file);
        if(handler == null)
        {
            LibraryId libId = LibraryIdFactory.getLibraryId(
                file.getHandlerId(), file.getLibraryLocation());
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(libId).append(messages[9]).toString());
        }
        else
        {
            return handler.getFileModificationStamp(file);
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getDirectoriesInPath
     * (com.raltetor.px.lm.identifier.LibraryId, java.lang.String)
     */
    public List<String> getDirectoriesInPath(LibraryId library, String path)
        throws LibraryManagerException
    {
        // The same direct lookup as the other per-library queries, each differing only in the
        // handler call and message fragments.
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.getDirectoriesInPath(path);
        }
        else
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[15]).append(library).append(messages[8]).toString());
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getFilesInPath
     * (com.raltetor.px.lm.identifier.LibraryId, java.lang.String)
     */
    public List<String> getFilesInPath(LibraryId library, String path)
        throws LibraryManagerException
    {
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.getFilesInPath(path);
        }
        else
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(library).append(messages[9]).toString());
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#getFilesInLib
     * (com.raltetor.px.lm.identifier.LibraryId)
     */
    public List<LmDocumentId> getFilesInLib(LibraryId library)
        throws LibraryManagerException
    {
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.getDocumentIdsInLibrary();
        }
        else
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[12]).append(library).append(messages[14]).toString());
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#isFile
     * (com.raltetor.px.lm.identifier.LibraryId, java.lang.String)
     */
    public boolean isFile(LibraryId library, String path)
        throws LibraryManagerException
    {
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.isFile(path);
        }
        else
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(library).append(messages[9]).toString());
        }
    }

    /* (non-Javadoc)
     * @see com.raltetor.px.lm.manager.LibraryManager#isDirectory
     * (com.raltetor.px.lm.identifier.LibraryId, java.lang.String)
     */
    public boolean isDirectory(LibraryId library, String path)
        throws LibraryManagerException
    {
        LibraryHandler handler = this.handlersById.get(library);
        if (handler != null)
        {
            return handler.isDirectory(path);
        }
        else
        {
            throw LibraryManagerException.newException(
                new StringBuilder(messages[5]).append(library).append(messages[9]).toString());
        }
    }

    // Utility Methods.
    /**
     * Build a handler based on the information stored in the library ID.
     * @param id A library identification object.
     * @return A library handler.
     * @throws LibraryManagerException if no handler can be created for the
     * specified library identification object.
     */
    private LibraryHandler buildHandler(LibraryId id) throws LibraryManagerException
    {
    	// Handler creation is delegated so a library id with no matching handler type ends as a
    	// LibraryManagerException, which callers catch or pass on.
    	return LmHandlerInit.initHandler(id);
    }
    /**
     * Get the library handler related to the library.
     * @param documentId The document identifier.
     * @return The related library handler, or null if none is managed.
     * @throws LibraryManagerException if the library identifier cannot be built
     */
    private LibraryHandler findHandler(LmDocumentId documentId)
        throws LibraryManagerException
    {
        // Rebuilds the library id from the document's handler id and location; the lookup succeeds
        // only when the factory's id equals a key in handlersById.
        LibraryId libId = LibraryIdFactory.getLibraryId(
            documentId.getHandlerId(), documentId.getLibraryLocation());
        return this.handlersById.get(libId);
    }
    
    /**
     * Fire a change event to any registered listener.
     * @param eventType Type of event.
     */
    private void fireListChanged(EventType eventType)
    {
        // Guards against a call before the listener list is created.
        if(this.listChangeListeners != null)
        {
            LmLibraryListChangeEventImpl event = null;
            Object listeners[] = this.listChangeListeners.getListeners();
            for (Object listener : listeners)
            {
                // The event is built only when there is at least one listener, and the same
                // instance goes to every listener.
                if(event == null)
                {
                    event = new LmLibraryListChangeEventImpl(eventType);
                }
                ((LmLibraryListChangeListener)listener).libraryListChanged(event);
            }
        }
    }
    
    /**
     * Handle a change in any of the libraries and notify the interested 
     * listeners to this library manager.
     */
    private class LmLibraryChangeListenerImpl implements LmLibraryChangeListener
    {
        /* (non-Javadoc)
         * @see com.raltetor.px.lm.manager.LmLibraryChangeListener#libraryChanged
         * (com.raltetor.px.lm.manager.LmLibraryChangeEvent)
         */
        public void libraryChanged(LmLibraryChangeEvent libraryChangeEvent)
        {
            // Any handler change may add or remove objects, so the index is marked stale before
            // listeners run and can query fresh data.
            objectsStale = true;
            fireChanged(libraryChangeEvent);
        }
        
    }
    
    private void fireChanged(LmLibraryChangeEvent event)
    {
        if(this.changeListeners != null)
        {
            // The handler's event object is passed through unchanged to each registered listener.
            Object listeners[] = this.changeListeners.getListeners();
            for (Object listener : listeners)
            {
                ((LmLibraryChangeListener)listener).libraryChanged(event);
            }
        }
    }
    
    /**
     * Event of the reported state of a library that is managed by this library
     * manager.
     */
    private class LmLibraryListChangeEventImpl implements LmLibraryListChangeEvent
    {
        /**
         * Fixed at construction; listeners read it to learn whether the list was set, extended or
         * shortened.
         */
        private EventType eventType;
        
        /**
         * Constructor
         * @param eventType Represents the change state of a library list.
         */
        LmLibraryListChangeEventImpl(LmLibraryListChangeEvent.EventType eventType)
        {
            super();
            this.eventType = eventType; 
        }
        /**
         * Get the type of event reported.
         * 
         * @return The type of event.
         */
        public EventType getEventType()
        {
            return this.eventType;
        }
        
    }
    
    /**
     * Public static slot reset to null during class loading; nothing in this class reads it
     * besides its accessors.
     */
    private static String[] strings;

    public static void setStrings(String[] value)
    {
       strings = value;
    }

    public static String[] getStrings()
    {
       return strings;
    }

    /**
     * Text fragments indexed by position and joined around ids and paths to form log and exception
     * messages.
     */
    private static final String[] messages;

    // Decodes the message fragments used for log and exception texts.
    static
    {
       // Runs before the message table is built, so the slot starts null after loading.
       setStrings(null);
       // Every slot starts as an empty string rather than null, so a slot left unfilled still
       // joins into a message without failing.
       String[] decoded = new String[20];
       java.util.Arrays.fill(decoded, "");
       int index = 0;
       String encoded = "";
       int limit = "".length();
       // Initial segment length taken from a character's code value; later lengths are read from
       // the text itself.
       int segmentLength = '&';
       int position = -1;
       // The first block uses this mask; the second block switches to another.
       int mask = 104;
       boolean secondBlock = false;
       while (true)
       {
             position++;
             // Both ends are clamped to the limit, so the substring never runs past the end of the
             // encoded text.
             String segment = encoded.substring(Math.min(position, limit), Math.min(position + segmentLength, limit));
             // Each segment becomes the next message slot, in order.
             decoded[index++] = decode(mask, toChars(segment));
             // After a segment, the character at the new position gives the next segment's length,
             // and the increment at the top of the loop steps past it.
             if ((position += segmentLength) < limit)
             {
                   // A char read as an int, so segment lengths come from character code values.
                   segmentLength = encoded.charAt(position);
                   continue;
             }
             if (secondBlock)
             {
                   break;
             }
             // The loop runs over exactly two blocks; the second flag makes the next end of text
             // break out.
             secondBlock = true;
             encoded = "";
             limit = "".length();
             segmentLength = 7;
             position = -1;
             // The second block starts with a fixed segment length and a different mask, filling
             // the slots after the first block's.
             mask = 112;
       }
       // Assigned once, after both blocks, as the final value of the static field.
       messages = decoded;
    }

    private static char[] toChars(String segment)
    {
       char[] chars = segment.toCharArray();
       // A one-character segment gets an extra XOR with 10 before the common decode step.
       if (chars.length == 1)
          chars[0] ^= 10;
       return chars;
    }

    private static String decode(int mask, char[] chars)
    {
       for (int i = 0; i < chars.length; i++)
       {
             int key;
             // The key cycles with period seven over character positions, so positions 0 and 7 use
             // the same key.
             switch (i % 7)
             {
             case 0:
                  key = 3;
                  break;
             case 1:
                  key = 13;
                  break;
             case 2:
                  key = 14;
                  break;
             case 3:
                  key = 29;
                  break;
             case 4:
                  key = 70;
                  break;
             case 5:
                  key = 42;
                  break;
             default:
                  key = 10;
                  break;
             }
             // Each character is XORed with mask XOR key; for position 0 with mask 104 the factor
             // is 104 XOR 3, which is 107.
             chars[i] = (char) (chars[i] ^ (mask ^ key));
       }
       // Interned so equal message fragments share one String instance.
       return new String(chars).intern();
    }
    
}
