package com.brirelin.swing.ui.tools;

import com.brirelin.swing.ui.wrapper.JAXJTable;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumn;

/**
 * Sets the widths of a table's columns to their content: the header and the first rows.
 */
public class TablePacker {

	/** Room added to a measured text, in pixels. */
	private static final int TEXT_MARGIN = 8;

	private int _rowsIncluded;
	private boolean _distributeExtraArea;
	private int _minWidth;

	/**
	 * @param rowsIncluded        how many rows are measured; zero or less measures all
	 * @param distributeExtraArea whether width left over in the table's viewport is spread
	 *                            evenly over the columns
	 * @param minWidth            the least width of a column; zero or less for none
	 */
	public TablePacker(int rowsIncluded, boolean distributeExtraArea, int minWidth) {
		_rowsIncluded = rowsIncluded;
		_distributeExtraArea = distributeExtraArea;
		_minWidth = minWidth;
	}

	/**
	 * @param alternativeMethod measure the text of each value in the table's font instead of the
	 *                          preferred width of its renderer
	 * @param checkShowing      when the table is not showing yet, pack once it shows
	 */
	public void pack(final JAXJTable table, final boolean alternativeMethod, boolean checkShowing) {
		// Waits until the table shows. The listener removes itself and packs once, without
		// checking for showing again.
		if (checkShowing && !table.isShowing()) {
			table.addHierarchyListener(new HierarchyListener() {
				public void hierarchyChanged(HierarchyEvent e) {
					// Reacts only to a change to showing, not to other hierarchy changes or to
					// being hidden.
					if ((e.getChangeFlags() & HierarchyEvent.SHOWING_CHANGED) != 0 && table.isShowing()) {
						table.removeHierarchyListener(this);
						pack(table, alternativeMethod, false);
					}
				}
			});
			return;
		}
		int columnCount = table.getColumnCount();
		if (columnCount == 0) {
			return;
		}
		// For example, 10 included rows on a 4-row table measure 4; zero or less measures all
		// rows.
		int rows = _rowsIncluded > 0 ? Math.min(_rowsIncluded, table.getRowCount()) : table.getRowCount();
		int[] widths = new int[columnCount];
		int total = 0;
		for (int column = 0; column < columnCount; column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			int width = measureHeader(table, tableColumn, column);
			for (int row = 0; row < rows; row++) {
				width = Math.max(width, measureCell(table, row, column, alternativeMethod));
			}
			// Intercell spacing is added, then the minimum applies. For example, 50 px of content
			// with 1 px spacing and a minimum of 60 gives 60.
			widths[column] = Math.max(width + table.getIntercellSpacing().width, _minWidth);
			total += widths[column];
		}
		Container parent = table.getParent();
		if (_distributeExtraArea && parent instanceof JViewport && parent.getWidth() > total) {
			// Integer division: for example, 103 spare pixels over 4 columns add 25 to each and
			// leave 3 unspread.
			int extra = (parent.getWidth() - total) / columnCount;
			for (int column = 0; column < columnCount; column++) {
				widths[column] += extra;
			}
		}
		for (int column = 0; column < columnCount; column++) {
			TableColumn tableColumn = table.getColumnModel().getColumn(column);
			tableColumn.setPreferredWidth(widths[column]);
			// setWidth applies at once; the preferred width is what later layouts start from.
			tableColumn.setWidth(widths[column]);
		}
		table.revalidate();
	}

	private int measureHeader(JTable table, TableColumn tableColumn, int column) {
		TableCellRenderer renderer = tableColumn.getHeaderRenderer();
		// Falls back to the header's default renderer; with neither, the header adds no width.
		if (renderer == null && table.getTableHeader() != null) {
			renderer = table.getTableHeader().getDefaultRenderer();
		}
		if (renderer == null) {
			return 0;
		}
		// Row -1 stands for the header.
		Component c = renderer.getTableCellRendererComponent(table, tableColumn.getHeaderValue(), false, false, -1, column);
		// a renderer with a fixed preferred size (RowHeadedTable's is 0 wide) is measured by its text
		String text = tableColumn.getHeaderValue() == null ? "" : tableColumn.getHeaderValue().toString();
		return Math.max(c.getPreferredSize().width, c.getFontMetrics(c.getFont()).stringWidth(text) + TEXT_MARGIN);
	}

	private int measureCell(JTable table, int row, int column, boolean alternativeMethod) {
		if (alternativeMethod) {
			Object value = table.getValueAt(row, column);
			String text = value == null ? "" : value.toString();
			return table.getFontMetrics(table.getFont()).stringWidth(text) + TEXT_MARGIN;
		}
		// prepareRenderer puts the renderer in the same state as for painting the cell.
		Component c = table.prepareRenderer(table.getCellRenderer(row, column), row, column);
		return c.getPreferredSize().width;
	}
}
