package com.brirelin.swing.ui.tools;

import com.brirelin.core.ui.FlipOrientationTableModel;

import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

/**
 * A table model that hands every request on to the model it decorates and passes that model's
 * change events on to its own listeners. Subclasses change the mapping.
 */
public class TableMap extends AbstractTableModel implements TableModelListener {

	protected FlipOrientationTableModel model;

	public FlipOrientationTableModel getModel() {
		return model;
	}

	/** Decorates the model and listens to it instead of the previous one. */
	public void setModel(FlipOrientationTableModel model) {
		// Unhooks from the old model first, so its events no longer reach this table's listeners.
		if (this.model != null) {
			this.model.removeTableModelListener(this);
		}
		this.model = model;
		if (model != null) {
			model.addTableModelListener(this);
		}
	}

	public Object getValueAt(int aRow, int aColumn) {
		return model.getValueAt(aRow, aColumn);
	}

	public void setValueAt(Object aValue, int aRow, int aColumn) {
		model.setValueAt(aValue, aRow, aColumn);
	}

	public int getRowCount() {
		// Without a model the table reports no rows or columns; the other methods need a model.
		return model == null ? 0 : model.getRowCount();
	}

	public int getColumnCount() {
		return model == null ? 0 : model.getColumnCount();
	}

	public String getColumnName(int aColumn) {
		return model.getColumnName(aColumn);
	}

	public Class getColumnClass(int aColumn) {
		return model.getColumnClass(aColumn);
	}

	public boolean isCellEditable(int row, int column) {
		return model.isCellEditable(row, column);
	}

	public void tableChanged(TableModelEvent e) {
		// The event is passed on unchanged, so its row and column indices are those of the
		// decorated model.
		fireTableChanged(e);
	}

	/** Stops listening to the model and drops it. */
	public void release() {
		setModel(null);
	}
}
