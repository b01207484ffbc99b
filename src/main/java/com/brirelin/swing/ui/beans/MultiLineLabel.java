package com.brirelin.swing.ui.beans;

import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.geom.Rectangle2D;

import javax.swing.BorderFactory;
import javax.swing.JTextArea;
import javax.swing.UIManager;
import javax.swing.text.BadLocationException;
import javax.swing.text.Utilities;

/**
 * A label whose text wraps at word boundaries over several lines, optionally underlined. It
 * cannot be edited or selected; its text colour is the foreground (also set as the disabled text
 * colour).
 */
public class MultiLineLabel extends JTextArea {

    private boolean _underlined;

    public MultiLineLabel(String text, boolean underlined) {
        super(text);
        _underlined = underlined;
        setEditable(false);
        setEnabled(false);
        setFocusable(false);
        setOpaque(false);
        setLineWrap(true);
        setWrapStyleWord(true);
        setBorder(BorderFactory.createEmptyBorder());
        setFont(UIManager.getFont("Label.font"));
        setForeground(UIManager.getColor("Label.foreground"));
    }

    /**
     * Also the disabled text colour, in which the text is drawn.
     */
    public void setForeground(Color color) {
        super.setForeground(color);
        setDisabledTextColor(color);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        if (!_underlined || getText().length() == 0) {
            return;
        }
        g.setColor(getDisabledTextColor());
        FontMetrics fm = g.getFontMetrics(getFont());
        String text = getText();
        try {
            int start = 0;
            while (start < getDocument().getLength()) {
                int end = Utilities.getRowEnd(this, start);
                if (end < 0) {
                    break;
                }
                Rectangle2D from = modelToView2D(start);
                Rectangle2D to = modelToView2D(end);
                if (from != null && to != null) {
                    int lastWidth = end < text.length() && text.charAt(end) != '\n' ? fm.charWidth(text.charAt(end)) : 0;
                    int y = (int) from.getY() + fm.getAscent() + 1;
                    g.drawLine((int) from.getX(), y, (int) to.getX() + lastWidth - 1, y);
                }
                start = end + 1;
            }
        } catch (BadLocationException e) {
            // the text changed while painting; the next paint underlines it
        }
    }
}
