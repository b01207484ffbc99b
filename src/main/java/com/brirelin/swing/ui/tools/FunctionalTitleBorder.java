package com.brirelin.swing.ui.tools;

import com.brirelin.core.util.BrireLinProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.ToolTipManager;
import javax.swing.border.Border;

/**
 * <p/>
 * this class provides a TitelledBorder with an actions set.
 * An actions set may contain images and an associted method to be called.
 * The order of the method calling may toggled by an (inverse) action.
 */
public class FunctionalTitleBorder extends TitledBorder implements MouseListener, MouseMotionListener {
	/**
	 * Shared by all border instances, so it holds the last point reported by whichever border's
	 * root component saw the most recent mouse move.
	 */
	private static Point _lastMouseLoc = new Point();
	private boolean _isEnabled = true;
	private boolean _visible = true;
	private boolean _listenerInitialized = false;
	private Component _rootComponent;
	private Vector _registeredBorderActions;
	private final static int _imageYOffset = 1;
	public final static int _imageXOffset = 5;
	int _titelH = 0;
	int _titelW = 0;
	private String _toolTipText;
	private Action _titleActionLeftMouse;
	private Action _titleActionRightMouse;
	private Action _titleActionCenterMouse;

	/**
	 * Creates a detault border.
	 *
	 * @param borderTitle
	 */
	public FunctionalTitleBorder(final String borderTitle) {
		super(borderTitle);
	}

	/**
	 * Creates a detault border.
	 *
	 * @param borderTitle
	 * @param parent      the target where the title has to be placed.
	 */
	public FunctionalTitleBorder(final String borderTitle, final Component parent) {
		super(borderTitle);
		setRootComponent(parent);
	}

	/**
	 * Default constructor.
	 *
	 * @param aBorder
	 */
	public FunctionalTitleBorder(final Border aBorder) {
		super(aBorder);
	}

	/**
	 * Default constructor.
	 *
	 * @param aBorder
	 * @param borderTitle
	 */
	public FunctionalTitleBorder(final Border aBorder, final String borderTitle) {
		super(aBorder, borderTitle);
	}

	/**
	 * Default constructor.
	 *
	 * @param newBorder
	 * @param borderTitle
	 * @param aTitleJustification
	 * @param aTitlePosition
	 */
	public FunctionalTitleBorder(final Border newBorder, final String borderTitle, final int aTitleJustification, final int aTitlePosition) {
		super(newBorder, borderTitle, aTitleJustification, aTitlePosition);
	}

	/**
	 * Default constructor.
	 *
	 * @param newBorder
	 * @param borderTitle
	 * @param aTitleJustification
	 * @param aTitlePosition
	 * @param aTitleFont
	 */
	public FunctionalTitleBorder(final Border newBorder, final String borderTitle, final int aTitleJustification, final int aTitlePosition, final Font aTitleFont) {
		super(newBorder, borderTitle, aTitleJustification, aTitlePosition, aTitleFont);
	}

	/**
	 * Default constructor.
	 *
	 * @param newBorder
	 * @param borderTitle
	 * @param aTitleJustification
	 * @param aTitlePosition
	 * @param aTitleFont
	 * @param aTitleColor
	 */
	public FunctionalTitleBorder(final Border newBorder, final String borderTitle, final int aTitleJustification, final int aTitlePosition, final Font aTitleFont, final Color aTitleColor) {
		super(newBorder, borderTitle, aTitleJustification, aTitlePosition, aTitleFont, aTitleColor);
	}

	/**
	 * registers listeners for the root component(tageting this border)
	 *
	 * @param rootComponent
	 */
	private void initRootListeners(final Component rootComponent) {
		// Listeners are attached once per root component: a root other than the current one (a new
		// root, or the root set again after release()) gets them, and the current root keeps its own.
		if (rootComponent != null && (!_listenerInitialized || rootComponent != _rootComponent)) {
			// Detaches this border from the current root component before attaching to the new
			// one. setRootComponent calls this before it stores the new root, so the old root is
			// the one cleaned up.
			removeRootListeners();
			rootComponent.addMouseListener(this);
			rootComponent.addMouseMotionListener(this);

			if (rootComponent instanceof JComponent) {
				// Tool tips are only shown once the ToolTipManager knows the component;
				// getToolTipText(MouseEvent) then supplies the text.
				ToolTipManager.sharedInstance().registerComponent((JComponent) rootComponent);
			}
			_listenerInitialized = true;
		}
	}

