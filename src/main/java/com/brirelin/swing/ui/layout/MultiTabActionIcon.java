/*
 * Combines several TabActionIcons into one icon for a single tab, drawn side by side from left to
 * right in insertion order. Width is the sum of the parts' widths and height the largest part
 * height, so a part whose active image changes also changes the combined size.
 */
package com.brirelin.swing.ui.layout;

import java.awt.Component;
import java.awt.Graphics;
import java.util.List;
import java.util.Vector;

import javax.swing.Icon;

/**
 * A Icon-Implementation to show several TabActionIcons as a single image.
 */
public class MultiTabActionIcon implements Icon {
    /**
     * Created on the first addAction; while it is null, the icon has zero size, paints nothing and
     * contains nothing.
     */
    private List _actionIcons;

    public int getIconWidth() {
        int width = 0;

        if (_actionIcons == null) {
            return 0;
        }

        for (int i = 0; i < _actionIcons.size(); i++) {
            width += ((TabActionIcon) _actionIcons.get(i)).getIconWidth();
        }

        return width;
    }

    public int getIconHeight() {
        if (_actionIcons == null) {
            return 0;
        }

        int height = 0;

        for (int i = 0; i < _actionIcons.size(); i++) {
            TabActionIcon taa = (TabActionIcon) _actionIcons.get(i);
            if (taa.getIconHeight() > height) {
                height = taa.getIconHeight();
            }
        }

        return height;
    }

    public void paintIcon(Component c, Graphics g, int x, int y) {
        if (_actionIcons == null) {
            return;
        }
        int xOff = 0;
        int yOff = 0;
        for (int i = 0; i < _actionIcons.size(); i++) {
            TabActionIcon taa = (TabActionIcon) _actionIcons.get(i);
            taa.paintIcon(c, g, x + xOff, y + yOff);
            // Each part starts where the previous one ended: with widths 16 and 12, the second is
            // drawn at x + 16. The vertical offset stays 0, so parts align at the top.
            xOff += taa.getIconWidth();
        }
    }

    public void addAction(TabActionIcon actionIcon) {
        if (_actionIcons == null) {
            _actionIcons = new Vector(1);
        }
        _actionIcons.add(actionIcon);
    }

    /**
     * TabActionIcon's mouse listener uses this to tell whether its icon is still on a tab of the
     * pane.
     */
    public boolean contains(TabActionIcon actionIcon) {
        return _actionIcons != null && _actionIcons.contains(actionIcon);
    }

    public void removeAction(TabActionIcon actionIcon) {
        if (_actionIcons == null) {
            return;
        }

        _actionIcons.remove(actionIcon);
    }
}
