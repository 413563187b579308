/*
 * Holds the handler id, library location and file location that identify a document, and owns the
 * static array that LibraryIdImpl reads through getCache. The class initializer creates a
 * three-slot array when the class loads. Each constructor call swaps in a new two-slot array
 * whenever LibraryManagerException.isInitialized() returns false.
 */
package com.raltetor.px.impl.lm.identifier;

import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LibraryManagerException;

/**
 * Implementation of {@link LmDocumentId} that uniquely identifies a file inside a
 * library by it's handler id, library path and internal file path.<br>
 *   
 */
public class LmDocumentIdImpl implements LmDocumentId {

	private String handlerId;
	private String libraryLocation;
	private String fileLocation;
	
	private static LibraryManagerException[] cache;
	
	static {
		if (getCache() == null) {
			setCache(new LibraryManagerException[3]);
		}
	}
	
	public LmDocumentIdImpl(String handlerId, String libraryLocation, String fileLocation) {
		this.handlerId = handlerId;
    getCache();
		this.libraryLocation = libraryLocation;
		this.fileLocation = fileLocation;
    if(!LibraryManagerException.isInitialized()){
      setCache(new LibraryManagerException[2]);
    }
	}

	public String getHandlerId() {
		return handlerId;
	}

	public String getLibraryLocation() {
		return libraryLocation;
	}

	public String getFileLocation() {
		return fileLocation;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder();
		buffer.append(fileLocation);
		buffer.append('@');
		buffer.append(libraryLocation);
		return buffer.toString();
	}

  public static void setCache(LibraryManagerException[] cache) {
    LmDocumentIdImpl.cache = cache;
  }

  public static LibraryManagerException[] getCache() {
    return cache;
  }
}
