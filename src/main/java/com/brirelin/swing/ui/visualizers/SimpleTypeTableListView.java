package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.swing.ui.tools.TableSorter;

/**
 * This Class set the rule to display and edit lists of simpleType value with the
 * mode USING_TABLELIST.
 */
public class SimpleTypeTableListView extends AbstractSimpleListView {
	/**
	 * Create a view for a simpleTypeList with the given XUIDefinition.
	 */
	public SimpleTypeTableListView(Type type) {
		super(type);
	}

	/**
	 * Create a view for a simpleTypeList with the given XUIDefinition and the
	 * context of the labelChoice.
	 */
	public SimpleTypeTableListView(Type type, Type context) {
		super(type, context);
	}

	protected void defaultBuild() {
		// no occurrence
		getStyle().setCaptionOccurrence(false, "false");
		super.defaultBuild();
	}

	/**
	 * Select this type in the list.
	 * @param model the type to select
	 */
	public void selectType(Type model) {
		// Before the list is built there is nothing to select.
		if (_list == null)
			return;

		SimpleTypeList listModel = (SimpleTypeList) getModel();

		if (model != null) {
			if (model.isSimple() && getStyle().isUsingTableList()) {
				if (model.getParent() != null && model.getParent() instanceof SimpleTypeList) {
					// indexOf gives -1 when the model is not in the list.
					int index = listModel.getList().indexOf(model);
					_list.getSelectionModel().setSelectionInterval(index, index);
				}
			} else if (model instanceof SimpleType) {
				selectModel((SimpleType) model);
				_list.getDataTable().requestFocus();
			}
		}

		// This step runs for every call, null included, and moves the selection to the row of the
		// sorted table, overwriting any selection made above.
		int typeIndex = listModel.getList().indexOf(model);
		// Maps the model index to the view position through the TableSorter, so a sorted table
		// still selects the right row.
		int rowIndex = ((TableSorter) _list.getDataTable().getModel()).getOriginalRowIndexPos(typeIndex);
		_list.getSelectionModel().setSelectionInterval(rowIndex, rowIndex);
		_list.scrollToSelection(rowIndex);

	}

	public void selectModel(SimpleType model) {
		if (getStyle().isUsingTableList()) {
			SimpleTypeList listModel = (SimpleTypeList) getModel();
			int index = listModel.getList().indexOf(model);
			_list.getSelectionModel().setLeadSelectionIndex(index);
			_list.getSelectionModel().setSelectionInterval(index, index);

			if (_list.getDataTable().getCellEditor() != null) {
				// Any open cell edit is ended so the newly selected row does not keep a stale
				// editor.
				_list.getDataTable().getCellEditor().stopCellEditing();
			}
		}
	}

	
}
