/*
 * Keyboard focus order for components marked with a "focusIndex" client property or implementing
 * Visualizer, sorted by VisualizerFocusComparator; all others are passed over in traversal.
 */
package com.brirelin.swing.ui.focus;

import com.brirelin.core.ui.Visualizer;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.JComponent;
import javax.swing.SortingFocusTraversalPolicy;

public class VisualizerFocusTraversalPolicy
extends SortingFocusTraversalPolicy
{
	public VisualizerFocusTraversalPolicy()
	{
		super(new VisualizerFocusComparator());
	}

	protected boolean accept(Component aComp)
	{
		boolean accept = false;

		// A component is a focus stop only if super.accept allows it, it is a JComponent, and it
		// has an index or is a Visualizer.
		if (super.accept(aComp) && aComp instanceof JComponent && (((JComponent)aComp).getClientProperty("focusIndex") != null || aComp instanceof Visualizer))
		{
			accept = true;
		}

		return accept;
	}

	/**
	 * Rejects hidden, undisplayable or disabled components, then any with a disabled heavyweight
	 * ancestor up to the Window; a disabled lightweight parent does not block it.
	 */
	protected boolean defaultAccept(Component aComponent)
	{
		if (!aComponent.isVisible() || !aComponent.isDisplayable() || !aComponent.isEnabled())
		{
			return false;
		}

		// Verify that none of components parents are disabled
		if (!(aComponent instanceof Window))
		{
			Container enableTest = aComponent.getParent();
			while (enableTest != null)
			{
				if (!enableTest.isEnabled() && !enableTest.isLightweight())
				{
					return false;
				}
				if (enableTest instanceof Window)
				{
					break;
				}
				enableTest = enableTest.getParent();
			}
		}

		// Verify that component has a focusable peer
		return aComponent.isDisplayable() && aComponent.isFocusable();
	}

	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		return super.getComponentBefore(focusCycleRoot, aComponent);
	}

	public Component getComponentAfter(Container focusCycleRoot, Component aComponent)
	{
		return super.getComponentAfter(focusCycleRoot, aComponent);
	}
}