	/**
	 * Removes all installed listeners.
	 */
	private void removeRootListeners() {
		// Guards against a null root. The ToolTipManager is only touched for JComponent roots,
		// matching registration.
		if (getRootComponent() != null) {
			getRootComponent().removeMouseListener(this);
			getRootComponent().removeMouseMotionListener(this);
			if (_rootComponent instanceof JComponent) {
				ToolTipManager.sharedInstance().unregisterComponent((JComponent) getRootComponent());
			}
		}
	}

	/**
	 * Reset all actions to not toogled.
	 */
	public void resetAllActions() {
		for (int i = 0; i < getRegisteredBorderActions().size(); i++) {
			BorderActionSet aSet = (BorderActionSet) getRegisteredBorderActions().get(i);
			aSet.setWillToggled(false);
		}
		// Repaints only when there are action sets, so an empty border never dereferences a
		// possibly null root component.
		if (getRegisteredBorderActions().size() > 0)
			getRootComponent().repaint();
	}

	/**
	 * Returns the BorderActionSet - UI image bounds, registred at point p.
	 *
	 * @param p
	 * @return a BorderActionSet, may null
	 */
	public BorderActionSet getActionInRange(final Point p) {
		// Returns the first visible set whose area contains p, in registration order. Hidden sets
		// can never be hit.
		for (int i = 0; i < getRegisteredBorderActions().size(); i++) {
			BorderActionSet aSet = (BorderActionSet) getRegisteredBorderActions().get(i);
			if (aSet.isVisible()) {
				if (aSet.isMouseInRange(p, getRootComponent())) {
					return aSet;
				}
			}
		}
		return null; // nothing found
	}

