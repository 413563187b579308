/*
 * Keeps a library of documents as a directory tree under one location, and indexes each file that
 * XmlFileFilter accepts by the VLNVT identifier that VLNVTFactory reads from it. initialize must
 * run first: it stores the location, creates the shared map and the listener list, and triggers
 * the first scan. Before it, the methods that check the initialized flag throw or return empty
 * lists. Lookups go through getObjectPaths, which rescans lazily whenever the cached id list has
 * been cleared. Edits write or delete files on disk, update the modification stamp and call
 * fireChangeEvent, which clears that cache and notifies listeners. A static string table, filled
 * when the class loads, supplies the message text, the file suffix and the root directory name.
 */
package com.raltetor.px.impl.lm.handler;

import com.raltetor.PlatformExpress.common.identifier.SpiritObjectTypes;
import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.PlatformExpress.common.identifier.VLNVTFactory;
import com.raltetor.PlatformExpress.common.log.PxLog;
import com.raltetor.PlatformExpress.common.xmldata.XmlException;
import com.raltetor.px.common.utility.FileNotValidException;
import com.raltetor.px.common.utility.FileUtility;
import com.raltetor.px.common.utility.ProgressReport;
import com.raltetor.px.impl.lm.identifier.LmDocumentIdImpl;
import com.raltetor.px.impl.lm.manager.LmLibraryChangeEventImpl;
import com.raltetor.px.impl.lm.utility.ListenerList;
import com.raltetor.px.lm.handler.LibraryHandler;
import com.raltetor.px.lm.handler.LibraryHandlerEdit;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LibraryManagerException;
import com.raltetor.px.lm.manager.LmLibraryChangeEvent;
import com.raltetor.px.lm.manager.LmLibraryChangeListener;

import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;

public class DefaultLibraryHandlerImpl implements  LibraryHandler, LibraryHandlerEdit
{

	/**
	 * Number of bytes copied per read in writeStream; a larger stream is written in several
	 * chunks.
	 */
	private static final int BUFFER_SIZE = 1024;
	/**
	 * Maps each indexed object id to the absolute path of the file it was read from. scanObjects
	 * clears and refills this one instance, so anyone holding the reference sees the refill. A
	 * second file with the same id replaces the first path.
	 */
	private HashMap<VLNVT,String> objectPaths;
	/**
	 * Unmodifiable snapshot of the map's keys from the last scan. Null means stale, and the next
	 * call to getObjectsIds rescans.
	 */
	private List<VLNVT> objectIds;
	 
	/**
	 * Library root taken from the LibraryId. Document ids store their file locations relative to
	 * it, while objectPaths stores absolute paths.
	 */
	private String          location;
	private String          handlerId;
	/**
	 * Set only as the last assignment in initialize. The guarded methods choose their branch from
	 * this flag.
	 */
	private boolean         initialized  = false;
	private File libraryFile;
	private LibraryId libraryId;

