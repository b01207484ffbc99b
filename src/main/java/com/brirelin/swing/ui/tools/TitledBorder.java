package com.brirelin.swing.ui.tools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;

import javax.swing.UIManager;
import javax.swing.border.AbstractBorder;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

/**
 * A border with a title in a strip along its top (or bottom) line. The title starts TEXT_INSET_H
 * pixels plus the caption indent from the left (for left justification), and the box it takes is
 * kept so that mouse points can be tested against it.
 */
public class TitledBorder extends AbstractBorder {

	/** The smallest height of the title strip, room for 16 px action images. */
	private static final int MIN_TITLE_HEIGHT = 18;

	/** Space left of a left justified title, or right of a right justified one, in pixels. */
	protected int TEXT_INSET_H = 5;

	private String _title;
	private Border _border;
	private int _titleJustification;
	private int _titlePosition;
	private Font _titleFont;
	private Color _titleColor;
	private float _captionIndent = 0f;
	/**
	 * Empty until the first paint, so no point is in the title box before that.
	 */
	private Rectangle _titleBox = new Rectangle();

	public TitledBorder(String title) {
		this(null, title);
	}

	public TitledBorder(Border border) {
		this(border, "");
	}

	public TitledBorder(Border border, String title) {
		this(border, title, javax.swing.border.TitledBorder.LEADING, javax.swing.border.TitledBorder.TOP);
	}

	/**
	 * @param titleJustification javax.swing.border.TitledBorder's LEFT, CENTER, RIGHT, LEADING or TRAILING
	 * @param titlePosition      javax.swing.border.TitledBorder's positions; BOTTOM, ABOVE_BOTTOM and
	 *                           BELOW_BOTTOM put the title on the bottom line, all others on the top line
	 */
	public TitledBorder(Border border, String title, int titleJustification, int titlePosition) {
		this(border, title, titleJustification, titlePosition, null, null);
	}

	public TitledBorder(Border border, String title, int titleJustification, int titlePosition, Font titleFont) {
		this(border, title, titleJustification, titlePosition, titleFont, null);
	}

	public TitledBorder(Border border, String title, int titleJustification, int titlePosition, Font titleFont, Color titleColor) {
		_border = border;
		_title = title;
		_titleJustification = titleJustification;
		_titlePosition = titlePosition;
		_titleFont = titleFont;
		_titleColor = titleColor;
	}

	public String getTitle() {
		return _title;
	}

	public void setTitle(String title) {
		_title = title;
	}

	public Border getBorder() {
		// Resolved once and kept: the look and feel border, or an etched one if there is none.
		if (_border == null) {
			Border border = UIManager.getBorder("TitledBorder.border");
			_border = border != null ? border : new EtchedBorder();
		}
		return _border;
	}

	public Font getTitleFont() {
		if (_titleFont == null) {
			Font font = UIManager.getFont("TitledBorder.font");
			// A plain 12 pt Dialog font when the look and feel gives none.
			_titleFont = font != null ? font : new Font("Dialog", Font.PLAIN, 12);
		}
		return _titleFont;
	}

	public void setTitleFont(Font titleFont) {
		_titleFont = titleFont;
	}

	public Color getTitleColor() {
		if (_titleColor == null) {
			Color color = UIManager.getColor("TitledBorder.titleColor");
			_titleColor = color != null ? color : Color.black;
		}
		return _titleColor;
	}

	public void setTitleColor(Color titleColor) {
		_titleColor = titleColor;
	}

	/** Moves a left justified title the given number of pixels further right. */
	public void setCaptionIndent(float indent) {
		// Used only for a title that ends up left justified; it is truncated to whole pixels.
		_captionIndent = indent;
	}

	/** Whether the point lies in the box the title took when last painted. */
	public boolean isInTitelBox(Point p) {
		// The box from the last paint; it does not follow changes until the border is painted
		// again.
		return _titleBox.contains(p);
	}

