package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.type.Type;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JPopupMenu;
import javax.swing.JTabbedPane;

/** 
 * Wrapper Class for JTabbedPane; implements "JAXJWrapper". <br>
 * 
 */

public class JAXJTabbedPane extends JTabbedPane implements MouseListener,
		JAXJWrapper {

	/**
	 * Client-property key under which each tab component stores its Type; getSelectedTabType,
	 * getTabTypeAt and containsTabForType all read this key.
	 */
	public static final String CLIENT_PROPERTY_TAB_TYPE = "TAB_TYPE";

	private JPopupMenu _popUpMenu;

	/**
	 * <br>
	 * Constructor of JAXJTabbedPane
	 * 
	 */
	public JAXJTabbedPane() {
		// The pane listens to its own mouse events, so the popup needs no extra wiring by callers.
		this.addMouseListener(this);
	}

	public void mouseClicked(MouseEvent e) {

	}

	public void mouseEntered(MouseEvent e) {

	}

	public void mouseExited(MouseEvent e) {

	}

	/** 
	 * Shows the PopUpMenu (if defined via setPopUpMenu) when a tab is pressed
	 * with the second or third mouse button. <br>
	 * 
	 */
	public void mousePressed(MouseEvent e) {
		if (((e.getModifiers() & InputEvent.BUTTON2_MASK) != 0)
				|| ((e.getModifiers() & InputEvent.BUTTON3_MASK) != 0)) {
			// indexAtLocation returns -1 when the press is not over a tab header, so presses on
			// the content area show no popup.
			int lindex = indexAtLocation(e.getX(), e.getY());
			if (lindex >= 0) {
				if (getPopUpMenu() != null) {
					getPopUpMenu().show(e.getComponent(), e.getX(), e.getY());
				}
			}
		}

	}

	public void mouseReleased(MouseEvent e) {

	}

	/**
	 * 
	 * searches for the Type belonging of the currently selected Tab
	 * 
	 * @return Type (null if no "TYPE" has been set)
	 */
	public Type getSelectedTabType() {
		Type lresult = null;
		if (this.getSelectedComponent() != null) {
			// The cast assumes the selected component is a JComponent; a plain AWT component here
			// throws ClassCastException.
			lresult = (Type) ((JComponent) this.getSelectedComponent())
					.getClientProperty(CLIENT_PROPERTY_TAB_TYPE);
		}
		return lresult;
	}

	public Type getTabTypeAt(int index) {
		Component lcomp = this.getComponentAt(index);
		if (lcomp != null && lcomp instanceof JComponent) {
			return (Type) ((JComponent) lcomp)
					.getClientProperty(CLIENT_PROPERTY_TAB_TYPE);
		}
		return null;
	}

	public boolean containsTabForType(Type aType) {
		int tabcount = this.getTabCount();

		for (int t = 0; t < tabcount; t++) {
			Type tabbedType = this.getTabTypeAt(t);
			// Compares by identity, not equals, so only the very same Type instance counts as a
			// match.
			if (tabbedType == aType) {
				return true;
			}
		}
		return false;
	}

	public JPopupMenu getPopUpMenu() {
		return _popUpMenu;
	}

	public void setPopUpMenu(JPopupMenu popup) {
		_popUpMenu = popup;
	}

	/** 
	 * Removes the tab whose title equals the given name by comparing the
	 * titles directly.
	 * 
	 */
	public static void removeTab(JTabbedPane tabPane, String name) {
		// Tab count is re-read each pass because removal shrinks it; after a removal the next tab
		// shifts into index i and is skipped, so adjacent tabs with the same title may survive. A
		// null name throws NullPointerException.
		for (int i = 0; i < tabPane.getTabCount(); i++)
			if (name.equals(tabPane.getTitleAt(i)))
				tabPane.remove(i);
	}

}