	/**
	 * @see javax.swing.border.Border#paintBorder(java.awt.Component,
	 *      java.awt.Graphics, int, int, int, int)
	 */
	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		if (_visible) {
			// Width of all left-aligned images, each counted as its width plus a 3 px gap.
			Rectangle actionAreaRectLeft = getActionAreaRectangle(getRegisteredBorderActions(), 0);
			// Inner area inset 2 px on each side. Right-aligned icons are placed relative to its
			// width.
			Rectangle grooveRect = new Rectangle(x + 2, y + 2, width - 4, height - 4);

			// Shifts the title text right so it starts after the left-aligned icons. Two 16 px
			// icons give 2*(16+3)+5 = 43. This must be set before super.paintBorder, which draws
			// the title.
			TEXT_INSET_H = actionAreaRectLeft.width + _imageXOffset;
			super.paintBorder(c, g, x, y, width, height);

			int newX = 0;
			// Sets are painted from last to first, so where icons overlap, earlier registered ones
			// end up on top.
			for (int i = getRegisteredBorderActions().size() - 1; i >= 0; i--) { // paints in reverse order
				BorderActionSet aSet = (BorderActionSet) getRegisteredBorderActions().get(i);
				if (aSet.isVisible()) {
					Rectangle range = aSet.getPaintRectangle();

					if (aSet.getAlignment() == 0) {
						newX = range.x;
					} else {
						// For right-aligned sets, range.x is a distance from the right edge. With
						// a groove width of 296 and range.x 21, the icon is drawn at x 275.
						newX = grooveRect.width - range.x;
					}

					int drawedX = newX;
					int drawedY = range.y;

					// A pressed, enabled, actionable set is drawn 2 px right and 1 px down to give
					// a pushed-in look.
					if (aSet.willToggled() && aSet.isEnabled() && aSet.isActionEnabled()) {
						drawedX = newX + 2;
						drawedY = range.y + 1;
					}
					g.drawImage(aSet.getActionImageToBeDisplayed(), drawedX, drawedY, null, null);
				}
			}
		}
	}

	/**
	 * Enables or disables the border; the title is painted black or gray accordingly.
	 */
	public void setEnabled(boolean enabled) {
		// The title colour is forced to black or gray, which overwrites any colour passed to a
		// constructor.
		if (enabled) {
			super.setTitleColor(Color.black);
		} else {
			super.setTitleColor(Color.gray);
		}
		_isEnabled = enabled;
	}

	/**
	 * Returns whether the border is enabled.
	 */
	public boolean isEnabled() {
		return _isEnabled;
	}

	/**
	 * @see java.awt.event.MouseListener#mouseClicked(java.awt.event.MouseEvent)
	 */
	public void mouseClicked(MouseEvent e) {

	}

	/**
	 * @see java.awt.event.MouseListener#mousePressed(java.awt.event.MouseEvent)
	 */
	public void mousePressed(MouseEvent e) {
		// Ignores events from other components and everything while the border is disabled.
		if (e.getSource() == getRootComponent() && isEnabled()) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				BorderActionSet aSet = getActionInRange(e.getPoint());
				if (aSet != null) {
					// A press only marks the set as pressed. The action itself fires on release in
					// mouseReleased.
					aSet.setWillToggled(true);
					getRootComponent().repaint();
				} else {
					// A press outside any action icon falls through to the title box. Only button
					// 1 can hit icons; buttons 2 and 3 only trigger title actions.
					if (isInTitelBox(e.getPoint())) {
						if (_titleActionLeftMouse != null) {
							_titleActionLeftMouse.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "mousePressed"));
						}
					}
				}
			} else if (e.getButton() == MouseEvent.BUTTON2) {
				if (isInTitelBox(e.getPoint())) {
					if (_titleActionCenterMouse != null) {
						_titleActionCenterMouse.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "mousePressed"));
					}
				}
			} else if (e.getButton() == MouseEvent.BUTTON3) {
				if (isInTitelBox(e.getPoint())) {
					if (_titleActionRightMouse != null) {
						_titleActionRightMouse.actionPerformed(new ActionEvent(e.getSource(), e.getID(), "mousePressed"));
					}
				}
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseReleased(java.awt.event.MouseEvent)
	 */
	public void mouseReleased(MouseEvent e) {
		if (e.getSource() == getRootComponent() && isEnabled()) {
			if (e.getButton() == MouseEvent.BUTTON1) {
				BorderActionSet aSet = getActionInRange(e.getPoint());
				// The action fires only if the release lands on an enabled set. Releasing
				// elsewhere, after a press that started on an icon, cancels every pressed state
				// instead of firing.
				if (aSet != null && aSet.isEnabled()) {
					aSet.setWillToggled(false);
					// fireActualAction picks the main or inverse action according to the set's own
					// state.
					aSet.fireActualAction(new ActionEvent(e.getSource(), e.getID(), "mouseClicked"));
					getRootComponent().repaint();
				} else {
					resetAllActions();
				}
			}
		}
	}

	/**
	 * Fires the action of a border action set.
	 *
	 * @param source              source for the action event
	 * @param borderActionSetName
	 */
	public void doAction(Object source, String borderActionSetName) {
		if (isEnabled()) {
			BorderActionSet aSet = getBorderAction(borderActionSetName);
			// An unknown name or a disabled set clears all pressed states rather than failing.
			if (aSet != null && aSet.isEnabled()) {
				aSet.setWillToggled(false);
				aSet.fireActualAction(new ActionEvent(source, MouseEvent.MOUSE_CLICKED, "mouseClicked"));
				// Requires a root component; a null root would throw here.
				getRootComponent().repaint();
			} else {
				resetAllActions();
			}
		}
	}

	/**
	 * Fires the action of a border action set.
	 *
	 * @param source              source for the action event
	 * @param borderActionSetName
	 * @param useInverse          use the inverse action
	 */
	public void doAction(Object source, String borderActionSetName, boolean useInverse) {
		if (isEnabled()) {
			BorderActionSet aSet = getBorderAction(borderActionSetName);
			if (aSet != null && aSet.isEnabled()) {
				aSet.setWillToggled(false);
				// Unlike doAction(Object, String), the caller chooses main or inverse explicitly.
				aSet.fireAction(new ActionEvent(source, MouseEvent.MOUSE_CLICKED, "mouseClicked"), useInverse);
				getRootComponent().repaint();
			} else {
				resetAllActions();
			}
		}
	}

	/**
	 * @see java.awt.event.MouseListener#mouseEntered(java.awt.event.MouseEvent)
	 */
	public void mouseEntered(MouseEvent e) {

	}

	/**
	 * @see java.awt.event.MouseListener#mouseExited(java.awt.event.MouseEvent)
	 */
	public void mouseExited(MouseEvent e) {

	}

	/**
	 * TEST!
	 *
	 * @param args
	 */
	public static void main(String[] args) {
		JFrame f = new JFrame("TestBorder");
		JPanel aPanel = new JPanel();
		aPanel.add(new JButton("buttonjwingscheiss"));
		FunctionalTitleBorder border = new FunctionalTitleBorder("Blah");
		border.setToolTipText("bubbleTextBubble");

		CollapsiblePanel collapsiblePanel = new CollapsiblePanel(aPanel);
		border.addBorderAction(CollapsiblePanel.getExpandCollapseBorderSet(collapsiblePanel));
		border.setRootComponent(collapsiblePanel);
		border.setTitleAction(new GenericAction("button1", border, "button1"), MouseEvent.BUTTON1);
		border.setTitleAction(new GenericAction("button2", border, "button2"), MouseEvent.BUTTON2);
		border.setTitleAction(new GenericAction("button3", border, "button3"), MouseEvent.BUTTON3);

		collapsiblePanel.setBorder(border);
		f.getContentPane().setLayout(new BorderLayout());
		f.getContentPane().add(collapsiblePanel, BorderLayout.CENTER);
		f.setSize(300, 300);
		f.setVisible(true);
	}

	/************************* action set section ***************************************/
	/**
	 * Returns all registered BorderActionSet's for this border.
	 *
	 * @return Vector with registered BorderActionSet
	 */
	public Vector getRegisteredBorderActions() {
		// Created lazily, so every accessor sees a non-null list even before any set has been
		// added.
		if (_registeredBorderActions == null) {
			_registeredBorderActions = new Vector();
		}
		return _registeredBorderActions;
	}

	/**
	 * Adds a BorderActionSet to this border.
	 *
	 * @param aSet
	 */
	public void addBorderAction(BorderActionSet aSet) {
		// Listeners are attached on first use. If the root component is still null, this does
		// nothing, and attachment happens later in setRootComponent.
		initRootListeners(getRootComponent());
		getRegisteredBorderActions().add(aSet);
		// Cached hit and paint ranges depend on every set's position, so all of them are
		// recomputed after each addition.
		initActionDimensions(getRegisteredBorderActions());

		if (getRootComponent() != null) {
			getRootComponent().repaint();
		}
	}

	/**
	 * Adds a BorderActionSet to this border.
	 *
	 * @param aSet
	 * @param alignment 0 for the left hand side, 1 for the right hand side
	 */
	public void addBorderAction(BorderActionSet aSet, int alignment) {
		// The alignment is set before the ranges are recomputed, because initActionDimensions
		// groups the sets by alignment.
		aSet.setAlignment(alignment);
		initRootListeners(getRootComponent());
		getRegisteredBorderActions().add(aSet);
		initActionDimensions(getRegisteredBorderActions());

		if (getRootComponent() != null) {
			getRootComponent().repaint();
		}
	}

	/**
	 * Return the dimension of the action area.
	 *
	 * @param actionSets
	 */
	public static final Dimension calculateActionAreaDimension(Vector actionSets) {
		int x = 0;
		int y = 0;
		BorderActionSet aSet;
		for (int i = 0; i < actionSets.size(); i++) {
			aSet = (BorderActionSet) actionSets.get(i);
			if (aSet.getActionImage() != null) {
				// Adds each image's width plus a 3 px gap. Heights are summed too, not maximised;
				// for two 16x16 images this gives (38, 32).
				x += aSet.getActionImage().getWidth(null) + 3;
				y += aSet.getActionImage().getHeight(null);
			}
		}
		return new Dimension(x, y);
	}

	/**
	 * Return x value of the first action set's UI range.
	 *
	 * @return x value.
	 */
	public static final int getActionAreaX(Vector actionSets) {
		if (actionSets.size() > 0) {
			BorderActionSet aSet = (BorderActionSet) actionSets.get(0);
			// Returns the x of the first registered set, whatever its alignment.
			return aSet.getUIRange().x;
		} else
			return 0;
	}

	/**
	 * Return the dimension of the action area.
	 *
	 * @param actionSets
	 * @param alignment  0 for the left hand side, 1 for the right hand side
	 */
	private static final Rectangle getActionAreaRectangle(Vector actionSets, int alignment) {
		int width = 0;
		int height = 0;
		int newHeight = 0;
		BorderActionSet aSet;
		for (int i = 0; i < actionSets.size(); i++) {
			aSet = (BorderActionSet) actionSets.get(i);
			// Only sets with an image and the requested alignment count. Sets without an image
			// take no space.
			if (aSet.getActionImage() != null && aSet.getAlignment() == alignment) {
				width += aSet.getActionImage().getWidth(null) + 3;
				newHeight = aSet.getActionImage().getHeight(null);
				// Height is the tallest matching image, not a sum.
				height = height <= newHeight ? newHeight : height;
			}
		}

		return new Rectangle(0, 0, width, height);
	}

	/**
	 * Create the cached dimensions.
	 */
	private final static void initActionDimensions(Vector actionSets) {
		// Left-aligned sets start 5 px in and 1 px down, then advance by width + 3. Two 16 px
		// icons get x = 5 and x = 24.
		int x = _imageXOffset;
		int y = _imageYOffset;
		BorderActionSet aSet;

		for (int i = 0; i < actionSets.size(); i++) {
			aSet = (BorderActionSet) actionSets.get(i);
			// Only visible sets get new ranges. Hidden sets keep whatever range they had before.
			if (aSet.getActionImage() != null && aSet.getAlignment() == 0 && aSet.isVisible()) {
				int oldx = x;
				int width = aSet.getActionImage().getWidth(null);
				int height = aSet.getActionImage().getHeight(null);
				x += aSet.getActionImage().getWidth(null) + 3;
				aSet.setUIRange(new Rectangle(oldx, y, width, height));
			}
		}

		// -1 marks that no right-aligned set has been placed yet.
		x = -1;
		y = _imageYOffset;
		for (int i = 0; i < actionSets.size(); i++) {
			aSet = (BorderActionSet) actionSets.get(i);
			if (aSet.getActionImage() != null && aSet.getAlignment() == 1 && aSet.isVisible()) {
				int width = aSet.getActionImage().getWidth(null);
				int height = aSet.getActionImage().getHeight(null);
				if (x == -1)
					x = _imageXOffset / 2;
				// x is advanced before it is stored, so it is the distance from the right edge to
				// the icon's left side. A first 16 px icon gets 2 + 19 = 21, and a second one 40.
				x += aSet.getActionImage().getWidth(null) + 3;
				aSet.setUIRange(new Rectangle(x, y, width, height));
			}
		}

	}

	public void setRootComponent(Component rootComponent) {
		// Must run before the field is updated, because removeRootListeners inside it reads the
		// current, old root.
		initRootListeners(rootComponent);
		_rootComponent = rootComponent;
	}

	public Component getRootComponent() {
		return _rootComponent;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final String name, final Action mainAction, final Action inverseAction, final Image mainImage, final Image inverseImage, final Image actionImageShadowed, final Image inverseActionImageShadowed, final String toolTipText, int alignment) {
		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, inverseAction, mainImage, inverseImage, actionImageShadowed, inverseActionImageShadowed, toolTipText, alignment);

		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderActionSeparator(final Image mainImage, int alignment) {
		BorderActionSet aBorderAction = new BorderActionSet("Separator", null, null, mainImage, null, null, null, null, alignment);
		// Separators are drawn but have no action, so they are marked as not actionable.
		aBorderAction.setActionEnabled(false);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderActionSeparator(Image, int)
	 */
	public BorderActionSet addBorderActionSeparator(int alignment) {
		// Uses a bundled separator image loaded through BrireLinProperties.
		return addBorderActionSeparator(BrireLinProperties.getImage("com/brirelin/core/images/files/verticalLine_6x16.gif"), alignment);
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final String name, final Action mainAction, final Image mainImage, final Image actionImageShadowed, final String toolTipText, int alignment) {
		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, null, mainImage, null, actionImageShadowed, null, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final String name, final Action mainAction, final Image mainImage, final String toolTipText, int alignment) {
		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, null, mainImage, null, null, null, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final Action mainAction, int alignment) {
		// The action's SMALL_ICON must be a non-null ImageIcon; otherwise the cast or getImage()
		// throws.
		ImageIcon mainImage = (ImageIcon) mainAction.getValue(Action.SMALL_ICON);
		// Falls back to "not set" for a missing name, so lookups by name cannot hit a null.
		String name = mainAction.getValue(Action.NAME) != null ? mainAction.getValue(Action.NAME).toString() : "not set";
		String toolTipText = mainAction.getValue(Action.SHORT_DESCRIPTION) != null ? mainAction.getValue(Action.SHORT_DESCRIPTION).toString() : "";

		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, null, mainImage.getImage(), null, null, null, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final Action mainAction, final Action inverseAction, final Image actionImageShadowed, final Image inverseActionImageShadowed, int alignment) {
		ImageIcon mainImage = (ImageIcon) mainAction.getValue(Action.SMALL_ICON);
		String name = mainAction.getValue(Action.NAME) != null ? mainAction.getValue(Action.NAME).toString() : "not set";
		String toolTipText = mainAction.getValue(Action.SHORT_DESCRIPTION) != null ? mainAction.getValue(Action.SHORT_DESCRIPTION).toString() : "";
		ImageIcon inverseImage = (ImageIcon) inverseAction.getValue(Action.SMALL_ICON);

		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, inverseAction, mainImage.getImage(), inverseImage.getImage(), actionImageShadowed, inverseActionImageShadowed, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final Action mainAction, final Action inverseAction, int alignment) {
		ImageIcon mainImage = (ImageIcon) mainAction.getValue(Action.SMALL_ICON);
		String name = mainAction.getValue(Action.NAME) != null ? mainAction.getValue(Action.NAME).toString() : "not set";
		String toolTipText = mainAction.getValue(Action.SHORT_DESCRIPTION) != null ? mainAction.getValue(Action.SHORT_DESCRIPTION).toString() : "";
		// Both actions need an ImageIcon as SMALL_ICON.
		ImageIcon inverseImage = (ImageIcon) inverseAction.getValue(Action.SMALL_ICON);

		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, inverseAction, mainImage.getImage(), inverseImage.getImage(), null, null, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * @see #addBorderAction(BorderActionSet)
	 */
	public BorderActionSet addBorderAction(final String name, final Action mainAction, final Action inverseAction, final Image mainImage, final Image inverseImage, final String toolTipText, int alignment) {
		BorderActionSet aBorderAction = new BorderActionSet(name, mainAction, inverseAction, mainImage, inverseImage, null, null, toolTipText, alignment);
		addBorderAction(aBorderAction);
		return aBorderAction;
	}

	/**
	 * Removes a BorderActionSet to this border.
	 *
	 * @param name the pseudo unique name of the action set
	 */
	public void removeBorderAction(final String name) {
		// Scans from the end, so when names repeat, the most recently added set is removed, and
		// only that one.
		for (int i = getRegisteredBorderActions().size() - 1; i >= 0; i--) {
			BorderActionSet aSet = (BorderActionSet) getRegisteredBorderActions().get(i);
			// Every set must have a non-null name, or equals throws.
			if (aSet.getName().equals(name)) {
				removeBorderAction(aSet);
				break;
			}
		}
	}

	/**
	 * Returns a BorderActionSet to this border.
	 *
	 * @param name the pseudo unique name of the action set
	 */
	public BorderActionSet getBorderAction(final String name) {
		// Also scans from the end, so a duplicate name resolves to the latest registration.
		for (int i = getRegisteredBorderActions().size() - 1; i >= 0; i--) {
			BorderActionSet aSet = (BorderActionSet) getRegisteredBorderActions().get(i);
			if (aSet.getName().equals(name)) {
				return aSet;
			}
		}
		return null;
	}

	/**
	 * Removes a BorderActionSet to this border.
	 *
	 * @param aSet the action set to remove
	 */
	public void removeBorderAction(final BorderActionSet aSet) {
		getRegisteredBorderActions().remove(aSet);
		// Positions of the remaining sets shift to close the gap.
		initActionDimensions(getRegisteredBorderActions());
		if (getRootComponent() != null) {
			getRootComponent().repaint();
		}
	}

	/**
	 * Toggles the state of ene action set.
	 *
	 * @param aSet   the action set
	 * @param toogle will toogled vs isToogled
	 */
	public void toggleActionSet(final BorderActionSet aSet, final boolean toogle) {
		// Sets the toggled state used to choose between main and inverse, as opposed to the
		// pressed-look flag set by setWillToggled.
		aSet.setToggled(toogle);
		// repaint
		getRootComponent().repaint();
	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseDragged(java.awt.event.MouseEvent)
	 */
	public void mouseDragged(MouseEvent e) {

	}

	/**
	 * @see java.awt.event.MouseMotionListener#mouseMoved(java.awt.event.MouseEvent)
	 */
	public void mouseMoved(MouseEvent e) {
		if (e.getSource() == getRootComponent()) {
			setLastMouseLocation(e.getPoint());
		}
	}

	/**
	 * Returns the tool tip text of the action set or the title under the mouse.
	 */
	public String getToolTipText(MouseEvent e) {
		// Action icons take priority over the title. Outside both, null suppresses the tip.
		BorderActionSet aSet = getActionInRange(e.getPoint());
		if (aSet != null) {
			return aSet.getToolTipText();
		} else {
			if (isInTitelBox(e.getPoint())) {
				return getToolTipText();
			}
		}
		return null;
	}

	/**
	 * Set the tool tip text.
	 */
	public void setToolTipText(final String toolTipText) {
		// Attaches listeners if a root already exists, since tool tips need ToolTipManager
		// registration.
		initRootListeners(getRootComponent());
		_toolTipText = toolTipText;
	}

	/**
	 * Get the tool tip text.
	 */
	public String getToolTipText() {
		return _toolTipText;
	}

	/**
	 * Removes the listeners and detaches the root component.
	 */
	public void release() {
		removeRootListeners();
		// Passing null makes initRootListeners a no-op, so only the field is cleared.
		setRootComponent(null);
	}

	/**
	 * Sets a title action for the a mouse button.
	 *
	 * @param titleAction
	 * @param mouseButton
	 * @see MouseEvent
	 */
	public void setTitleAction(final Action titleAction, int mouseButton) {
		initRootListeners(getRootComponent());
		switch (mouseButton) {
			case MouseEvent.BUTTON1:
				_titleActionLeftMouse = titleAction;
				break;

			case MouseEvent.BUTTON2:
				_titleActionCenterMouse = titleAction;
				break;

			case MouseEvent.BUTTON3:
				_titleActionRightMouse = titleAction;
				break;

			// Any unknown button number is treated as the left button, matching getTitleAction.
			default:
				_titleActionLeftMouse = titleAction;
				break;
		}

	}


	/**
	 * Returns a disabled version of an icon using
	 * GrayFilter.createDisabledImage
	 *
	 * @param icon
	 */
	public static ImageIcon createDisabledIcon(ImageIcon icon) {
		ImageIcon result = null;
		if (icon != null) {
			// A null icon yields null rather than an exception.
			result = new ImageIcon(GrayFilter.createDisabledImage(icon.getImage()));
		}
		return result;
	}

	/**
	 * Sets the visible state of the named  border action set.
	 */
	public void setVisible(String borderActionName, boolean isActive) {
		BorderActionSet aSet = getBorderAction(borderActionName);
		if (aSet != null) {
			// Ranges are recomputed after the visibility flag changes, so the new state is
			// painted and hit at once.
			aSet.setVisible(isActive);
			initActionDimensions(getRegisteredBorderActions()); // recalculate the cached dimensions
			if (getRootComponent() != null) {
				getRootComponent().repaint();
			}
		}
	}

	/**
	 * Sets the visible state of the border.
	 */
	public void setVisible(boolean visible) {
		List actions = getRegisteredBorderActions();
		BorderActionSet aSet;
		for (int i = 0; i < actions.size(); i++) {
			aSet = (BorderActionSet) actions.get(i);
			aSet.setVisible(visible);
		}
		initActionDimensions(getRegisteredBorderActions()); // recalculate the cached dimensions
		// When false, paintBorder draws neither the border nor any icons.
		_visible = visible;
		if (getRootComponent() != null) {
			getRootComponent().repaint();
		}
	}

	/**
	 * Asks for the visible state of an named border action.
	 */
	public boolean isVisible(String borderActionName) {
		BorderActionSet aSet = getBorderAction(borderActionName);
		if (aSet != null) {
			return aSet.isVisible();
		}
		// An unknown name reports false.
		return false;
	}

	/**
	 * Returns the action for a  mouse button.
	 *
	 * @param mouseButton
	 * @see MouseEvent
	 */
	public Action getTitleAction(int mouseButton) {

		switch (mouseButton) {
			case MouseEvent.BUTTON1:
				return _titleActionLeftMouse;

			case MouseEvent.BUTTON2:
				return _titleActionCenterMouse;

			case MouseEvent.BUTTON3:
				return _titleActionRightMouse;

			default:
				return _titleActionLeftMouse;
		}

	}

	/**
	 * Static: one location for all instances, updated only from mouseMoved.
	 */
	private static void setLastMouseLocation(Point mouseLoc) {
		_lastMouseLoc = mouseLoc;
	}

	public static Point getLastMouseLocation() {
		return _lastMouseLoc;
	}
}
