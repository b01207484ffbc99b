package com.brirelin.swing.ui.focus;

import java.util.Comparator;

import javax.swing.JComponent;

/**
 * Orders components by their Float "focusIndex" client property.
 */
public class VisualizerFocusComparator implements Comparator
{
	// Orders ties, so that a component compares 0 only with itself.
	private static final Comparator LAYOUT_ORDER = new TabbingTest.MyLayoutComparator(false, true);

	public VisualizerFocusComparator()
	{
	}

	public int compare(Object one, Object two)
	{
		if (one instanceof JComponent && two instanceof JComponent)
		{
			Float i1 = (Float)((JComponent)one).getClientProperty("focusIndex");
			Float i2 = (Float)((JComponent)two).getClientProperty("focusIndex");

			// A component without an index sorts first; two without one go in layout order.
			if (i1 == null)
			{
				return i2 == null ? LAYOUT_ORDER.compare(one, two) : -1;
			}
			if (i2 == null)
			{
				return 1;
			}

			if (i1 < i2)
			{
				return -1;
			}
			if (i1 > i2)
			{
				return 1;
			}
		}
		else
		{
			// A JComponent sorts after any other component; two other components go in layout order.
			return one instanceof JComponent ? 1 : (two instanceof JComponent ? -1 : LAYOUT_ORDER.compare(one, two));
		}

		// Equal indexes go in layout order.
		return LAYOUT_ORDER.compare(one, two);
	}
}
