package com.brirelin.swing.ui.layout;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.LayoutManager;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;

import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.UIResource;
import javax.swing.plaf.basic.BasicTabbedPaneUI;
import javax.swing.text.View;

/**
 * Tab UI that widens every tab on the right and lays one borderless button per action over each
 * tab's right end.
 */
public class ActionTabPlaf extends BasicTabbedPaneUI {
    Action[] _actions; //array of actions for the buttons
    /**
     * -1 means not yet computed. calculateMaxWidths fills it only once, so later changes to
     * _actions do not resize the tabs.
     */
    private int addWidth = -1; //width of added buttons (-1 forces recalculation)
    private int maxW = 0; //maximum width of any of the actions:
    private int widthActionOffset = 5; //extra width added to the tab besides the action icons

    private int maxH = 0; //maximum height of the actions

    private int _textOffset = 0; //horizontal text offset
    private int _txtOrientation = SwingConstants.CENTER;

    /**
     * Creates the actual layout-manager we want to use in the panel.
     *
     * @return a new instance of the LayoutManager.
     */
    protected LayoutManager createLayoutManager() {
        return new ActionPlafLayout();
    }

    /**
     * Creates a new Plaf without actions
     */
    public ActionTabPlaf() {
        // empty
    }

    /**
     * Creates a new Tab-Plaf with the specified array of actions.
     *
     * @param actions array of actions (which each have a SmallIcon for display)
     */
    public ActionTabPlaf(Action[] actions) {
        _actions = actions;
    }

    public ActionTabPlaf(Action[] actions, int txtOrientation) {
        _actions = actions;
        _txtOrientation = txtOrientation;
    }

    public ActionTabPlaf(Action[] actions, int txtOrientation, int textOffset) {
        _actions = actions;
        _txtOrientation = txtOrientation;
        _textOffset = textOffset;
    }

    /**
     * We want extra insets for our actions. Look at the width of the
     * largest action icon and take this as offset!
     *
     * @param tabPlacement placement of the tab
     * @param tabIndex     position of the tab
     * @return the enlarged insets of the tab
     */
    protected Insets getTabInsets(int tabPlacement, int tabIndex) {
        calculateMaxWidths();
        // Cloned so the insets held by the base UI are not enlarged again on every call.
        Insets defaultInsets = (Insets) super.getTabInsets(tabPlacement, tabIndex).clone();
        // The right inset reserves the room the action buttons are placed into by
        // ActionPlafLayout.
        defaultInsets.right += addWidth;
        defaultInsets.top += 4;
        defaultInsets.bottom += 4;

        return defaultInsets;
    }

    /**
     * Reimplemented for the text-position
     */
    protected void layoutLabel(int tabPlacement,
                               FontMetrics metrics, int tabIndex,
                               String title, Icon icon,
                               Rectangle tabRect, Rectangle iconRect,
                               Rectangle textRect, boolean isSelected) {
        iconRect.y = 0;
        iconRect.x = 0;
        textRect.y = 0;
        textRect.x = 0;

        //let the label layout use the HTML view of the tab
        View view = getTextViewForTab(tabIndex);
        if (view != null) {
            // SwingUtilities.layoutCompoundLabel reads the "html" client property to measure HTML
            // titles. It is cleared afterwards so it does not stay set for the next tab.
            tabPane.putClientProperty("html", view);
        }

        SwingUtilities.layoutCompoundLabel(tabPane,
                metrics, title, icon,
                SwingUtilities.CENTER,

                //horizontal text alignment:
                _txtOrientation,

                SwingUtilities.CENTER,
                SwingUtilities.TRAILING,
                tabRect,
                iconRect,
                textRect,
                textIconGap);

        tabPane.putClientProperty("html", null);

        // The shift is applied after layout, so selected and unselected labels are offset the way
        // the base UI does it.
        int xNudge = getTabLabelShiftX(tabPlacement, tabIndex, isSelected);
        int yNudge = getTabLabelShiftY(tabPlacement, tabIndex, isSelected);
        iconRect.x += xNudge;
        iconRect.y += yNudge;
        textRect.x += xNudge;
        textRect.y += yNudge;
    }

    protected void paintText(Graphics g, int tabPlacement, Font font, FontMetrics metrics, int tabIndex, String title, Rectangle textRect, boolean isSelected) {
        // The offset only moves painted text, not the laid-out rectangle. textRect is changed in
        // place.
        textRect.x += _textOffset;
        super.paintText(g, tabPlacement, font, metrics, tabIndex, title, textRect, isSelected);
    }

