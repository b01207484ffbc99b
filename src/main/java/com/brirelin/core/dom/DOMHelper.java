package com.brirelin.core.dom;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.Type;

import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.Writer;
import java.net.URL;
import java.util.List;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;
import org.xml.sax.SAXException;

/**
 * Helpers around the JDK's DOM and the type model.
 */
public class DOMHelper {

    /** Parses XML text. */
    public static org.w3c.dom.Document createDocument(String xml) throws SAXException, IOException {
        return builder().parse(new InputSource(new StringReader(xml)));
    }

    /** Parses an XML file. */
    public static org.w3c.dom.Document createDocument(File file) throws SAXException, IOException {
        return builder().parse(file);
    }

    /** Parses the XML at a URL. */
    static org.w3c.dom.Document parse(URL url) throws SAXException, IOException {
        // The external form is passed as the system id, so relative references inside the file
        // resolve against the URL.
        return builder().parse(url.toExternalForm());
    }

    /** A new empty document. */
    public static org.w3c.dom.Document createDocument() {
        return builder().newDocument();
    }

    private static DocumentBuilder builder() {
        try {
            // A new factory and builder per call. DocumentBuilder is not thread-safe, so none is
            // shared.
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // Needed because without namespace awareness getLocalName returns null, and
            // getChildren and the root name checks would match nothing.
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder();
        } catch (ParserConfigurationException ex) {
            // The checked configuration error becomes unchecked, so callers need not handle it.
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /** A document or element as indented XML text. */
    public static String serialize(Node node) {
        StringWriter writer = new StringWriter();
        try {
            // UTF-8 only names the encoding in the XML declaration; the StringWriter holds
            // characters.
            write(node, writer, true, "UTF-8");
        } catch (TransformerException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
        return writer.toString();
    }

    /** Writes a document or element as XML text in the given encoding. */
    static void write(Node node, Writer writer, boolean indent, String encoding) throws TransformerException {
        Transformer transformer = TransformerFactory.newInstance().newTransformer();
        transformer.setOutputProperty(OutputKeys.ENCODING, encoding);
        if (indent) {
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            // The indent width property of the xml.apache.org transformer, which the JDK's
            // built-in transformer honours: two spaces per level.
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
        }
        transformer.transform(new DOMSource(node), new StreamResult(writer));
    }

    /**
     * The child elements of parent with the given local name, in any namespace.
     *
     * @param namespaceURI not read (every caller passes null)
     */
    public static List getChildren(String namespaceURI, Element parent, String localName) {
        Vector children = new Vector();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Direct children only, unlike getElementsByTagName, which searches all depths.
            if (node.getNodeType() == Node.ELEMENT_NODE && localName.equals(node.getLocalName())) {
                children.add(node);
            }
        }
        return children;
    }

    /** The documentation of the type's schema declaration, or null. */
    public static String getAnnotation(Type type) {
        return type.getSchemaElement() == null ? null : type.getSchemaElement().getAnnotation();
    }

    /**
     * The concrete type of the given name that an abstract type can be (see getDerivedTypeNames).
     *
     * @param choose also make it the abstract type's chosen type
     */
    public static Type getDerivedType(Type type, String name, boolean choose) {
        // The type must be an AbstractType. A null result is returned without being chosen.
        Type derived = ((AbstractType) type).getDerivedType(name);
        if (choose && derived != null) {
            type.setChoosenType(derived);
        }
        return derived;
    }

    /** The types from the root down to the given type, the type included. */
    public static List vizualizerSelectorTypePathForFocus(Type type) {
        Vector path = new Vector();
        for (Type t = type; t != null; t = t.getParent()) {
            // Inserting at the front puts the root first: for root/a/b the list is [root, a, b].
            path.add(0, t);
        }
        return path;
    }
}
