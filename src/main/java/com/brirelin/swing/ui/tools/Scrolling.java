package com.brirelin.swing.ui.tools;

import java.awt.Rectangle;

import javax.swing.JViewport;

/**
 * Scrolling helpers for views inside a viewport.
 */
public class Scrolling {

    /**
     * Tells whether the rectangle, given in the viewport's own coordinates, lies wholly in its visible extent.
     */
    public static boolean isVisible(JViewport view, Rectangle rect) {
        // The extent rectangle starts at 0,0, so rect is measured from the top left of the visible
        // area.
        return new Rectangle(view.getExtentSize()).contains(rect);
    }
}
