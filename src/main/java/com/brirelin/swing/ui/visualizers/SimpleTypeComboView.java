/*
 * Shows a simple type as a combo box in one of two modes, chosen by whether the model is abstract.
 * For an abstract type the combo lists derived types, and picking one stores it on the model and
 * places that type's own visualizer below the combo. Otherwise an auto-completing combo lists the
 * type's enumeration, filtered through the code table when a code set is named. The combo displays
 * code-table texts, and getText maps the selection back to its id for the model. populateView
 * relies on the combo that createEditorComponent creates.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.CodeTables;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ChoiceName;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.tools.AutoCompletion;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * SimpleTypeView for 'combo' visualization of enumeration and abstract types
 */
public class SimpleTypeComboView extends AbstractSimpleTypeView {

	private JPanel _abstractPanel;
	private JAXJComboBox _abstractComboBox;
	private JComponent _choosenComponent;
	/**
	 * Set only for the non-abstract combo, so setEditable and the key-listener removal in release
	 * do nothing in abstract mode.
	 */
	private JAXJComboBox _editComboComponent;

	public SimpleTypeComboView() {
		this(null);
	}

	public SimpleTypeComboView(Type simpleType) {
		super();
		setModel(simpleType);
	}

	public SimpleTypeComboView(Type simpleType, Type contextType) {
		super(contextType);
		setModel(simpleType);
	}

	/**
	 * The combo itself becomes the editor component and is what gets returned; _abstractPanel only
	 * holds it.
	 */
	private JComponent createAbstractComponent() {
		_abstractPanel = new JPanel(new BorderLayout());
		_abstractComboBox = getDerrivedTypesComboBox(null, getModel(), null);
		_abstractComboBox.addItemListener(this);
		_editorComponent = _abstractComboBox;
		_abstractPanel.add(_abstractComboBox, BorderLayout.NORTH);
		return _abstractComboBox;
	}

	protected JComponent createEditorComponent() {
		if (getModel().isAbstract()) {
			return createAbstractComponent();
		} 
		JAXJComboBox combo = new JAXJComboBox();
		SimpleTypeComboBoxRenderer renderer = new SimpleTypeComboBoxRenderer();
		// The renderer's default text comes from the leaf enumeration default translated to its
		// code-set value, otherwise from the type definition's default.
		String defaultValue = null;
		// get the default simple type value from leaf (derived simple type)
		if (getSimpleModel().getStyle().isEnumeration()) {
			defaultValue = getStyle().translateToCodeSetValue(getModel(), getSimpleModel().getStyle().getLeafEnumerationDefaultSelection());
		}
		
		// if none, get the default definition value
		if (defaultValue == null || defaultValue.length() == 0) {
			defaultValue = getSimpleModel().getDefaultValue();
		}
		renderer.setDefaultValue(defaultValue);
		renderer.setDefaultPostfix(getDOM().getGlobalDefinition().getDefaultValuePostFix());
		renderer.setDefaultPrefix(getDOM().getGlobalDefinition().getDefaultValuePreFix());
		combo.setRenderer(renderer);
		AutoCompletion.enable(combo, getStyle().isEnumerationAllowingInvalidCodes()); // enable autocompletion
		combo.addItemListener(this);
		// Listeners go on the combo's inner editor field, which is also the first focusable
		// component that release detaches from.
		combo.getEditor().getEditorComponent().addFocusListener(this);
		setFirstFocusableComponent(combo.getEditor().getEditorComponent());
		combo.getEditor().getEditorComponent().addKeyListener(this);
		combo.setAutoscrolls(true);
		_editorComponent = combo;
		// _editorComponent must already be assigned, since setChoices does nothing while it is
		// null.
		setChoices(((SimpleType) getModel()).getEnumeration());
		_editComboComponent = combo;
		return _editorComponent;
	}

	public String getText() {
		// Maps the displayed code-table text back to its id in the current language; text with no
		// id, such as a freely typed value, is returned unchanged, and no selection gives "".
		String value = (String) ((JAXJComboBox) _editorComponent).getSelectedItem();
		if (value == null) {
			return "";
		}
		String codeset = ((SimpleType) getModel()).getXUIDefinition().getStyle().getCodeSetName();
		if (codeset != null && !value.equals("")) {
			String id = getDOM().getSchema().getCodeTables().getId(getModel(), codeset, value, getDOM().getLanguage());
			if (id != null) {
				value = id;
			}
		}
		return value;
	}

	public void populateView() {
		if (getModel().isAbstract()) {
			// Abstract mode only reselects the stored choice by its ChoiceName; with no choice the
			// combo is left as it is.
			AbstractType choosenType = (AbstractType) getModel().getChoosenType();
			if (choosenType != null) {
				_abstractComboBox.setSelectedItem(ChoiceName.forType(choosenType));
			}
		} else {
			setChoices(((SimpleType) getModel()).getEnumeration());

			String value = ((SimpleType) getModel()).getValue();
			if (value != null) {
				if (getStyle().isUsingCodeSet()) {
					// get the code set path
					String codeset = ((SimpleType) getModel()).getXUIDefinition().getStyle().getCodeSetName();
					if (codeset != null) {
						if (value != null) {
							// need to get the 'text' for the current value to display 
							// instead of the id
							String text = getDOM().getSchema().getCodeTables().getText(getModel(), codeset, value, getDOM().getLanguage());
							// Selects the code table's text for the stored id instead of the id
							// itself, reversing the mapping done in getText.
							if (text != null) {
								value = text;
								if (!CodeTables.isValueInvalid(value, getDOM().getLanguage())) {}
							}
						}
					}
				}
				((JAXJComboBox) _editorComponent).setSelectedItem(value);
			} else if (((JAXJComboBox) _editorComponent).getItemCount() > 0) {
				// using the first item if no value has been selected.
				((JAXJComboBox) _editorComponent).setSelectedIndex(0);
			}
		}
	}

