package com.brirelin.swing.ui.layout;

import com.brirelin.swing.ui.tools.GUITools;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.GrayFilter;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JTabbedPane;

/**
 * We use this Icon-implementation to represent actions of a tab.
 * These are just painted using the Icon-mechanism - we don't
 * have a real button.<br><br>
 * <p/>
 * We do not use a rollOver-feature for the buttons - we just paint
 * a normal icon, shifted while pressed and grayed while disabled.
 */
public class TabActionIcon implements Icon {

    // Instance members

    private ImageIcon _mIcon;
    private ImageIcon _inverseIcon;
    private JTabbedPane _mTabbedPane = null;
    /**
     * Where the icon was last painted; used for hit-testing clicks. It is null until the first
     * paint.
     */
    private transient java.awt.Rectangle _mPosition = null;
    private Action _action;
    private Action _inverseAction;
    private boolean _toggled = false;
    private boolean _pressed = false;
    /**
     * In dynamic mode the icon paints as empty while this is true.
     */
    private boolean _paintZero = true;
    private boolean _dynamicMode = false;
    private int _tabIndex = -1;

    //tab-number icon property

    /**
     * Action property which specifies the index of the tab the icon belongs to.
     */
    public static final String TAB_INDEX = "tabIndex";

    // Class Constants

    public static final int P_XOFFSET = 2;
    public static final int P_YOFFSET = 2;

    public TabActionIcon(ImageIcon icon) {
        _mIcon = icon;
    }

    public TabActionIcon(Action action, Action inverseAction) {
        this();
        setAction(action);
        setInverseAction(inverseAction);
    }

    public TabActionIcon(Action action) {
        this();
        setAction(action);
    }

    public TabActionIcon(ImageIcon icon, ImageIcon inverseIcon) {
        _mIcon = icon;
        _inverseIcon = inverseIcon;
    }

    public TabActionIcon() {
        // Default close icon, loaded from a resource beside this class.
        this(new ImageIcon(TabActionIcon.class.getResource("icons/closeTab.gif")));
    }

    /**
     * The inverse action is used only when toggled and set; otherwise the primary action is used.
     */
    private Action getActiveAction() {
        if (_toggled) {
            if (getInverseAction() != null) {
                return getInverseAction();
            }
        }

        return getAction();
    }

// ===========
// ICON METHODS
// ===========

