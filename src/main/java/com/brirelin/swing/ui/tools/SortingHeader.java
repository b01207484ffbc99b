package com.brirelin.swing.ui.tools;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.JTableHeader;

/**
 * Header renderer of a sortable column. It keeps the column's sort sequence, which alternates
 * between ascending and descending with each sort, and shows it as a small arrow.
 */
public class SortingHeader extends DefaultTableCellRenderer {

	public static final Integer ASCENDING = Integer.valueOf(1);
	public static final Integer DESCENDING = Integer.valueOf(-1);

	/** 0 while the column has not been sorted. */
	private int _shownSequence = 0;

	/**
	 * Returns the sequence in which the column is to be sorted now (ascending first, then
	 * alternating) and shows it from now on.
	 */
	public int getSortSequence(int column) {
		// Zero or descending becomes ascending, and ascending becomes descending: successive calls
		// give 1, -1, 1 and so on.
		_shownSequence = _shownSequence == ASCENDING.intValue() ? DESCENDING.intValue() : ASCENDING.intValue();
		return _shownSequence;
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		// The superclass sets the text and the cell colours; the header's colours and font then
		// override them.
		super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		JTableHeader header = table == null ? null : table.getTableHeader();
		if (header != null) {
			setForeground(header.getForeground());
			setBackground(header.getBackground());
			setFont(header.getFont());
		}
		setBorder(UIManager.getBorder("TableHeader.cellBorder"));
		setHorizontalAlignment(SwingConstants.CENTER);
		// Text left of the icon, so the arrow follows the title.
		setHorizontalTextPosition(SwingConstants.LEFT);
		// No arrow until the first sort.
		setIcon(_shownSequence == 0 ? null : new Arrow(_shownSequence == ASCENDING.intValue()));
		return this;
	}

	/** A small triangle pointing up for ascending, down for descending. */
	private static class Arrow implements Icon {
		private boolean _up;

		Arrow(boolean up) {
			_up = up;
		}

		public void paintIcon(Component c, Graphics g, int x, int y) {
			g.setColor(c.getForeground());
			// A triangle 8 wide and 4 high inside a 9 x 8 icon.
			int[] xs = {x, x + 8, x + 4};
			// Up: base at y + 6 and tip at y + 2. Down: the reverse.
			int[] ys = _up ? new int[] {y + 6, y + 6, y + 2} : new int[] {y + 2, y + 2, y + 6};
			g.fillPolygon(xs, ys, 3);
		}

		public int getIconWidth() {
			return 9;
		}

		public int getIconHeight() {
			return 8;
		}
	}
}
