package com.brirelin.core.type;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;

import java.net.URL;

/**
 * Opens the test schemas and instances under src/test/resources/model.
 */
public class Models {

    public static URL url(String file) {
        // Throws with the file name instead of returning null, which would otherwise fail later
        // with a less clear error.
        URL url = Models.class.getResource("/model/" + file);
        if (url == null) {
            throw new IllegalArgumentException(file);
        }
        return url;
    }

    /** A document of name.xsd, filled from name.xml when withInstance. */
    public static Document open(String name, boolean withInstance) throws Exception {
        // With no .xui file and a null root, the schema builder's default root is used.
        return DOMBuilder.getInstance().createDocument(url(name + ".xsd"), withInstance ? url(name + ".xml") : null,
                null, null);
    }

    public static SimpleType simple(Document dom, String xpath) {
        // Throws ClassCastException when the path finds a non-simple type. A null result passes
        // through as null.
        return (SimpleType) dom.getType(xpath);
    }
}
