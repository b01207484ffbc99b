package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.helpers.StringDocument;
import com.brirelin.swing.ui.wrapper.JAXJLabel;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Font;
import java.text.ParseException;

import javax.swing.JComponent;
import javax.swing.JFormattedTextField;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.text.JTextComponent;
import javax.swing.text.MaskFormatter;

/**
 * This class set the rule to display and edit a string value.
 */
public class SimpleTypeStringView extends AbstractSimpleTypeView {
  /**
   * Set from the style each time the editor is built; it decides whether the editor field is
   * treated as a JLabel or as a JTextComponent.
   */
  boolean _actAsLabel = false;

  /**
  * Create an empty view.
  */
	public SimpleTypeStringView() {
		super();
	}

	/**
		* Create a view for a simpleType with the given XUIDefinition and the
		* context of the labelChoice.
		*/
	public SimpleTypeStringView(SimpleType type, Type context) {
		super(context);
		setModel(type);
	}

	/**
		* Create a view for a simpleType with the given XUIDefinition.
		*/
	public SimpleTypeStringView(SimpleType type) {
		super();
		setModel(type);
	}

	/**
	 * Only the editor field gets the font; before the editor exists the call does nothing, and the
	 * panel's own font is never set.
	 */
	public void setFont(Font newFont) {
		if (getEditorField() != null)
			getEditorField().setFont(newFont);
	}

	/**
	 * Returns the current simple model.
	 */
	private SimpleType model() {
		return (SimpleType)getModel();
	}

	/**
	 * Create a formatted text field using a <code>MaskFormatter</code> built from the mask definition.
	 */
	private JComponent createMaskEditorComponent(
    boolean useErrorSound,
    long maxLengthOfCharacter) {
    
		StyleDefinition style = getStyle();
		String mask = style.getLeafMask();
		// to ensure that the mask pattern is enough
		if (mask.length() > maxLengthOfCharacter) {
			maxLengthOfCharacter = mask.length();
		}

		// default parameters
		String validChars = style.getLeafMaskValidChars();
		String invalidChars = style.getLeafMaskInvalidChars();
		String placeHolder = style.getLeafMaskPlaceHolder();
		boolean allowInvalid = style.getLeafMaskAllowInvalid();
		boolean commitOnValidEnd = style.getLeafMaskCommitOnValidEnd();
		boolean overwriteMode = style.getLeafMaskOverwriteMode();

		MaskFormatter formatter = null;
		JFormattedTextField formattedField = null;
		// If the mask cannot be parsed, a warning is logged and the value is edited in a single-line
		// field without mask.
		try {
			formatter = new MaskFormatter(mask);
		} catch (ParseException e) {
			if (LogRegistry.getInstance().logWarnings()) {
				LogRegistry.getInstance().warn(
					this.getClass(),
					"can't apply mask pattern:"
						+ mask
						+ " on type:"
						+ getModel().getXPathLocation());
			}
			return createSingleLineEditorComponent(useErrorSound, maxLengthOfCharacter);
		}
		// apply styled parameters
		if (validChars != null && validChars.length() > 0) {
			formatter.setValidCharacters(validChars);
		}
		if (invalidChars != null && invalidChars.length() > 0) {
			formatter.setInvalidCharacters(invalidChars);
		}
		if (placeHolder != null && placeHolder.length() > 0) {
			// Only the first character of the placeholder string is used, so "_x" acts as '_'.
			formatter.setPlaceholderCharacter(placeHolder.toCharArray()[0]);
		}
		formatter.setAllowsInvalid(allowInvalid);
		formatter.setCommitsOnValidEdit(commitOnValidEnd);
		formatter.setOverwriteMode(overwriteMode);

		// finally create the field
		formattedField = new JFormattedTextField(formatter);
		// Replacing the document keeps the max length and whitespace handling of StringDocument on
		// top of the mask.
		formattedField.setDocument(new StringDocument(useErrorSound, maxLengthOfCharacter, getWhiteSpaceType()));
		setEditorField(formattedField);
		// The value is cleared after the document swap so the field starts empty under the new
		// document.
		formattedField.setValue(null);
		return getEditorField();
	}

	/**
	 * Create the label used when the value is shown as a label.
	 */
	private JComponent createLabelEditorComponent(
		boolean useErrorSound,
		long maxLengthOfCharacter) {
		JPanel aPanel = new JPanel();
		aPanel.setLayout(new BorderLayout());
		JAXJLabel editorArea = new JAXJLabel(JLabel.LEADING);
		setEditorField(editorArea);
		aPanel.add(editorArea);
		return aPanel;
	}

