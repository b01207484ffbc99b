package com.brirelin.core.dom;

import java.net.URL;

/**
 * The resources a document was made from: its schema and XUI locations.
 */
public class FingerPrint {

    private URL _xsdURL;
    private URL _xuiURL;

    /**
     * Either URL may be null; the XUI one is null when a document is built without a XUI file.
     */
    public FingerPrint(URL xsdURL, URL xuiURL) {
        _xsdURL = xsdURL;
        _xuiURL = xuiURL;
    }

    public URL getXSDURL() {
        return _xsdURL;
    }

    public URL getXUIURL() {
        return _xuiURL;
    }
}
