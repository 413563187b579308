/*
 * Test helpers that build SPIRIT XML text, move it between strings, streams and files as UTF-8,
 * derive library ids from folder paths, and record library change events as comparable strings.
 */
package com.raltetor.px.lm;

import com.raltetor.px.lm.identifier.LibraryId;
import com.raltetor.px.lm.identifier.LibraryIdFactory;
import com.raltetor.px.lm.manager.LmLibraryChangeEvent;
import com.raltetor.px.lm.manager.LmLibraryChangeListener;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Files, ids and an event recorder shared by the library tests. */
public final class LibraryTestSupport
{
    /**
     * Only static helpers are offered, so no instances are needed.
     */
    private LibraryTestSupport() { }

    /** A SPIRIT document; version may be null. */
    public static String spirit(String type, String name, String version)
    {
        // Type, name and version are pasted in verbatim, so they must already be valid XML text;
        // spirit("component", "cpu", null) yields a document with no version element.
        return "<?xml version=\"1.0\"?>\n<spirit:" + type + " xmlns:spirit=\"urn:spirit\">"
            + "<spirit:vendor>acme</spirit:vendor><spirit:library>lib</spirit:library>"
            + "<spirit:name>" + name + "</spirit:name>"
            + (version == null ? "" : "<spirit:version>" + version + "</spirit:version>")
            + "</spirit:" + type + ">\n";
    }

    public static InputStream stream(String text)
    {
        // Encodes as UTF-8 to match the decoding in read.
        return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
    }

    public static File write(File file, String text) throws Exception
    {
        // Missing parent folders are created first; Files.writeString writes UTF-8 and replaces
        // existing content.
        file.getParentFile().mkdirs();
        Files.writeString(file.toPath(), text);
        return file;
    }

    public static String read(InputStream stream) throws Exception
    {
        // Closes the caller's stream even when reading fails.
        try (stream)
        {
            return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    public static LibraryId library(File folder) throws Exception
    {
        // The folder path is passed as given, not made absolute.
        return LibraryIdFactory.getLibraryId("default", folder.getPath());
    }

    /** Records each event as its type and the changed file's location. */
    public static class Events implements LmLibraryChangeListener
    {
        /**
         * Entries keep delivery order, so tests can compare whole sequences.
         */
        public final List<String> seen = new ArrayList<String>();

        public void libraryChanged(LmLibraryChangeEvent event)
        {
            // An event of type T for a document at "a/x.xml" records "T a/x.xml"; without a
            // document only "T".
            seen.add(event.getEventType() + (event.getDocumentId() == null ? "" : " " + event.getDocumentId().getFileLocation()));
        }
    }
}
