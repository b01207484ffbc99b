package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.helpers.ByteDocument;
import com.brirelin.swing.helpers.DecimalDocument;
import com.brirelin.swing.helpers.DoubleDocument;
import com.brirelin.swing.helpers.FloatDocument;
import com.brirelin.swing.helpers.IntDocument;
import com.brirelin.swing.helpers.IntegerDocument;
import com.brirelin.swing.helpers.LongDocument;
import com.brirelin.swing.helpers.NegativeIntegerDocument;
import com.brirelin.swing.helpers.NonNegativeIntegerDocument;
import com.brirelin.swing.helpers.NonPositiveIntegerDocument;
import com.brirelin.swing.helpers.NumericDocument;
import com.brirelin.swing.helpers.PositiveIntegerDocument;
import com.brirelin.swing.helpers.ShortDocument;
import com.brirelin.swing.helpers.UnsignedByteDocument;
import com.brirelin.swing.helpers.UnsignedIntDocument;
import com.brirelin.swing.helpers.UnsignedLongDocument;
import com.brirelin.swing.helpers.UnsignedShortDocument;

import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JTextField;
import javax.swing.text.MaskFormatter;

import org.apache.xerces.xs.XSConstants;

/**
 * A view of a numeric <code>SimpleType</code> rendered as a textfield.
 */
public class SimpleTypeNumericView extends AbstractSimpleTypeView {

  // numeric document
  private NumericDocument _numericDocument = null;

  /**
   * Creates a new numeric view object for the specified model.
   * 
   * @param model The model that this view represents
   */
  public SimpleTypeNumericView(SimpleType model, Type context) {
    // The context is handed to the parent before setModel builds the view.
    super(context);
    setModel(model);
  }

  /**
   * Creates a new numeric view object for the specified model.
   * 
   * @param model The model that this view represents
   */
  public SimpleTypeNumericView(SimpleType model) {
    setModel(model);
  }

  /**
   * Constructs Swing component objects for the editor
   * 
   * @return The editor component
   */
  protected JComponent createEditorComponent() {
    StyleDefinition style = getStyle();
    String mask = style.getLeafMask();
    // Runs before either branch so _numericDocument and its bounds exist; only the plain text
    // field below takes the document.
    initNumericType();
    // A null or empty mask gives a plain text field; any other mask gives a formatted field.
    if (mask != null && !mask.equals("")) { // use formatted text field if masks
      // are required...
      String invalidChars;
      String validChars;
      String placeHolder;
      boolean commitOnValidEnd;
      boolean overwriteMode;
      validChars = style.getLeafMaskValidChars();
      invalidChars = style.getLeafMaskInvalidChars();
      placeHolder = style.getLeafMaskPlaceHolder();
      boolean allowInvalid = style.getLeafMaskAllowInvalid();
      commitOnValidEnd = style.getLeafMaskCommitOnValidEnd();
      overwriteMode = style.getLeafMaskOverwriteMode();
      MaskFormatter mf = null;

      try {
        mf = new MaskFormatter(mask);
      } catch (ParseException pe) {
      }
      if (validChars != null && validChars.length() > 0) {
        mf.setValidCharacters(validChars);
      }
      if (invalidChars != null && invalidChars.length() > 0) {
        mf.setInvalidCharacters(invalidChars);
      }
      if (placeHolder != null && placeHolder.length() > 0) {
        // Only the first character counts, e.g. "_#" sets '_' as the placeholder.
        mf.setPlaceholderCharacter(placeHolder.toCharArray()[0]);
      }
      mf.setAllowsInvalid(allowInvalid);
      mf.setCommitsOnValidEdit(commitOnValidEnd);
      mf.setOverwriteMode(overwriteMode);
      JFormattedTextField editorField = new JFormattedTextField(mf);
      // Starts the formatted field with no value, so only the mask placeholders show.
      editorField.setValue(null);
      setEditorField(editorField);
    } else { // get text editor
      // The numeric document filters the typed input; zero columns leaves the width to the layout.
      setEditorField(new JTextField(_numericDocument, "", 0));
    }
    // release removes this key listener again.
    getEditorField().addKeyListener(this);
    setFirstFocusableComponent(getEditorComponent());
    setEditorComponent(getEditorField());
    return _editorComponent;
  }

  /**
   * Returns the text of the textfield
   * 
   * @return Text of the textfield
   */
  public  String getText() {
	return TextTools.convertNumbersToModel(((JTextField)_editorComponent).getText(), getDOM().getGlobalDefinition().getDecimalFormat());
  }

