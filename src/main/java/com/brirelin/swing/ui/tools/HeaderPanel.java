package com.brirelin.swing.ui.tools;

import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.io.BrowserControl;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.UIManager;

/**
 * A header bar or separator with an optional title and image. Styles: 0 header (gradient from
 * the start to the end colour, image at the left, title after it), 1 classic separator (title
 * above a gradient line), 2 modern separator (title followed by a line), 3 vertical separator (a
 * vertical line). Lines are one pixel thick. For a type, a right click offers copying and pasting
 * its content.
 */
public class HeaderPanel extends JPanel {

    /**
     * Pixels between the edge, the image and the title of a header, and between a modern
     * separator's title and its line.
     */
    private static final int GAP = 4;

    private Type _type;
    private String _title;
    private int _height;
    private int _style;
    private Color _textColor;
    private Color _startColor;
    private Color _endColor;
    private ImageIcon _icon;
    private String _link;
    private boolean _popupMenuEnabled = true;
    private FunctionalTitleBorder _functionalGraphics;
    private JPopupMenu _popupMenu;

    /**
     * A modern separator line with the title.
     */
    public HeaderPanel(String title) {
        this(title, 1);
    }

    /**
     * A modern separator line with the title, at least the given height.
     */
    public HeaderPanel(String title, int height) {
        // No spacing and no text colour, so the label foreground is used; the same light grey at
        // both ends gives a plain line.
        this(null, title, height, 0, 0, null, Color.lightGray, Color.lightGray, 2);
    }

    /**
     * A header showing the image and the title, without background.
     */
    public HeaderPanel(Type type, String title, int height, int topSpacing, int bottomSpacing, Color textColor, ImageIcon icon) {
        // Both colours are null, so paintComponent draws no background for the header.
        this(type, title, height, topSpacing, bottomSpacing, textColor, null, null, 0, null, icon);
    }

    public HeaderPanel(Type type, String title, int height, int topSpacing, int bottomSpacing, Color textColor,
            Color startColor, Color endColor, int style) {
        this(type, title, height, topSpacing, bottomSpacing, textColor, startColor, endColor, style, null, null);
    }

    /**
     * @param height the least height of the bar (width for the vertical separator)
     * @param topSpacing space above (for the vertical separator: left of) the bar
     * @param bottomSpacing space below (right of) the bar
     * @param style 0 header, 1 classic, 2 modern, 3 vertical separator
     * @param font the title's font, null for the label font
     * @param icon the image at the left of a header, or null
     */
    public HeaderPanel(Type type, String title, int height, int topSpacing, int bottomSpacing, Color textColor,
            Color startColor, Color endColor, int style, java.awt.Font font, ImageIcon icon) {
        _type = type;
        _title = title;
        _height = height;
        _textColor = textColor;
        _startColor = startColor;
        _endColor = endColor;
        _style = style;
        _icon = icon;
        // Not opaque, so the parent shows through wherever no gradient is painted.
        setOpaque(false);
        setFont(font != null ? font : FontTools.getDefaultFont());
        // The vertical separator takes its spacing left and right; all other styles take it above
        // and below.
        if (style == 3) {
            setBorder(BorderFactory.createEmptyBorder(0, topSpacing, 0, bottomSpacing));
        } else {
            setBorder(BorderFactory.createEmptyBorder(topSpacing, 0, bottomSpacing, 0));
        }
        addMouseListener(new MouseAdapter() {
            public void mouseClicked(MouseEvent e) {
                // Only a left click follows the link, so a right click for the popup menu never
                // opens it.
                if (_link != null && e.getButton() == MouseEvent.BUTTON1) {
                    BrowserControl.displayURL(_link);
                }
            }

            // Some platforms trigger popups on press and others on release, so both are checked.
            public void mousePressed(MouseEvent e) {
                showPopup(e);
            }

            public void mouseReleased(MouseEvent e) {
                showPopup(e);
            }
        });
    }

    private void showPopup(MouseEvent e) {
        // Without a type there is no content to copy or paste, so no menu is shown.
        if (e.isPopupTrigger() && _type != null && _popupMenuEnabled) {
            getPopupMenu().show(this, e.getX(), e.getY());
        }
    }

    private JPopupMenu getPopupMenu() {
        // Built once, at the first trigger, in the DOM language of that moment; a later language
        // change does not relabel it.
        if (_popupMenu == null) {
            String language = _type.getDOM().getLanguage();
            _popupMenu = new JPopupMenu();
            _popupMenu.add(new AbstractAction(GUIComponentNLS.getInstance().getNLSText(language, "button_copy_content", "copy content"),
                    BrireLinProperties.getImageIcon("com/brirelin/core/images/files/copy_16x16.gif")) {
                public void actionPerformed(ActionEvent e) {
                    _type.getDOM().getClipBoard().copy(_type);
                }
            });
            _popupMenu.add(new AbstractAction(GUIComponentNLS.getInstance().getNLSText(language, "button_paste_content", "paste content"),
                    BrireLinProperties.getImageIcon("com/brirelin/core/images/files/pasteContent_16x16.gif")) {
                public void actionPerformed(ActionEvent e) {
                    _type.getDOM().getClipBoard().paste(_type, null, false, false);
                    _type.getDOM().validateKeyRefIntegrity(true);
                }
            });
        }
        return _popupMenu;
    }

    /**
     * Whether a right click offers copying and pasting the type's content (on by default).
     */
    public void setPopupMenuEnabled(boolean enabled) {
        _popupMenuEnabled = enabled;
    }

