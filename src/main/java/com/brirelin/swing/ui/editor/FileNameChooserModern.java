/*
 * Builds a one-row panel with a label, an optional enable checkbox, an editable combo box of file
 * locations and an open or save button. The constructor merges the given file name into the
 * history vector and calls init, which creates the widgets and registers this panel as action and
 * focus listener on them. A pick in the JFileChooser, an action on the combo, or leaving the
 * editor with changed text can each fire a "property" change to listeners added through
 * addPropertyChangeListener. getText and getURL read the combo editor only while the combo is
 * enabled, and getFileChooser uses that URL to choose the chooser's starting directory.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.util.URLHelper;
import com.brirelin.core.util.io.FileFilter;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;

import org.w3c.dom.Document;

public class FileNameChooserModern extends JPanel implements ActionListener, FocusListener, FileLocationChooser {

    public static final String SUFFIX_XSD = "xsd";
    public static final String SUFFIX_XML = "xml";
    public static final String SUFFIX_XUI = "xui";

    private String _oldFileName;
    private String _suffix;
    private String _name;

    private JComboBox _comboField;
    private JCheckBox _fileDeselectorCheckBox;
    private JButton _button;
    private PropertyChangeSupport _propertyChangeSupport;
    private JFileChooser _fileChooser;
    private File _defaultDirectory;
    private boolean _isSaveDialog;


    /**
     * A non-null fileName is appended to the caller's lastFiles vector unless already present, so
     * that vector is changed in place. A null fileName selects the first history entry instead.
     * init reads lastFiles.size() without a check, so lastFiles must not be null.
     */
    public FileNameChooserModern(String name, String fileName, Vector lastFiles, String suffix, boolean useFileDeselector, boolean isSaveDialog) {
	    _name = name;
	    _suffix = suffix;
	    _isSaveDialog = isSaveDialog;
        if (fileName != null) {
            // a given fileName becomes the selected item within the combo box
            if (!lastFiles.contains(fileName)) {  //  if the lastFiles do not consist already of this item ...
                lastFiles.add(fileName);          //  ... append this item to the items list
            }
        } else if (lastFiles != null && lastFiles.size() > 0) {
            fileName = (String) lastFiles.get(0);
        }
        init(lastFiles, fileName, name, useFileDeselector);
    }

    public JComboBox getComboField() {
        return _comboField;
    }

    /**
     * Dispatches on the event source: the button opens the chooser, the checkbox toggles the row,
     * and any other action (the combo) republishes the current selection.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _button) {
            int result = 0;
	        if (_isSaveDialog) {
	            result = getFileChooser().showSaveDialog(this);
	        } else {
	            result = getFileChooser().showOpenDialog(this);
	        }
            // Any result other than CANCEL_OPTION counts as a pick; the file becomes a URL string
            // such as "file:/tmp/a.xml" before it is added and selected.
            if (result != JFileChooser.CANCEL_OPTION) {
                try {
                    String fileName;
                    fileName = getFileChooser().getSelectedFile().toURL().toExternalForm();
                    if (fileName != null) {
                        _comboField.addItem(fileName);
                        _comboField.setSelectedItem(fileName);
                        _comboField.requestFocus();
                        // The old value is always "", so PropertyChangeSupport never suppresses
                        // this event as unchanged.
                        getPropertyChangeSupport().firePropertyChange("property", "", fileName);  // fire the new selected file
                    }
                } catch (MalformedURLException ex) {
                    // nothing
                }
            }
        } else if (e.getSource() == _fileDeselectorCheckBox) {
            // Ticking the checkbox re-enables the row and selects the editor text so typing
            // replaces it; unticking disables the combo, so getText and getURL return null.
            if (_fileDeselectorCheckBox.isSelected()) {
                setEnabled(true);
                _comboField.getEditor().selectAll();
            } else {
                setEnabled(false);
            }
        } else {
            // The combo fires actions both on list selection and on Enter in its editor; an empty
            // list or null selection fires nothing.
            if (_comboField.getItemCount() > 0) {
                String newValue = (String) _comboField.getSelectedItem();   // fire the new selected file
                if (newValue != null) {
                    getPropertyChangeSupport().firePropertyChange("property", "", newValue);
                }
            }
        }
    }

    /**
     * Does not call super, so only the combo, button and checkbox change, not the panel's own
     * enabled flag. The null checks cover calls made before init has built the widgets.
     */
    public void setEnabled(boolean enabled) {
        if (_comboField != null) {
            _comboField.setEnabled(enabled);
            _comboField.setEditable(enabled);
        }
        if (_button != null) {
            _button.setEnabled(enabled);
        }
        if (_fileDeselectorCheckBox != null) {
            // setSelected fires no ActionEvent, so this does not re-enter actionPerformed.
            _fileDeselectorCheckBox.setSelected(enabled);
        }
    }

    /**
     * Ads a <code>PropertyChangeListener</code> to the FileNameChooser
     *
     * @param l the listener
     */
    public void addPropertyChangeListener(PropertyChangeListener l) {
        // Listeners go to this class's own support object, so they receive the "property" events
        // fired here rather than the component's built-in property changes.
        getPropertyChangeSupport().addPropertyChangeListener(l);
    }

    public void focusGained(FocusEvent e) {

    }

    /**
     * Registered on both the combo and its editor component, so it can run twice per focus change;
     * the second call sees unchanged text and fires nothing. Example: stored "a.xml", text "b.xml"
     * fires old "a.xml", new "b.xml", then stores "b.xml". The first loss fires with a null old
     * value.
     */
    public void focusLost(FocusEvent e) {
        if (getText() != null) {                 // avoid NullPointerException
            if (_oldFileName == null || !getText().equals(_oldFileName)) {  // only if the text has changed, fire the event
                getPropertyChangeSupport().firePropertyChange("property", _oldFileName, getText());  //new value
            }
            _oldFileName = getText();
        }
    }

    public Document getDOM() {
        return null;
    }

    /**
     * The chooser is built once, with a filter picked by _suffix, which must not be null. The
     * directory is reset on every call: empty text uses the default directory if one is set; a
     * file: URL uses its path.
     */
    private JFileChooser getFileChooser() {
        if (_fileChooser == null) {
            _fileChooser = new JFileChooser();
            if (_suffix.equals(SUFFIX_XSD)) {
                _fileChooser.setFileFilter(new XSDFilter());
            } else if (_suffix.equals(SUFFIX_XML)) {
                _fileChooser.setFileFilter(new XMLFilter());
            } else if (_suffix.equals(SUFFIX_XUI)) {
                _fileChooser.setFileFilter(new XUIFilter());
            } else {  // a custom suffix
                // Any suffix other than the three constants gets a filter built from that suffix
                // and the label name.
                _fileChooser.setFileFilter(new GenericSuffixFilter(_suffix,_name));
            }
        }
        if (getText() == null || getText().length() <= 0) {
            if (getDefaultDirectory() != null)
                _fileChooser.setCurrentDirectory(getDefaultDirectory());
        } else {
            if (getURL() != null && getURL().getProtocol().equalsIgnoreCase("file")) {
                String fileName = getURL().getFile();
                // On Windows only "%20" is turned back into a space, e.g. "/C:/My%20Docs/a.xml"
                // becomes "/C:/My Docs/a.xml". Other escapes stay as they are.
                if (System.getProperty("os.name").startsWith("Windows")) {
                    fileName = TextTools.replace(fileName, "%20", " ");
                }
                // JFileChooser opens in the parent folder when handed a path that is not a
                // directory, so a file URL opens where that file lives.
                _fileChooser.setCurrentDirectory(new File(fileName));
            }
        }
        return _fileChooser;
    }

    private PropertyChangeSupport getPropertyChangeSupport() {

        if (_propertyChangeSupport == null) {
            // Created on first use, with this panel as the event source.
            _propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return _propertyChangeSupport;
    }

    public String getSelectedItem() {
        // Always returns null; the current value is read through getText.
        return null;
    }

    public String getText() {
        String temp = null;
        // Reads the editor content, not the selected list item, so typed but unconfirmed text
        // counts.
        if (_comboField.isEnabled()) {
            temp = (String) _comboField.getEditor().getItem();
        }
        return temp;
    }

    // set the current text of the editor-field. If the field is enabled
    public void setText(String text) {
        // Ignored while the combo is disabled.
        if (_comboField.isEnabled()) {
            _comboField.getEditor().setItem(text);
        }
    }

    /**
     * Set a desired file filter.
     * Note that this method has no effect after the JFileChooser has been showed
     *
     * @param fileFilter the desired file filter
     */
    public void setFileFilter(String fileFilter) {
        // Only acts before the chooser exists. Because it creates the chooser, a later
        // getFileChooser keeps this filter and skips the suffix-based one.
        if (_fileChooser == null) {
            _fileChooser = new JFileChooser();
            FileFilter ff = new FileFilter(fileFilter, fileFilter);
            _fileChooser.setFileFilter(ff);
        }
    }

    public URL getURL() {
        URL url = null;
        // Empty or disabled text gives null. A first failure with a leading "." swaps the dot for
        // user.dir, e.g. "./conf/a.xml" with user.dir "/home/u" becomes "/home/u/conf/a.xml". Any
        // other text is tried again unchanged, and a warning is logged if no URL results.
        if (getText() != null && getText().length() > 0) {
            url = URLHelper.getUserURL(getText());
            if (url == null) {
                if (getText().startsWith(".")) {
                    String newUrl = System.getProperty("user.dir") + getText().substring(1, getText().length());
                    url = URLHelper.getUserURL(newUrl);
                } else {
                    url = URLHelper.getUserURL(getText());
                }
            }
            if (url == null) {
                if (LogRegistry.getInstance().logWarnings()) {
                    LogRegistry.getInstance().warn(getClass(), "can't create url from: " + getText());
                }
            }
        }
        return url;
    }

    private void init(Vector lastFiles, String currentName, String labelName, boolean useFileDeselector) {
        // Four columns hold the label, a right-aligned checkbox slot, the combo and the button,
        // all in one row.
        FormLayout newLayout = new FormLayout("113,r:15,410,40", "f:p");

        setLayout(newLayout);
        _fileDeselectorCheckBox = new JCheckBox();
        _fileDeselectorCheckBox.addActionListener(this);
        // Starts ticked to match the initially enabled combo.
        _fileDeselectorCheckBox.setSelected(true);

        _comboField = new JComboBox();
        for (int i = 0; i < lastFiles.size(); i++) {
            String fileName = (String) lastFiles.get(i);
            JMenuItem label = new JMenuItem(fileName);
            label.setToolTipText(fileName);
            // Only the item's text is added, so the combo holds plain Strings, which the casts in
            // getText and actionPerformed rely on.
            _comboField.addItem(label.getText());
        }
        _comboField.setEditable(true);   // the entry within the combo box is now editable
        _comboField.addActionListener(this);
        _comboField.addFocusListener(this);                  // fire an event even when the entry within the ComboBox has been changed manually and not just selected
        // An editable combo's keyboard focus sits in its editor component, so that component needs
        // the focus listener too for typed changes to be published.
        _comboField.getEditor().getEditorComponent().addFocusListener(this);
        if (currentName != null) {
            // An editable combo accepts a selection that is not in its list.
            _comboField.setSelectedItem(currentName);
        }

        ImageIcon openIcon = BrireLinProperties.getImageIcon("com/brirelin/core/images/files/openFile_16x16.gif");
        _button = new JButton(openIcon);
        _button.setPreferredSize(new Dimension(16, 16));
        _button.addActionListener(this);
        add(new JLabel(labelName + ":"), "1,1");
        // Without the deselector, column 2 stays empty and the row is only disabled through
        // setEnabled.
        if (useFileDeselector) {
            add(_fileDeselectorCheckBox, "2,1");
        }
        add(_comboField, "3,1");
        add(_button, "4,1");
    }

    public void setItems(String[] items) {
    }

    public void setSelectedItem(String name) {
        if (_comboField != null) {
            _comboField.setSelectedItem(name);
        }
    }

    //its possible to set the defaultDirectory of filechooser
    public void setDefaultDirectory(File directory) {
       // Used only when the editor text is empty at the moment the chooser opens.
       _defaultDirectory = directory;
    }

    public File getDefaultDirectory(){
        return _defaultDirectory;
    }

	public void setIsSaveDialog(boolean isSaveDialog) {
		// Takes effect on the next button click, choosing between showSaveDialog and
		// showOpenDialog.
		_isSaveDialog = isSaveDialog;
	}
}
