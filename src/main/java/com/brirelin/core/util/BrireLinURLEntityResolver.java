package com.brirelin.core.util;

import java.io.IOException;
import java.net.URL;

import org.apache.xerces.xni.XMLResourceIdentifier;
import org.apache.xerces.xni.XNIException;
import org.apache.xerces.xni.parser.XMLEntityResolver;
import org.apache.xerces.xni.parser.XMLInputSource;
import org.xml.sax.InputSource;

/**
 * Resolves the documents a schema includes or imports relative to the URL the schema was loaded
 * from, so that schemas on a server find their parts there.
 */
public class BrireLinURLEntityResolver implements org.xml.sax.EntityResolver, XMLEntityResolver {

    private URL _baseURL;

    public BrireLinURLEntityResolver(URL baseURL) {
        _baseURL = baseURL;
    }

    private String resolve(String systemId, String baseSystemId) throws IOException {
        URL base = _baseURL;
        if (baseSystemId != null) {
            base = new URL(_baseURL, baseSystemId);
        }
        return new URL(base, systemId).toExternalForm();
    }

    public InputSource resolveEntity(String publicId, String systemId) throws IOException {
        if (systemId == null) {
            return null;
        }
        InputSource source = new InputSource(resolve(systemId, null));
        source.setPublicId(publicId);
        return source;
    }

    public XMLInputSource resolveEntity(XMLResourceIdentifier id) throws XNIException, IOException {
        String systemId = id.getLiteralSystemId() != null ? id.getLiteralSystemId() : id.getExpandedSystemId();
        if (systemId == null) {
            return null;
        }
        String location = resolve(systemId, id.getBaseSystemId());
        return new XMLInputSource(id.getPublicId(), location, location);
    }
}
