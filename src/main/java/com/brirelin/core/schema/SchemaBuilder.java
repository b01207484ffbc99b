package com.brirelin.core.schema;

import java.io.InputStream;
import java.net.URL;
import java.util.Hashtable;

import org.apache.xerces.dom.DOMInputImpl;
import org.apache.xerces.impl.xs.XSImplementationImpl;
import org.apache.xerces.xs.XSLoader;
import org.apache.xerces.xs.XSModel;
import org.w3c.dom.DOMError;
import org.w3c.dom.DOMErrorHandler;
import org.w3c.dom.DOMLocator;
import org.w3c.dom.ls.LSInput;
import org.w3c.dom.ls.LSResourceResolver;
import org.xml.sax.EntityResolver;

/**
 * Loads an XML schema through Xerces' XML Schema API (XSImplementation, XSLoader, XSModel).
 */
public class SchemaBuilder {

    /**
     * @param content not read: the schema is always loaded from url
     * @param url the schema's location (also the base of its includes and imports)
     * @param rootName the root element, or null for the first global element nothing refers to
     * @param args "XMLEntityResolver": an EntityResolver for the schema's includes and imports;
     *        without it they are resolved against the schema's location
     * @throws SchemaCreationException when no schema is given, when the schema cannot be loaded or
     *         has errors, or when the root name is not a global element ("Specified root name ...")
     */
    public XMLSchema build(InputStream content, URL url, String rootName, Hashtable args) {
        // The content stream is never read, so a missing url fails even when content is given.
        if (url == null) {
            throw new SchemaCreationException("No XML schema chosen.");
        }
        XSLoader loader = new XSImplementationImpl().createXSLoader(null);
        final StringBuffer errors = new StringBuffer();
        loader.getConfig().setParameter("error-handler", new DOMErrorHandler() {
            public boolean handleError(DOMError error) {
                // Warnings are dropped; errors and fatal errors are collected, and any of them
                // makes the build fail below.
                if (error.getSeverity() != DOMError.SEVERITY_WARNING) {
                    DOMLocator location = error.getLocation();
                    errors.append(error.getMessage()).append(" (line ")
                            .append(location == null ? -1 : location.getLineNumber()).append(")\n");
                }
                // Returning true lets loading go on, so every error of the schema ends up in one
                // message.
                return true;
            }
        });
        // args may be null or lack the resolver; then Xerces resolves includes and imports against
        // the schema's location.
        final EntityResolver resolver = args == null ? null : (EntityResolver) args.get("XMLEntityResolver");
        if (resolver != null) {
            loader.getConfig().setParameter("resource-resolver", new LSResourceResolver() {
                public LSInput resolveResource(String type, String namespace, String publicId, String systemId,
                        String baseURI) {
                    try {
                        // Only the resolved system id is handed on, and Xerces reads the input
                        // from it; a resolver that returns null or throws raises
                        // SchemaCreationException.
                        return new DOMInputImpl(publicId, resolver.resolveEntity(publicId, systemId).getSystemId(), baseURI);
                    } catch (Exception ex) {
                        throw new SchemaCreationException("unable to resolve " + systemId + ": " + ex.getMessage());
                    }
                }
            });
        }
        XSModel model = loader.loadURI(url.toExternalForm());
        // A model is refused whenever an error was collected, even if Xerces returned one.
        if (model == null || errors.length() > 0) {
            throw new SchemaCreationException("unable to create XMLSchema from " + url + ": " + errors);
        }
        XMLSchema schema = new XMLSchema(model, url);
        // Checked here so that an XMLSchema handed out always has a root element.
        if (schema.getGlobalElements().isEmpty()) {
            throw new SchemaCreationException("no global element in " + url);
        }
        // Without a root name the schema keeps the default root chosen by XMLSchema.
        if (rootName != null) {
            schema.setRootName(rootName);
        }
        return schema;
    }
}
