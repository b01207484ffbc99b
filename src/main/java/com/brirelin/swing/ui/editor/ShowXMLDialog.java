/*
 * Shows an XML document as read-only serialized text in a frame whose File menu offers save, find,
 * validate and close. The text comes from the document's serialize(true), or a placeholder when
 * there is no document or serialization fails. setDom swaps the document and refills the same
 * editor pane. Ctrl+F in the text area and the Find menu entry both open the shared Find tool over
 * the pane. Validation checks the shown text against the XSD URL taken from the document's
 * fingerprint.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.error.SAXValidator;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.swing.ui.tools.Dialog;
import com.brirelin.swing.ui.tools.search.Find;
import com.brirelin.swing.ui.tools.search.TextComponentSearcher;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.KeyEventDispatcher;
import java.awt.KeyboardFocusManager;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.filechooser.FileFilter;
import javax.swing.text.StyledEditorKit;

import org.xml.sax.SAXException;

/**
 * The ShowXMLDialog shows the content of the XMLDocument as String
 *
 */
public class ShowXMLDialog extends AbstractFrame {

    public static final String DOM_TO_EDITOR = "dom_to_editor";

    private Document _dom;
    private StringBuffer _buffer;
    /**
     * Only enables or disables the validate action.
     */
    private boolean _useValidation = true;

    private JEditorPane _textArea;

    private Action _saveAsAction;
    private Action _exitAction;
    private Action _findAction;
    private Action _validateAgainstSchemaAction;

    private JMenuBar _menuBar;
    private JMenu _fileMenu;

    /**
     * Creates a new ShowXMLDialog Component.
     *
     * @param dom dom
     */
    public ShowXMLDialog(Document dom) {

        setTitle("XML Syntax");
        _dom = dom;

        init();
    }

    /**
     * @return the XMLDocument
     */
    public Document getDom() {

        return _dom;
    }

    /**
     * Initialize the components of the frame
     */
    private void init() {

        // The menu bar adds the action fields, so initAction must run first or the menu would get
        // null actions.
        initAction();
        initMenuBar();
        initTextArea();

        ImageIcon iconWhite = BrireLinProperties.getImageIcon("com/brirelin/core/images/files/xcentric_16x16.gif");
        setIconImage(iconWhite.getImage());

        Container container = getContentPane();
        container.setLayout(new BorderLayout());

        JScrollPane scroller = new JScrollPane(_textArea);

        container.add(scroller, BorderLayout.CENTER);
        // The dispatcher sees key events for the whole application and reacts only when the text
        // area is the source. It returns false, so each key still goes through normal dispatch.
        KeyboardFocusManager.getCurrentKeyboardFocusManager().
                addKeyEventDispatcher(new KeyEventDispatcher() {

                    public boolean dispatchKeyEvent(java.awt.event.KeyEvent e) {
                        int keyCode = e.getKeyCode();
                        int modifier = e.getModifiers();
                        //Control-F : show find
                        if ((e.getSource() == _textArea) && keyCode == KeyEvent.VK_F && modifier == InputEvent.CTRL_MASK) {
                            showFind();
                        }
                        return false;
                    }

                });

        setSize(800, 600);

    }

    public void showFind() {
        // Uses the shared Find instance with a new searcher bound to the text area, which acts as
        // both result processor and search target.
        Find find = Find.getSharedInstance(this);
        TextComponentSearcher textSearchar = new TextComponentSearcher(_textArea);
        find.setResultProcessor(textSearchar);
        find.showFind(textSearchar);
    }

    private void initAction() {

		_exitAction =
                new AbstractAction(GUIComponentNLS.getInstance().getNLSText("button_close", "Close"),
                        BrireLinProperties.getImageIcon("com/brirelin/core/images/files/close_16x16.gif")) {


                    public void actionPerformed(ActionEvent e) {

                        // Hides the frame without disposing it.
                        setVisible(false);
                    }
                };


		_findAction = new AbstractAction(GUIComponentNLS.getInstance().getNLSText("button_find", "Find"),
                BrireLinProperties.getImageIcon("com/brirelin/core/images/files/find_16x16.gif")) {

                    public void actionPerformed(ActionEvent e) {
                        showFind();
                    }
                };

        _validateAgainstSchemaAction = new AbstractAction(
                GUIComponentNLS.getInstance().getNLSText("tooltip_validate", "validate"),
                BrireLinProperties.getImageIcon("com/brirelin/core/images/files/validate_16x16.gif")) {
            public void actionPerformed(ActionEvent e) {
                validateAgainstSchema();
            }
        };


        _saveAsAction =
                new AbstractAction(GUIComponentNLS.getInstance().getNLSText("button_save", "Save"),
                        BrireLinProperties.getImageIcon("com/brirelin/core/images/files/saveFile_16x16.gif")) {

                    public void actionPerformed(ActionEvent e) {

                        saveFileChooser();
                    }
                };
    }

