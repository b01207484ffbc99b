package com.brirelin.core.util.io;

import java.io.File;

/**
 * File chooser filter showing folders and the files with one extension, such as "xsd", ".xsd" or
 * "*.xsd"; without an extension every file is shown.
 */
public class FileFilter extends javax.swing.filechooser.FileFilter {

    private String _extension;
    private String _description;

    public FileFilter(String extension, String description) {
        if (extension != null) {
            // Only the text after the last dot is kept, and a leading '*' is dropped, so "*.xsd",
            // ".xsd" and "*xsd" all become "xsd".
            extension = extension.substring(extension.lastIndexOf('.') + 1);
            if (extension.startsWith("*")) {
                extension = extension.substring(1);
            }
        }
        _extension = extension;
        _description = description;
    }

    public boolean accept(File file) {
        // Folders always pass so the user can navigate. The extension is matched without regard to
        // case.
        return file.isDirectory() || _extension == null || _extension.length() == 0
                || file.getName().toLowerCase().endsWith("." + _extension.toLowerCase());
    }

    public String getDescription() {
        return _description;
    }
}
