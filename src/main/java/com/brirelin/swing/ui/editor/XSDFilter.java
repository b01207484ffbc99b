package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.GUIComponentNLS;

/**
 * File chooser filter for XML Schema files (*.xsd).
 */
public class XSDFilter extends GenericSuffixFilter {

    public XSDFilter() {
        // The suffix is given without the dot; the label comes from the "filter_xsd" text.
        super("xsd", GUIComponentNLS.getInstance().getNLSText("filter_xsd", "XML Schema"));
    }
}
