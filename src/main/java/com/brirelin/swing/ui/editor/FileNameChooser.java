/*
 * Lets the user choose a file through a label, an optional enable checkbox, an editable combo of
 * earlier names and a button that opens a JFileChooser filtered by suffix. Choices are reported to
 * listeners as PropertyChangeEvents named "property". One is fired when a file is picked, when a
 * combo value is chosen or entered, and when the edit field loses focus with changed text.
 * Unchecking the checkbox disables the whole chooser, so getText and getURL then return null.
 * getURL resolves the text first as a classpath resource and then as a user URL.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.URLHelper;
import com.brirelin.swing.ui.layout.PercentLayout;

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

public class FileNameChooser extends JPanel
                             implements ActionListener,
                                        FocusListener,
                                        FileLocationChooser {

   public static final String SUFFIX_XSD = "xsd";
   public static final String SUFFIX_XML = "xml";
   public static final String SUFFIX_XUI = "xui";

   private String _oldFileName;
   private String _suffix;
   private JComboBox _comboField;
   private JCheckBox _fileDeselectorCheckBox;
   private JButton _button;
   private PropertyChangeSupport _propertyChangeSupport;
   private JFileChooser _fileChooser;
   private File _defaultDirectory;


   /**
    * previousNames must be non-null, since init iterates it; a given currentName is appended to
    * the caller's vector if absent, and with no currentName the first earlier name is selected.
    */
   public FileNameChooser(String name,String currentName,Vector previousNames,String suffix,boolean useFileDeselector) {
      _suffix = suffix;
      if(currentName != null) {
         if(!previousNames.contains(currentName)) {
            previousNames.add(currentName);
         }
      }else{
         if(previousNames != null && previousNames.size() >0) {
            currentName = (String)previousNames.get(0);
         }
      }
      init(previousNames,currentName,name,useFileDeselector);
   }

   /**
    * @see java.awt.event.ActionListener#actionPerformed
    */
   public void actionPerformed(ActionEvent e) {
      // Any result other than cancel is taken as a choice.
      if(e.getSource() == _button) {
         int result = getFileChooser().showOpenDialog(this);
         if(result != JFileChooser.CANCEL_OPTION){
            try{
               // The selected file is turned into a URL path, e.g. /data/a.xsd; it is added to the
               // combo even if already listed.
               String fileName=getFileChooser().getSelectedFile().toURL().getFile();
               if(fileName != null){
                  _comboField.addItem(fileName);
                  _comboField.setSelectedItem(fileName);
                  _comboField.requestFocus();
                  // The old value is "", so the event fires for any non-empty name.
                  getPropertyChangeSupport().firePropertyChange("property", "",fileName);
               }

            }catch(MalformedURLException malex){

            }
         }
      }else if(e.getSource() == _fileDeselectorCheckBox){
         // The checkbox enables or disables the whole chooser; on enabling, the text is selected
         // for overwriting.
         if(_fileDeselectorCheckBox.isSelected()){
            setEnabled(true);
            _comboField.getEditor().selectAll();
         }else{
            setEnabled(false);
         }

      }else {
         // Any other source is the combo itself; its current selection is reported.
         if(_comboField.getItemCount() > 0) {
            String newValue = (String)_comboField.getSelectedItem();
            if(newValue != null) {
               getPropertyChangeSupport().firePropertyChange("property", "",newValue);
            }
         }
      }
   }

   /**
    * The panel's own enabled flag is not changed; only the combo, button and checkbox are. The
    * checkbox stays usable so the user can re-enable, and the null guards allow calls before init.
    */
   public void setEnabled(boolean enabled){
      if(_comboField != null){
         _comboField.setEnabled(enabled);
         _comboField.setEditable(enabled);
      }
      if(_button != null){
         _button.setEnabled(enabled);
      }
      if(_fileDeselectorCheckBox != null){
         _fileDeselectorCheckBox.setSelected(enabled);
      }
   }

   /**
    * @see java.beans.PropertyChangeSupport#addPropertyChangeListener(PropertyChangeListener)
    */
   public void addPropertyChangeListener(PropertyChangeListener listener){
      getPropertyChangeSupport().addPropertyChangeListener(listener);
   }

   /**
    * @see java.awt.event.FocusListener#focusGained(FocusEvent e)
    */
   public void focusGained(FocusEvent e) {}

   /**
    * @see java.awt.event.FocusListener#focusLost(FocusEvent e)
    */
   public void focusLost(FocusEvent e) {

      // Registered on both the combo and its editor, so this can run twice per focus change; the
      // second run sees text equal to _oldFileName and fires nothing.
      if(getText() != null){
         if(_oldFileName == null || !getText().equals(_oldFileName) ){
            getPropertyChangeSupport().firePropertyChange("property", _oldFileName,getText());
         }
         _oldFileName = getText();
      }
   }

   public Document getDOM() {
      return null;
   }

   /**
    * Created once, with a filter chosen by _suffix (which must be non-null); an unknown suffix
    * gets no filter.
    */
   private JFileChooser getFileChooser() {
      if(_fileChooser == null){
         _fileChooser = new JFileChooser();
         if(_suffix.equals(SUFFIX_XSD)){
            _fileChooser.setFileFilter(new XSDFilter());
         }else if(_suffix.equals(SUFFIX_XML)){
            _fileChooser.setFileFilter(new XMLFilter());
         }else if(_suffix.equals(SUFFIX_XUI)) {
            _fileChooser.setFileFilter(new XUIFilter());
         }
      }
      // On every call the start directory is reset: a file URL in the text wins, and JFileChooser
      // uses the parent of a non-directory, so /data/a.xsd opens in /data; otherwise the default
      // directory is used when text is empty.
      if(getText() != null && getText().length() > 0){
         if(getURL() != null){
            if(getURL().getProtocol().equalsIgnoreCase("file")){
               _fileChooser.setCurrentDirectory(new File(getURL().getFile()));
            }
         }
      }else if(getDefaultDirectory() != null) {
    	  _fileChooser.setCurrentDirectory(getDefaultDirectory());
      }
      return _fileChooser;
   }

   private PropertyChangeSupport getPropertyChangeSupport(){
      if(_propertyChangeSupport == null){
         _propertyChangeSupport = new PropertyChangeSupport(this);
      }
      return _propertyChangeSupport;
   }

   public String getSelectedItem(){
      return null;
   }

   public String getText(){
      String temp = null;
      // The editor's item is read, so uncommitted typing counts; a disabled chooser yields null.
      if(_comboField.isEnabled()){
        temp = (String)_comboField.getEditor().getItem();
      }
      return temp;
   }

   public void setText(String text){
      // Ignored while disabled, keeping getText and the field in step.
      if(_comboField.isEnabled()) {
         _comboField.getEditor().setItem(text);
      }
   }

   public URL getURL(){
      URL url = null;
      if(getText() != null && getText().length() > 0) {
         // The classpath is tried first; only when that fails is the text treated as a user
         // location.
         url = getClass().getClassLoader().getResource(getText());
         if(url == null) {
            // A leading dot is replaced by the working directory, e.g. ./schemas/a.xsd with
            // user.dir /work becomes /work/schemas/a.xsd.
            if(getText().startsWith(".")) {
               String newUrl = (new StringBuffer().append(System.getProperty("user.dir")).append(getText().substring(1,getText().length()))).toString();
               url = URLHelper.getUserURL(newUrl);
            } else {
               url = URLHelper.getUserURL(getText());
            }
         }
      }
      return url;
   }

   private void init(Vector previousFiles,String currentName,String labelName,boolean useFileDeselector) {

      setLayout(new PercentLayout(1));
      PercentLayout.Constraints gbc = null;
      PercentLayout.Constraints labelConstraint = null;
      PercentLayout.Constraints fileDeselectorConstraint = null;
      PercentLayout.Constraints comboFieldConstraint = null;
      PercentLayout.Constraints buttonConstraint = null;

      // The first constructor arguments of the constraints add up to 100 across the row:
      // 1+30+4+58+1+6.
      gbc = new PercentLayout.Constraints(1,0);
      labelConstraint = new PercentLayout.Constraints(30,3);
      fileDeselectorConstraint = new PercentLayout.Constraints(04,3);
      comboFieldConstraint = new PercentLayout.Constraints(58,3);
      buttonConstraint = new PercentLayout.Constraints(06,3);

      _fileDeselectorCheckBox = new JCheckBox();
      _fileDeselectorCheckBox.addActionListener(this);
      // Starts checked to match the enabled initial state.
      _fileDeselectorCheckBox.setSelected(true);

      _comboField = new JComboBox();
      for(int i=0;i<previousFiles.size();i++){
         String fileName = (String)previousFiles.get(i);
         // The menu item only carries the name; the combo receives the plain string.
         JMenuItem label = new JMenuItem(fileName);
         label.setToolTipText(fileName);
         _comboField.addItem(label.getText());
      }
      _comboField.setEditable(true);
      _comboField.addActionListener(this);
      _comboField.addFocusListener(this);
      // Typing focus sits in the editor component, not the combo, so both need the listener for
      // focusLost to fire.
      _comboField.getEditor().getEditorComponent().addFocusListener(this);

      if(currentName != null){
         _comboField.setSelectedItem(currentName);
      }
      ImageIcon openIcon = BrireLinProperties.getImageIcon("com/brirelin/core/images/files/openFile_16x16.gif");
      _button  = new JButton(openIcon);
      _button.setPreferredSize(new Dimension(16,16));
      _button.addActionListener(this);

      add(new JLabel(""),gbc);
      add(new JLabel(labelName),labelConstraint);
      // Without a deselector an empty label fills its slot, so the combo and button keep the same
      // positions.
      if(useFileDeselector){
         add(_fileDeselectorCheckBox,fileDeselectorConstraint);
      }else{
         add(new JLabel(""),fileDeselectorConstraint);
      }
      add(_comboField,comboFieldConstraint);
      add(new JLabel(""),gbc);
      add(_button,buttonConstraint);
   }

   public void setItems(String[] items) {}

   public void setSelectedItem(String name){
      if(_comboField!=null){
         _comboField.setSelectedItem(name);
      }
   }

	/**
	 * Only used by getFileChooser while the text is empty.
	 */
	public void setDefaultDirectory(File dir) {
		_defaultDirectory =dir;
	}

	public File getDefaultDirectory() {
		return _defaultDirectory;
	}
}