    public void paintIcon(Component c, Graphics g, int x, int y) {
        // The first paint binds this icon to its component, which must be a JTabbedPane, and
        // attaches the listener once. Later paints on another component reuse the first pane
        // until the icon has left its tabs there.
        if (null == _mTabbedPane) {
            _mTabbedPane = (JTabbedPane) c;

            // In dynamic mode, shows the icon at once if its tab is already selected.
            if (_mTabbedPane.getSelectedIndex() == _tabIndex) {
                _paintZero = false;
                _mTabbedPane.repaint();
            }

            _mTabbedPane.addMouseListener(new MouseAdapter() {
                /**
                 * Once the icon is on none of the pane's tabs, on its own or in a
                 * MultiTabActionIcon, the listener leaves the pane and the next paint binds the
                 * icon again; its old hit area no longer runs the action.
                 */
                private boolean leftItsTab() {
                    for (int i = 0; i < _mTabbedPane.getTabCount(); i++) {
                        Icon icon = _mTabbedPane.getIconAt(i);
                        if (icon == TabActionIcon.this || (icon instanceof MultiTabActionIcon
                                && ((MultiTabActionIcon) icon).contains(TabActionIcon.this))) {
                            return false;
                        }
                    }
                    _mTabbedPane.removeMouseListener(this);
                    _mTabbedPane = null;
                    return true;
                }

                public void mousePressed(MouseEvent e) {
                    // Consumed events are ignored so another handler can claim the click.
                    if (e.isConsumed() || leftItsTab()) {
                        return;
                    }

                    // _mPosition is assigned later in the same paint call, before any mouse event
                    // can reach this listener.
                    if (_mPosition.contains(e.getX(), e.getY())) {
                        _pressed = true;
                    }

                }

                public void mouseReleased(MouseEvent e) {
                    // Cleared on any release, even outside the icon.
                    _pressed = false;

                    if (e.isConsumed() || leftItsTab()) {
                        return;
                    }

                    if (_mPosition.contains(e.getX(), e.getY()) && getActiveAction().isEnabled()) {
                        // Toggles only when an inverse icon exists, and before performing. The
                        // action run is therefore the one for the new state, so the first click
                        // runs the inverse action if set.
                        if (_inverseIcon != null) {
                            // toggle state of performed action
                            _toggled = !_toggled;
                        }
                        getActiveAction().actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, "perform"));
                        _mTabbedPane.repaint();
                    }
                }


                public void mouseEntered(MouseEvent e) {
                    if (isDynamicMode()) {
                        // Reveals the icon only when the pointer enters the tab pane itself.
                        if (e.getSource() == _mTabbedPane) {
                            _paintZero = false;
                            _mTabbedPane.repaint();
                        }
                    }
                }

                // Leaving hides the icon again in dynamic mode and cancels a press.
                public void mouseExited(MouseEvent e) {
                    _pressed = false;
                    _paintZero = true;
                    _mTabbedPane.repaint();
                }
            });
        }

        // The hit area follows the active icon's size at each paint.
        _mPosition = new Rectangle(x, y, getIconWidth(), getIconHeight());

        if (getActiveAction().isEnabled()) {
            paintActionIcon(c, g, x, y, getActiveIcon());
        } else {
            // disabled: paint a grayed version of the icon
            new ImageIcon(GrayFilter.createDisabledImage(_mIcon.getImage())).paintIcon(c, g, x, y);
        }
    }

    /**
     * Paints the real icon
     */
    private void paintActionIcon(Component c, Graphics g, int x, int y, ImageIcon icon) {
        // special handling for pressed-state
        if (_pressed) {
            // While pressed, the icon is drawn shifted 2px right and 2px down.
            getActiveIcon().paintIcon(c, g,
                    x + P_XOFFSET,
                    y + P_YOFFSET);
        } else {
            getActiveIcon().paintIcon(c, g, x, y);
        }
    }

    public ImageIcon getActiveIcon() {
        // In dynamic mode the empty icon also sets the reported size, so the hit area changes with
        // visibility.
        if (isDynamicMode() && _paintZero) {
            return GUITools.EMPTY_ICON;
        }
        if (_toggled && _inverseIcon != null) {
            return _inverseIcon;
        }
        return _mIcon;
    }

    public int getIconWidth() {
        return getActiveIcon().getIconWidth();
    }

    public int getIconHeight() {
        return getActiveIcon().getIconHeight();
    }

    // ----------------------------------------------------------------------
    // GET / SET METHODS
    // ----------------------------------------------------------------------

    /**
     * Sets the action which is activated when clicking on an icon of the tab.
     */
    public void setAction(Action action) {
        _action = action;

        // also update our ImageIcon (if set)
        ImageIcon aIcon = (ImageIcon) action.getValue(Action.SMALL_ICON);
        Integer index = (Integer) action.getValue(TabActionIcon.TAB_INDEX);
        if (index != null) {
            _tabIndex = index.intValue();
        }
        if (aIcon != null) {
            _mIcon = aIcon;
        }
    }

    public Action getAction() {
        return _action;
    }

    public void setInverseAction(Action inverseAction) {
        _inverseAction = inverseAction;
        // A null inverse action leaves any existing inverse icon, so toggling can still happen.
        if (inverseAction != null) {
            ImageIcon aIcon = (ImageIcon) inverseAction.getValue(Action.SMALL_ICON);
            if (aIcon != null) {
                _inverseIcon = aIcon;
            }
        }
    }

    public Action getInverseAction() {
        return _inverseAction;
    }

    public void setTabIndex(int index) {
        _tabIndex = index;
    }

    public void setDynamicMode(boolean dynamicMode) {
        _dynamicMode = dynamicMode;
    }

    public boolean isDynamicMode() {
        return _dynamicMode;
    }
}
