/*
 * Exercises LibraryManager over libraries in temporary folders: the order of the library list and
 * its events, which listed library answers for an object that several hold, and objects in
 * sub-folders. It also covers resolving a document beside its scope or at the library root,
 * browsing, synchronising after outside writes and forwarding handler events.
 */
package com.raltetor.px.lm;

import static com.raltetor.px.lm.LibraryTestSupport.library;
import static com.raltetor.px.lm.LibraryTestSupport.read;
import static com.raltetor.px.lm.LibraryTestSupport.spirit;
import static com.raltetor.px.lm.LibraryTestSupport.stream;
import static com.raltetor.px.lm.LibraryTestSupport.write;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import com.raltetor.PlatformExpress.common.identifier.VLNVT;
import com.raltetor.px.lm.handler.LibraryHandlerFactory;
import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LmDocumentId;
import com.raltetor.px.lm.manager.LibraryManager;
import com.raltetor.px.lm.manager.LibraryManagerException;
import com.raltetor.px.lm.manager.LibraryManagerFactory;
import com.raltetor.px.lm.manager.LmLibraryChangeListener;
import com.raltetor.px.lm.manager.LmLibraryListChangeEvent.EventType;
import com.raltetor.px.lm.manager.LmLibraryListChangeListener;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LibraryManagerTest
{
    @Rule
    public TemporaryFolder tmp = new TemporaryFolder();

    @Test
    public void theLibraryListIsSetExtendedAndRemovedWithItsEvents() throws Exception
    {
        LibraryId a = library(tmp.newFolder("a"));
        LibraryId b = library(tmp.newFolder("b"));
        LibraryId c = library(tmp.newFolder("c"));
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(a));
        List<EventType> events = new ArrayList<EventType>();
        // The cast picks the list-change overload. A bare lambda would fit both addChangeListener
        // methods and would not compile.
        manager.addChangeListener((LmLibraryListChangeListener) event -> events.add(event.getEventType()));

        manager.extendLibraryList(List.of(b, c), false);
        assertEquals(List.of(a, b, c), manager.getLibrariesInList());
        // Both are already listed, so they move to the top in the given order, giving c, b, a.
        manager.extendLibraryList(List.of(c, b), true);
        assertEquals(List.of(c, b, a), manager.getLibrariesInList());
        manager.removeLibraryFromList(b);
        assertEquals(List.of(c, a), manager.getLibrariesInList());
        manager.setLibraryList(List.of(b));
        assertEquals(List.of(b), manager.getLibrariesInList());

        // There is one event per call, in call order, each naming the kind of change.
        assertEquals(List.of(EventType.LIBRARY_LIST_EXTENDED, EventType.LIBRARY_LIST_EXTENDED,
            EventType.LIBRARY_REMOVED_FROM_LIST, EventType.LIBRARY_LIST_SET), events);
    }

    @Test
    public void theFirstListedLibraryHoldingAnObjectAnswersForIt() throws Exception
    {
        // The trailing comments make the two texts differ while their VLNVT stays the same, so the
        // content read back shows which library answered.
        String first = spirit("busDefinition", "uart.", "1.0") + "<!--a-->";
        String second = spirit("busDefinition", "uart.", "1.0") + "<!--b-->";
        LibraryId a = library(write(new File(tmp.getRoot(), "a/uart."), first).getParentFile());
        LibraryId b = library(write(new File(tmp.getRoot(), "b/uart."), second).getParentFile());
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(a, b));
        // Both files yield an equal VLNVT, so whichever entry is taken, a, listed first, answers
        // for it.
        VLNVT id = manager.getObjectsIds().get(0);
        assertEquals(first, read(manager.readObjectStream(id)));

        // Extending with the already listed b at the top moves it ahead of a, so reads now come
        // from b.
        manager.extendLibraryList(List.of(b), true);

        assertEquals(second, read(manager.readObjectStream(id)));
    }

    @Test
    public void anObjectInASubFolderIsIndexedAndRead() throws Exception
    {
        File lib = tmp.newFolder("lib");
        String text = spirit("busDefinition", "uart.", "1.0");
        write(new File(lib, "sub/uart."), text);
        // The same text is also written as uart.xml, yet the test expects a single identifier
        // whose first document is the one in sub.
        write(new File(lib, "uart.xml"), text);
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(library(lib)));

        List<VLNVT> ids = manager.getObjectsIds();
        assertEquals(1, ids.size());
        assertEquals("uart.", ids.get(0).getName());
        assertEquals(text, read(manager.readObjectStream(ids.get(0))));
        assertEquals("sub/uart.", manager.getDocumentByVLNVT(ids.get(0)).get(0).getFileLocation());
        // An identifier that no listed library holds makes readObjectStream throw.
        assertThrows(LibraryManagerException.class,
            () -> manager.readObjectStream(new VLNVT("acme", "lib", "none", null, "component")));
    }

    @Test
    public void documentsAreFoundBesideTheScopeOrAtTheRoot() throws Exception
    {
        File lib = tmp.newFolder("lib");
        write(new File(lib, "sub/uart."), spirit("busDefinition", "uart.", "1.0"));
        write(new File(lib, "sub/notes.txt"), "beside");
        write(new File(lib, "root.txt"), "at the root");
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(library(lib)));
        // The scope is the component's document, sub/uart., so relative names resolve in sub.
        LmDocumentId scope = manager.getDocumentByVLNVT(manager.getObjectsIds().get(0)).get(0);

        LmDocumentId beside = manager.getDocumentId(scope, "notes.txt");
        assertEquals("sub/notes.txt", beside.getFileLocation());
        assertEquals("beside", read(manager.getFileStream(beside)));
        // getDocumentId looks only beside the scope, so a file at the root is not found this way.
        assertThrows(LibraryManagerException.class, () -> manager.getDocumentId(scope, "root.txt"));
        // locateDocument falls back to the library root and finds it. A name found in neither
        // place still throws.
        assertEquals("root.txt", manager.locateDocument(scope, "root.txt").getFileLocation());
        assertThrows(LibraryManagerException.class, () -> manager.locateDocument(scope, "missing.txt"));
    }

    @Test
    public void foldersAndFilesAreBrowsedBelowTheRootSkippingHiddenFolders() throws Exception
    {
        File lib = tmp.newFolder("lib");
        write(new File(lib, "a.txt"), "a");
        write(new File(lib, "sub/b.txt"), "b");
        // The test expects this dot-named folder and its file to appear in no listing below.
        write(new File(lib, ".hidden/c.txt"), "c");
        LibraryId id = library(lib);
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(id));

        // Paths are relative to the library, with "" for its root. Listing the root gives only its
        // own file, not the files in sub.
        assertEquals(List.of("a.txt"), manager.getFilesInPath(id, ""));
        assertEquals(List.of("sub"), manager.getDirectoriesInPath(id, ""));
        assertTrue(manager.isDirectory(id, "sub") && manager.isFile(id, "sub/b.txt"));
        Set<File> files = new HashSet<File>();
        // getFilesInLib reaches into sub but not .hidden. Paths are made canonical so that the
        // comparison does not depend on the form getPhysicalFilePath returns.
        for (LmDocumentId doc : manager.getFilesInLib(id))
        {
            files.add(new File(manager.getPhysicalFilePath(doc)).getCanonicalFile());
        }
        assertEquals(Set.of(new File(lib, "a.txt").getCanonicalFile(), new File(lib, "sub/b.txt").getCanonicalFile()), files);
        // A folder that does not exist throws rather than listing as empty.
        assertThrows(LibraryManagerException.class, () -> manager.getFilesInPath(id, "missing"));
        assertThrows(LibraryManagerException.class, () -> manager.getDirectoriesInPath(id, "missing"));
    }

    @Test
    public void synchronizingFindsAnObjectWrittenBehindTheLibrarysBack() throws Exception
    {
        File lib = tmp.newFolder("lib");
        LibraryId id = library(lib);
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(id));
        assertEquals(0, manager.getObjectsIds().size());

        write(new File(lib, "sub/late."), spirit("busDefinition", "late.", "1.0"));
        // A file written outside the handler is not seen until the library is synchronised.
        assertEquals(0, manager.getObjectsIds().size());
        manager.synchronizeLibrary(id, null);

        assertEquals("late.", manager.getObjectsIds().get(0).getName());
    }

    @Test
    public void eachHandlerEventReachesTheManagersListenersOnce() throws Exception
    {
        LibraryId id = library(tmp.newFolder("lib"));
        LibraryManager manager = LibraryManagerFactory.getLibraryManager(List.of(id));
        // Setting a list that already holds the library must not make the manager receive its
        // events twice, because exactly one event is expected below.
        manager.setLibraryList(List.of(id));
        LibraryTestSupport.Events events = new LibraryTestSupport.Events();
        // The cast selects the library-change overload rather than the list-change one.
        manager.addChangeListener((LmLibraryChangeListener) events);

        // The file is added through a handler fetched from the factory, not through the manager,
        // yet the manager's listener must still hear it.
        LibraryHandlerFactory.getEditableLibraryHandler(id).addFile(stream("x"), null, "x.txt", false);

        assertEquals(List.of("FILE_ADDED x.txt"), events.seen);
    }
}
