package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.TextTools;
import com.brirelin.swing.ui.wrapper.JAXJSpinner;

import javax.swing.JComponent;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * A view of a numeric <code>SimpleType</code> rendered as a spinner.
 */
public class SimpleTypeNumericSpinnerView extends SimpleTypeNumericView implements ChangeListener {

  /**
   * Creates a new numeric spinner view object without a model.
   */
  public SimpleTypeNumericSpinnerView() {
    // Resolves to the single-argument parent constructor, so setModel runs with null; a model must
    // be set later before populateView shows anything.
    super(null);
  }
  
  /**
   * Creates a new numeric spinner view object for the specified model.
   * 
   * @param model
   * 		The model that this spinner represents
   */
  public SimpleTypeNumericSpinnerView(Type model) {
    // Throws ClassCastException if the model is not a SimpleType.
    super((SimpleType)model);
  }

  /**
   * Creates a new numeric spinner view object for the specified model.
   * 
   * @param model
   * 		The model that this spinner represents
   * @param context
   * 		The context type of the model
   */
  public SimpleTypeNumericSpinnerView(SimpleType model, Type context) {
    super(model, context);
  }

  /**
   * Sets a reference to the model object that this class
   * represents.
   * 
   * @param simpleType
   * 		Model to represent in this view object
   */
  public void setModel(Type simpleType) {
    super.setModel(simpleType);
  }
  
  /**
   * Constructs Swing component objects for the editor
   * 
   * @return 	The editor component
   */
  protected JComponent createEditorComponent() {
	JAXJSpinner editorField = new JAXJSpinner();
    // Each spinner change goes straight to the model through stateChanged, not through a separate
    // populateModel step.
    editorField.addChangeListener(this);
    _editorComponent = editorField;
	return editorField;
  }

  /**
   * Returns the text of the spinner
   * 
   * @return Spinner text
   */
  public String getText() {
    return ((JAXJSpinner)_editorComponent).getValue().toString();
  }

  /**
   * Populates the spinner based
   * on the value of the bound model object.
   */
  public void populateView() {
	  if (getModel() != null) {
		String value = ((SimpleType)getModel()).getValue();
	    if(value == null) {
	      value = "";
	    }
	    // Applies the global decimal format and, if the style asks for it, grouping delimiters;
	    // the delimiters are taken out again for the spinner's Long, and no value or one that is no
	    // whole number leaves it as it is (setting the spinner writes its value to the model).
	    value = TextTools.convertNumbersToView(value, getDOM().getGlobalDefinition().getDecimalFormat(), getStyle().isUsingGroupingDelimiters());
	    value = TextTools.convertNumbersToModel(value, getDOM().getGlobalDefinition().getDecimalFormat());
	    if (value.matches("-?[0-9]+")) {
	      ((JAXJSpinner)_editorComponent).setValue(Long.valueOf(value));
	    }
	  } 
  }

  /**
   * Handles change events on the spinner and updates
   * the value of the associated model object.
   * 
   * @param evt A change event
   */
  public void stateChanged(ChangeEvent evt) {
    try {
      // Any exception here, including a missing model, is swallowed and leaves the model unchanged.
      Object spinnerValue = ((JAXJSpinner)evt.getSource()).getValue();
      ((SimpleType)getModel()).setValue(spinnerValue.toString());
    } catch (Throwable e) {
      // ignore invalid actions...
    }
  }
}
