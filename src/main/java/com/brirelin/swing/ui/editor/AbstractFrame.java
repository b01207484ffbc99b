package com.brirelin.swing.ui.editor;

import javax.swing.JFrame;

/**
 * Base of the editor's secondary frames, such as the text and XML views; closing one hides it (a
 * JFrame's default) so that it can be shown again.
 */
public abstract class AbstractFrame extends JFrame {
}
