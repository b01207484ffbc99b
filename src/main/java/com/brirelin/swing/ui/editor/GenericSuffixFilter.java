package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.io.FileFilter;

/**
 * File chooser filter that shows folders and the files ending in one suffix (given without the dot).
 */
public class GenericSuffixFilter extends FileFilter {

    public GenericSuffixFilter(String suffix, String name) {
        // Example: ("xsd", "Schema") shows as "Schema (*.xsd)".
        super(suffix, name + " (*." + suffix + ")");
    }
}
