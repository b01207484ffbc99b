package com.brirelin.core.ui;

import javax.swing.JComponent;

/**
 * A visualizer of a simple type, with the field that edits its value.
 */
public interface SimpleTypeVisualizer extends Visualizer {
    JComponent getEditorComponent();

    JComponent getEditorField();

    String getText();
}