  /**
   * Creates the types and validation rules for the textfield's document
   * based on model type associated with this view object.
   */
  private void initNumericType() {
    // Every document gets the same global error-sound flag.
    boolean errSound = getDOM().getGlobalDefinition().isErrorSound();
    // get the many type variations that can be used for validation
    int dt = ((SimpleType)getModel()).getPrimitiveDataType();
    double maxInc = ((SimpleType)getModel()).getMaxInclValue();
    double maxExc = ((SimpleType)getModel()).getMaxExclValue();
    double minInc = ((SimpleType)getModel()).getMinInclValue();
    double minExc = ((SimpleType)getModel()).getMinExclValue();
    int totDigit = ((SimpleType)getModel()).getTotalDigit();

    // The primitive data type code picks the document class; the byte documents take no whitespace
    // type. A code not listed leaves _numericDocument as it was, null on first use.
    switch (dt) {
    case XSConstants.NONPOSITIVEINTEGER_DT:
      _numericDocument = new NonPositiveIntegerDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.NEGATIVEINTEGER_DT:
      _numericDocument = new NegativeIntegerDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.LONG_DT:
      _numericDocument = new LongDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.INT_DT:
      _numericDocument = new IntDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.SHORT_DT:
      _numericDocument = new ShortDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.BYTE_DT:
      _numericDocument = new ByteDocument(errSound);
      break;
    case XSConstants.NONNEGATIVEINTEGER_DT:
      _numericDocument = new NonNegativeIntegerDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.UNSIGNEDLONG_DT:
      _numericDocument = new UnsignedLongDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.UNSIGNEDINT_DT:
      _numericDocument = new UnsignedIntDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.UNSIGNEDSHORT_DT:
      _numericDocument = new UnsignedShortDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.UNSIGNEDBYTE_DT:
      _numericDocument = new UnsignedByteDocument(errSound);
      break;
    case XSConstants.POSITIVEINTEGER_DT:
      _numericDocument = new PositiveIntegerDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.DECIMAL_DT:
      _numericDocument = new DecimalDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.FLOAT_DT:
      _numericDocument = new FloatDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.DOUBLE_DT:
      _numericDocument = new DoubleDocument(errSound, getWhiteSpaceType());
      break;
    case XSConstants.INTEGER_DT:
      _numericDocument = new IntegerDocument(errSound, getWhiteSpaceType());
      break;
    }

    // Bounds, digit count and decimal symbols are applied the same way whatever document class was
    // chosen.
    _numericDocument.setMinInclValue(minInc);
    _numericDocument.setMinExclValue(minExc);
    _numericDocument.setAllowInvalidMinValues(true);
    _numericDocument.setMaxInclValue(maxInc);
    _numericDocument.setMaxExclValue(maxExc);
    _numericDocument.setTotalDigit(totDigit);
    // Uses the same decimal format as convertNumbersToView in populateView, so shown and typed
    // separators agree.
    _numericDocument.setDecimalSymbols(getDOM().getGlobalDefinition().getDecimalFormat().getDecimalFormatSymbols());
  }

  /**
   * Populates the textfield based
   * on the value of the bound model object.
   */
  public void populateView() {
	if (getModel() != null) {
	  String value = ((SimpleType)getModel()).getValue();
	  if (value == null) {
		value = "";
	  }
	  value = TextTools.convertNumbersToView(value, getDOM().getGlobalDefinition().getDecimalFormat(), getStyle().isUsingGroupingDelimiters());
	  // the document checks what the user types, not the model's value shown here
	  _numericDocument.setChecking(false);
	  ((JTextField)_editorComponent).setText(value);
	  _numericDocument.setChecking(true);
	}
  }

  /**
   * Distributes the changed data in the GUI to the model
   * object. Overrides the implementation in the parent
   * class.
   */
  public void populateModel() {
    super.populateModel();
    String modelValue = ((SimpleType)getModel()).getDisplayValue();
    // After the text is written to the model, its display form can differ from what was typed;
    // repopulating shows the model's form.
    if (!modelValue.equals(getText())) {
      // refresh the view when the model's display value differs from the text
      populateView();
    }
  }

  /**
   * Prepares the editor for garbage collection
   */
  public void release() {
    super.release();
    if (_editorField != null) {
      _editorField.removeKeyListener(this);
    }
    // createEditorComponent builds a new document through initNumericType.
    _numericDocument = null;
  }
}
