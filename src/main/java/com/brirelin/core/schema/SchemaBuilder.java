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
import org.xml.sax.InputSource;

/**
 * Loads an XML schema through Xerces' XML Schema API (XSImplementation, XSLoader, XSModel).
 */
public class SchemaBuilder {

    /**
     * @param content the schema's content, or null to read it from url
     * @param url the schema's location (also the base of its includes and imports)
     * @param rootName the root element, or null for the first global element nothing refers to
     * @param args optional settings; "XMLEntityResolver" holds a SAX EntityResolver for includes
     * @throws SchemaCreationException when the schema cannot be loaded or has errors, or when the
     *         root name is not a global element ("Specified root name ...")
     */
    public XMLSchema build(InputStream content, URL url, String rootName, Hashtable args) {
        XSLoader loader = new XSImplementationImpl().createXSLoader(null);
        final StringBuffer errors = new StringBuffer();
        loader.getConfig().setParameter("error-handler", new DOMErrorHandler() {
            public boolean handleError(DOMError error) {
                if (error.getSeverity() != DOMError.SEVERITY_WARNING) {
                    DOMLocator location = error.getLocation();
                    errors.append(error.getMessage()).append(" (line ")
                            .append(location == null ? -1 : location.getLineNumber()).append(")\n");
                }
                return true;
            }
        });
        if (args != null && args.get("XMLEntityResolver") instanceof EntityResolver) {
            final EntityResolver resolver = (EntityResolver) args.get("XMLEntityResolver");
            loader.getConfig().setParameter("resource-resolver", new LSResourceResolver() {
                public LSInput resolveResource(String type, String namespace, String publicId, String systemId,
                        String baseURI) {
                    try {
                        String location = (baseURI != null && systemId != null)
                                ? new URL(new URL(baseURI), systemId).toExternalForm() : systemId;
                        InputSource source = resolver.resolveEntity(publicId, location);
                        if (source == null) {
                            return null;
                        }
                        return new DOMInputImpl(publicId, location, baseURI, source.getByteStream(), null);
                    } catch (Exception ex) {
                        return null;
                    }
                }
            });
        }
        XSModel model;
        if (content != null) {
            model = loader.load(new DOMInputImpl(null, url == null ? null : url.toExternalForm(), null, content, null));
        } else {
            model = loader.loadURI(url.toExternalForm());
        }
        if (model == null || errors.length() > 0) {
            throw new SchemaCreationException("unable to create XMLSchema from " + url + ": " + errors);
        }
        XMLSchema schema = new XMLSchema(model, url);
        if (schema.getGlobalElements().isEmpty()) {
            throw new SchemaCreationException("no global element in " + url);
        }
        if (rootName != null) {
            schema.setRootName(rootName);
        }
        return schema;
    }
}