	/**
	 * Create or initialise the text area for multiline edition mode.
	 */
	private JComponent createMultiLineEditorComponent(
		boolean useErrorSound,
		long maxLengthOfCharacter) {
		JTextArea editorArea = null;
		SimpleType st = model();
		// A component count of -1 means no row count is set, so the area gets only a column count
		// of 1.
		if (st.getStyle().getMultiLineNumberComponent() == -1) {
			editorArea = new JTextArea();
			editorArea.setColumns(1);
		} else {
			editorArea = new JTextArea(st.getStyle().getMultiLineNumberComponent(), 1);
		}
		editorArea.setLineWrap(true);
		editorArea.setWrapStyleWord(true);
		editorArea.setDocument(new StringDocument(useErrorSound, maxLengthOfCharacter, getWhiteSpaceType()));
		JScrollPane scrollPane = new JScrollPane();
		// The scroll pane's own parts, such as its viewport and scroll bars, are made
		// non-focusable so that tabbing goes straight to the text area.
		for (int i = 0; i < scrollPane.getComponents().length; i++) {
			final Component component = scrollPane.getComponent(i);
			if (component != null)
				component.setFocusable(false);
		}
		scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
		scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED);
		editorArea.setBorder(null);
		scrollPane.getViewport().add(editorArea);
		setEditorField(editorArea);
		return scrollPane;
	}

	/**
	 * Create or initialise the text field for single line edition mode.
	 */
	private JComponent createSingleLineEditorComponent(
		boolean useErrorSound,
		long maxLengthOfCharacter) {
		setEditorField(new JTextField());
		((JTextComponent)getEditorField()).setDocument(
			new StringDocument(useErrorSound, maxLengthOfCharacter,getWhiteSpaceType()));
		return getEditorField();
	}

	protected JComponent createEditorComponent() {
		// get global informations
		boolean useErrorSound = getDOM().getGlobalDefinition().isErrorSound();
		SimpleType st = model();
		long maxLengthOfCharacter = st.getMaxLength();
		// get specific informations
		StyleDefinition style = st.getStyle();
		String mask = style.getLeafMask();
		// The order of choices decides the editor: label first, then mask, then multi-line, then a
		// single line. A label style therefore ignores any mask.
		_actAsLabel = style.showAsLabel();
		if (_actAsLabel) {
			_editorComponent = createLabelEditorComponent(useErrorSound, maxLengthOfCharacter);
		} else if (mask != null && !mask.equals("")) {
			_editorComponent = createMaskEditorComponent(useErrorSound, maxLengthOfCharacter);
		} else if (st.getStyle().isComponentMulti()) {
			_editorComponent = createMultiLineEditorComponent(useErrorSound, maxLengthOfCharacter);
		} else {
			_editorComponent = createSingleLineEditorComponent(useErrorSound, maxLengthOfCharacter);
		}
	
		// register focuslistener and add a texteditor
		getEditorField().addFocusListener(this);
		getEditorField().addKeyListener(this);
		setFirstFocusableComponent(getEditorField());
	
		return _editorComponent;
	}

	/**
	 * Returns a string that contain the content of the associated editor component.
	 */
	public String getText() {
		String text;
		if (getEditorField() != null) {
			// In label mode the editor field is a JLabel showing the model's value as HTML.
			text = _actAsLabel ? model().getValue() : ((JTextComponent)getEditorField()).getText();
		} else // no editor field, so return an empty text
			{
			text = "";
		}
		return text;
	}

	/**
	 * Copy the content from the model to the editor component.
	 */
	public void populateView() {
		if (getEditorField() != null && model() != null) {
			String modelValue = model().getValue();
			if (modelValue == null) {
				modelValue = "";
			}

			if (_actAsLabel) {
				// In label mode the value is turned into HTML before it is shown.
				modelValue = TextTools.createHTMLString(modelValue);
				((JLabel)getEditorField()).setText(modelValue);
			} else {
				((JTextComponent)getEditorField()).setText(modelValue);
				((JTextComponent)getEditorField()).getCaret().setDot(0);
			}
		}
	}

	public void release() {
		// Listeners are removed from _editorComponent, which in the label and multi-line modes is
		// the wrapper and not the field that holds them.
		if (_editorComponent!=null) {
			_editorComponent.removeFocusListener(this);
			_editorComponent.removeKeyListener(this);
		}
		super.release();
		
	}
	
	public void setRequired(boolean required) {
		// A label cannot be edited, so the required marking is skipped for it.
		if (!_actAsLabel) {
			super.setRequired(required);
		}

	}
	
}
