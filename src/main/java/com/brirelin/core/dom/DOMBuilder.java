package com.brirelin.core.dom;

import com.brirelin.core.schema.SchemaBuilder;
import com.brirelin.core.schema.SchemaCreationException;
import com.brirelin.core.schema.XMLSchema;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.CompositeType;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.SAXException;

/**
 * Builds schemas and documents: the type tree of a schema's root element, filled from an XML
 * instance when one is given.
 */
public class DOMBuilder {

    /**
     * Created on first use; getInstance is synchronized so all threads get the same builder.
     */
    private static DOMBuilder _instance;
    /**
     * One schema builder serves every document built here.
     */
    private SchemaBuilder _schemaBuilder = new SchemaBuilder();

    public static synchronized DOMBuilder getInstance() {
        if (_instance == null) {
            _instance = new DOMBuilder();
        }
        return _instance;
    }

    public SchemaBuilder getSchemaBuilder() {
        return _schemaBuilder;
    }

    /**
     * Builds a document.
     *
     * @param xsdURL the schema
     * @param xmlURL the instance, or null to start empty (with the schema's defaults)
     * @param xuiURL the XUI file, or null for all defaults
     * @param rootName the root element, or null for the instance's root (or the schema's first)
     * @throws com.brirelin.core.schema.SchemaCreationException when the schema cannot be loaded or
     *         the root is not one of its global elements or not the instance's root
     * @throws SAXException when the instance or XUI file is not well-formed XML
     */
    public Document createDocument(URL xsdURL, URL xmlURL, URL xuiURL, String rootName) throws SAXException, IOException {
        XMLSchema schema = _schemaBuilder.build(null, xsdURL, null, null);
        org.w3c.dom.Document instance = xmlURL == null ? null : DOMHelper.parse(xmlURL);
        // Without a chosen root, the instance's root element picks it; with neither, the schema
        // keeps its own root.
        if (rootName == null && instance != null) {
            rootName = instance.getDocumentElement().getLocalName();
        }
        if (rootName != null) {
            schema.setRootName(rootName);
        }
        // Checked after setRootName, so both a given root and one taken from the instance are
        // compared with the instance's root.
        if (instance != null && !schema.getRootName().equals(instance.getDocumentElement().getLocalName())) {
            throw new SchemaCreationException("The instance's root element '" + instance.getDocumentElement().getLocalName()
                    + "' is not the chosen root '" + schema.getRootName() + "'.");
        }
        org.w3c.dom.Document xui = xuiURL == null ? null : DOMHelper.parse(xuiURL);
        Document dom = new Document(schema, new FingerPrint(xsdURL, xuiURL), xui);
        // The root type must be set before bind, which fills that root type from the instance's
        // root element.
        dom.setRootType(AbstractType.createRoot(schema.getRootElement(), dom));
        CompositeType.addVirtualTypes(dom.getRootType());
        if (instance != null) {
            dom.bind(instance.getDocumentElement());
        }
        // Validation runs last, over the finished tree, so an empty document is checked with the
        // schema's defaults.
        dom.getController().getErrorController().validateAll();
        return dom;
    }
}
