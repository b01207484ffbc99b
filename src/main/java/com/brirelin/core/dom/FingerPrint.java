package com.brirelin.core.dom;

import java.net.URL;

/**
 * The resources a document was made from: schema, instance and XUI locations and the root name.
 */
public class FingerPrint {

    private URL _xsdURL;
    private URL _xmlURL;
    private URL _xuiURL;
    private String _rootName;

    public FingerPrint(URL xsdURL, URL xmlURL, URL xuiURL, String rootName) {
        _xsdURL = xsdURL;
        _xmlURL = xmlURL;
        _xuiURL = xuiURL;
        _rootName = rootName;
    }

    public URL getXSDURL() {
        return _xsdURL;
    }

    public URL getXMLURL() {
        return _xmlURL;
    }

    public URL getXUIURL() {
        return _xuiURL;
    }

    public String getRootName() {
        return _rootName;
    }
}
