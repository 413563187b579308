/*
 * Command-line demo: the first argument is a library location, opened under the handler id
 * "default", and each later argument is a file to store in that library. Every file is offered
 * first as a SPIRIT object, and it is stored as a plain file at the library root when VLNVTFactory
 * rejects it. A listener prints each change event as the edits happen. A LibraryManager over that
 * one library then prints its files, its root folders and each object with its documents.
 */
import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.PlatformExpress.common.identifier.VLNVTFactory;
import com.raltetor.px.common.utility.FileNotValidException;
import com.raltetor.px.lm.handler.LibraryHandlerEdit;
import com.raltetor.px.lm.handler.LibraryHandlerFactory;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LibraryIdFactory;
import com.raltetor.px.lm.manager.LibraryManager;
import com.raltetor.px.lm.manager.LibraryManagerFactory;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

/**
 * Adds files to a library folder, creating it if it is missing, then lists it.
 * Usage: java -cp target/classes examples/LibraryExample.java LIBRARY FILE...
 */
public class LibraryExample
{
    public static void main(String[] args) throws Exception
    {
        LibraryId libraryId = LibraryIdFactory.getLibraryId("default", args[0]);
        LibraryHandlerEdit handler = LibraryHandlerFactory.getEditableLibraryHandler(libraryId);
        handler.addChangeListener(event -> System.out.println("event " + event.getEventType() + " "
            + event.getDocumentId() + " " + event.getObjectId()));
        if (!handler.isLibraryPresent())
        {
            handler.createLibrary();
        }
        for (int i = 1; i < args.length; i++)
        {
            // The bytes are read once, so that one fresh stream can be made for parsing and
            // another for storing.
            byte[] content = Files.readAllBytes(Path.of(args[i]));
            try
            {
                VLNVT objectId = VLNVTFactory.getVLNVTIdentifier(new ByteArrayInputStream(content));
                handler.addObject(new ByteArrayInputStream(content), objectId, true);
            }
            catch (FileNotValidException notAnObject)
            {
                // This file is not a SPIRIT object. A null object id puts it at the library root
                // under its bare name, and isOverwrite true replaces any file of that name.
                handler.addFile(new ByteArrayInputStream(content), null, Path.of(args[i]).getFileName().toString(), true);
            }
        }

        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(libraryId));
        System.out.println("files " + manager.getFilesInLib(libraryId));
        System.out.println("folders " + manager.getDirectoriesInPath(libraryId, ""));
        for (VLNVT objectId : manager.getObjectsIds())
        {
            System.out.println("object " + objectId + " in " + manager.getDocumentByVLNVT(objectId));
        }
    }
}
