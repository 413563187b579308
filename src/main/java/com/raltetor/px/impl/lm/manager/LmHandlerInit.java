/*
 * Delegates to LibraryHandlerFactory, which returns the handler already cached for an equal id or
 * creates, initializes and caches a new one.
 */
package com.raltetor.px.impl.lm.manager;

import com.raltetor.px.lm.handler.LibraryHandler;
import com.raltetor.px.lm.handler.LibraryHandlerFactory;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.manager.LibraryManagerException;

public class LmHandlerInit {

	public static LibraryHandler initHandler(LibraryId id) throws LibraryManagerException
	{
		return LibraryHandlerFactory.getLibraryHandler(id);
	}
}
