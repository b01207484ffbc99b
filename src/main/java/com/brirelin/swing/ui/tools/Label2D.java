/*
 * Paints a caption as left, centered or right aligned text, splitting it at carriage returns and
 * line feeds and wrapping words to the panel width. getPreferredSize measures the unwrapped lines
 * with the same font metrics that paint uses. paint draws each wrapped row through drawLine, which
 * places it by the alignment.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.util.TextTools;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;

import javax.swing.JPanel;

/**
 * Simple label
 * 
 */
public class Label2D extends JPanel {
	public final static int CENTER = 0;
	public final static int LEFT = 1;
	public final static int RIGHT = 2;

	private String _caption;
	private boolean _antialiasing = false;
	private int _alignment = LEFT;

	public Label2D() {
		this("");
	}

	public Label2D(int alignment) {
		this("", alignment);
	}

	public Label2D(String caption) {
		this(caption, LEFT);
	}

	public Label2D(String caption, int alignment) {
		// Every other constructor ends here, so a new label has a light gray background and
		// FontTools.PLAINFONT.
		_caption = caption;
		_alignment = alignment;
		setBackground(Color.lightGray);
		setFont(FontTools.PLAINFONT);
	}

	private void clearBackground(Graphics g) {
		g.setColor(getBackground());
		g.fillRect(0, 0, getSize().width, getSize().height);
	}

	/**
	 * Places a row 4 pixels from the chosen edge or centered: at width 100 a 60-pixel row starts
	 * at x 4, 20 or 36 for LEFT, CENTER or RIGHT. Other alignment values draw nothing.
	 */
	private void drawLine(Graphics g, String line, int ypos) {
		FontMetrics fm = getFontMetrics(getFont());
		if (_alignment == CENTER) {
			g.drawString(line, (getBounds().width - fm.stringWidth(line)) / 2,
					ypos);
		} else if (_alignment == LEFT) {
			g.drawString(line, 4, ypos);
		} else if (_alignment == RIGHT) {
			g.drawString(line, getBounds().width - fm.stringWidth(line) - 4,
					ypos);
		}
	}

	public String getCaption() {
		return _caption;
	}

	/**
	 * Adds 8 pixels of horizontal and 4 of vertical padding; lines are counted before wrapping, so
	 * the preferred width fits the longest line unwrapped.
	 */
	public Dimension getPreferredSize() {
		FontMetrics fm = getFontMetrics(getFont());
		if ((_caption == null) || (_caption.length() == 0)) {
			return new Dimension(0, fm.getHeight());
		} else {
			String[] lines = TextTools.tokenize(_caption, "\r\n");
			int maxwidth = 0;
			for (int i = 0; i < lines.length; i++)
				maxwidth = Math.max(maxwidth, fm.stringWidth(lines[i]));
			return new Dimension(8 + maxwidth, 4 + lines.length
					* fm.getHeight());
		}
	}

	public void paint(Graphics g) {
		super.paint(g);
		// Overpaints whatever super.paint drew with the background color.
		clearBackground(g);

		if (_antialiasing) {
			Graphics2D g2d = (Graphics2D) g;
			RenderingHints hints = new RenderingHints(
					RenderingHints.KEY_TEXT_ANTIALIASING,
					RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
			hints.put(RenderingHints.KEY_FRACTIONALMETRICS,
					RenderingHints.VALUE_FRACTIONALMETRICS_ON);

			g2d.setRenderingHints(hints);
		}

		if (_caption != null) {
			g.setColor(getForeground());
			g.setFont(getFont());
			FontMetrics fm = getFontMetrics(getFont());
			String[] lines = TextTools.tokenize(_caption, "\r\n");
			int fontheight = fm.getHeight();
			// Rows start 2 pixels below the top and move down one font height each; maxwidth
			// leaves 4 pixels on each side.
			int ypos = fm.getAscent() + 2;
			int maxwidth = getSize().width - 8;
			for (int l = 0; l < lines.length; l++) {
				String[] words = TextTools.tokenize(lines[l], " \t");
				String line = "";
				for (int i = 0; i < words.length; i++) {
					// Greedy wrap: if the row plus the next word would be wider than maxwidth, the
					// current row is drawn and the word starts the next row.
					if (fm.stringWidth(line.length() == 0 ? words[i] : line + " " + words[i]) > maxwidth) {
						drawLine(g, line, ypos);
						line = words[i];
						ypos += fontheight;
					} else {
						if (line.length() != 0)
							line += " ";
						line += words[i];
					}
				}
				drawLine(g, line, ypos);
				ypos += fontheight;
			}
		}
	}

	public void setAlignment(int alignment) {
		_alignment = alignment;
	}

	public void setAntialias(boolean antialias) {
		_antialiasing = antialias;
		repaint();
	}

	public void setCaption(String caption) {
		// Compares references, so an equal but distinct string still repaints; a label without a
		// parent is not repainted.
		if (_caption != caption) {
			_caption = caption;
			if (getParent() != null)
				repaint();
		}
	}

}
