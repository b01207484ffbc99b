package com.brirelin.swing.ui.tools;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Listens on a table header: a double click on the edge between two columns fits the column left
 * of it to the widest of its header and cells.
 */
public class ColumnFitAdapter extends MouseAdapter {

	/** Distance from a column edge, in pixels, that counts as on the edge. */
	private static final int EDGE = 3;

	public void mouseClicked(MouseEvent e) {
		if (e.getClickCount() != 2 || !(e.getSource() instanceof JTableHeader)) {
			return;
		}
		JTableHeader header = (JTableHeader) e.getSource();
		JTable table = header.getTable();
		if (table == null) {
			return;
		}
		int column = getColumnLeftOfEdge(header, e.getPoint());
		if (column < 0) {
			return;
		}
		TableColumn tableColumn = header.getColumnModel().getColumn(column);
		int width = 0;
		TableCellRenderer headerRenderer = tableColumn.getHeaderRenderer() != null ? tableColumn.getHeaderRenderer() : header.getDefaultRenderer();
		// Row -1 stands for the header cell.
		Component c = headerRenderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
		width = c.getPreferredSize().width;
		for (int row = 0; row < table.getRowCount(); row++) {
			// prepareRenderer configures the renderer with the cell's actual value, so its width
			// is measured as it is shown.
			c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
			// Cells add the intercell spacing; the header's width is taken as it is.
			width = Math.max(width, c.getPreferredSize().width + table.getIntercellSpacing().width);
		}
		// As the resizing column, it is treated by the table's auto resize mode like a dragged
		// column while its width changes; afterwards it is cleared.
		header.setResizingColumn(tableColumn);
		tableColumn.setPreferredWidth(width);
		tableColumn.setWidth(width);
		header.setResizingColumn(null);
	}

	/** The view index of the column whose right edge is at the point, or -1. */
	private int getColumnLeftOfEdge(JTableHeader header, Point p) {
		int column = header.columnAtPoint(p);
		if (column < 0) {
			return -1;
		}
		java.awt.Rectangle r = header.getHeaderRect(column);
		// Within EDGE px of the right edge: for a column from 100 to 200, x = 198 means this
		// column, x = 102 the one before. Column 0's left edge counts for nothing.
		if (p.x >= r.x + r.width - EDGE) {
			return column;
		}
		if (p.x <= r.x + EDGE && column > 0) {
			return column - 1;
		}
		return -1;
	}
}