	public void release() {
		// Detaches the focus and key listeners added in createEditorComponent before the
		// superclass releases.
		_abstractPanel = null;
		_abstractComboBox = null;
		_choosenComponent = null;
		if (_firstFocusableComponent != null){
			_firstFocusableComponent.removeFocusListener(this);		
		}
		if (_editComboComponent != null && _editComboComponent.getEditor() != null) {
			_editComboComponent.getEditor().getEditorComponent().removeKeyListener(this);
		}
			
		super.release();
	}
	/**
	 * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#setCodeSetValues(String, String, String[], String)
	 */
	public void setCodeSetValues(String url, String codeSetName, String[] codes, String defaultSelection) {
		// The model takes the new codes first, so populateView rebuilds the list and reselects the
		// value against them.
		getModel().setCodeSetValues(url, codeSetName, codes, defaultSelection);

		// update the view
		populateView();
	}

	private void showSelection(JComponent selectedComponent) {
		add(selectedComponent, BorderLayout.SOUTH);
	}

	public void populateModel() {
		// A null model value counts as empty, so an empty selection on an unset model writes
		// nothing; otherwise the model is written only when the text differs.
		String modelValue = ((SimpleType) getModel()).getValue();
		if (modelValue == null) {
			modelValue = "";
		}
		String text = getText();
		if (text != null && !modelValue.equals(text)) {
			((SimpleType) getModel()).setValue(this, text, false);
		}
	}

	public void setRequired(boolean required) {
		Component editorComponent = ((JAXJComboBox) _editorComponent).getEditor().getEditorComponent();
		if (editorComponent != null) {
			if (required) {
				if (getStyle().isApplicationRequired()) {
					editorComponent.setBackground(getDOM().getApplicationFieldColor());
				} else {
					editorComponent.setBackground(getDOM().getSchemaRequiredFieldColor());
				}
			} else {
				editorComponent.setBackground(getDOM().getOptionalFieldColor());
			}
		}
	}

	// EVENT HANDLING

	/**
	 * @see java.awt.event.ItemListener#itemStateChanged(ItemEvent)
	 */
	public void itemStateChanged(ItemEvent itemEvent) {
		super.itemStateChanged(itemEvent);
		if (itemEvent.getSource() == _abstractComboBox) {
			// An empty derived type clears the choice, storing null on the model and showing no
			// sub-visualizer.
			Type choosenType = ((ChoiceName) _abstractComboBox.getSelectedItem()).getType();
			if (choosenType.isEmpty()) {
				choosenType = null;
			}
			getModel().setChoosenType(choosenType);
			if (_choosenComponent != null) {
				remove(_choosenComponent);
				_choosenComponent = null;
			}
			// Types drawn as tree nodes get no inline visualizer; a simple type is shown without
			// label or border after being filled. updateUI then refreshes the view after the swap.
			if (choosenType != null && !choosenType.isRepresentedAsTreeNode()) {
				_choosenComponent = (JComponent) TypeVisualizerFactory.getInstance().getVisualizer(choosenType, _context);
				if (_choosenComponent != null) {
					if (choosenType.isSimple()) {
						// prevent the name of the abstract type from showing on the field.
						((Visualizer) _choosenComponent).showLabel(false);
						((Visualizer) _choosenComponent).populateView();
						_choosenComponent.setBorder(null);
					}
					if (_choosenComponent != null) {
						showSelection(_choosenComponent);
					}
				}
			}
			this.updateUI();
		} else if (itemEvent.getStateChange() == ItemEvent.SELECTED) {
			JAXJComboBox comboBox = (JAXJComboBox) _editorComponent;
			// Only selections made while the popup is open are committed, so setSelectedItem calls
			// from populateView, made with the popup closed, do not write back; deselection events
			// are ignored.
			if (comboBox.isPopupVisible() && itemEvent.getItem() != null) {
				populateModel();
			}
		}
	}

	/**
	 * Use a editable combobox or not. 
	 */
	public void setEditable(boolean editable) {
		if (_editComboComponent != null) {
			_editComboComponent.setEditable(editable, true);
			_editComboComponent.setFocusable(editable);
		}
	}

	private void setChoices(String[] choices) {
		if (_editorComponent != null) {

			String codeset = getStyle().getCodeSetName();
			// determine if current value is invalid if codeset available and set for editable
			// Do this needs to be done before adding the other values to the combobox

			if (codeset != null) {
				// get text for current value, does it result in empty string??

				String text = getDOM().getSchema().getCodeTables().getText(getModel(), codeset, ((SimpleType) getModel()).getValue(), getDOM().getLanguage());
				if (CodeTables.isValueInvalid(text, getDOM().getLanguage())) {
					((JAXJComboBox) _editorComponent).setEditable(true, false);
				}

				Vector filteredChoices = new Vector();
				// Choices the code table reports as invalid are dropped unless the style allows
				// invalid codes; without a code set the list is used unfiltered. Either way a new
				// combo model replaces the earlier items.
				for (int i = 0; i < choices.length; i++) {

					if (getStyle().isEnumerationAllowingInvalidCodes() || !CodeTables.isValueInvalid(choices[i], getDOM().getLanguage())) {
						filteredChoices.add(choices[i]);					 
					} 
				}
				choices = (String[]) filteredChoices.toArray(new String[filteredChoices.size()]);
			}
			((JAXJComboBox) _editorComponent).setModel(new DefaultComboBoxModel(choices));
		}
	}
}
