package com.brirelin.swing.ui.focus;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;

import javax.swing.LayoutFocusTraversalPolicy;

/**
 * Layout policy that, moving backwards into a nested focus cycle, enters that cycle at its last
 * component.
 */
public class UniversalFocusTraversalPolicy extends LayoutFocusTraversalPolicy
{
	/* (non-Javadoc)
	 * @see javax.swing.LayoutFocusTraversalPolicy#getComponentBefore(java.awt.Container, java.awt.Component)
	 */
	public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
	{
		Component comp = super.getComponentBefore(focusCycleRoot, aComponent);
		
		// A different cycle root means the super result is inside a nested cycle, so the nested
		// cycle's own policy chooses its last component. Null means no component comes before.
		if (comp != null && comp.getFocusCycleRootAncestor() != focusCycleRoot)
		{
			Container cycleRoot = comp.getFocusCycleRootAncestor();

			KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

			FocusTraversalPolicy focusPolicy = cycleRoot.getFocusTraversalPolicy();

			comp = focusPolicy.getLastComponent(cycleRoot);
		}
		
		return comp;
	}
	
}
