/*
 * Exercises LibraryHandlerEdit against real folders: adding objects and files and the events each
 * step emits, the overwrite rule, removal and how a LibraryManager's index follows it, creating
 * and removing a library once each, and repair after a file is written past the handler. The
 * assertions compare the recorded strings, event type then file location, in order.
 */
package com.raltetor.px.lm;

import static com.raltetor.px.lm.LibraryTestSupport.library;
import static com.raltetor.px.lm.LibraryTestSupport.spirit;
import static com.raltetor.px.lm.LibraryTestSupport.stream;
import static com.raltetor.px.lm.LibraryTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.PlatformExpress.common.identifier.VLNVTFactory;
import com.raltetor.px.lm.handler.LibraryHandlerEdit;
import com.raltetor.px.lm.handler.LibraryHandlerFactory;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.manager.LibraryManager;
import com.raltetor.px.lm.manager.LibraryManagerException;
import com.raltetor.px.lm.manager.LibraryManagerFactory;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

public class LibraryHandlerEditTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    private final LibraryTestSupport.Events events = new LibraryTestSupport.Events();

    private final String core = spirit("component", "core.", "1.0");

    /** A new library, created through its handler, with a component and a file beside it and one at its root. */
    private LibraryHandlerEdit populated(File lib) throws Exception
    {
        LibraryHandlerEdit handler = LibraryHandlerFactory.getEditableLibraryHandler(library(lib));
        handler.addChangeListener(events);
        handler.createLibrary();
        // The id is parsed from a second stream of the same text, since each stream can be read
        // only once.
        handler.addObject(stream(core), VLNVTFactory.getVLNVTIdentifier(stream(core)), false);
        handler.addFile(stream("root"), null, "root.txt", false);
        // With an object id, the file goes into the folder of that object's document, core./1.0,
        // as the first test asserts.
        handler.addFile(stream("beside"), VLNVTFactory.getVLNVTIdentifier(stream(core)), "notes.txt", false);
        return handler;
    }

    @Test
    public void objectsAndFilesAreAddedAtTheRootAndBesideAnObject() throws Exception
    {
        File lib = new File(tmp.getRoot(), "lib");
        LibraryHandlerEdit handler = populated(lib);

        // The object's document lands at name/version/name, here core./1.0/core., while the root
        // file keeps its bare name.
        assertEquals(List.of("LIBRARY_ADDED", "FILE_ADDED core./1.0/core.", "FILE_ADDED root.txt",
            "FILE_ADDED core./1.0/notes.txt"), events.seen);
        assertEquals(core, Files.readString(new File(lib, "core./1.0/core.").toPath()));
        assertEquals("root", Files.readString(new File(lib, "root.txt").toPath()));
        assertEquals("beside", Files.readString(new File(lib, "core./1.0/notes.txt").toPath()));

        // With isOverwrite false an existing file is refused. With true it is replaced and
        // reported as FILE_MODIFIED, the fifth event.
        assertThrows(LibraryManagerException.class, () -> handler.addFile(stream("again"), null, "root.txt", false));
        handler.addFile(stream("again"), null, "root.txt", true);
        assertEquals("FILE_MODIFIED root.txt", events.seen.get(4));
        assertEquals("again", Files.readString(new File(lib, "root.txt").toPath()));
    }

    @Test
    public void objectsAndFilesAreRemovedAndTheManagersIndexFollows() throws Exception
    {
        File lib = new File(tmp.getRoot(), "lib");
        LibraryHandlerEdit handler = populated(lib);
        // The manager is built after populating, so its index starts with the one component.
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(library(lib)));
        VLNVT object = manager.getObjectsIds().get(0);
        // Clearing drops the creation events, so the list holds only the removals.
        events.seen.clear();

        handler.removeFile(object, "notes.txt");
        handler.removeFile(null, "root.txt");
        handler.removeObject(object);

        assertEquals(List.of("FILE_REMOVED core./1.0/notes.txt", "FILE_REMOVED root.txt",
            "FILE_REMOVED core./1.0/core."), events.seen);
        assertFalse(new File(lib, "core./1.0/notes.txt").exists() || new File(lib, "root.txt").exists());
        // No synchronisation is called, so the manager's object index must drop the component on
        // the handler's removal alone.
        assertEquals(0, manager.getObjectsIds().size());
        // Removing what is already gone throws, for objects and files alike.
        assertThrows(LibraryManagerException.class, () -> handler.removeObject(object));
        assertThrows(LibraryManagerException.class, () -> handler.removeFile(null, "root.txt"));
    }

    @Test
    public void aLibraryIsCreatedOnceAndRemovedOnce() throws Exception
    {
        // This library lives relative to the working folder, outside TemporaryFolder, and the
        // removeLibrary call below deletes it again.
        LibraryHandlerEdit handler = LibraryHandlerFactory.getEditableLibraryHandler(library(new File("lm-test-removed-library")));
        handler.createLibrary();
        assertThrows(LibraryManagerException.class, handler::createLibrary);
        // The listener joins after creation, so LIBRARY_REMOVED is the only event it records.
        handler.addChangeListener(events);

        handler.removeLibrary();

        assertEquals(List.of("LIBRARY_REMOVED"), events.seen);
        assertThrows(LibraryManagerException.class, handler::removeLibrary);
    }

    @Test
    public void repairingTellsWhetherTheObjectsChanged() throws Exception
    {
        File lib = tmp.newFolder("lib");
        LibraryId id = library(lib);
        LibraryHandlerEdit handler = LibraryHandlerFactory.getEditableLibraryHandler(id);
        // Repairing a library with nothing in it reports no change.
        assertFalse(handler.repairLibrary());

        write(new File(lib, "late."), core);

        // The first repair finds the file written straight into the folder. The second finds
        // nothing new and returns false.
        assertTrue(handler.repairLibrary());
        assertFalse(handler.repairLibrary());
    }
}
