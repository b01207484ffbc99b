package com.brirelin.swing.ui.tools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;

import javax.swing.JPanel;

/**
 * Fills its whole area with a vertical gradient from top to bottom. The preferred width is fixed
 * at 8.
 */
public class ShadowPanel extends JPanel {
    private Color top;
    private Color bottom;
    private int preferredHeight;
    
    /**
     * Creates a panel with a vertical gradient from black to light gray.
     * @param height preferred height
     */
    public ShadowPanel(int height) {
    	this(Color.black, Color.lightGray, height);
    }
    public ShadowPanel(Color top, Color bottom, int height) {
    	this.top = top;
    	this.bottom = bottom;
        preferredHeight = height;
    }
    public Dimension getPreferredSize() {
    	return new Dimension(8, preferredHeight);
    }
    /**
     * Overrides paint rather than paintComponent, so no border or children are drawn.
     */
    public void paint(Graphics g) {
    	GUITools.drawVerticalGradient(g, top, bottom, 0, 0, getSize().width,getSize().height);
    }
}
