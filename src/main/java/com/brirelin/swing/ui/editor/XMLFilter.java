package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.GUIComponentNLS;

/**
 * File chooser filter for XML Document files (*.xml).
 */
public class XMLFilter extends GenericSuffixFilter {

    public XMLFilter() {
        // The suffix is given without the dot; the label comes from the "filter_xml" text.
        super("xml", GUIComponentNLS.getInstance().getNLSText("filter_xml", "XML Document"));
    }
}
