/*
 * Edits a boolean SimpleType either as a single check box or as yes/no radio buttons in a
 * FormLayout panel, with an optional "(Default)" radio button that clears the value.
 * createEditorComponent builds one of the two forms according to the style. populateView maps the
 * model value, which may be "1"/"0" as well as "true"/"false", or a style or schema default, onto
 * the controls and writes any default it used back to the model. User events go through
 * actionPerformed and itemStateChanged, which set hasUserChangedState and push the state into the
 * model; getText returns "true" or "false" only once that flag is set, and null before. release
 * removes this view's focus listeners and drops its component references.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.swing.ui.beans.FocusableCheckBox;
import com.brirelin.swing.ui.wrapper.JAXJButtonGroup;
import com.brirelin.swing.ui.wrapper.JAXJCheckBox;
import com.brirelin.swing.ui.wrapper.JAXJRadioButton;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * Boolean view shown either as a check box or as yes/no radio buttons,
 * optionally with an additional default button.
 */
public class SimpleTypeBooleanView extends AbstractSimpleTypeView implements ActionListener, ItemListener {
            
         
   /**
    * Holds the radio buttons; stays null in check box mode, where only _checkBox is created.
    */
   private JPanel _buttonPanel;
   /**
    * A single spacer instance, placed at column 2 and, when the default button exists, added again
    * at column 4.
    */
   private JPanel _spacerPanel;
   private JAXJButtonGroup _buttonGroup;
   private JAXJRadioButton _yesButton;
   private JAXJRadioButton _noButton;
   /**
    * Created only when the default option applies; selecting it writes null to the model instead
    * of calling populateModel.
    */
   private JAXJRadioButton _noneButton;
   /**
    * Created lazily in itemStateChanged and added to the button group, so that selecting it leaves
    * neither yes nor no selected.
    */
   private JAXJRadioButton _invisibleButton;
   private JAXJCheckBox _unDefinedButton;
   private FocusableCheckBox _checkBox;
   /**
    * Set by both event handlers and never reset here; until it is true, getText returns null.
    */
   private boolean hasUserChangedState = false;

   public static final String _true = "true";
   public static final String _false = "false";
   /**
    * Numeric spellings that populateView turns into "true" and "false" for model and plain values.
    */
   public static final String _iTrue = "1";
   public static final String _iFalse = "0";

   public SimpleTypeBooleanView(SimpleType booleanType) {
      super();
      setModel(booleanType);
   }

