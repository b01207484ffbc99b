package com.brirelin.swing.ui.focus;

import java.util.Comparator;

import javax.swing.JComponent;

/**
 * Orders components by their Float "focusIndex" client property.
 */
public class VisualizerFocusComparator implements Comparator
{
	public VisualizerFocusComparator()
	{
	}

	public int compare(Object one, Object two)
	{
		if (one instanceof JComponent && two instanceof JComponent)
		{
			Float i1 = (Float)((JComponent)one).getClientProperty("focusIndex");
			Float i2 = (Float)((JComponent)two).getClientProperty("focusIndex");

			// A component without an index sorts first; when both lack one the result is -1 in
			// either order.
			if (i1 == null)
			{
				return -1;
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
			// Any pair that is not two JComponents compares as greater.
			return 1;
		}

		return 0;
	}
}
