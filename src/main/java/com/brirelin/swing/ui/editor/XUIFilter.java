package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.GUIComponentNLS;

/**
 * File chooser filter for XUI Definition files (*.xui).
 */
public class XUIFilter extends GenericSuffixFilter {

    public XUIFilter() {
        // The suffix is given without the dot; the label comes from the "filter_xui" text.
        super("xui", GUIComponentNLS.getInstance().getNLSText("filter_xui", "XUI Definition"));
    }
}