   public SimpleTypeBooleanView(SimpleType booleanType, Type context) {
      super(context);
      setModel(booleanType);
   }


   
   /**
    * @param e
    */
   public void actionPerformed(ActionEvent e) {
	    // Radio buttons register this view as action listener, so every yes, no or default click
	    // lands here.
	    hasUserChangedState = true;
	    // the default button clears the value instead of populating the model
	    if ((_noneButton != null) && (e.getSource() == _noneButton)) {
	        ((SimpleType)this.getModel()).setValue(this, null, false);
	    }
        else{
        	populateModel();  
        }
   }

   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#createEditorComponent()
    */
   protected JComponent createEditorComponent() {
	   
      // The style chooses between the check box form and the radio button panel built in the else
      // branch.
      if (getStyle().isBooleanViewCheckBox()) {
    	 _checkBox = new FocusableCheckBox();
         // Check box changes arrive through itemStateChanged, not actionPerformed.
         _checkBox.addItemListener(this);
         setEditorField(_checkBox);
         setFirstFocusableComponent(_checkBox);
         _editorComponent=_checkBox;
      }
      else{
         // Gap between the button columns: 10 under the JGoodies Plastic look and feel, 0
         // otherwise.
         int spaceBetweenButtons=0;
         if(UIManager.getLookAndFeel().getName().startsWith("JGoodies Plastic")){
        	 spaceBetweenButtons=10;
         }
         // Five columns: button, gap, button, gap, button. With the 10 gap the spec reads
         // "p,10,p,10,p", with one row that fills and grows.
         FormLayout formLayout=new FormLayout("p,"+spaceBetweenButtons+",p,"+spaceBetweenButtons+",p","f:p:g");
         _buttonPanel=new JPanel(formLayout);
         _buttonPanel.setFocusable(true);
         _buttonGroup = new JAXJButtonGroup();
         // NLS lookups fall back to "Yes" and "No" when no text is defined.
         String nlsTextYes = com.brirelin.core.util.GUIComponentNLS.getInstance().getNLSText(this.getDOM(), "button_yes", "Yes");
         String nlsTextNo = com.brirelin.core.util.GUIComponentNLS.getInstance().getNLSText(this.getDOM(), "button_no", "No");
         _yesButton = new JAXJRadioButton(nlsTextYes);
         _noButton = new JAXJRadioButton(nlsTextNo);   
         _yesButton.addActionListener(this);
         _yesButton.addFocusListener(this);
         _noButton.addActionListener(this);
         _noButton.addFocusListener(this);
         _spacerPanel=new JPanel();
          // The global definition decides which button comes first. The first one goes in column 1
          // and receives first focus. Only the yes-first order puts the spacer in column 2.
          if (getDOM().getGlobalDefinition().isFirstRadioButtonYes())
           {
           		_buttonGroup.add(_yesButton); 
  	            _buttonGroup.add(_noButton);
              
              	_buttonPanel.add(_yesButton,"1,1");
	          	_buttonPanel.add(_spacerPanel,"2,1");
	          	_buttonPanel.add(_noButton,"3,1");
	          	setFirstFocusableComponent(_yesButton);
           }
           else
           {
   	           _buttonGroup.add(_noButton);
  	           _buttonGroup.add(_yesButton);
	           _buttonPanel.add(_noButton,"1,1");
	           _buttonPanel.add(_yesButton,"3,1");
	           setFirstFocusableComponent(_noButton);
           }
         // The style's leaf default, when present, overrides the schema default. The result only
         // decides whether the default button is offered.
         String defaultVal = ((SimpleType)this.getModel()).getDefaultValue();
           
           // If the style tag has a default value, use it instead.
           if (getStyle().getLeafDefaultValue() != null) {
               defaultVal = getStyle().getLeafDefaultValue();
           }
          
         // The default button appears when the style asks for three states, or when the field is
         // optional, has no default, the definition is not single-choice-and-serialize, and the
         // boolean default option is enabled.
         if (getStyle().isBoolean3StateButton() || (defaultVal == null && !getModel().isRequired() 
               && !getDOM().getGlobalDefinition().isSingleChoiceAndSerialize()
               && getDOM().getGlobalDefinition().isUsingBooleanDefaultOption())) {
            // Wraps the localized text in parentheses, giving "(Default)" when the fallback is
            // used.
            String nlsPref = new StringBuffer("(").append(GUIComponentNLS.getInstance().getNLSText(this.getDOM(), "button_default", "Default")).append(")").toString();
            _noneButton = new JAXJRadioButton(nlsPref);
            // Starts selected, so a new panel shows neither yes nor no until populateView or the
            // user changes it.
            _noneButton.setSelected(true);
            _noneButton.addActionListener(this);
            // Adding the shared spacer again moves it from column 2 to column 4, because a Swing
            // container holds a component only once.
            _buttonPanel.add(_spacerPanel,"4,1");
            _buttonPanel.add(_noneButton,"5,1");
            _buttonGroup.add(_noneButton);
         }
         _editorComponent=_buttonPanel;
      }
      return _editorComponent;
   }
   
   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#getText()
    */
   public String getText() {
      // In radio mode, anything other than yes selected yields "false", including the default
      // button or no selection at all.
      String value = null;
      // only report a value once the user has changed the state
      if(hasUserChangedState){
         if (_checkBox != null) {
            value = (_checkBox.isSelected()) ? SimpleTypeBooleanView._true : SimpleTypeBooleanView._false;
         } else {
            value = (_buttonGroup.isSelected(_yesButton.getModel())) ? SimpleTypeBooleanView._true : SimpleTypeBooleanView._false;
         }
      }
      return value;
   }

   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#itemStateChanged(ItemEvent)
    */
   public void itemStateChanged(ItemEvent e) {
      // Radio buttons only have action listeners, so check box events reach the final branch and
      // call populateModel. select() also fires this when setSelected actually changes the check
      // box, which sets the flag and populates the model.
      super.itemStateChanged(e);
      hasUserChangedState = true;
      if ((_unDefinedButton != null) && (e.getSource() == _unDefinedButton)) {
         if (_invisibleButton == null) {
            _invisibleButton = new JAXJRadioButton();
            _buttonGroup.add(_invisibleButton);
         }
         if (e.getStateChange() == ItemEvent.SELECTED){
            ((SimpleType)this.getModel()).setValue(this,"",false);
            _invisibleButton.setSelected(true);
            _noButton.setSelected(false);
            _yesButton.setSelected(false);
            this.setEnabled(false);
         }
         else {
            this.setEnabled(true);	        			   
         }
      }
      else if(e.getSource() == _checkBox){
         populateModel();
     } 
   }
   
   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#populateView()
    */
   public void populateView() {
       
     // True once a value source decides the selection. When it stays false, the controls are left
     // as they are.
     boolean isDefinded = false;
     String nativeValue =((SimpleType)this.getModel()).getPlainValue();
     String modelValue =((SimpleType)this.getModel()).getValue();
     String schemaDefault = ((SimpleType)this.getModel()).getDefaultValue();
     
     // Normalizes "1"/"0" to "true"/"false" so the later equals checks work. Any other string
     // stays unchanged and later counts as not true.
     if (modelValue != null) {
         if (modelValue.equals(SimpleTypeBooleanView._iFalse)) {
             modelValue = SimpleTypeBooleanView._false;
         }
         else if (modelValue.equals(SimpleTypeBooleanView._iTrue)) {
             modelValue = SimpleTypeBooleanView._true;
         }
     }
      
     if (nativeValue != null) {
         if (nativeValue.equals(SimpleTypeBooleanView._iFalse)) {
              nativeValue = SimpleTypeBooleanView._false;
         }
         else if (nativeValue.equals(SimpleTypeBooleanView._iTrue)) {
              nativeValue = SimpleTypeBooleanView._true;
         }
     }
     
     // The precedence is: model value, then style default, then schema default. A default that is
     // used is written back to the model as "true" or "false".
     String xuiDefaultValue = getStyle().getLeafDefaultValue();
     
     boolean selected = false;
     // For example, a model value of "1" becomes "true", so selected is true and isDefinded is
     // true. An empty string falls through to the defaults.
     if ((modelValue != null) && (modelValue.length() != 0)) {
    	 selected = (modelValue.equals(SimpleTypeBooleanView._true)) ? true : false;
    	 isDefinded = true; 
     }
     else if ((xuiDefaultValue != null) && (xuiDefaultValue.length() > 0)) {
    	 selected = (xuiDefaultValue.equals(SimpleTypeBooleanView._true)) ? true : false;
    	 isDefinded = true; 
         ((SimpleType)this.getModel()).setValue(this, Boolean.toString(selected), false);
     }
     else if ((schemaDefault != null) && (schemaDefault.length() > 0)) {
         // For example, with no model value and no style default, a schema default of "false"
         // selects no and stores "false".
         selected = (schemaDefault.equals(SimpleTypeBooleanView._true)) ? true : false;
         isDefinded = true; 
   	    ((SimpleType)this.getModel()).setValue(this,Boolean.toString(selected),false);
        
     }
       
     // A required field always applies the selection. With no value and no default, that selects
     // no, because selected is still false.
     if(getModel().isRequired()){
    	 isDefinded=true;  
     }
     // The unselected-radio style ignores defaults and uses only the plain value. When that value
     // is null, the buttons keep their current state.
     if(!getStyle().isBooleanViewRadioButtonUnselected()){
	     if ((getModel() != null) && (isDefinded)) {
	        this.select(selected);
	     }
     }
     else{
    	 if (nativeValue != null) {
    		 selected = (nativeValue.equals(SimpleTypeBooleanView._true)) ? true : false;
             select(selected);
    	 }  
     }
     
   }

   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#release()
    */
   public void release() {
      // Removes only the focus listeners that createEditorComponent registered on yes and no, plus
      // any on the check box, then clears the component references.
      super.release();
      if(_checkBox != null) {
    	  _checkBox.removeFocusListener(this);
      }
      if(_yesButton != null) {
         _yesButton.removeFocusListener(this);
      }
      if(_noButton != null) {
         _noButton.removeFocusListener(this);
      }
      _buttonPanel = null;
      _buttonGroup = null;
      _yesButton = null;
      _noButton = null;
      _invisibleButton = null;
      _unDefinedButton = null;
      _checkBox = null;
   }

