package com.brirelin.swing.ui.editor;

/**
 * Marks a dialog that chooses the resources (schema, instance, XUI) of a document to open.
 */
public interface ResourceChooser {
}