	private ListenerList    listeners;
	private static final String FILE_SUFFIX;
	private static final String ROOT_DIRECTORY_NAME;
  /**
   * Newest last-modified time seen. Scans and computeModificationStamp only raise it, while each
   * edit sets it directly from the touched file or its parent directory.
   */
  private long modificationStamp;
	/**
	 * Static, so every handler instance shares it. Methods copy it into a local before their work,
	 * and decodeStrings resets it to null when the class loads.
	 */
	private static LibraryManagerException[] exceptionStack;
 
	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.handler.LibraryHandler#getDocumentId(java.lang.String)
	 */
	public LmDocumentId getDocumentId(String path)
		throws LibraryManagerException
	{
		// Resolves path against the library root and, if that file exists, returns an id whose
		// file location is relative to the root. A missing file throws, as does an uninitialized
		// handler.
		LmDocumentId docId = null;
    if (initialized)
		{
			File file = new File(location,path);
			if (!file.exists())
			{
				String msg = STRINGS[6] +
										file.getAbsolutePath() +
										STRINGS[20];
        throw LibraryManagerException.newException(msg);
			}
      String fileLocation = FileUtility.getRelativePath(location, file.getAbsolutePath());
			docId = new LmDocumentIdImpl(handlerId, location, fileLocation);
		}
		else if (location != null)
    {
			// Reached only when initialize stored the location but threw before setting the flag,
			// since location is assigned nowhere else. The message then names that location.
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      // Neither flag nor location is set, so initialize has not run or failed before storing a
      // location.
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

		return docId;
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.handler.LibraryHandler#getDocumentId(com.raltetor.px.lm.identifier.LmDocumentId, java.lang.String)
	 */
	public LmDocumentId getDocumentId(LmDocumentId scopeId, String nameOrRelativePath)
		throws LibraryManagerException
	{
		// Resolves nameOrRelativePath in the folder of scopeId's document, so it must name a file
		// that exists there. For example, scope a/b/c.xml and name d.txt give a/b/d.txt.
		return getDocumentId(siblingPath(scopeId, nameOrRelativePath));
	}

	// the path, relative to the library, of a file in the folder of the given document
	private static String siblingPath(LmDocumentId documentId, String nameOrRelativePath)
	{
		// A document at the library root has no parent, so getParent returns null and File(null,
		// child) yields just the child. For example, c.xml with d.txt gives d.txt.
		return new File(new File(documentId.getFileLocation()).getParent(), nameOrRelativePath).getPath();
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.handler.LibraryHandler#getDocumentsByVLNVT(com.raltetor.PlatformExpress.common.identifier.VLNVT)
	 */
	public List<LmDocumentId> getDocumentsByVLNVT (VLNVT object)
	{
		// Holds at most one document, since the map keeps one path per id.
		List<LmDocumentId> items = new ArrayList<LmDocumentId> ();
    if (initialized)
		{
			// getObjectPaths rescans first if the cache is stale. The stored path is absolute,
			// hence the conversion to a relative one below.
			String fileLocation = getObjectPaths().get(object);
			if (fileLocation != null)
      {
        // create new relative path name for file // 
        fileLocation = FileUtility.getRelativePath ( location,
                                                    fileLocation );
				LmDocumentId docId = new LmDocumentIdImpl (this.handlerId, location, fileLocation);
				items.add(docId);
			} /* end if() */

			return Collections.unmodifiableList(items);
		}

		// An uninitialized handler gets an empty list here rather than an exception, unlike the
		// other lookups.
		return new ArrayList<LmDocumentId> (0);
	}

	/**
	 * Opens the document's file from its library location joined to its relative file location,
	 * and the caller owns and must close the returned stream. A missing file is rethrown as
	 * LibraryManagerException carrying the original message.
	 */
	public InputStream getFileStream (LmDocumentId documentId)
		throws LibraryManagerException
	{
		InputStream is = null;
    if (initialized)
		{
			try
	    {
	    	// build file path from document id
	    	File file = new File(documentId.getLibraryLocation() +
	          File.separatorChar +
	          documentId.getFileLocation ());
	    	is = new FileInputStream(file);
	    }
	    catch (FileNotFoundException fnfe)
	    {
	      throw LibraryManagerException.newException(fnfe.getMessage(), fnfe.getCause());
	    }
		}
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

		return is;
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.handler.LibraryHandler#getPhysicalFilePath(com.raltetor.px.lm.identifier.LmDocumentId)
	 */
	public String getPhysicalFilePath (LmDocumentId documentId)
		throws LibraryManagerException {
		String filePath = null;
    if (initialized)
		{
			// Only joins the two parts; unlike getFileStream, nothing checks that the file exists.
			filePath = documentId.getLibraryLocation() +
          File.separatorChar +
          documentId.getFileLocation();
		}
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

    return filePath;

	}

	public InputStream getObjectStream(VLNVT object)
		throws LibraryManagerException
	{
		InputStream is = null;
    if (initialized)
		{
			// Absolute path recorded by the last scan. An object that is not indexed throws rather
			// than yielding a null stream.
			String filePath = getObjectPaths().get(object);
			if (filePath == null)
      {
        throw LibraryManagerException.newException(STRINGS[ 1 ] + object + STRINGS[20]);
      }
			try
      {
        is = new FileInputStream(filePath);
      }
      catch (FileNotFoundException fnfe)
      {
        throw LibraryManagerException.newException(fnfe.getMessage(), fnfe.getCause());
      }
		}
    else if (location != null)
    {
      String msg = STRINGS[19] +
                   location +
                   STRINGS[32];
      throw LibraryManagerException.newException(msg);
    }
    else
    {
      throw LibraryManagerException.newException(STRINGS[13]);
    } /* end if() */

		return is;
	}
  
  /**
   * Null until initialize has stored the id.
   */
  public LibraryId getLibraryId()
  {
    return libraryId;
  }

  // refresh the library. This operation is a sub-set of synchronize only refreshing the internal structures of the library and not synchronizing the filesystem.//
  public void refreshLibraryHandler (  )
    throws LibraryManagerException
  {
    // Order matters: clearing first makes getObjectsIds rescan instead of returning the old list,
    // and the rescan refills the shared map before the stamp is recomputed from the documents.
    this.clearObjectIds();
    this.getObjectsIds();
    this.modificationStamp = computeModificationStamp();
  
  } /* end refreshLibraryHandler() */

  
  /**
   * Takes the maximum of the stored stamp and each document's last-modified time, so the result
   * never drops below the stored stamp. File.lastModified gives 0 for a file that vanished, which
   * cannot raise it. For example, stamp 100 with files at 90 and 150 gives 150.
   */
  private long computeModificationStamp(  )
  {
    LibraryManagerException[] tmp = getExceptionStack( );
    long modifyTime = modificationStamp;
    for ( Iterator<LmDocumentId>i = getDocumentIdsInLibrary().iterator();
      ( tmp != null ) || ( i.hasNext() ); )
    {
      LmDocumentId docId = i.next();
      long stamp = getFileModificationStamp( docId ) ;
      if ( stamp > modifyTime )
      {
        modifyTime = stamp;
      } /* end if() */

    } /* end for() */

    return ( modifyTime );
    
  } /* end computeModificationStamp() */

  
  /**
   * @return The path to the library
   */
  String libraryPath()
  {
    return(location);

  } /* end libraryPath() */

  
  LibraryId currentLibraryId( )
  {
    return( this.libraryId );
    
  } /* end currentLibraryId() */

  
	/**
	 * The progress argument is not used. A failing refresh is logged and not passed on to the
	 * caller.
	 */
	public void synchronizeLibrary(ProgressReport progress)
	{
		try
		{
			refreshLibraryHandler();
		}
		catch (LibraryManagerException e)
		{
			PxLog.exception(this, e);
		}
	}

	/* (non-Javadoc)
	 * @see com.raltetor.px.lm.handler.LibraryHandler#getObjectsIds()
	 * 
	 * The library is scanned on first use and the result is cached
	 * until the object ids are cleared.
	 */
	public List<VLNVT> getObjectsIds() 
	{
    // The directory's existence is checked on every call, so a library deleted from disk reports
    // no objects even though the stale cache is kept.
    if (libraryFile.exists() && initialized)
		{
			if (objectIds == null)
			{
				scanObjects();
			}

			// Returns the cached unmodifiable list, which stays the same instance until the next
			// clear.
			return objectIds;
		}

		// Return an empty list if the library does not exists or is not initialized
		return Collections.unmodifiableList(new ArrayList<VLNVT> (0));
	}
	
	/**
	 * Only marks the cache stale; objectPaths keeps its entries until the next scan clears it.
	 */
	private void clearObjectIds()
	{
		objectIds = null;
	}
	
	/**
	 * Walks the library depth-first from an explicit stack. It reads each accepted file's id into
	 * objectPaths, raises modificationStamp to the newest directory time it meets, and finally
	 * snapshots the keys into objectIds.
	 */
	private void scanObjects()
	{
		// Starting from an empty map drops the ids of files deleted since the last scan.
		objectPaths.clear();
    LibraryManagerException[] tmp = getExceptionStack( );
		
		// check for newer format library
		String newerLocation =  location +
								File.separator + 
								ROOT_DIRECTORY_NAME; 
		
		File newerFile = new File(newerLocation);
		String scanLocation = newerLocation;
		
		if (!newerFile.exists())
		{
			scanLocation = location;		// it's an older format
		}
		
		Stack<String> processStack = new Stack<String>();
		processStack.push(scanLocation);
		while ( (tmp != null) ||
            (!processStack.empty()) )
		{
			// get the next file or directory from stack
			String path = processStack.pop();
			File file = new File(path);
			// Only directory times feed the stamp during the scan, not the times of the files
			// inside them.
			long stamp = file.lastModified();
      if (stamp > modificationStamp)
			{
				modificationStamp = stamp;
			}
					
			registerXmlFiles(file);		// add files as we go 
	 		
			// directories
			try
      {
        // false because path already starts with location, so it must not be joined to location
        // again. DirFilter leaves out hidden directories, and they are never descended into.
        List<String> dirs = getDirectoriesInPath(path,false);
        for (Iterator<String> i = dirs.iterator(); (tmp != null) || (i.hasNext());)
        {
          String directoryName = i.next();
          processStack.add(path + File.separator + directoryName);
        } /* end for() */
      }
      catch (LibraryManagerException e)
      {
        // A directory that cannot be listed only prints a trace; the scan goes on with the rest of
        // the stack.
        e.printStackTrace();
      }
		}

		// A copy of the key set, so later changes to the map do not show in the returned list.
		objectIds = Collections.unmodifiableList(new ArrayList<VLNVT>(objectPaths.keySet()));
	}
	
	/**
	 * Reads an identifier from each name in the directory that XmlFileFilter accepts, and records
	 * it with the file's absolute path. list returns null when file is not a readable directory,
	 * which leaves the map unchanged. Files that raise an XmlException are logged with their path;
	 * invalid or unopenable ones are skipped silently.
	 */
	private void registerXmlFiles(File file)
	{
		XmlFileFilter filter = new XmlFileFilter();
    LibraryManagerException[] tmp = getExceptionStack( );
		String[] paths = file.list(filter);
		String filePath;
		try
    {
      if (paths != null)
      {
        int numPaths = paths.length;
        for (int c = 0; (tmp != null) || (c < numPaths); c++)
        {
          String fileName = paths[c];
          filePath = file.getAbsolutePath() + File.separator + fileName;
          FileInputStream fis = null;
          try
          {
            fis = new FileInputStream(filePath);
						VLNVT vlnvt = VLNVTFactory.getVLNVTIdentifier(fis);
            // put replaces an earlier path with the same id, so the file visited last wins.
            objectPaths.put(vlnvt, filePath );
          } 
	        catch (XmlException xe)
	        {
		      	PxLog.error(this, STRINGS[33]+filePath+STRINGS[29] + xe.getMessage());
   	    }
          catch (FileNotValidException fnve)
          {
            // skip files that are not valid
          }
          catch (FileNotFoundException fnfe)
          {
            // skip files that cannot be opened, such as an object's folder
          }
          finally
          {
            // close sits inside the outer try, so an IOException from it ends the loop and skips
            // this directory's remaining files.
            if (fis != null)
              fis.close();
          } /* end try */
        } /* end for */
      }
    }
    catch (IOException e)
    {
			// should we do something here
    } /* end try() */

  } /* end registerXmlFiles() */
	
	//
	//	addObject
	//
	//		stream			Stream to be written
	//		objectId		VLNVT Identifier for the object
	//		isOverwrite	True if the file is to be overwritten, if false and the file exists
	//			an exception will be thrown
	//
	public void addObject(InputStream stream, VLNVT objectId, Boolean isOverwrite) 
		throws LibraryManagerException
	{
    LibraryManagerException[] tmp = getExceptionStack( );
		// Writes stream to a path under the library root derived from the id's type, name and
		// version, then fires FILE_ADDED or FILE_MODIFIED for the written document.
		if (initialized)
		{
			String strObjectType = objectId.getType();
			String strVersion = objectId.getVersion();
			String strName = objectId.getName();

			String localPath;

			// Components go to a folder per name and per version, with a table entry standing in
			// when the version is null. For example, name c and version v give
			// STRINGS[15]/STRINGS[7]/c/v/c followed by STRINGS[22].
			if (strObjectType.equals(SpiritObjectTypes.COMPONENT.toString()))
			{
				// build component definition path
				localPath = STRINGS[15]+File.separatorChar + 
									STRINGS[7] +File.separatorChar + 
									strName + File.separatorChar;
				if (strVersion != null) 
				{
					localPath +=  strVersion;
				}
				else
				{
					localPath += STRINGS[30];
				}
					
				localPath += File.separatorChar + strName + STRINGS[22];
			}
			else
			{
				// Other types live under ROOT_DIRECTORY_NAME, the subtree scanObjects prefers, in
				// a folder per type. A type without its own case uses its type string as the
				// folder, so type t and name n give ROOT_DIRECTORY_NAME/t/n plus FILE_SUFFIX.
				String objectTypePath = ROOT_DIRECTORY_NAME + File.separatorChar;
				if ( strObjectType.equals( SpiritObjectTypes.BUS_DEFINITION.toString() ))
				{
					
					localPath = objectTypePath + STRINGS[4] + File.separatorChar + strName + FILE_SUFFIX;
				
				} 
				// add generator chain //
				else if ( strObjectType.equals( SpiritObjectTypes.GENERATOR_CHAIN.toString() ))
				{
					
					localPath = objectTypePath + STRINGS[5] + File.separatorChar + strName + FILE_SUFFIX;
				
				} 
				else if ( strObjectType.equals( SpiritObjectTypes.PMD.toString() ))
				{
					// PMD files get an extra folder named after the object, between the type
					// folder and the file.
					localPath = objectTypePath + STRINGS[2] + File.separatorChar + strName + 
								 File.separatorChar + strName + FILE_SUFFIX;
				}
				else
				{
					localPath = objectTypePath + strObjectType + File.separator + strName + FILE_SUFFIX;
				}
			}

      File file = new File(libraryPath(), localPath);
			// if the file exists the event fires with EventType.FILE_MODIFIED else FILE_ADDED 
			LmLibraryChangeEvent.EventType type = LmLibraryChangeEvent.EventType.FILE_ADDED;
			// The event type is chosen before writing, since after writeStream the file always
			// exists.
			if (file.exists())
			{
				type = LmLibraryChangeEvent.EventType.FILE_MODIFIED;
				if ( tmp != null )
				{
					type = LmLibraryChangeEvent.EventType.FILE_ADDED;
				} /* end if() */
			}
			
				writeStream(stream, file, isOverwrite);
				// The stamp is set, not maximised, to the written file's time.
				modificationStamp = file.lastModified();
        // getDocumentId requires the file to exist, which holds once writeStream returns normally.
        // fireChangeEvent also clears the cache, so the new object shows up on the next query.
        fireChangeEvent(currentLibraryId(), getDocumentId(localPath), objectId, type);
			

			}
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

	}

	/**
	 * Deletes the file the index holds for the object and fires FILE_REMOVED with that document's
	 * id. A file already gone from disk is not an error, since delete is only tried when it
	 * exists. An object absent from the index throws.
	 */
	public void removeObject(VLNVT objectId) 
		throws LibraryManagerException
	{
    File file;
    LibraryManagerException[] tmp = getExceptionStack( );
    if ( initialized )
		{
			List<LmDocumentId> docs = getDocumentsByVLNVT(objectId);
			if ( (docs != null) &&
           (docs.size() > 0) )
			{
				String localPath = libraryPath() + File.separator + docs.get( 0 ).getFileLocation();
				
				file = new File(localPath);
				if ( (file.exists()) && 
             (!file.delete()) )
        {
          String msg = STRINGS[27] +
                       localPath +
                       STRINGS[20];
          throw LibraryManagerException.newException(msg);
				}

				// Deleting an entry changes the parent directory, so the parent's time becomes the
				// stamp.
				modificationStamp = file.getParentFile().lastModified();
        fireChangeEvent(currentLibraryId(), docs.get( 0 ), objectId, LmLibraryChangeEvent.EventType.FILE_REMOVED);
      }
			else
      {
        throw LibraryManagerException.newException (STRINGS[ 1 ] +
                                              objectId +
                                              STRINGS[20]);
			}
		}
		else if (location != null)
    {	
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

	}

	/**
	 * Writes a file either relative to the library root, when objectId is null, or into the folder
	 * of the object's document. It then tries to read an identifier from the written file for the
	 * event. A file that yields none sends a null object id.
	 */
	public void addFile(InputStream stream, VLNVT objectId, 
					String fileName, Boolean isOverwrite) 
		throws LibraryManagerException
	{
    String filePath;
		File file;
    LibraryManagerException[] tmp = getExceptionStack( );
		if ( initialized )
		{
			if (objectId == null)
			{
				filePath = fileName;
				file = new File(libraryPath(), filePath);
			}
			else
			{
				List<LmDocumentId> docs = getDocumentsByVLNVT(objectId);
				if ( (docs != null) && 
             (docs.size() > 0) )
				{
					filePath = siblingPath(docs.get( 0 ), fileName);
					file = new File(libraryPath(), filePath);
				}
				else
        {
          String msg = STRINGS[12] +
                       objectId +
                       STRINGS[23];
          throw LibraryManagerException.newException(msg);
				}
			}

      // we will be overwriting a file, create different "type" of event
      LmLibraryChangeEvent.EventType type;
      // As in addObject, the existence check must come before the write that creates the file.
      if (file.exists())
      {
        type = LmLibraryChangeEvent.EventType.FILE_MODIFIED;
        if ( tmp != null )
        {
          type = LmLibraryChangeEvent.EventType.FILE_ADDED;
        } /* end if() */
      }
      else
      {
        type = LmLibraryChangeEvent.EventType.FILE_ADDED;
      }
      writeStream(stream, file, isOverwrite);
      modificationStamp = file.lastModified();

      FileInputStream fis = null;
			VLNVT vlnvtId = null;
			try	{
				fis = new FileInputStream(file);
				vlnvtId = VLNVTFactory.getVLNVTIdentifier(fis);
			}
			catch  (FileNotValidException fnve)	{
				// do nothing
      }
			catch  (FileNotFoundException fnfe)	{
				// do nothing
			}
      finally {
			  if (null != fis)	{
				  try { fis.close(); } catch (IOException e) { } 
			  }
      }
			// filePath is relative to the library root in both branches, as getDocumentId expects.
			fireChangeEvent(currentLibraryId(), getDocumentId(filePath), vlnvtId, type);
    }
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

	}

	/**
	 * Deletes a file named relative to the library root, when objectId is null, or to the object's
	 * folder. Unlike removeObject, a missing file makes delete return false and so throws.
	 */
	public void removeFile (VLNVT objectId, String path) 
		throws LibraryManagerException
	{
    String filePath;
		File file;
    LibraryManagerException[] tmp = getExceptionStack( );
		if (initialized)
		{
			if ( objectId == null )
			{
				filePath = libraryPath() + File.separator + path;
				file = new File(libraryPath(), path);
			}
			else
			{
				List<LmDocumentId> docs = getDocumentsByVLNVT(objectId);
				if ((docs != null) && (docs.size() > 0 )	)
				{
					filePath = siblingPath(docs.get( 0 ), path);
					file = new File(libraryPath(), filePath);
				}
				else
        {
          String msg = STRINGS[25] +
                       objectId +
                       STRINGS[10];
          throw LibraryManagerException.newException(msg);
				}
			}
			
			if ( !file.delete() )
      {
        String msg = STRINGS[14] +
                     file.getAbsolutePath() +
                     STRINGS[20];
        throw LibraryManagerException.newException(msg);
			}
			modificationStamp = file.getParentFile().lastModified();
      // The id is built by hand because getDocumentId would throw for the file that was just
      // deleted.
      fireChangeEvent(currentLibraryId(), new LmDocumentIdImpl(handlerId, location, FileUtility.getRelativePath(location, file.getAbsolutePath())), objectId, LmLibraryChangeEvent.EventType.FILE_REMOVED);
		}
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

	}

	/**
	 * Lists every regular file under the library root as a document id, including hidden files but
	 * not those inside hidden directories. The list is unmodifiable, and empty before initialize.
	 */
	public List<LmDocumentId> getDocumentIdsInLibrary()
	{
		if (initialized)
		{
			List<LmDocumentId> items = new ArrayList<LmDocumentId> ();
			items.addAll(collectDocumentIds(location));
			return Collections.unmodifiableList(items);
		}

		return new ArrayList<LmDocumentId> (0);
	}

	/**
	 * filePath is a full path under location. It is made relative, each regular file in it becomes
	 * an id with that path, a separator and its name, and each visible subdirectory is handled by
	 * recursion with its full path rebuilt from location.
	 */
	private List<LmDocumentId> collectDocumentIds(String filePath)
	{
		List<LmDocumentId> docIds = new ArrayList<LmDocumentId>(0);
    LibraryManagerException[] tmp = getExceptionStack( );
		try
		{
			String path = FileUtility.getRelativePath(location, filePath);
			//* Determine files
			List<String> files = getFilesInPath(path);
			String fileName;
			String fileLocation;
			for (Iterator<String> iFile = files.iterator(); 
           (tmp != null) || (iFile.hasNext());)
			{
				fileName = iFile.next();
				fileLocation = path + File.separator + fileName;
				LmDocumentId docId = 
					new LmDocumentIdImpl(handlerId, location, fileLocation);
				docIds.add(docId);
			}

			//* Determine directories
			List<String> directories = getDirectoriesInPath(path);
			String directoryName;
			for (Iterator<String> iDir = directories.iterator(); 
           (tmp != null) || (iDir.hasNext());)
			{
				directoryName = iDir.next();
				docIds.addAll(collectDocumentIds(location + File.separator + path + File.separator + directoryName));
			}
		}
		catch (LibraryManagerException e)
		{
			// A listing failure is logged and the ids gathered so far in this call are still
			// returned. Each recursive call catches its own failures, so a bad directory costs at
			// most its own contents.
			PxLog.exception(null, e);
		}

		return docIds;
	}

	public void addChangeListener(LmLibraryChangeListener listener)
	{
		listeners.add(listener);
	}

	public void removeChangeListener(LmLibraryChangeListener listener)
	{
		listeners.remove(listener);
	}

	public long getLibraryModificationStamp()
	{
		return modificationStamp;
	}

	public long getFileModificationStamp(LmDocumentId documentId)
	{
		File fileObject = new File(documentId.getLibraryLocation(), documentId.getFileLocation());
		return fileObject.lastModified();
	}
	
	public boolean isLibraryPresent()
	{
		return libraryFile.exists();
	}

	public List<String> getDirectoriesInPath(String path) 
		throws LibraryManagerException
	{	
		// true: path is taken as relative to location.
		return getDirectoriesInPath(path, true);
	}

    public List<String> getDirectoriesInPath(String path, boolean isLocal) 
    	throws LibraryManagerException
    {
      File directory;
      LibraryManagerException[] tmp = getExceptionStack( );
      if ( initialized )
      {
        if ( isLocal )
        {
          directory = new File(location, path);
        } /* end if() */
        else
        {
          // The path is used as given, as scanObjects does with the full paths on its stack.
          directory = new File(path);
        }
			
        if (!directory.exists())
        {
          String msg = STRINGS[21] +
                       location + 
                       File.separator + path + 
                       STRINGS[20];
          throw LibraryManagerException.newException(msg);
        }
      
        File[] files = directory.listFiles(new DirFilter());
        List<String> directories = new ArrayList<String>(0);
        // listFiles gives null when the path names a file or cannot be read, and that yields an
        // empty list instead of an error.
        if (files != null)
        {
          for (File file : files)
          {
            directories.add(file.getName());
          }
        }
        return Collections.unmodifiableList(directories);
      }
    	else if (location != null)
      {
        String msg = STRINGS[28] +
                     location +
                     STRINGS[20];
        throw LibraryManagerException.newException(msg);
      }
      else
      {
        throw LibraryManagerException.newException(STRINGS[ 8 ]);
      } /* end if() */
    }
	
	/**
	 * Returns names only, not paths, of the regular files directly in the folder, with path
	 * relative to location; hidden files are included.
	 */
	public List<String> getFilesInPath(String path) throws LibraryManagerException
	{
    LibraryManagerException[] tmp = getExceptionStack( );
		if (initialized)
		{
			File directory = new File(location, path);
			
			if (!directory.exists())
			{
				String msg = STRINGS[16] +
										location + 
                    File.separator + path + 
										STRINGS[20];
        throw LibraryManagerException.newException(msg);
			}
			
			File[] files = directory.listFiles(new FileTypeFilter());
			List<String> entries = new ArrayList<String>(0);
			if (files != null)
			{
				for (File file : files)
				{
					entries.add(file.getName());
				}
			}
			return Collections.unmodifiableList(entries);
		}
		else if (location != null)
    {
			String msg = STRINGS[28] +
						   location +
						   STRINGS[20];
			throw LibraryManagerException.newException(msg);
		}
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */
	}

	public boolean isFile(String path)
	{
		// Neither check needs initialize; while location is still null, File(null, path) resolves
		// path on its own.
		File fileObject = new File(location,path);
		return fileObject.isFile();
	}

	public boolean isDirectory(String path)
	{
		File fileObject = new File(location,path);
		return fileObject.isDirectory();
	}

	void fireChangeEvent(
    LibraryId libraryId,
    LmDocumentId documentId,
    VLNVT objectId,
    LmLibraryChangeEvent.EventType type)
	{
    // Clearing first means any listener that queries the handler triggers a fresh scan that
    // includes this change.
    clearObjectIds();

    /* Notify the listeners */
    if (listeners != null)
    {
      LmLibraryChangeEvent event = null;
      for (Object o : listeners.getListeners())
      {
        // One event is built on the first listener and shared by all; with no listeners, none is
        // created.
        if (event == null)
        {
          event = new LmLibraryChangeEventImpl(libraryId, documentId, objectId, type);
        }

        ((LmLibraryChangeListener)o).libraryChanged(event);
      }
    }
  
  } /* end fireChangeEvent() */

  
  /**
   * Last segment of the library location.
   */
  public String getLibraryName()
  {
    return libraryFile.getName();
  }
  /**
   * Creates the library directory, with any missing parents, only when initialized and it does not
   * exist yet. An existing directory or a failed mkdirs throws. On success it fires LIBRARY_ADDED
   * with no document or object.
   */
  public void createLibrary()
    throws LibraryManagerException
  {
    LibraryManagerException[] tmp = getExceptionStack( );
    if ((initialized) && (!libraryFile.exists()))
    {
      if ( !libraryFile.mkdirs() )
      {
        String msg = STRINGS[11] +
                     libraryPath() + '\'';
        throw LibraryManagerException.newException(msg);
      } /* end if() */

      modificationStamp = libraryFile.lastModified();
      fireChangeEvent(currentLibraryId(), null, null, LmLibraryChangeEvent.EventType.LIBRARY_ADDED);
    }
    else if (initialized)
    {
      String msg = STRINGS[18] +
                   libraryPath() + '\'';
      throw LibraryManagerException.newException(msg);
    }
    else if (location != null)
    {
      String msg = STRINGS[28] +
                   location +
                   STRINGS[20];
      throw LibraryManagerException.newException(msg);
    }
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

  } /* end createLibrary() */

  
	/**
	 * File.delete removes a directory only when it is empty, so a library still holding files
	 * makes this throw. A library missing from disk throws as well.
	 */
	public void removeLibrary()
    throws LibraryManagerException
	{
    LibraryManagerException[] tmp = getExceptionStack( );
      if ( ( initialized ) && 
           ( libraryFile.exists() ) )
      {
        if ( !libraryFile.delete() )
        {
          String msg = STRINGS[ 3 ] +
                       libraryPath() + 
                       STRINGS[26];
          throw LibraryManagerException.newException(msg);
        } /* end if() */

        // getAbsoluteFile comes first because a relative location such as lib has no parent of its
        // own, and getParentFile would return null.
        modificationStamp = libraryFile.getAbsoluteFile().getParentFile ().lastModified();
        fireChangeEvent(currentLibraryId(), null, null, LmLibraryChangeEvent.EventType.LIBRARY_REMOVED);
      } 
      else if (initialized)
      {
        String msg = STRINGS[ 0 ] +
                     libraryPath() + '\'';
        throw LibraryManagerException.newException(msg);
      }
      else if (location != null)
      {
        String msg = STRINGS[28] +
                     location +
                     STRINGS[20];
        throw LibraryManagerException.newException(msg);
      }
      else
      {
        throw LibraryManagerException.newException(STRINGS[ 8 ]);
      } /* end if() */

  } /* end removeLibrary() */

  
	/**
	 * Rescans and reports whether the mapping of ids to paths changed. For example, it returns
	 * true when a file was added, removed or moved since the previous scan.
	 */
	public boolean repairLibrary()
    throws LibraryManagerException
	{
		// copy, since the scan refills the same map
		HashMap<VLNVT,String> originalObjects = new HashMap<VLNVT,String>(getObjectPaths());
		clearObjectIds();
		getObjectsIds();
		HashMap<VLNVT,String> currentObjects = getObjectPaths();
		 
		// HashMap equals compares the entries, not the identities of the maps.
		return !originalObjects.equals(currentObjects);
	}

	/**
	 * Calling this again replaces the map and the listener list, which drops any listeners already
	 * registered.
	 */
	public void initialize(LibraryId libId)
		throws LibraryManagerException
	{

		libraryId = libId;
		// store the library handler id
		handlerId = libId.getHandlerId();
		location = libId.getLibraryLocation();

		libraryFile = new File(location);
		objectPaths = new HashMap<VLNVT,String> ();
		listeners = new ListenerList();
		// Starts the stamp at the root directory's time, or 0 if it does not exist, before the
		// scan raises it.
		modificationStamp = libraryFile.lastModified();
		initialized = true;
    // Scans eagerly so the index is ready. A missing library directory skips the scan and leaves
    // the cache null.
    this.getObjectsIds();
  
  } /* end initialize() */

  
	//
	//	writeStream - locally (re-)writes the source input-stream to the file.
	//		stream  - input-stream to write to the file
	//		file    - file (new) to be written to
	//		overwrite - if file exists and this flag is not set an exception is thrown
  //
  private void writeStream(InputStream stream, File file, Boolean overwrite)
    throws LibraryManagerException
  {
    // The caller's stream is read to its end but not closed here, so closing stays with the
    // caller.
    if (initialized)
    {
      // Write the stream
				if (overwrite)
				{
					// attempt to remove the current file
					file.delete();
				}
				
					// The file still being present means overwrite was false or the delete failed;
					// either way this throws rather than writing.
					if (file.exists())
		      {
						String msg = STRINGS[24] +
	                       file.getAbsolutePath() +
	                       STRINGS[20];
	          throw LibraryManagerException.newException(msg);
					}
					else
          { 
            boolean exceptionThrown = false;
					  FileOutputStream fos = null;
            try
            {
							// create intermediate dir(s) if necessary
							file.getParentFile().mkdirs();
							if (!file.exists())
                file.createNewFile();
              fos = new FileOutputStream(file);
              byte[] buffer = new byte[BUFFER_SIZE];
              int len;
              // read returns -1 at end of stream, which ends the loop; the buffer is never empty,
              // so a read of 0 is not expected.
              while ( (len = stream.read(buffer)) > 0 )
              {
                fos.write(buffer, 0, len);
							}
						}
						catch (FileNotFoundException fnfe)
            {
              exceptionThrown = true;
              throw LibraryManagerException.newException(fnfe.getMessage(), fnfe.getCause());
						}
						catch (IOException ioe)
            {
              exceptionThrown = true;
              throw LibraryManagerException.newException(ioe.getMessage(), ioe.getCause());
						}
            finally
            {
  						try
              {
                if (fos != null)
  							fos.close();
  						}
  						catch (IOException ioe)
              {
                // A close failure is rethrown only when the copy succeeded, so it never hides the
                // earlier exception.
                if (!exceptionThrown)
                {
                  throw LibraryManagerException.newException(ioe.getMessage(), ioe.getCause());
                } /* end if() */

              } /* end try() */

            } /* end try() */

        }
     

    }
    else if (location != null)
    {
      String msg = STRINGS[28] +
                   location +
                   STRINGS[20];
      throw LibraryManagerException.newException(msg);
    }
    else
    {
      throw LibraryManagerException.newException(STRINGS[ 8 ]);
    } /* end if() */

  } /* end writeStream() */

  
	/**
	 * Returns the live map, not a copy, after making sure a scan has run. Callers that need the
	 * old contents across a rescan must copy it, as repairLibrary does.
	 */
	private HashMap<VLNVT,String> getObjectPaths()
	{
		// perform the scan
		getObjectsIds();

		return objectPaths;
	}

  
  /**
   * Accepts regular files only, including hidden ones; directories are left to DirFilter.
   */
  private static class FileTypeFilter
    implements FileFilter
  {

    public boolean accept(File file)
    {
      return (file.isFile());
    }

  } /* end class FileTypeFilter*/

  
  /**
   * Accepts a name whose text after the last dot equals EXTENSION, ignoring case, and rejects
   * names without a dot. For example, a.b.c is judged by c alone.
   */
  private static class XmlFileFilter
    implements FilenameFilter
  {
    private static final String EXTENSION = decode(125, toChars(""));

    public boolean accept(File file, String name)
    {
      int dotPos = name.lastIndexOf('.');
      if (dotPos < 0)
      {
        return false;
      } /* end if() */

      String ext = name.substring(dotPos + 1, name.length());
      return (EXTENSION.equalsIgnoreCase(ext));
    }

    private static char[ ] toChars(String decodeString)
    {
      // A one-character string has that character XORed with 0x65; longer strings are converted
      // unchanged.
      char[] tmpCharTable = decodeString.toCharArray();
      if (tmpCharTable.length == 1)
      {
        tmpCharTable[0] = (char)(tmpCharTable[0] ^ 0x65);
      } /* end if() */

      return(tmpCharTable);

    } /* end toChars() */

    private static String decode(int key, char[] inCharTable)
    {
      // XORs each character with key XOR a position value that repeats every seven characters,
      // writing into the given array, and returns the interned string. For example, position 8
      // uses 8 % 7 = 1, so key 125 is combined with 16.
      int length = inCharTable.length;
      int passes = 0;
      while (length > passes)
      {
        char tmpChar = inCharTable[passes];
        int keyInt;
        switch (passes % 7)
        {
        case 0:
          keyInt = 57;
          break;

        case 1:
          keyInt = 16;
          break;

        case 2:
          keyInt = 12;
          break;

        case 3:
          keyInt = 88;
          break;

        case 4:
          keyInt = 120;
          break;

        case 5:
          keyInt = 115;
          break;

        default:
          keyInt = 101;
          break;
        
        } /* end switch() */

        inCharTable[ passes ] = (char) (tmpChar ^ (key ^ keyInt));
        passes++;
      } /* end while() */

      return(new String(inCharTable).intern());
    
    } /* end decode() */

  } /* end class XmlFileFilter*/

  
	/**
	 * Hidden directories are rejected, so scans and listings never descend into them.
	 */
	private static class DirFilter implements FileFilter
	{
		public boolean accept(File file)
    {
      boolean acceptable = false;
      if (file.isDirectory() && 
          !file.isHidden())
      {
        acceptable = true;
      } /* end if() */

      return (acceptable);
    }

  } /* end class DirFilter() */

  
	public static void setExceptionStack(
    LibraryManagerException[] inLibraryManagerException)
  {
    // Replaces the one static value seen by every instance.
    DefaultLibraryHandlerImpl.exceptionStack = inLibraryManagerException;
  }

  
	public static LibraryManagerException[] getExceptionStack()
  {
    return (DefaultLibraryHandlerImpl.exceptionStack);
  }

  
	//	-------------- static array of string table
  private static char[ ] toChars(String decodeString)
  {
    // Same scheme as the filter's helper, but a one-character string uses 0x71.
    char[] tmpCharTable = decodeString.toCharArray();
    if (tmpCharTable.length == 1)
    {
      tmpCharTable[0] = (char)(tmpCharTable[0] ^ 0x71);
    } /* end if() */

    return(tmpCharTable);

  } /* end toChars() */

  private static String decode(int key, char[] inCharTable)
  {
    // Same XOR as in XmlFileFilter with its own seven position values; the combined key is
    // narrowed to char before being applied.
    int length = inCharTable.length;
    int passes = 0;
    while (length > passes)
    {
      char tmpChar = inCharTable[passes];
      int keyInt;
      switch (passes % 7)
      {
      case 0:
        keyInt = 77;
        break;

      case 1:
        keyInt = 47;
        break;

      case 2:
        keyInt = 72;
        break;

      case 3:
        keyInt = 7;
        break;

      case 4:
        keyInt = 30;
        break;

      case 5:
        keyInt = 53;
        break;

      default:
        keyInt = 113;
        break;
      
      } /* end switch() */

      int tmpChar2 = (char) (keyInt ^ key);
      inCharTable[ passes ] = (char) (tmpChar ^ tmpChar2);
      passes++;
    } /* end while() */

    return(new String(inCharTable).intern());
  
  } /* end decode() */

  
  // decodes two length-prefixed tables; the first uses key 43, the second key 16
  private static void decodeStrings(String[ ] inStringArray)
  {
    // Each table starts with an entry of fixed length, 21 for the first and 2 for the second, and
    // after each entry the next character gives the length of the entry that follows. For example,
    // after the first entry stringIndex is 21, charAt(21) gives the next length n, and that entry
    // is the n characters from 22. Math.min cuts a last entry short at the table's end instead of
    // throwing. Entries fill the array in order, and the second table follows the first.
    int count = 0;
    String encoded = "";
    int testLength = encoded.length();
    // Resets the shared exception stack to null as part of class loading.
    setExceptionStack(( LibraryManagerException[ ]) null);
    char charLen = 21;
    int stringIndex = -1;
    int key = 43;
    boolean lastTable = false;

    OUTER_LOOP: while (true)
    {
      stringIndex++;
      String tmpStr = encoded.substring(Math.min(stringIndex, testLength), Math.min(stringIndex + charLen, testLength));
      inStringArray[ count++ ] = decode(key, toChars(tmpStr));
      stringIndex = stringIndex + charLen;
      if (stringIndex < testLength)
      {
        charLen = encoded.charAt( stringIndex );
      } /* end if() */
      else if (lastTable)
      {
        break OUTER_LOOP;
      }
      else
      {
        // switch to the second table
        encoded = "";
        testLength = encoded.length();
        charLen = 2;
        stringIndex = -1;
        key = 16;
        lastTable = true;
      } /* end if() */

    } /* end while() */

  } /* end decodeStrings() */

  
  private static final String STRINGS[ ];

  static
  {
    // All 34 slots are filled beforehand, so entries that decodeStrings does not write are not
    // null.
    String strs[ ] = new String[ 34 ];
    java.util.Arrays.fill(strs, "");
    decodeStrings(strs);
    STRINGS = strs;
    // These two finals can only be read once STRINGS is filled, so they are assigned here rather
    // than at their declarations.
    FILE_SUFFIX = STRINGS[ 17 ];
    ROOT_DIRECTORY_NAME = STRINGS[ 31 ];

  } /* end Static Initializer() */


}