   /**
    * Sets yes to bool and no to its opposite through the button group. In check box mode, only the
    * box is set.
    */
   private void select(boolean bool) {
      if(_checkBox != null) {
    	 _checkBox.setSelected(bool);  
      }
      else if(_buttonGroup != null) {
         if(_yesButton != null) {
            _buttonGroup.setSelected(_yesButton.getModel(), bool);          	
         }
         if(_noButton != null) {
            _buttonGroup.setSelected(_noButton.getModel(), !bool); 
         }
      }
   }
   
   /**
    * @param enabled
    * @param setOptionalToo
    * @see javax.swing.JComponent#setEnabled(boolean)
    */
   public void setEnabled(boolean enabled, boolean setOptionalToo) {
	  // The check box, yes and no are enabled or disabled. The remaining buttons only have their
	  // editable state switched.
	  super.setEnabled(enabled,  setOptionalToo);
      if(_checkBox != null) {
    	_checkBox.setEnabled(enabled); 
      }
      else{
	      if (_noButton != null) {
	          _noButton.setEnabled(enabled);
	      }
	      if (_yesButton != null) {
	          _yesButton.setEnabled(enabled);
	      }
	      if (_unDefinedButton != null) {
	          _unDefinedButton.setEditable(enabled);
	      }
	      if (_invisibleButton != null) {
	          _invisibleButton.setEditable(enabled);
	      }
	      if (_noneButton != null) {
	          _noneButton.setEditable(enabled);
	      }
      }
   }
   

   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#setEditable(boolean)
    */
   public void setEditable(boolean editable) {
	   // Making the view editable reapplies the model's required flag through setRequired.
	   super.setEditable(editable);	   
      if (editable) {
          setRequired(getModel().isRequired());
      }
      
      if ((_noButton != null)) {
         _noButton.setEditable(editable);
         if(editable){
           // Editable buttons are opaque. Read-only ones become transparent, but they stay
           // focusable in both cases.
           _noButton.setOpaque(true); 
           _noButton.setFocusable(true);
         }
         else{
         _noButton.setOpaque(false);
         _noButton.setFocusable(true);
         }      
      }
         
      if ((_yesButton != null)) {
         _yesButton.setEditable(editable);
         if(editable){
            _yesButton.setOpaque(true);
            _yesButton.setFocusable(true);
         }
         else{
            _yesButton.setOpaque(false);
            _yesButton.setFocusable(true);
         }
      }
      
   

      if ((_unDefinedButton != null)) {
         _unDefinedButton.setEditable(editable);
      }
      if ((_noneButton != null)) {
         _noneButton.setEditable(editable);
      }
   
      if ((_invisibleButton != null)) {
         _invisibleButton.setEditable(editable);
      }
      // The check box gets the same treatment as the radio buttons: opaque only when editable, and
      // always focusable.
      if ((_checkBox != null)) {
    	  _checkBox.setEditable(editable);
          if(editable){
             _checkBox.setOpaque(true); 
             _checkBox.setFocusable(true);
          }
          else{
    	     _checkBox.setOpaque(false);
    	     _checkBox.setFocusable(true);
          }
       }
   }

    
   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#setRequired(boolean)
    */
   public void setRequired(boolean required) {
      
   }
   
   /**
    * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#toString()
    */
   public String toString() {
      return super.toString();
   }
   
   /**
    * @param e
    * @see java.awt.event.FocusListener#focusLost(FocusEvent)
    */
   public void focusLost(FocusEvent e) {
      // Do not do anything on focus lost!
   }

   /**
    * @param c
    * @see javax.swing.JComponent#setBackground(Color)
    */
   public void setBackground(Color c) {   
      // Colours go only to the button group and spacer, not to the panel or check box, and the
      // superclass is not called.
      if(_buttonGroup != null) {
    	 _buttonGroup.setBackground(c);
      }
      if(_spacerPanel != null) {
   	     _spacerPanel.setBackground(c);
      }
   }

   /**
    * @param c
    * @see java.awt.Component#setForeground(Color)
    */
   public void setForeground(Color c) {
      if(_buttonGroup != null) {
     	 _buttonGroup.setForeground(c);
       }
      if(_spacerPanel != null) {
      	_spacerPanel.setForeground(c);
      }
   }
}