	private boolean isAtBottom() {
		return _titlePosition == javax.swing.border.TitledBorder.BOTTOM
				|| _titlePosition == javax.swing.border.TitledBorder.ABOVE_BOTTOM
				|| _titlePosition == javax.swing.border.TitledBorder.BELOW_BOTTOM;
	}

	private int getStripHeight(Component c) {
		// At least 18 px; for example, a 15 px font still gets an 18 px strip.
		return Math.max(c.getFontMetrics(getTitleFont()).getHeight(), MIN_TITLE_HEIGHT);
	}

	public void paintBorder(Component c, Graphics g, int x, int y, int width, int height) {
		Font font = getTitleFont();
		FontMetrics fm = c.getFontMetrics(font);
		int strip = getStripHeight(c);
		boolean bottom = isAtBottom();
		if (bottom) {
			// The inner border is shifted by half the strip, so its line runs through the middle
			// of the title.
			getBorder().paintBorder(c, g, x, y, width, height - strip / 2);
		} else {
			getBorder().paintBorder(c, g, x, y + strip / 2, width, height - strip / 2);
		}
		String title = getTitle();
		int textWidth = title == null ? 0 : fm.stringWidth(title);
		int textX;
		boolean leftToRight = c.getComponentOrientation().isLeftToRight();
		int justification = _titleJustification;
		// LEADING and the default follow the orientation: left when left to right, right
		// otherwise. TRAILING is the reverse.
		if (justification == javax.swing.border.TitledBorder.LEADING || justification == javax.swing.border.TitledBorder.DEFAULT_JUSTIFICATION) {
			justification = leftToRight ? javax.swing.border.TitledBorder.LEFT : javax.swing.border.TitledBorder.RIGHT;
		} else if (justification == javax.swing.border.TitledBorder.TRAILING) {
			justification = leftToRight ? javax.swing.border.TitledBorder.RIGHT : javax.swing.border.TitledBorder.LEFT;
		}
		if (justification == javax.swing.border.TitledBorder.CENTER) {
			// A centred title ignores TEXT_INSET_H and the caption indent.
			textX = x + (width - textWidth) / 2;
		} else if (justification == javax.swing.border.TitledBorder.RIGHT) {
			textX = x + width - textWidth - TEXT_INSET_H;
		} else {
			textX = x + TEXT_INSET_H + (int) _captionIndent;
		}
		int stripY = bottom ? y + height - strip : y;
		// Two pixels of padding on each side of the text, for the full strip height. For example,
		// textX 10 and text width 50 give a box at x 8 that is 54 wide.
		_titleBox = new Rectangle(textX - 2, stripY, textWidth + 4, strip);
		if (textWidth > 0) {
			// Clears the line behind the text.
			Color oldColor = g.getColor();
			g.setColor(c.getBackground());
			// Clears a 4 px band around the middle of the strip, where the inner border's line
			// runs.
			g.fillRect(_titleBox.x, stripY + strip / 2 - 2, _titleBox.width, 4);
			g.setColor(getTitleColor());
			Font oldFont = g.getFont();
			g.setFont(font);
			// Centres the text vertically in the strip.
			g.drawString(title, textX, stripY + (strip - fm.getHeight()) / 2 + fm.getAscent());
			g.setFont(oldFont);
			g.setColor(oldColor);
		}
	}

	public Insets getBorderInsets(Component c) {
		return getBorderInsets(c, new Insets(0, 0, 0, 0));
	}

	public Insets getBorderInsets(Component c, Insets insets) {
		Insets inner = getBorder().getBorderInsets(c);
		int strip = getStripHeight(c);
		// Two pixels beyond the inner border. The title side takes the whole strip instead of the
		// inner inset; for example, an 18 px strip on top gives a top inset of 20.
		insets.left = inner.left + 2;
		insets.right = inner.right + 2;
		insets.top = isAtBottom() ? inner.top + 2 : strip + 2;
		insets.bottom = isAtBottom() ? strip + 2 : inner.bottom + 2;
		return insets;
	}

	public boolean isBorderOpaque() {
		// Not opaque: it fills only behind the title.
		return false;
	}
}
