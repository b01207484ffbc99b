/*
 * Label that draws a raised or sunken 3D frame around its caption.
 */
package com.brirelin.swing.ui.tools;

import java.awt.Graphics;

/**
 * Simple 3D-label
 * 
 */
public class Label3D extends Label2D {

	private boolean _raised;

	public Label3D(String caption) {
		this(caption, true);
	}

	public Label3D(String caption, boolean raised) {
		super(caption);
		_raised = raised;
	}

	/**
	 * Caption defaults to the empty string.
	 */
	public Label3D(boolean raised) {
		_raised = raised;
	}

	public void paint(Graphics g) {
		super.paint(g);
		// The frame covers the full bounds, on top of the text.
		GUITools.drawLight3dRect(g, 0, 0, getBounds().width,
				getBounds().height, _raised);
	}

}
