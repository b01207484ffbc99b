/*
 * Paints a normal label, then draws a one-pixel underline under its text. The line's position
 * comes from the text width, the horizontal alignment and any icon.
 */
package com.brirelin.swing.ui.tools;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;

import javax.swing.JLabel;

/**
 * A label that looks like a link: blue text, optionally underlined, and the hand cursor.
 */
public class HyperTextLabel extends JLabel {

    private boolean _underlined;

    public HyperTextLabel(String text, boolean underlined) {
        super(text);
        _underlined = underlined;
        setForeground(Color.blue);
        setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (_underlined && getText() != null && getText().length() > 0) {
            FontMetrics fm = g.getFontMetrics(getFont());
            Insets insets = getInsets();
            // The line is never wider than the space inside the insets.
            int textWidth = Math.min(fm.stringWidth(getText()), getWidth() - insets.left - insets.right);
            int textTop = insets.top + (getHeight() - insets.top - insets.bottom - fm.getHeight()) / 2;
            int x = insets.left;
            // Right and trailing alignment both put the line at the right edge. For example, a
            // width of 100, no insets and text 40 wide give x 60.
            if (getHorizontalAlignment() == RIGHT || getHorizontalAlignment() == TRAILING) {
                x = getWidth() - insets.right - textWidth;
            } else if (getHorizontalAlignment() == CENTER) {
                x = (getWidth() - textWidth) / 2;
            }
            // An icon moves the line right by the icon's width plus the icon-text gap.
            if (getIcon() != null) {
                x += getIcon().getIconWidth() + getIconTextGap();
            }
            g.setColor(getForeground());
            // The line sits one pixel below the baseline.
            g.drawLine(x, textTop + fm.getAscent() + 1, x + textWidth - 1, textTop + fm.getAscent() + 1);
        }
    }
}
