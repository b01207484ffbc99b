/*
 * Reports a key list's refused change in an error message dialog over the document's editor,
 * titled with the document's "key_error" text and showing the exception's localized message.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListModificationException;
import com.brirelin.core.util.GUIComponentNLS;

import javax.swing.JOptionPane;

/**
 * Tells the user why a key list refused a change.
 */
public class KeyView {
    public static void handleKeyError(ListModificationException e, Document dom) {
        String title = GUIComponentNLS.getInstance().getNLSText(dom, "key_error", "Key error");
        JOptionPane.showMessageDialog(dom.getEditor(), e.getLocalizedMessage(), title,
                JOptionPane.ERROR_MESSAGE);
    }
}
