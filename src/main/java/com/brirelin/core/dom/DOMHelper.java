package com.brirelin.core.dom;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.Type;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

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
        return parse(new InputSource(new StringReader(xml)));
    }

    /** Parses an XML file. */
    public static org.w3c.dom.Document createDocument(File file) throws SAXException, IOException {
        InputStream in = new FileInputStream(file);
        try {
            return parse(in, file.toURI().toString());
        } finally {
            in.close();
        }
    }

    static org.w3c.dom.Document parse(InputStream in, String systemId) throws SAXException, IOException {
        InputSource source = new InputSource(in);
        source.setSystemId(systemId);
        return parse(source);
    }

    private static org.w3c.dom.Document parse(InputSource source) throws SAXException, IOException {
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            return factory.newDocumentBuilder().parse(source);
        } catch (ParserConfigurationException ex) {
            throw new SAXException(ex);
        }
    }

    /** The document as indented XML text. */
    public static String serialize(org.w3c.dom.Document document) {
        try {
            Transformer transformer = TransformerFactory.newInstance().newTransformer();
            transformer.setOutputProperty(OutputKeys.INDENT, "yes");
            transformer.setOutputProperty("{http://xml.apache.org/xslt}indent-amount", "2");
            StringWriter writer = new StringWriter();
            transformer.transform(new DOMSource(document), new StreamResult(writer));
            return writer.toString();
        } catch (TransformerException ex) {
            throw new IllegalStateException(ex.getMessage());
        }
    }

    /**
     * The child elements of parent with the given local name.
     *
     * @param namespaceURI their namespace, or null for any
     */
    public static List getChildren(String namespaceURI, Element parent, String localName) {
        Vector children = new Vector();
        for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                String name = node.getLocalName() == null ? node.getNodeName() : node.getLocalName();
                if (name.equals(localName) && (namespaceURI == null || namespaceURI.equals(node.getNamespaceURI()))) {
                    children.add(node);
                }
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
            path.add(0, t);
        }
        return path;
    }
}
