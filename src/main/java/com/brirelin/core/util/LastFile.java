package com.brirelin.core.util;

import java.net.URL;

/**
 * One recently used set of files: schema, instance, XUI definition and the chosen root element.
 */
public class LastFile {

    private URL _xsdURL;
    private URL _xmlURL;
    private URL _xuiURL;
    private String _rootName;

    /**
     * The values are kept as given and never changed afterwards.
     */
    public LastFile(URL xsdURL, URL xmlURL, URL xuiURL, String rootName) {
        _xsdURL = xsdURL;
        _xmlURL = xmlURL;
        _xuiURL = xuiURL;
        _rootName = rootName;
    }

    public URL getXsdURL() {
        return _xsdURL;
    }

    public URL getXmlURL() {
        return _xmlURL;
    }

    public URL getXuiURL() {
        return _xuiURL;
    }

    public String getRootName() {
        return _rootName;
    }
}
