/*
 * A window shows read-only text in an editor pane under a File menu with Save, Find and Close.
 * Find opens from the menu or from Ctrl+F in the text area. `prettyPrint` reformats the current
 * text as indented XML, and Save writes the text as UTF-8 to a file chosen by the user.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.io.FileHelper;
import com.brirelin.swing.ui.tools.Dialog;
import com.brirelin.swing.ui.tools.search.Find;
import com.brirelin.swing.ui.tools.search.TextComponentSearcher;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.StyledEditorKit;

import org.xml.sax.SAXException;

public class TextDialog extends AbstractFrame {

	private JEditorPane _textArea;

	private Action _saveAsAction;
	private Action _exitAction;
	private Action _findAction;

	private JMenuBar _menuBar;
	private JMenu _fileMenu;

	public TextDialog(String title) {
		setTitle(title);
		init();
	}

	private void init() {
		initAction();
		initMenuBar();

		ImageIcon iconWhite = BrireLinProperties
				.getImageIcon("com/brirelin/core/images/files/xcentric_16x16.gif");

		setIconImage(iconWhite.getImage());

		Container container = getContentPane();
		container.setLayout(new BorderLayout());

		JScrollPane scroller = new JScrollPane(getTextArea());
		container.add(scroller, BorderLayout.CENTER);

		KeyboardFocusManager keyManager = KeyboardFocusManager
				.getCurrentKeyboardFocusManager();

		// The dispatcher is registered with the application-wide focus manager, so it sees every
		// key event. It acts only when this text area is the source and the modifiers are exactly
		// Ctrl, so Ctrl+Shift+F is ignored. Returning false lets the event continue through normal
		// dispatch.
		keyManager.addKeyEventDispatcher(new KeyEventDispatcher() {
			public boolean dispatchKeyEvent(KeyEvent event) {
				int keyCode = event.getKeyCode();
				int modifier = event.getModifiers();
				if (event.getSource() == _textArea && keyCode == KeyEvent.VK_F
						&& modifier == KeyEvent.CTRL_MASK) {
					showFind();
				}
				return false;
			}
		});

		setSize(800, 600);
	}

	/**
	 * A new searcher over the text area is attached to the shared Find instance on each call.
	 */
	public void showFind() {
		Find find = Find.getSharedInstance(this);
		TextComponentSearcher textSearchar = new TextComponentSearcher(
				_textArea);
		find.setResultProcessor(textSearchar);
		find.showFind(textSearchar);
	}

	private void initAction() {
		_exitAction = new AbstractAction(GUIComponentNLS.getInstance()
				.getNLSText("button_close", "Close"), BrireLinProperties
				.getImageIcon("com/brirelin/core/images/files/close_16x16.gif")) {

			// Only hides the window, so it can be shown again with its text.
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}

		};
		_findAction = new AbstractAction(GUIComponentNLS.getInstance()
				.getNLSText("button_find", "Find"),
				BrireLinProperties
						.getImageIcon("com/brirelin/core/images/files/find_16x16.gif")) {

			public void actionPerformed(ActionEvent e) {
				showFind();
			}

		};

		_saveAsAction = new AbstractAction(GUIComponentNLS.getInstance()
				.getNLSText("button_save", "Save"),
				BrireLinProperties
						.getImageIcon("com/brirelin/core/images/files/saveFile_16x16.gif")) {

			public void actionPerformed(ActionEvent e) {
				saveFileChooser();
			}

		};
	}

	private void initMenuBar() {
		_menuBar = new JMenuBar();
		_fileMenu = new JMenu(GUIComponentNLS.getInstance().getNLSText(
				"menu_title_file", "File"));

		_fileMenu.add(_saveAsAction);
		_fileMenu.addSeparator();
		_fileMenu.add(_findAction);
		_fileMenu.addSeparator();
		_fileMenu.add(_exitAction);

		_menuBar.add(_fileMenu);
		setJMenuBar(_menuBar);
	}

	/**
	 * Created on first use and read-only; `init` calls this before any text is set.
	 */
	private JEditorPane getTextArea() {
		if (_textArea == null) {
			_textArea = new JEditorPane();
			_textArea.setCaretPosition(0);
			_textArea.setEditable(false);
		}
		return _textArea;
	}

	public void setText(String text) {
		getTextArea().setText(text);
		// Moves the caret back to the start so the view begins at the top of the new text.
		getTextArea().setCaretPosition(0);
	}

	public void prettyPrint() {
		try {
			// The text is read first because `setEditorKit` replaces the pane's document with an
			// empty one from the new kit. The text is then put back and indented in that new
			// document.
			String text = getTextArea().getText();
			getTextArea().setEditorKit(new StyledEditorKit());
			setText(text);
			new XMLIndentHandler(getTextArea().getDocument());
			getTextArea().setCaretPosition(0);
		} catch (SAXException ex) {
			// A parse error is only logged.
			LogRegistry.getInstance().error(getClass(), ex);
		}
	}

	private void saveFileChooser() {
		try {
			JFileChooser fc = new JFileChooser();

			class XMLFileFilter extends FileFilter {

				/**
				 * Accepts by a case-sensitive ".xml" name suffix. It is added beside the chooser's
				 * default all-files filter.
				 */
				public boolean accept(File file) {
					String filename = file.getName();
					return filename.endsWith(".xml");
				}

				public String getDescription() {
					return "*.xml";
				}
			}

			fc.addChoosableFileFilter(new XMLFileFilter());

			int returnVal = fc.showSaveDialog(this);

			if (returnVal == JFileChooser.APPROVE_OPTION) {
				File file = fc.getSelectedFile();
				// Saves the whole text as UTF-8 under the chosen name exactly as typed, with no
				// suffix added.
				FileHelper.save(_textArea.getText(), file, "utf-8");
			}
		} catch (IOException e) {
			Dialog.showErrorDialog(e.getMessage());
		}
	}

	protected JComponent initializeWorkspace() {
		return null;
	}

}
