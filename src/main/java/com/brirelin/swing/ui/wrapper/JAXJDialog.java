package com.brirelin.swing.ui.wrapper;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.WindowEvent;

import javax.swing.AbstractAction;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.KeyStroke;

/**
 * The editor's dialog, which can be set to close when Escape is pressed.
 */
public class JAXJDialog extends JDialog {

	private static final String CLOSE_AT_ESCAPE = "closeAtEscape";

	public JAXJDialog() {
		super();
	}

	public JAXJDialog(Frame owner, boolean modal) {
		super(owner, modal);
	}

	public JAXJDialog(Dialog owner, boolean modal) {
		super(owner, modal);
	}

	/**
	 * Escape anywhere in the dialog closes it as the window's close button would, following its
	 * default close operation.
	 */
	public void setCloseAtEscape() {
		// WHEN_IN_FOCUSED_WINDOW makes Escape work whichever child has the focus.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), CLOSE_AT_ESCAPE);
		// Calling this again rebinds the same name and replaces the action.
		getRootPane().getActionMap().put(CLOSE_AT_ESCAPE, new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
				// Sends WINDOW_CLOSING instead of disposing, so window listeners and the default
				// close operation decide what happens.
				dispatchEvent(new WindowEvent(JAXJDialog.this, WindowEvent.WINDOW_CLOSING));
			}
		});
	}
}
