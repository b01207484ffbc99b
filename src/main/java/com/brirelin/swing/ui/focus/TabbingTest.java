/*
 * Builds a demo frame with nested focus cycles: a GridBag panel of ten text fields is a focus
 * cycle root, holds a second such panel that is also a cycle root, and sits east of ordinary
 * buttons and fields. Inside this class the member classes shadow the package's top-level policies
 * of the same names, so the frame and panels use these inner versions. MyLayoutComparator orders
 * components by the first ancestors where their chains part, then by screen position. The frame's
 * policy sends backward traversal to a nested cycle's last component, and each panel's policy
 * defers a walk of its enclosing cycle when focus leaves its first or last component.
 */
package com.brirelin.swing.ui.focus;

import java.awt.BorderLayout;
import java.awt.Button;
import java.awt.Component;
import java.awt.Container;
import java.awt.FlowLayout;
import java.awt.FocusTraversalPolicy;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.io.Serializable;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.ListIterator;

import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.LayoutFocusTraversalPolicy;
import javax.swing.SwingUtilities;

public class TabbingTest extends JFrame
{

	public TabbingTest()
	{
		super("Tabbing Test");

		GridBagLayout grid = new GridBagLayout();
		JPanel panel = new JPanel(grid);
		init(panel, grid);

		// As a cycle root, panel keeps tabbing among its own components until its policy hands
		// focus out at either end.
		panel.setFocusCycleRoot(true);
		
		panel.setFocusTraversalPolicy(new SettableLayoutFocusTraversalPolicy());

		GridBagLayout grid2 = new GridBagLayout();
		JPanel panel2 = new JPanel(grid2);
		init(panel2, grid2);

		panel2.setFocusCycleRoot(true);
		panel2.setFocusTraversalPolicy(new SettableLayoutFocusTraversalPolicy());

		// panel2 sits inside panel, so panel is panel2's enclosing cycle root and the cycle its
		// hand-off walks go through.
		panel.add(panel2);
		
		JPanel pane = new JPanel();
		pane.setLayout(new BorderLayout());
		pane.add(new Button("Okay"), BorderLayout.SOUTH);

		JPanel pane2 = new JPanel();
		pane2.setLayout(new FlowLayout());
		pane2.add(new Button("button 1"));
		pane2.add(new Button("button 2"));
		pane2.add(new Button("button 3"));
		pane.add(pane2, BorderLayout.NORTH);
		
		JPanel pane3 = new JPanel();
		pane3.setLayout(new GridLayout(2,2));
		pane3.add(new JLabel("label 1"));
		pane3.add(new JTextField("button 2"));
		pane3.add(new JLabel("label 2"));
		pane3.add(new JTextField("button 3"));
		pane.add(pane3, BorderLayout.CENTER);
		
		pane.add(panel, BorderLayout.EAST);
		
		Container contentPane = getContentPane();
		contentPane.add(pane);
		
		// The frame's policy only changes backward traversal, redirecting it when the sorted
		// result lies in another cycle root.
		setFocusTraversalPolicy(new UniversalFocusTraversalPolicy());

		// pack lays the components out before showing, so the comparator's getX and getY calls
		// read real positions.
		pack();
		setVisible(true);
	}

	protected void makebutton(String name,
		JPanel panel,
		GridBagLayout gridbag,
		GridBagConstraints c)
	{
		// A text field holding the given name; GridBagLayout stores a copy of c, so later changes
		// to c for the next field leave this one's constraints as they were.
		JTextField button = new JTextField(name);
		gridbag.setConstraints(button, c);
		panel.add(button);
	}

	public void init(JPanel panel, GridBagLayout gridbag)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = 1.0;
		makebutton("Button1", panel, gridbag, c);
		makebutton("Button2", panel, gridbag, c);
		makebutton("Button3", panel, gridbag, c);
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		makebutton("Button4", panel, gridbag, c);

		c.weightx = 0.0; //reset to the default
		makebutton("Button5", panel, gridbag, c); //another row

		c.gridwidth = GridBagConstraints.RELATIVE; //next-to-last in row
		makebutton("Button6", panel, gridbag, c);

		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		makebutton("Button7", panel, gridbag, c);

