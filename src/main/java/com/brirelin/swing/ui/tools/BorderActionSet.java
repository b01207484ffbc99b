package com.brirelin.swing.ui.tools;

import java.awt.Component;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;

import javax.swing.Action;
import javax.swing.GrayFilter;

/**
 * One action in a border's title: an image with a main action and an optional inverse action.
 * With an inverse action the set toggles: after the main action it shows the inverse image and
 * fires the inverse action next, and back.
 */
public class BorderActionSet {

	private String _name;
	private Action _mainAction;
	private Action _inverseAction;
	private Image _mainImage;
	private Image _inverseImage;
	private Image _mainImageShadowed;
	private Image _inverseImageShadowed;
	private String _toolTipText;
	private int _alignment;
	private boolean _enabled = true;
	private boolean _actionEnabled = true;
	private boolean _visible = true;
	private boolean _toggled = false;
	private boolean _willToggled = false;
	private Rectangle _uiRange = new Rectangle();

	/**
	 * @param alignment 0 for the left hand side of the title, 1 for the right hand side
	 */
	public BorderActionSet(String name, Action mainAction, Action inverseAction, Image mainImage, Image inverseImage,
			Image mainImageShadowed, Image inverseImageShadowed, String toolTipText, int alignment) {
		_name = name;
		_mainAction = mainAction;
		_inverseAction = inverseAction;
		_mainImage = mainImage;
		_inverseImage = inverseImage;
		_mainImageShadowed = mainImageShadowed;
		_inverseImageShadowed = inverseImageShadowed;
		_toolTipText = toolTipText;
		_alignment = alignment;
	}

	/**
	 * Fires the action that the toggle state calls for and then toggles.
	 */
	public void fireActualAction(ActionEvent e) {
		// Without an inverse action the main action always fires.
		fireAction(e, _toggled && _inverseAction != null);
	}

	/**
	 * Fires the main or the inverse action; the set then shows the image of the other one.
	 */
	public void fireAction(ActionEvent e, boolean useInverse) {
		// A disabled set fires nothing and keeps its toggle state.
		if (!_enabled || !_actionEnabled) {
			return;
		}
		Action action = useInverse ? _inverseAction : _mainAction;
		if (action != null) {
			action.actionPerformed(e);
		}
		if (_inverseAction != null) {
			// After the main action the set is toggled, so the inverse fires next, and after the
			// inverse it is not. Without an inverse action it never toggles, even when the main
			// action is null.
			_toggled = !useInverse;
		}
	}

	/** The main image, which sets the size of the set's area. */
	public Image getActionImage() {
		return _mainImage;
	}

	/**
	 * The image for the current state: inverse when toggled, and a grayed one when disabled.
	 */
	public Image getActionImageToBeDisplayed() {
		// Toggled without an inverse image, the main image is shown.
		boolean inverse = _toggled && _inverseImage != null;
		Image image = inverse ? _inverseImage : _mainImage;
		if (!_enabled) {
			Image shadowed = inverse ? _inverseImageShadowed : _mainImageShadowed;
			if (shadowed == null && image != null) {
				// The grayed image is made once and kept in its field; with no image at all a
				// disabled set shows null.
				shadowed = GrayFilter.createDisabledImage(image);
				if (inverse) {
					_inverseImageShadowed = shadowed;
				} else {
					_mainImageShadowed = shadowed;
				}
			}
			return shadowed;
		}
		return image;
	}

	public int getAlignment() {
		return _alignment;
	}

	public void setAlignment(int alignment) {
		_alignment = alignment;
	}

	public String getName() {
		return _name;
	}

	/** Where the image is painted: x from the left edge, or from the right edge when right aligned. */
	public Rectangle getPaintRectangle() {
		// A copy, so callers can't move the set's range.
		return new Rectangle(_uiRange);
	}

	public String getToolTipText() {
		return _toolTipText;
	}

	public Rectangle getUIRange() {
		return _uiRange;
	}

	public void setUIRange(Rectangle range) {
		// The rectangle is kept as given, so later changes to it move the set.
		_uiRange = range;
	}

	/** Whether the set fires actions at all; false for separators. */
	public boolean isActionEnabled() {
		return _actionEnabled;
	}

	public void setActionEnabled(boolean actionEnabled) {
		_actionEnabled = actionEnabled;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public boolean isVisible() {
		return _visible;
	}

	public void setVisible(boolean visible) {
		_visible = visible;
	}

	/**
	 * Whether the point of the component lies on the set's image, placed as the border paints
	 * it: right aligned sets count from the right edge of the area inside a 2 px margin.
	 */
	public boolean isMouseInRange(Point p, Component c) {
		Rectangle range = new Rectangle(_uiRange);
		if (_alignment != 0) {
			// Counted from the right edge: in a 200 px component a stored x of 20 gives x = 176.
			range.x = c.getWidth() - 4 - _uiRange.x;
		}
		return range.contains(p);
	}

	/** Sets which action fires next: true for the inverse one. */
	public void setToggled(boolean toggled) {
		_toggled = toggled;
	}

	/** Whether the set is pressed and will fire on release. */
	public boolean willToggled() {
		return _willToggled;
	}

	public void setWillToggled(boolean willToggled) {
		_willToggled = willToggled;
	}
}
