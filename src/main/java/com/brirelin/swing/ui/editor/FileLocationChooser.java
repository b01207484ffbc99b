package com.brirelin.swing.ui.editor;

import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;

/**
 * A field where the user picks the location of one file (schema, instance or XUI) of the document to open.
 */
public interface FileLocationChooser {

    void addPropertyChangeListener(PropertyChangeListener listener);

    URL getURL();

    void setDefaultDirectory(File directory);

    void setEnabled(boolean enabled);

    void setSelectedItem(String item);
}
