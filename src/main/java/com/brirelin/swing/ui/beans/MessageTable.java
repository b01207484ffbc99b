package com.brirelin.swing.ui.beans;

import com.brirelin.core.error.ErrorTypeComparator;
import com.brirelin.core.type.ErrorController;
import com.brirelin.core.type.ValidationChangeEvent;
import com.brirelin.core.type.ValidationChangeListener;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;
import com.brirelin.swing.ui.editor.TypeWorkspace;
import com.brirelin.swing.ui.tools.FocusHelper;
import com.brirelin.swing.ui.tools.MessageTableCellRenderer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.Collections;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.table.AbstractTableModel;

/**
 * Lists the validation messages of a workspace's document, one row each: the classification, the
 * message and the holder's context. It follows the error controller, and a double click moves the
 * focus to the component of the message's holder.
 */
public class MessageTable extends JTable implements ValidationChangeListener {

	private TypeWorkspace _workspace;
	private Vector _errors = new Vector();

	/**
	 * @param workspace the workspace whose document's messages are listed
	 * @param editor    the editor panel that shows the workspace
	 */
	public MessageTable(TypeWorkspace workspace, AbstractEditorPanel editor) {
		_workspace = workspace;
		setModel(new MessageModel());
		setDefaultRenderer(Object.class, new MessageTableCellRenderer());
		getTableHeader().setReorderingAllowed(false);
		getErrorController().addValidationChangeListener(this);
		addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				int row = rowAtPoint(e.getPoint());
				if (e.getClickCount() == 2 && row >= 0) {
					FocusHelper.focus(((com.brirelin.core.error.Error) _errors.get(row)).getErrorHolder());
				}
			}
		});
		refresh();
	}

	private ErrorController getErrorController() {
		return _workspace.getDOM().getController().getErrorController();
	}

	/** Reads all messages again, in the order the document's global definition asks for. */
	private void refresh() {
		Vector errors = new Vector();
		ErrorController controller = getErrorController();
		if (controller.hasValidationErrors()) {
			for (Enumeration e = controller.getErrors().elements(); e.hasMoreElements();) {
				errors.addAll((List) e.nextElement());
			}
		}
		if (!_workspace.getDOM().getGlobalDefinition().isUsingChronErrorSequence()) {
			Collections.sort(errors, new ErrorTypeComparator());
		}
		_errors = errors;
		((AbstractTableModel) getModel()).fireTableDataChanged();
	}

	public void validationChanged(ValidationChangeEvent event) {
		refresh();
	}

	/** Stops following the error controller. */
	public void release() {
		getErrorController().removeValidationChangeListener(this);
	}

	/** Columns: the error (classification), its message, the error (context). */
	private class MessageModel extends AbstractTableModel {

		public int getRowCount() {
			return _errors.size();
		}

		public int getColumnCount() {
			return 3;
		}

		public String getColumnName(int column) {
			switch (column) {
				case 0:
					return GUIComponentNLS.getInstance().getNLSText("column_message_type", "Type");
				case 1:
					return GUIComponentNLS.getInstance().getNLSText("column_message", "Message");
				default:
					return GUIComponentNLS.getInstance().getNLSText("column_message_context", "Context");
			}
		}

		public Object getValueAt(int row, int column) {
			com.brirelin.core.error.Error error = (com.brirelin.core.error.Error) _errors.get(row);
			return column == 1 ? error.getMessage() : error;
		}
	}
}