		c.gridwidth = 1; //reset to the default
		c.gridheight = 2;
		c.weighty = 1.0;
		// Button8 spans two rows, so Button9 and Button10, each ending its row, stack one above
		// the other to its right.
		makebutton("Button8", panel, gridbag, c);

		c.weighty = 0.0; //reset to the default
		c.gridwidth = GridBagConstraints.REMAINDER; //end row
		c.gridheight = 1; //reset to the default
		makebutton("Button9", panel, gridbag, c);
		makebutton("Button10", panel, gridbag, c);
	}

	public static void main(String[] args)
	{
		new TabbingTest();
	}

	/**
	 * The horizontal flag chooses rows or columns as the main grouping, and leftToRight chooses
	 * the direction across them; within a column the order is always top to bottom.
	 */
	static class MyLayoutComparator implements Comparator, Serializable 
	{
		// Maximum coordinate difference for components still counted as
		// lying on the same row (or column).
		private final static int ROW_TOLERANCE = 10;

		private boolean horizontal = true;
		private boolean leftToRight = true;

		public MyLayoutComparator(boolean horizontal, boolean leftToRight) 
		{
			this.horizontal = horizontal;
			this.leftToRight = leftToRight;
		}


		public int compare(Object o1, Object o2) 
		{
			Component a = (Component) o1;
			Component b = (Component) o2;

			if (a == b) 
			{
				return 0;
			}

			// Components with different parents are compared through their ancestors: each chain
			// runs from the component up to and including its Window, or to its top parent when
			// there is no Window.
			if (a.getParent() != b.getParent()) 
			{
				LinkedList aAncestory = new LinkedList();
				for (; a != null; a = a.getParent()) 
				{
					aAncestory.add(a);
					// if we are inside a Window there is no need
					// to compare any parents above it.
					if (a instanceof Window) 
					{
						break;
					}
				}
				if (a == null) 
				{
					throw new ClassCastException(a.toString());
				}

				LinkedList bAncestory = new LinkedList();
				for (; b != null; b = b.getParent()) 
				{
					bAncestory.add(b);
					// if we are inside a Window there is no need
					// to compare any parents above it.
					if (b instanceof Window) 
					{
						break;
					}
				}
				if (b == null) 
				{
					throw new ClassCastException(b.toString());
				}
				// Both iterators start at the tops of the chains; if a's chain runs out first, a
				// is an ancestor of b and sorts first with -1, and the reverse gives 1.
				ListIterator aIter = aAncestory.listIterator(aAncestory.size());
				ListIterator bIter = bAncestory.listIterator(bAncestory.size());

				// Descend from the top until the ancestor chains differ
				for (;;) 
				{
					if (!aIter.hasPrevious()) {
						return -1;
					}
					a = (Component) aIter.previous();

					if (!bIter.hasPrevious()) {
						return 1;
					}
					b = (Component) bIter.previous();

					// After the break, a and b are the first ancestors that differ; when the
					// chains share a top they share a parent, so their positions are in the same
					// coordinate space.
					if (a != b) 
					{
						break;
					}
				}
			}

			// Compare by position.
			int ax = a.getX();
			int ay = a.getY();

			int bx = b.getX();
			int by = b.getY();

			// Example with left-to-right rows: a at (50, 3) and b at (20, 10) differ by 7 in y,
			// under ROW_TOLERANCE, so they share a row, and a sorts after b since 50 > 20.
			if (horizontal) 
			{
				if (leftToRight) 
				{
					if (Math.abs(ay - by) < ROW_TOLERANCE) 
					{
						return ax < bx ? -1 : 1;
					}
					return ay < by ? -1 : 1;
				}
				if (Math.abs(ay - by) < ROW_TOLERANCE) 
				{
					return ax > bx ? -1 : 1;
				}
				return ay < by ? -1 : 1;
			}

			// Column order, as built with (false, true): components within 10 pixels in x share a
			// column and go top to bottom; otherwise the smaller x comes first. Two distinct
			// components at the same position give 1 either way round.
			if (leftToRight) 
			{
				if (Math.abs(ax - bx) < ROW_TOLERANCE) 
				{
					return ay < by ? -1 : 1;
				}
				return ax < bx ? -1 : 1;
			}
			if (Math.abs(ax - bx) < ROW_TOLERANCE) 
			{
				return ay < by ? -1 : 1;
			}
			return ax > bx ? -1 : 1;
		}
	}	
	
	/**
	 * When the component the layout sort puts before aComponent belongs to a different cycle root,
	 * it is replaced by that cycle's last component as chosen by that cycle's own policy.
	 */
	class UniversalFocusTraversalPolicy extends LayoutFocusTraversalPolicy
	{
		public Component getComponentBefore(Container focusCycleRoot, Component aComponent)
		{
			Component comp = super.getComponentBefore(focusCycleRoot, aComponent);
			
			if (comp.getFocusCycleRootAncestor() != focusCycleRoot)
			{
				Container cycleRoot = comp.getFocusCycleRootAncestor();

				KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

				FocusTraversalPolicy focusPolicy = cycleRoot.getFocusTraversalPolicy();

				comp = focusPolicy.getLastComponent(cycleRoot);
			}
			
			return comp;
		}
		
	}	

	class SettableLayoutFocusTraversalPolicy extends UniversalFocusTraversalPolicy
	{
		/**
		 * The field is set before the constructor body runs, so setComparator receives this
		 * column-order comparator.
		 */
		protected Comparator myComparator = new MyLayoutComparator(false, true);

		public SettableLayoutFocusTraversalPolicy()
		{
			super();
			setComparator(myComparator);
		}

		/**
		 * On tabbing past this cycle's last component while an enclosing cycle exists, aComponent
		 * is returned so focus stays where it is for now, and the real move is queued to run after
		 * this call returns.
		 */
		public Component getComponentAfter(final Container focusCycleRoot, final Component aComponent) 
		{
			if (aComponent == getLastComponent(focusCycleRoot)) 
			{
				final Container cycleRoot = focusCycleRoot;
				final Container higherFocusCycle = focusCycleRoot.getFocusCycleRootAncestor();
					
				if (higherFocusCycle != null)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

							FocusTraversalPolicy focusPolicy = higherFocusCycle.getFocusTraversalPolicy();

							// The walk goes backward from the enclosing cycle's last component
							// until it reaches a component of this cycle; current trails one step
							// behind, so it ends on the component the enclosing order puts right
							// after this cycle.
							Component lookahead =focusPolicy.getLastComponent(higherFocusCycle);
							Component current = lookahead;
							while (lookahead.getFocusCycleRootAncestor() != cycleRoot)
							{
								current = lookahead;
								lookahead =focusPolicy.getComponentBefore(higherFocusCycle, lookahead);
							}
							
							current.requestFocus();

						}
					});

					return aComponent;
				}
			}

			return super.getComponentAfter(focusCycleRoot, aComponent);
		}

		/**
		 * Mirror case for moving back off the first component: it returns null and queues a
		 * forward walk from the enclosing cycle's first component.
		 */
		public Component getComponentBefore(final Container focusCycleRoot, final Component aComponent) 
		{
			if (aComponent == getFirstComponent(focusCycleRoot)) 
			{
				final Container cycleRoot = focusCycleRoot;
				final Container higherFocusCycle = focusCycleRoot.getFocusCycleRootAncestor();
					
				if (higherFocusCycle != null)
				{
					SwingUtilities.invokeLater(new Runnable()
					{
						public void run()
						{
							KeyboardFocusManager currentFocusManager = KeyboardFocusManager.getCurrentKeyboardFocusManager();

							FocusTraversalPolicy focusPolicy = higherFocusCycle.getFocusTraversalPolicy();

							Component lookahead =focusPolicy.getFirstComponent(higherFocusCycle);
							Component current = lookahead;
							// current trails lookahead by one step, so it ends on the component
							// the enclosing order puts right before this cycle.
							while (lookahead.getFocusCycleRootAncestor() != cycleRoot)
							{
								current = lookahead;
								lookahead =focusPolicy.getComponentAfter(higherFocusCycle, lookahead);
							}
							
							current.requestFocus();

						}
					});

					return null;
				}

			}

			return super.getComponentBefore(focusCycleRoot, aComponent);
		}
		
		
	}
}
