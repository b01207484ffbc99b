package com.brirelin.core.util.io;

import java.awt.Component;
import java.io.File;

import javax.swing.JFileChooser;

/**
 * A titled file chooser that remembers the file chosen; getSelectedFile() is null after a
 * cancel.
 */
public class FileSelector {

    /**
     * One chooser per selector, so a second dialog opens where the first one ended.
     */
    private JFileChooser _chooser = new JFileChooser();
    private File _selectedFile;

    public FileSelector(String title) {
        _chooser.setDialogTitle(title);
    }

    /**
     * The folder the chooser starts in; for a file, its folder.
     */
    public void setRootDir(File dir) {
        _chooser.setCurrentDirectory(dir);
    }

    /**
     * Shows only files with the extension; the "all files" choice stays when acceptAll is true.
     */
    public void setCurrentFileFilter(String description, String extension, boolean acceptAll) {
        // This must come before setFileFilter: turning the "all files" choice on also selects it,
        // which would replace the extension filter.
        _chooser.setAcceptAllFileFilterUsed(acceptAll);
        _chooser.setFileFilter(new FileFilter(extension, description));
    }

    public void showOpenDialog(Component parent) {
        // Cancel, closing the dialog or an error all give null.
        _selectedFile = _chooser.showOpenDialog(parent) == JFileChooser.APPROVE_OPTION ? _chooser.getSelectedFile() : null;
    }

    public void showSaveDialog(Component parent) {
        _selectedFile = _chooser.showSaveDialog(parent) == JFileChooser.APPROVE_OPTION ? _chooser.getSelectedFile() : null;
    }

    public File getSelectedFile() {
        return _selectedFile;
    }
}