    public void setHeaderTitle(String title) {
        _title = title;
        // A new title changes the preferred width, so layout is redone as well as painting.
        revalidate();
        repaint();
    }

    public void setTextColor(Color textColor) {
        _textColor = textColor;
        // The colour does not affect the size, so a repaint is enough.
        repaint();
    }

    /**
     * A click on the panel opens the link.
     */
    public void setLink(String link) {
        _link = link;
        // The hand cursor marks a clickable link; null restores the default cursor, and clicks
        // then do nothing.
        setCursor(Cursor.getPredefinedCursor(link != null ? Cursor.HAND_CURSOR : Cursor.DEFAULT_CURSOR));
    }

    /**
     * The border that draws action images on this panel (created at the first call).
     */
    public FunctionalTitleBorder getFunctionalGrapics() {
        // Created once. It wraps the border present at that moment, which keeps the spacing; a
        // later setBorder call drops the wrapper.
        if (_functionalGraphics == null) {
            _functionalGraphics = new FunctionalTitleBorder(getBorder());
            _functionalGraphics.setRootComponent(this);
            setBorder(_functionalGraphics);
        }
        return _functionalGraphics;
    }

    private boolean hasTitle() {
        // An empty title counts as none, for both size and painting.
        return _title != null && _title.length() > 0;
    }

    public Dimension getPreferredSize() {
        // A preferred size set from outside takes precedence over the measured one.
        if (isPreferredSizeSet()) {
            return super.getPreferredSize();
        }
        Insets insets = getInsets();
        FontMetrics fm = getFontMetrics(getFont());
        int textWidth = hasTitle() ? fm.stringWidth(_title) : 0;
        int textHeight = hasTitle() ? fm.getHeight() : 0;
        int width;
        int height;
        if (_style == 3) {
            // Here _height is the width. Both sides are at least 1 pixel so that the line can
            // show.
            width = Math.max(_height, 1);
            height = Math.max(textHeight, 1);
        } else if (_style == 0) {
            // Width is GAP, image, GAP, title, GAP. For example, a 16 px image and a 60 px title
            // give 4 + 20 + 60 + 4 = 88.
            int iconWidth = _icon != null ? _icon.getIconWidth() + GAP : 0;
            width = GAP + iconWidth + textWidth + GAP;
            // Tall enough for one line of the font even without a title, and for the image.
            height = Math.max(Math.max(_height, fm.getHeight()), _icon != null ? _icon.getIconHeight() : 0);
        } else if (_style == 1) {
            width = textWidth;
            // Leaves one pixel row below the text for the line; for example, 15 px text needs at
            // least 16.
            height = Math.max(_height, textHeight + 1);
        } else {
            // Only the title and its gap are measured; the line takes whatever width the layout
            // gives.
            width = textWidth + (hasTitle() ? GAP : 0);
            height = Math.max(textHeight, Math.max(_height, 1));
        }
        return new Dimension(width + insets.left + insets.right, height + insets.top + insets.bottom);
    }

    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        // Paint and font changes are made on a copy, so they do not leak into later painting; the
        // copy is disposed at the end.
        Graphics2D g2 = (Graphics2D) g.create();
        Insets insets = getInsets();
        int x = insets.left;
        int y = insets.top;
        int w = getWidth() - insets.left - insets.right;
        int h = getHeight() - insets.top - insets.bottom;
        // With one colour set, the gradient is that plain colour. With none, nothing is filled,
        // except the vertical separator's grey.
        Color start = _startColor != null ? _startColor : _endColor;
        Color end = _endColor != null ? _endColor : _startColor;
        FontMetrics fm = g2.getFontMetrics(getFont());
        g2.setFont(getFont());
        Color textColor = _textColor != null ? _textColor : UIManager.getColor("Label.foreground");
        if (_style == 3) {
            g2.setColor(start != null ? start : Color.lightGray);
            // One pixel wide, in the horizontal middle.
            g2.fillRect(x + w / 2, y, 1, h);
        } else if (_style == 0) {
            if (start != null) {
                // Both points share y, so the colour changes only across the width.
                g2.setPaint(new GradientPaint(x, 0, start, x + w, 0, end));
                g2.fillRect(x, y, w, h);
            }
            int textX = x + GAP;
            if (_icon != null) {
                _icon.paintIcon(this, g2, textX, y + (h - _icon.getIconHeight()) / 2);
                textX += _icon.getIconWidth() + GAP;
            }
            if (hasTitle()) {
                g2.setColor(textColor);
                // Baseline of text centred vertically. For example, h 24, font height 16 and
                // ascent 12 put it at y + 4 + 12.
                g2.drawString(_title, textX, y + (h - fm.getHeight()) / 2 + fm.getAscent());
            }
        } else if (_style == 1) {
            if (hasTitle()) {
                g2.setColor(textColor);
                // Classic style: the text at the top and the line on the last pixel row.
                g2.drawString(_title, x, y + fm.getAscent());
            }
            if (start != null) {
                g2.setPaint(new GradientPaint(x, 0, start, x + w, 0, end));
                g2.fillRect(x, y + h - 1, w, 1);
            }
        } else {
            int lineX = x;
            if (hasTitle()) {
                g2.setColor(textColor);
                g2.drawString(_title, x, y + (h - fm.getHeight()) / 2 + fm.getAscent());
                lineX += fm.stringWidth(_title) + GAP;
            }
            // No line when the title fills the whole width.
            if (start != null && lineX < x + w) {
                g2.setPaint(new GradientPaint(lineX, 0, start, x + w, 0, end));
                g2.fillRect(lineX, y + h / 2, x + w - lineX, 1);
            }
        }
        g2.dispose();
    }
}
