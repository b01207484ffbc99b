package com.brirelin.swing.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager2;
import java.util.Hashtable;

/**
 * Lays components out in one row, each in a column whose width is its percentage of the
 * container's width (the percentages of a row add up to 100). Within its column a component
 * fills the width and/or height as its constraints say, otherwise it keeps its preferred size,
 * at the left and centred vertically.
 */
public class PercentLayout implements LayoutManager2 {

	private int _gap;
	private Hashtable _constraints = new Hashtable();

	/**
	 * @param gap space between two columns, in pixels
	 */
	public PercentLayout(int gap) {
		_gap = gap;
	}

	/**
	 * A component's column: its share of the width in percent and how it fills the column.
	 */
	public static class Constraints {

		private int _percent;
		private int _fill;

		/**
		 * @param percent the column's share of the width, 0 to 100
		 * @param fill    0 keeps the preferred size, 1 fills the width, 2 the height, 3 both
		 */
		public Constraints(int percent, int fill) {
			_percent = percent;
			_fill = fill;
		}
	}

	public void addLayoutComponent(Component comp, Object constraints) {
		if (constraints instanceof Constraints) {
			// Other constraint objects are ignored, and an earlier Constraints of the component
			// stays in place.
			_constraints.put(comp, constraints);
		}
	}

	public void addLayoutComponent(String name, Component comp) {
	}

	public void removeLayoutComponent(Component comp) {
		_constraints.remove(comp);
	}

	private Constraints getConstraints(Component comp) {
		Constraints c = (Constraints) _constraints.get(comp);
		// A component without Constraints gets 0 percent: a column of no width that still takes a
		// gap.
		return c != null ? c : new Constraints(0, 0);
	}

	public Dimension preferredLayoutSize(Container parent) {
		return layoutSize(parent, true);
	}

	public Dimension minimumLayoutSize(Container parent) {
		return layoutSize(parent, false);
	}

	public Dimension maximumLayoutSize(Container target) {
		return new Dimension(Integer.MAX_VALUE, Integer.MAX_VALUE);
	}

	/**
	 * Wide enough that every column gets its component's size at its percentage.
	 */
	private Dimension layoutSize(Container parent, boolean preferred) {
		synchronized (parent.getTreeLock()) {
			int width = 0;
			int height = 0;
			int visible = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible()) {
					continue;
				}
				visible++;
				Dimension d = preferred ? comp.getPreferredSize() : comp.getMinimumSize();
				int percent = getConstraints(comp)._percent;
				if (percent > 0) {
					// The container must be this wide for the column to fit the component, e.g. 50
					// px at 25 % needs 200. A 0 percent column is skipped, which also avoids
					// dividing by zero.
					width = Math.max(width, d.width * 100 / percent);
				}
				height = Math.max(height, d.height);
			}
			Insets insets = parent.getInsets();
			// Only visible components count, and n of them have n - 1 gaps; the max keeps an empty
			// container at 0.
			int gaps = Math.max(0, visible - 1) * _gap;
			return new Dimension(width + gaps + insets.left + insets.right, height + insets.top + insets.bottom);
		}
	}

	public void layoutContainer(Container parent) {
		synchronized (parent.getTreeLock()) {
			Insets insets = parent.getInsets();
			int visible = 0;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				if (parent.getComponent(i).isVisible()) {
					visible++;
				}
			}
			// Gaps and insets come off first, so the percentages share only what is left, e.g. 420
			// px with 3 columns and a 10 px gap leaves 400, and 25 % of it is 100.
			int width = parent.getWidth() - insets.left - insets.right - Math.max(0, visible - 1) * _gap;
			int height = parent.getHeight() - insets.top - insets.bottom;
			int x = insets.left;
			for (int i = 0; i < parent.getComponentCount(); i++) {
				Component comp = parent.getComponent(i);
				if (!comp.isVisible()) {
					continue;
				}
				Constraints c = getConstraints(comp);
				// The max keeps columns at 0 when the container is narrower than its insets and
				// gaps.
				int columnWidth = Math.max(0, width * c._percent / 100);
				Dimension d = comp.getPreferredSize();
				// Fill bit 1 stretches to the column's width, bit 2 to the full height.
				int w = (c._fill & 1) != 0 ? columnWidth : Math.min(d.width, columnWidth);
				int h = (c._fill & 2) != 0 ? height : Math.min(d.height, height);
				comp.setBounds(x, insets.top + (height - h) / 2, w, h);
				// The next column starts after this column's full width, even when the component
				// is narrower.
				x += columnWidth + _gap;
			}
		}
	}

	public float getLayoutAlignmentX(Container target) {
		return 0.5f;
	}

	public float getLayoutAlignmentY(Container target) {
		return 0.5f;
	}

	/**
	 * No sizes are cached, so there is nothing to clear.
	 */
	public void invalidateLayout(Container target) {
	}
}
