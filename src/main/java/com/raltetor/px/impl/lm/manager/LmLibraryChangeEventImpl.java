/*
 * Carries the library, document, object id and event type of one library change. The constructor
 * stores all four as given, without checks, and the getters return them unchanged, with no
 * setters.
 */
package com.raltetor.px.impl.lm.manager;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LmLibraryChangeEvent;

/**
 * Implementation of {@link LmLibraryChangeEvent}
 */
public class LmLibraryChangeEventImpl implements LmLibraryChangeEvent {

	private LibraryId libraryId;
	private LmDocumentId documentId;
	private VLNVT objectId;
	private EventType eventType;
	
	/**
	 * Arguments are stored as references, and nulls are kept and handed back by the getters.
	 */
	public LmLibraryChangeEventImpl(LibraryId libraryId, LmDocumentId documentId, VLNVT objectId, EventType eventType) {
		this.libraryId = libraryId;
		this.documentId = documentId;
		this.objectId = objectId;
		this.eventType = eventType;
	}

	@Override
	public LibraryId getChangedLibraryId() {
		return libraryId;
	}

	@Override
	public LmDocumentId getDocumentId() {
		return documentId;
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.manager.LmLibraryChangeEvent#getObjectId()
	 */
	@Override
	public VLNVT getObjectId() {
		return objectId;
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.manager.LmLibraryChangeEvent#getEventType()
	 */
	@Override
	public EventType getEventType() {
		return eventType;
	}
}
