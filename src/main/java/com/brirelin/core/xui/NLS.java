package com.brirelin.core.xui;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.Properties;
import java.util.TreeSet;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brirelin.core.dom.Document;

/**
 * The language texts of an XUI (key to text), stored as an "nls" entry of the XUI or in a sorted
 * file of its own.
 */
public class NLS extends Properties {

    /**
     * Replaces the "nls" entry of the document's XUI by the texts, one "text" entry per key.
     */
    public static void storeEmbeddedNLS(Document uiDOM, NLS nls) {
        // Drops every earlier "nls" entry first, so storing twice leaves one entry rather than
        // two.
        removeStoredEmbeddedNLS(uiDOM);
        org.w3c.dom.Document xui = uiDOM.getGlobalDefinition().getXUI();
        Element entry = xui.createElement("nls");
        // A sorted copy of the keys, so equal texts always give the same entry order.
        Iterator keys = new TreeSet(nls.keySet()).iterator();
        while (keys.hasNext()) {
            String key = (String) keys.next();
            Element text = xui.createElement("text");
            text.setAttribute("key", key);
            text.setTextContent(nls.getProperty(key));
            entry.appendChild(text);
        }
        xui.getDocumentElement().appendChild(entry);
    }

    public static void removeStoredEmbeddedNLS(Document uiDOM) {
        NodeList entries = uiDOM.getGlobalDefinition().getXUI().getElementsByTagName("nls");
        // Walks backwards because the DOM list is live: removing an entry shifts the later ones
        // down, and a forward loop would skip every second one.
        for (int i = entries.getLength() - 1; i >= 0; i--) {
            entries.item(i).getParentNode().removeChild(entries.item(i));
        }
    }

    /**
     * Writes "key=text" lines sorted by key, in UTF-8, after the title as a comment.
     */
    public void storeAsSortedNLS(File file, String title) throws IOException {
        Writer out = new OutputStreamWriter(new FileOutputStream(file), "UTF-8");
        try {
            out.write("# " + title + "\n");
            Iterator keys = new TreeSet(keySet()).iterator();
            while (keys.hasNext()) {
                String key = (String) keys.next();
                // Key and text are written as is, without the escaping that Properties.store adds.
                out.write(key + "=" + getProperty(key) + "\n");
            }
        } finally {
            // Closing in finally releases the file even when a write fails.
            out.close();
        }
    }
}
