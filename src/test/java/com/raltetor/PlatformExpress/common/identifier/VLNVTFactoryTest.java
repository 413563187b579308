/*
 * Checks VLNVTFactory through its outcomes: a full identifier, a null version,
 * FileNotValidException for non-XML and for a root without a name, and XmlException when the
 * stream itself fails.
 */
package com.raltetor.PlatformExpress.common.identifier;

import static com.raltetor.px.lm.LibraryTestSupport.spirit;
import static com.raltetor.px.lm.LibraryTestSupport.stream;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;

import com.raltetor.PlatformExpress.common.xmldata.XmlException;
import com.raltetor.px.common.utility.FileNotValidException;

import org.junit.Test;

import java.io.IOException;
import java.io.InputStream;

public class VLNVTFactoryTest
{
    @Test
    public void readsTheRootAndItsChildrenWhateverThePrefix() throws Exception
    {
        VLNVT id = VLNVTFactory.getVLNVTIdentifier(stream(spirit("component", "core", "1.0")));

        assertEquals(new VLNVT("acme", "lib", "core", "1.0", "component"), id);
        // The type is the root's local name, so it matches the enum's element-name string.
        assertEquals(SpiritObjectTypes.COMPONENT.toString(), id.getType());
    }

    @Test
    public void aMissingVersionIsNull() throws Exception
    {
        assertNull(VLNVTFactory.getVLNVTIdentifier(stream(spirit("busDefinition", "uart", null))).getVersion());
    }

    @Test
    public void textAndAnObjectWithoutNameAreNotValid()
    {
        assertThrows(FileNotValidException.class, () -> VLNVTFactory.getVLNVTIdentifier(stream("plain text")));
        // This XML is well formed but still fails: childText finds no name child, so vendor,
        // library and name are not all present.
        assertThrows(FileNotValidException.class, () -> VLNVTFactory.getVLNVTIdentifier(
            stream("<component><vendor>acme</vendor><library>lib</library><version>1</version></component>")));
    }

    @Test
    public void aFailedReadIsAnXmlException()
    {
        InputStream broken = new InputStream()
        {
            public int read() throws IOException
            {
                // parse meets this IOException while reading, and the factory wraps it in the
                // unchecked XmlException rather than FileNotValidException.
                throw new IOException("gone");
            }
        };
        assertThrows(XmlException.class, () -> VLNVTFactory.getVLNVTIdentifier(broken));
    }
}