    /**
     * Initialize the menubar
     */
    private void initMenuBar() {

        _menuBar = new JMenuBar();

        _fileMenu = new JMenu(GUIComponentNLS.getInstance().getNLSText("menu_title_file", "File"));
        _fileMenu.add(_saveAsAction);
        _fileMenu.addSeparator();
        _fileMenu.add(_findAction);
        _fileMenu.addSeparator();
        _fileMenu.add(_validateAgainstSchemaAction);
        _fileMenu.addSeparator();
        _fileMenu.add(_exitAction);

        _menuBar.add(_fileMenu);

        setJMenuBar(_menuBar);

    }

    private void initTextArea() {

        // Reset on each call so a failed serialization leaves null and shows the placeholder
        // instead of stale text.
        _buffer = null;

		if (_dom != null) {
            try {
                _buffer = _dom.serialize(true);
            } catch (ValidationException ex) {
                LogRegistry.getInstance().error(this.getClass(), ex);
            }
		} else {
			_buffer = new StringBuffer("!!Can't load the XML-Document!!");
		}

		if (_textArea == null) {
            // The pane is created once and reused when setDom refills it.
            _textArea = new JEditorPane();
        }
        if (_buffer != null) {
            _textArea.setText(_buffer.toString());
        } else {
            _textArea.setText("!!Can't load the XML-Document!!");
        }
        // Moves the caret to the start so the view opens at the top of the document.
        _textArea.setCaretPosition(0);
        _textArea.setEditable(false);
    }

    public void prettyPrint() {
        try {
            // setEditorKit installs a new empty document, so the text is read first and put back
            // afterward.
            String text = _textArea.getText();
            _textArea.setEditorKit(new StyledEditorKit());
            _textArea.setText(text);
            // The handler is given the pane's new document, which it formats when constructed.
            new XMLIndentHandler(_textArea.getDocument());
            _textArea.setCaretPosition(0);
        } catch (SAXException ex) {
            LogRegistry.getInstance().error(this.getClass(), ex);
        }
    }

	//Saves the XMLDocument via a Filechooser
    private void saveFileChooser() {
        try {

            JFileChooser fc = new JFileChooser();

            /**
             * Inner class XMLFileFilter
             * filtered the fileChooser for *.xml
             */
            class XMLFileFilter extends FileFilter {
                public boolean accept(File file) {
                    String filename = file.getName();
                    // Matches only names ending in lower-case ".xml".
                    return filename.endsWith(".xml");
                }

                public String getDescription() {
                    return "*.xml";
                }
            }
            //XmlFileFilter will be set only there are filtered for xml files
            fc.addChoosableFileFilter(new XMLFileFilter());
            // Adding the filter keeps the chooser's other choosable filters.
            int returnVal = fc.showSaveDialog(this);

            if (returnVal == JFileChooser.APPROVE_OPTION) {
                File file = fc.getSelectedFile();
                // Only APPROVE_OPTION saves, and the chosen file is used as is, with no suffix
                // added.
                _dom.saveAs(file);
            }

        } catch (ValidationException e) {
            LogRegistry.getInstance().error(this.getClass(), e);
            Dialog.showErrorDialog(e.getMessage());
        } catch (IOException e) {
            Dialog.showErrorDialog(e.getMessage());
        }
    }

    public void setDom(com.brirelin.core.dom.Document newDom) {
        // Replaces the document and re-serializes it into the existing pane.
        _dom = newDom;
        initTextArea();
    }

    protected JComponent initializeWorkspace() {
        // Returns null; the frame's content is built in init.
        return null;
    }


    public void validateAgainstSchema() {


        // Validates the pane's current text, not a fresh serialization, against the XSD URL from
        // the document's fingerprint, so getDom must not be null.
        SAXValidator.SAXErrorHandler handler = new SAXValidator().validateAgainstSchema(_textArea.getText(),
                getDom().getFingerPrint().getXSDURL().toExternalForm());
        // Errors are shown in a scrolling list and also written to the log; no messages means the
        // information dialog is shown.
        if (handler.hasMessages()) {

            JList errorlist = new JList(
                    handler.getErrors());
            JScrollPane scroller = new JScrollPane();
            scroller.getViewport().add(errorlist);
            JPanel panel = new JPanel(new BorderLayout());
            panel.add(scroller, BorderLayout.CENTER);

            Dialog.showErrorDialog(this, panel, "Errors");

            handler.dumpToLog();
        } else {
            Dialog.showInformationDialog(this, "XML Schema Validation (xerces)", "XML is valid.");
        }
    }

    public void setUseValidation(boolean useValidation) {
        _useValidation = useValidation;
        // The validate action's enabled state follows the flag.
        if (!_useValidation) {
            _validateAgainstSchemaAction.setEnabled(false);
        } else {
            _validateAgainstSchemaAction.setEnabled(true);
        }
    }


}
