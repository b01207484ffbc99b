package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.io.FileFilter;

import java.io.File;

/**
 * File chooser filter that shows folders and the files ending in one suffix (given without the dot).
 */
public class GenericSuffixFilter extends FileFilter {

    private String _suffix;
    private String _name;

    public GenericSuffixFilter(String suffix, String name) {
        _suffix = suffix;
        _name = name;
    }

    public boolean accept(File file) {
        return file.isDirectory() || file.getName().toLowerCase().endsWith("." + _suffix.toLowerCase());
    }

    public String getDescription() {
        return _name + " (*." + _suffix + ")";
    }
}