    /**
     * Go through our actions and calculate the maximum
     * dimensions we have if all actions are added together...
     */
    public void calculateMaxWidths() {
        if (addWidth == -1) {
            int overall = 0;

            if (_actions != null && _actions.length > 0) {
                for (int t = 0; t < _actions.length; t++) {
                    Action aAction = _actions[t];
                    // Every action must carry a SMALL_ICON; a missing icon fails here.
                    Icon aIcon = (Icon) aAction.getValue(Action.SMALL_ICON);
                    maxW = Math.max(maxW, aIcon.getIconWidth());
                    maxH = Math.max(maxH, aIcon.getIconHeight());
                    // This adds the running maximum, not each icon's own width. Icons 16 then 12
                    // wide give overall 16+16=32 and addWidth 32+5=37.
                    overall += maxW;
                }
            }

            addWidth = overall + widthActionOffset;
        }
    }

    /**
     * Customized layout which positions our buttons correctly
     */
    class ActionPlafLayout extends TabbedPaneLayout {

        /**
         * All of our created buttons - we create buttons for
         * the header...
         */
        ArrayList buttonsPerTab = new ArrayList();

        ActionPlafLayout() {
            // Empty
        }

        /**
         * We reimplement the layout and construct one button per
         * action we have.<br>
         * We assume that the number of actions added is stabile
         * and never changes once we added them in the constructor!
         */
        public void layoutContainer(Container parent) {
            // The base layout runs first so getTabBounds below returns the current tab rectangles.
            super.layoutContainer(parent);

            //create buttons:
            while (tabPane.getTabCount() > buttonsPerTab.size()) {
                // One button list per tab, created only when the tab count grows; without actions
                // the list stays empty.
                ArrayList tabButtons = new ArrayList(1);

                //add the tab as remembered:
                buttonsPerTab.add(tabButtons);

                // Built in reverse, because index 0 is placed rightmost; this leaves the first
                // action leftmost.
                for (int i = (_actions == null ? 0 : _actions.length) - 1; i >= 0; i--) {
                    // size() is already one past this tab's index here. ActionButton subtracts 1
                    // to get a zero-based tab position.
                    ActionButton abut = new ActionButton(buttonsPerTab.size(), _actions[i]);
                    abut.setBorder(BorderFactory.createEmptyBorder());
                    abut.setContentAreaFilled(false);
                    abut.setText(null);
                    tabButtons.add(abut);
                }
            }

            Rectangle rect = new Rectangle();
            int i;

            //set size and bounds:
            for (i = 0; i < tabPane.getTabCount(); i++) {
                // Get Position of TAB i

                rect = getTabBounds(i, rect);

                ArrayList tabButtons = (ArrayList) buttonsPerTab.get(i);

                for (int t = 0; t < tabButtons.size(); t++) {
                    JButton aTabButton = (JButton) tabButtons.get(t);

                    //place next to each other:
                    int locx = rect.x + rect.width - (maxW * (t + 1) + 3);
                    int locy = rect.y + 5;

                    aTabButton.setLocation(locx, locy);

                    //set size of button:
                    if (aTabButton.getIcon() != null) {
                        // Icon buttons get one pixel beyond the largest icon; buttons without an
                        // icon are 18x18.
                        aTabButton.setSize(maxW + 1, maxH + 1);
                    } else {
                        aTabButton.setSize(18, 18);
                    }

                    // Runs on every layout. Adding a component already in this container re-adds
                    // it instead of duplicating it.
                    tabPane.add(aTabButton);

                }
            }

            //REMOVE buttons from tabpane that exceed the real number of tabs
            for (; i < buttonsPerTab.size(); i++) {
                ArrayList tabButtons = (ArrayList) buttonsPerTab.get(i);

                for (int t = 0; t < tabButtons.size(); t++) {
                    JButton aTabButton = (JButton) tabButtons.get(t);
                    tabPane.remove(aTabButton);
                }
            }

        }

        /**
         * Custom JButton implementation that we use for the buttons we paint on top of
         * the tabbedscroll-pane.
         */
        class ActionButton extends JButton implements UIResource {
            /**
             * The index of the tab we are placed on
             */
            private int tabPos = -1;

            /**
             * index is one-based; see the caller.
             */
            public ActionButton(int index, Action aAction) {
                super(aAction);
                tabPos = index - 1;
                setMargin(new java.awt.Insets(0, 0, 0, 0));

                addMouseListener(new MouseAdapter() {
                    public void mouseEntered(MouseEvent e) {
                        setForeground(new Color(255, 0, 0));
                    }

                    public void mouseExited(MouseEvent e) {
                        setForeground(new Color(0, 0, 0));
                    }

                    public void mousePressed(MouseEvent e) {
                        // Stored on press, before the button fires its action on release, so the
                        // action can read which tab it belongs to.
                        getAction().putValue(TabActionIcon.TAB_INDEX, getTabPos());
                        super.mousePressed(e);
                    }
                });
            }

            public int getTabPos() {
                return tabPos;
            }
        }
    }
}
