package com.brirelin.swing.ui.focus;

import com.brirelin.swing.ui.focus.TabbingTest.MyLayoutComparator;

import java.awt.Component;
import java.awt.Container;
import java.awt.FocusTraversalPolicy;
import java.awt.KeyboardFocusManager;
import java.util.Comparator;
import java.util.Hashtable;

import javax.swing.SwingUtilities;

/**
 * Focus traversal policy that, at either end of its own cycle, passes focus on to the enclosing
 * focus cycle instead of wrapping around inside its own.
 */
public class SettableLayoutFocusTraversalPolicy extends UniversalFocusTraversalPolicy
{
	protected Comparator myComparator = null;

	public SettableLayoutFocusTraversalPolicy()
	{
		super();
		// Default ordering is the vertical, left-to-right variant of the layout comparator.
		setComparator(new MyLayoutComparator(false, true));
	}

	public SettableLayoutFocusTraversalPolicy(Comparator comparator) 
	{
		super();
		setComparator(comparator);
	}

	public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) 
	{
		// Only the last component of a nested cycle hands focus outward; everything else uses the
		// normal layout order.
		if (aComponent == getLastComponent(focusCycleRoot)) 
		{
			final Container cycleRoot = focusCycleRoot;
			final Container higherFocusCycle = focusCycleRoot.getFocusCycleRootAncestor();
				
			if (higherFocusCycle != null)
			{
				// Leaving the last component: hand focus to the enclosing cycle
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

						FocusTraversalPolicy focusPolicy = higherFocusCycle.getFocusTraversalPolicy();

						Component lookahead =focusPolicy.getLastComponent(higherFocusCycle);
						// The enclosing policy's last component does not go down into a nested
						// cycle, so it is null when only this cycle is there: the walk does not
						// start and focus wraps round to the enclosing cycle's first component.
						Component current = focusPolicy.getFirstComponent(higherFocusCycle);

						// Walk backwards until this cycle is reached; the table stops endless loops
						Hashtable old = new Hashtable();
						// Stops on a null component, on reaching a component whose cycle root is
						// this cycle, or when a component repeats, because put returns non-null
						// for a key already seen.
						while (!(lookahead == null || lookahead.getFocusCycleRootAncestor() == cycleRoot || old.put(lookahead, lookahead) != null))
						{
							current = lookahead;
							lookahead =focusPolicy.getComponentBefore(higherFocusCycle, lookahead);
						}
						
						// Focus goes to the component visited just before this cycle was reached,
						// which is the one following it in the enclosing cycle.
						current.requestFocus();

					}
				});

				// Returning the current component keeps the manager from moving focus itself while
				// the deferred request is pending.
				return aComponent;
			}
		}

		return super.getComponentAfter(focusCycleRoot, aComponent);
	}

	public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) 
	{
		// Mirror of the forward case: only the first component hands focus back to the enclosing
		// cycle.
		if (aComponent == getFirstComponent(focusCycleRoot)) 
		{
			final Container cycleRoot = focusCycleRoot;
			final Container higherFocusCycle = focusCycleRoot.getFocusCycleRootAncestor();
				
			if (higherFocusCycle != null)
			{
				// Leaving the first component: hand focus to the enclosing cycle
				SwingUtilities.invokeLater(new Runnable()
				{
					public void run()
					{
						KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

						FocusTraversalPolicy focusPolicy = higherFocusCycle.getFocusTraversalPolicy();

						Component lookahead =focusPolicy.getFirstComponent(higherFocusCycle);
						// When this cycle comes first, focus wraps round to the enclosing cycle's
						// last component, or to this cycle's own when only this cycle is there.
						Component current = focusPolicy.getLastComponent(higherFocusCycle);
						if (current == null)
							current = getLastComponent(cycleRoot);

						// Walk forwards until this cycle is reached; the table stops endless loops
						Hashtable old = new Hashtable();
						while (!(lookahead == null || lookahead.getFocusCycleRootAncestor() == cycleRoot || old.put(lookahead, lookahead) != null))
						{
							current = lookahead;
							lookahead =focusPolicy.getComponentAfter(higherFocusCycle, lookahead);
						}
						
						current.requestFocus();

					}
				});

				// Returning null leaves focus where it is until the deferred request runs.
				return null;
			}

		}

		return super.getComponentBefore(focusCycleRoot, aComponent);
	}
	
	
}
