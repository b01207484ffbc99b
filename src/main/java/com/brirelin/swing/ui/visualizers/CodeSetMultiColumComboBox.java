/*
 * Edits a code-set value in a combo box whose two-column renderer shows each code in parentheses
 * beside its text. The listed choices come from the model enumeration, with invalid codes dropped
 * unless the style allows them. populateView selects the code-table text for the model's code.
 * getText maps the selected text back to its code id before populateModel stores it. Selections
 * made with the popup open are written to the model at once; other changes wait for focus loss.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.CodeTables;
import com.brirelin.core.jep.ArrayResult;
import com.brirelin.core.type.SimpleType;
import com.brirelin.swing.ui.tools.AutoCompletion;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;

import java.awt.event.ItemEvent;
import java.util.Vector;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComponent;

// multicolumn codeset values as two column combo box

@SuppressWarnings("serial")
public class CodeSetMultiColumComboBox extends AbstractSimpleTypeView {

	protected JComponent createEditorComponent() {

		JAXJComboBox editor = new JAXJComboBox();
		// The combo box registers this view as item and focus listener itself, so the duplicate
		// check in defaultBuild does not add the focus listener again.
		AutoCompletion.enable(editor);

		editor.addItemListener(this);
		editor.addFocusListener(this);

		setFirstFocusableComponent(editor);
		editor.setAutoscrolls(true);
		// On a first build _editorComponent is still null here, so setChoices does nothing and
		// populateView fills the list later.
		setChoices(((SimpleType) getModel()).getEnumeration());

		// get the values
		ArrayResult arrayResult = new ArrayResult();

		// add an empty entry
		ArrayResult oneItem = new ArrayResult();
		// The first renderer row is a blank code/text pair for an empty selection.
		oneItem.add(" ");
		oneItem.add(" ");
		arrayResult.add(oneItem);

		// retrieve the codeset items (code/text-pairs)
		String codeSetName = getStyle().getCodeSetName();

		String[][] codeSetItems = getModel().getSchemaElement().getSchema().getCodeTables()
				.getCodeItems(getModel(), codeSetName);

		oneItem = null;
		// Each code-set item becomes one row, for example {"A","Alpha"} gives "(A)" and "Alpha".
		// The rows go only to the renderer; the combo box items come from setChoices.
		for (int i = 0; i < codeSetItems.length; i++) {
			// create a new instance for each item(!)
			oneItem = new ArrayResult();

			// add entry for the code-value
			oneItem.add("(" + codeSetItems[i][0] + ")");

			// add entry for the text
			oneItem.add(codeSetItems[i][1]);

			// add the dataset record to the result
			arrayResult.add(oneItem);
		}

		// The default-value prefix and postfix from the global definition are passed to the
		// renderer.
		MultiColumnComboBoxRenderer renderer = new MultiColumnComboBoxRenderer(arrayResult, new String[] { "20", "80" });

		// set renderer for default value, if available !
		renderer.setDefaultPrefix(getDOM().getGlobalDefinition().getDefaultValuePreFix());
		renderer.setDefaultPostfix(getDOM().getGlobalDefinition().getDefaultValuePostFix());

		editor.setRenderer(renderer);

		return editor;
	}

	public String getText() {

		// A null selection or "none" gives "". Otherwise, with a code set, the displayed text is
		// mapped back to its code id, for example "Alpha" gives "A". When no id is found the raw
		// text is kept.
		String currentValue = (String) ((JAXJComboBox) _editorComponent).getSelectedItem();

		if (currentValue == null)
			return "";
		else if (currentValue.equals("none"))
			return "";

		String codeset = ((SimpleType) getModel()).getXUIDefinition().getStyle().getCodeSetName();

		if (codeset != null && !currentValue.equals(""))
		{
			String codeSetID = getDOM().getSchema().getCodeTables().getId(getModel(), codeset, currentValue,
																	getDOM().getLanguage());

			if (codeSetID != null)
				currentValue = codeSetID;

		}
		return currentValue;
	}

	public void populateView() {
		// The choices are rebuilt first so that the selected value can match a list entry.
		setChoices(((SimpleType) getModel()).getEnumeration());

		String value = ((SimpleType) getModel()).getValue();
		((SimpleType) getModel()).getDefaultValue();

		// The model code is shown as its code-table text when the style uses a code set and a text
		// exists. A null model value selects the first item, if there is one.
		if (value != null) {
			if (getStyle().isUsingCodeSet()) {
				// try to find a codeType value
				String codeset = ((SimpleType) getModel()).getXUIDefinition().getStyle().getCodeSetName();

				if (codeset != null && value != null)
				{
					String codeValue = getDOM().getSchema().getCodeTables().getText(getModel(), codeset, value, getDOM().getLanguage());

					if (codeValue != null) {
						value = codeValue;
						if (!CodeTables.isValueInvalid(value, getDOM().getLanguage())) {}
					}
				}
			}

			((JAXJComboBox) _editorComponent).setSelectedItem(value);
		} else {
			if (((JAXJComboBox) _editorComponent).getItemCount() > 0)
				((JAXJComboBox) _editorComponent).setSelectedIndex(0);
		}
	}

	private void setChoices(String[] choices) {

		// With a code set, a model value whose text is invalid switches to a read-only editable
		// combo editor, so the value can be shown without appearing in the list. Without a code
		// set, the choices are used unfiltered.
		if (_editorComponent != null) {

			String codeset = getStyle().getCodeSetName();

			if (codeset != null) {

				String currentValue = getDOM().getSchema().getCodeTables().getText(getModel(), codeset,
						((SimpleType) getModel()).getValue(), getDOM().getLanguage());

				if (CodeTables.isValueInvalid(currentValue, getDOM().getLanguage())) {
					((JAXJComboBox) _editorComponent).setEditor(new CodeSetValueComboBoxEditor());

					((JAXJComboBox) _editorComponent).setEditable(true, false);

				}

				Vector<String> tempChoices = new Vector<String>();

				for (int i = 0; i < choices.length; i++) {
					if (getStyle().isEnumerationAllowingInvalidCodes() || !CodeTables.isValueInvalid(choices[i], getDOM().getLanguage())) {
						tempChoices.add(choices[i]);
					}
				}

				choices = tempChoices.toArray(new String[tempChoices.size()]);

			}

			((JAXJComboBox) _editorComponent).setModel(new DefaultComboBoxModel<String>(choices));
		}
	}

	/**
	 * Unlike the base version, this writes only the changed value; it does not re-render the view
	 * or repaint the editor.
	 */
	public void populateModel() {
		String modelValue = ((SimpleType) getModel()).getValue();
		if (modelValue == null)
			modelValue = "";

		String currentValue = getText();

		if (currentValue != null && !modelValue.equals(currentValue)) {
			((SimpleType) getModel()).setValue(this, currentValue, false);
		}
	}

	public void itemStateChanged(ItemEvent e) {
		super.itemStateChanged(e);

		// The base class handles the optional checkbox first. Only SELECTED events with the popup
		// open write to the model, so selections that populateView sets programmatically are not
		// written back.
		if (e.getStateChange() == ItemEvent.SELECTED) {
			JAXJComboBox comboBox = (JAXJComboBox) _editorComponent;
			if (comboBox.isPopupVisible()) {
				if (e.getItem() != null)
					populateModel();
			}
		}
	}
}
