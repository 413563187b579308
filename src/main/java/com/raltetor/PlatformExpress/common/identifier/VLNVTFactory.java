package com.raltetor.PlatformExpress.common.identifier;

import com.raltetor.PlatformExpress.common.xmldata.XmlException;
import com.raltetor.px.common.utility.FileNotValidException;
import com.raltetor.px.common.utility.StringUtility;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

import java.io.IOException;
import java.io.InputStream;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

/**
 * Reads the VLNVT of a SPIRIT document.
 */
public final class VLNVTFactory
{
    private VLNVTFactory() { }

    /**
     * @param stream a SPIRIT document
     * @return the type (the root element's local name), and the vendor, library,
     *         name and version given by the root's child elements; version may be null
     * @throws FileNotValidException if the stream is not well-formed XML, or
     *         lacks vendor, library or name
     * @throws XmlException if no parser can be set up, or reading fails
     */
    public static VLNVT getVLNVTIdentifier(InputStream stream) throws FileNotValidException
    {
        Element root;
        try
        {
            // A default factory is not namespace-aware, so node names keep their prefix, and
            // localName strips it.
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            // reports nothing and throws on a fatal error
            builder.setErrorHandler(new DefaultHandler());
            root = builder.parse(stream).getDocumentElement();
        }
        catch (SAXException e)
        {
            // Bad content is a checked FileNotValidException that callers can fall back on. Setup
            // and read failures are not about the content, so they are an unchecked XmlException.
            throw new FileNotValidException("not well-formed XML: " + e.getMessage(), e);
        }
        catch (ParserConfigurationException | IOException e)
        {
            throw new XmlException("cannot read XML: " + e.getMessage(), e);
        }
        String vendor = childText(root, "vendor");
        String library = childText(root, "library");
        String name = childText(root, "name");
        // Version is optional. The other three parts are required.
        if (vendor == null || library == null || name == null)
        {
            throw new FileNotValidException("no vendor, library or name in " + root.getTagName(), null);
        }
        return new VLNVT(vendor, library, name, childText(root, "version"), localName(root));
    }

    private static String localName(Node node)
    {
        String name = node.getNodeName();
        // "spirit:component" gives "component". Without a ':', indexOf returns -1 and substring(0)
        // keeps the whole name.
        return name.substring(name.indexOf(':') + 1);
    }

    /** @return the trimmed text of the child element with that local name, or null if none holds text */
    private static String childText(Element parent, String name)
    {
        // Only direct children are searched, and the first one with non-blank text wins. A blank
        // element is skipped in favour of a later one with the same name.
        for (Node child = parent.getFirstChild(); child != null; child = child.getNextSibling())
        {
            if (child.getNodeType() == Node.ELEMENT_NODE && localName(child).equals(name)
                && StringUtility.isValidNonWhiteString(child.getTextContent()))
            {
                return child.getTextContent().trim();
            }
        }
        return null;
    }
}
