package com.brirelin.core.util;

import java.io.IOException;
import java.net.URL;

import org.xml.sax.InputSource;

/**
 * Resolves the documents a schema includes or imports relative to the URL the schema was loaded
 * from, so that schemas on a server find their parts there.
 */
public class BrireLinURLEntityResolver implements org.xml.sax.EntityResolver {

    private URL _baseURL;

    public BrireLinURLEntityResolver(URL baseURL) {
        _baseURL = baseURL;
    }

    public InputSource resolveEntity(String publicId, String systemId) throws IOException {
        // A relative system id is resolved against the base URL, while an absolute one replaces
        // it. Only the URL text is handed back, so the parser opens the stream itself.
        return new InputSource(new URL(_baseURL, systemId).toExternalForm());
    }
}
