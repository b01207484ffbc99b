package com.brirelin.core.util;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Turns names typed by the user into URLs and derives the names of files beside a document.
 */
public class URLHelper {

    /**
     * The URL for a text: a URL as written (with a scheme such as file: or http:), an absolute file
     * path, a class path resource, or an existing file relative to the working directory; null
     * otherwise.
     */
    @SuppressWarnings("deprecation")
    public static URL getUserURL(String text) {
        // Null or empty text gives null.
        if (text == null || text.length() == 0) {
            return null;
        }
        // a scheme has at least two letters, so "C:\..." stays a file path
        if (text.indexOf(':') > 1) {
            try {
                return new URL(text);
            } catch (MalformedURLException e) {
                // not a URL, maybe a file path
            }
        }
        try {
            File file = new File(text);
            // An absolute path gives a URL whether or not the file exists.
            if (file.isAbsolute()) {
                return file.toURL();
            }
            // For a relative text the class path is tried first, so a resource of that name wins
            // over a file in the working directory.
            URL resource = URLHelper.class.getClassLoader().getResource(text);
            if (resource != null) {
                return resource;
            }
            // A relative file path is only accepted when the file exists.
            if (file.exists()) {
                return file.getAbsoluteFile().toURL();
            }
        } catch (MalformedURLException e) {
            // no URL for this path
        }
        return null;
    }

    /**
     * Opens the URL for reading; a null URL gives a FileNotFoundException.
     */
    public static InputStream openStream(URL url) throws IOException {
        if (url == null) {
            throw new FileNotFoundException("no URL given");
        }
        // The caller must close the returned stream.
        return url.openStream();
    }

    /**
     * The last part of the URL's path, e.g. "a.xsd" for file:/data/a.xsd.
     */
    public static String getFileName(URL url) {
        if (url == null) {
            return "";
        }
        String path = url.getPath();
        // getPath drops any query. A path ending in '/' gives "", and a path without '/' gives the
        // whole path.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * The URL of the texts file beside a document in the language, e.g. form_de.properties for
     * form.xui and "de"; null when none can be formed.
     */
    public static URL createNLSURL(URL url, String language) {
        if (url == null) {
            return null;
        }
        try {
            // Resolved against the document URL so that the texts file lies in the same folder.
            return new URL(url, getNLSFileName(getFileName(url), language));
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * The file path of the texts file beside a document in the language (see createNLSURL).
     */
    public static String createNLSFilePathLocation(URL url, String language) {
        // The URL must not be null here, unlike in createNLSURL. The result is a path text, not a
        // URL.
        String path = url.getFile();
        int slash = path.lastIndexOf('/');
        return path.substring(0, slash + 1) + getNLSFileName(path.substring(slash + 1), language);
    }

    private static String getNLSFileName(String fileName, String language) {
        int dot = fileName.lastIndexOf('.');
        // Only the last extension is removed ("a.b.xui" gives "a.b"), and a name starting with a
        // dot keeps its whole text. Without a language the result is e.g. form.properties.
        String base = dot > 0 ? fileName.substring(0, dot) : fileName;
        if (language != null && language.length() > 0) {
            base = base + "_" + language;
        }
        return base + ".properties";
    }
}
