package com.raltetor.px.lm.handler;

import com.raltetor.px.impl.lm.handler.DefaultLibraryHandlerImpl;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.manager.LibraryManagerException;

import java.util.HashMap;

/**
 * The Factory to obtain the LibraryHandler interfaces corresponding to different types of libraries 
 */
public class LibraryHandlerFactory{

  private static String[] cache;
  
	private static HashMap<LibraryId, DefaultLibraryHandlerImpl> handlers =
								new HashMap<LibraryId, DefaultLibraryHandlerImpl>();

  static {
    setCache(null);
  }

	/**
	 * This interface is used to get the LibraryHandler interface for libraries of various types
	 * @param id the library's identifier is used to obtain its handler
	 * @return the actual LibraryHandler to be used to obtain information from the library
	 * @throws LibraryManagerException if the handler cannot be initialized for the library
	 */
	public static LibraryHandler getLibraryHandler(LibraryId id) throws LibraryManagerException
	{
		DefaultLibraryHandlerImpl h = LibraryHandlerFactory.handlers.get(id);

		if (h != null)
		{
			return h;
		}

		DefaultLibraryHandlerImpl handler = new DefaultLibraryHandlerImpl();
	
		handler.initialize(id);

		LibraryHandlerFactory.handlers.put(id, handler);
		
		return handler;
	}
	/** Returns the editable handler for the given library, creating and initializing it on first use.
	 * @param id
	 * @return LibraryHandlerEdit
	 * @throws LibraryManagerException
	 */
	public static LibraryHandlerEdit getEditableLibraryHandler(LibraryId id) throws LibraryManagerException
	{
	  String[] cache = getCache();
		LibraryHandlerEdit h = LibraryHandlerFactory.handlers.get(id);
		if (h != null)
		{
			return h;
		}
		DefaultLibraryHandlerImpl handler = new DefaultLibraryHandlerImpl();
		handler.initialize(id);
		LibraryHandlerFactory.handlers.put(id, handler);
		if(cache != null){
		  LibraryManagerException.setInitialized(LibraryManagerException.isInitialized());
		}
		return handler;
	}

  public static void setCache(String[] cache) {
    LibraryHandlerFactory.cache = cache;
  }

  public static String[] getCache() {
    return cache;
  }
  
}
