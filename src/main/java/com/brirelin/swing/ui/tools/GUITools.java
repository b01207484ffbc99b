package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.URLHelper;
import com.brirelin.swing.ui.wrapper.JAXJDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.IllegalComponentStateException;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.Stack;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.text.JTextComponent;

/**
 * GUI Tools
 */
public class GUITools {
    private static Double _defaultComponentHeight = null;
    /**
     * Read once when the class loads, so a later change of look and feel does not affect these
     * fallback colours.
     */
    private static Color _labelEndColor = UIManager.getLookAndFeelDefaults().getColor("Label.background");
    private static Color _titelColor = (Color)UIManager.getDefaults().get("TitledBorder.titleColor");
    private static int _topSpacing = 5;
    private static int _bottonSpacing = 5;

    /**
     * The image definition of a null image.
     */
    public static final byte[] NULL_IMAGE_DEF = new byte[] {
        (byte)0
    };

    /**
     * An image null Icon.
     */
    public static final ImageIcon EMPTY_ICON = new ImageIcon(NULL_IMAGE_DEF);

    /**
     * A random instance helping to generate sytem random objects.
     */
    public static final Random random = new Random();

    /**
     * Only static helpers; not meant to be instantiated.
     */
    private GUITools() {
    }

    /**
    * Set window to center mode (of visible area)
    */
    public static void centerWindow(Window w) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        w.setLocation((screen.width - w.getBounds().width) / 2, (screen.height - w.getBounds().height) / 2);
    }

    /**
     * center component relative to parent frame
     */
    public static void centerRelativeToParentFrame(Component frame, Component component) {
        Component frameWindow = null;
        int componentWidth = component.getWidth();
        int componentHeight = component.getHeight();

        if (frame instanceof JFrame) {
            frameWindow = frame;
        } else if (frame != null) {
            frameWindow = SwingUtilities.getRoot(frame.getParent());
        } else {
            frameWindow = SwingUtilities.getRoot(component.getParent());
        }

        if (frameWindow != null) {
            int parentWidth = frameWindow.getWidth();
            int parentHeight = frameWindow.getHeight();
            int parentLocationX = frameWindow.getLocation().x;
            int parentLocationY = frameWindow.getLocation().y;
            double x = (parentWidth-componentWidth)/2+parentLocationX;
            double y = Double.valueOf((parentHeight-componentHeight)/2).doubleValue()+parentLocationY;

            component.setLocation((int)x, (int)y);
        }
    }

    /**
    * Center component relative to its parent component
    */
    public static void centerRelativeToParent(Component parent, Component component) {
        int componentWidth = component.getWidth();
        int componentHeight = component.getHeight();
        int parentWidth = parent.getWidth();
        int parentHeight = parent.getHeight();
        int parentLocationX = parent.getLocation().x;
        int parentLocationY = parent.getLocation().y;
        double x = (parentWidth-componentWidth)/2+parentLocationX;
        double y = Double.valueOf((parentHeight-componentHeight)/2).doubleValue()+parentLocationY;

        component.setLocation((int)((x>0)?x:0), (int)((y>0)?y:0));
    }

    /**
     * Center component relative to its parent window.
     * Sets only the location of the dialog.
     */
    public static void centerRelativeToParentWindow(Window window, java.awt.Dialog dialog) {
        Component frameWindow = null;
        int componentWidth = dialog.getWidth();
        int componentHeight = dialog.getHeight();

        if (window instanceof JFrame) {
            frameWindow = window;
        } else if (window != null) {
            frameWindow = SwingUtilities.getRoot(window.getParent());
        } else {
            frameWindow = SwingUtilities.getRoot(dialog.getParent());
        }

        if (frameWindow != null) {
            int parentWidth = frameWindow.getWidth();
            int parentHeight = frameWindow.getHeight();
            int parentLocationX = frameWindow.getLocation().x;
            int parentLocationY = frameWindow.getLocation().y;
            double x = (parentWidth-componentWidth)/2+parentLocationX;
            double y = Double.valueOf((parentHeight-componentHeight)/2).doubleValue()+parentLocationY;

            dialog.setLocation((int)x, (int)y);
        }
    }

    /**
     * Converts a JavaCalendar to a String by using the Format of the ISO Date
     * which contains only the date with the following format e.g 2004-01-23
     */
    public static String convertToISODate(Calendar cal) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        dateFormat.setTimeZone(cal.getTimeZone());

        return dateFormat.format(cal.getTime());
    }

    /**
     * Set the bounds of a posiiton relative to its parent.
     *
     * @param c
     * @param r
     */
    public static void setBoundRelativeToParent(Component c, Rectangle r) {
        if (c.getParent() != null) {
            int parentLocationX = c.getParent().getLocationOnScreen().x;
            int parentLocationY = c.getParent().getLocationOnScreen().y;
            double x = parentLocationX + r.x;
            double y = parentLocationY + r.y;
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            x = ((x+20) > (double)screenSize.width) ? screenSize.width - r.width: x;
            y = ((y+20) > (double)screenSize.height)? screenSize.height - r.height: y;

            c.setBounds((int)((x>0)?x:0), (int)((y>0)?y:0), r.width, r.height);
        } else {
            c.setBounds(r);
        }
    }

    /**
     * Converts a java.util.date to a String by using the Format of the ISO Date
     * which contains only the date with the following format e.g 2004-01-23
     *
     */
    public static String convertToISODate(Date date) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return dateFormat.format(date);
    }

    /**
     * Create a date from a ISO Date String
     * Specification works like {@link #convertToISODate}
     *
     * @param isoDate
     */
    public static Date createDateFromIso(String isoDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date date;

        try {
            date = dateFormat.parse(isoDate);
        } catch (ParseException e) {
            date = new Date();
        }

        return date;
    }

    /**
     * get parent visualizer of a component
     */
    public static Visualizer getParentVisualizer(Component c) {
        Component p = c;

        while (p != null) {
            if (p instanceof Visualizer) {
                return (Visualizer)p;
            } else {
                p = p.getParent();
            }
        }

        return null;
    }

    /**
     * Returns an ordered list (Stack) of all parents of the component <code>c</code> parameter.
     *
     * @param c  Component whose parents are collected.
     * @return A stack of all parentsof the component <code>c</code> parameter.
     *         The first element of the stack is the component itself, the last element of the stack
     *         is the topmost parent.
     */
    public static Stack getAllParents(Component c) {
        Stack result = new Stack();
        Component p = c;

        while (p != null) {
            result.push(p);
            p = p.getParent();
        }

        return result;
    }

    /**
    *    Erzeugte Farben sind Zufallsfarben mit ungefähr der halben Sättigung
     * und voller Helligkeit - schön.
     */
    public static Color getRandomColor() {
        // A random hue at saturation 0.4 and full brightness gives light, pastel colours.
        return Color.getHSBColor(random.nextFloat(),0.4f,1.0f);
    }

    /**
     * Returns a color with a random hue, no saturation and full brightness.
     */
    public static Color getRandomGrayColor() {
        // With saturation 0 the hue has no effect, so every call yields white.
        return Color.getHSBColor(random.nextFloat(), 0f, 1.0f);
    }

    /**
     * get all parents of a component
     */
    public static Vector getAllParentsAsVector(Component c) {
        Vector result = new Vector();
        Component p = c;

        while (p != null) {
            result.add(p);
            p = p.getParent();
        }

        return result;
    }

    /**
     * Traverses through the Parent view hierarchy and returns the first
     * view which is representing a view to handle a list (e.g a Table or List).
     */
    public static Component getFirstListParent(Component c) {
        Component p = c;

        while (p != null) {
            if (p instanceof Visualizer) {
                if (((Visualizer)p).getModel().isList()) {
                    Visualizer vis = (Visualizer)p;

                    if (vis.getModel().getXUIDefinition(true) != null) {
                        if(!vis.getModel().getXUIDefinition(true).getStyle().isListTableVisible()) {
                            return p;
                        }
                    }
                }
            }

            p = p.getParent();
        }

        return null;
    }

    /**
     * Create a Header with default values
     */
    public static HeaderPanel createHeader(Type type, String text) {
    	return createHeader(type, text, (String)null);
    }

    /**
     * Create a Header with style
     */
    public static HeaderPanel createHeader(Type type, String text, int height, String imageURL, Color textColor, Color startColor, Color endColor) {
    	if(type != null) {
    		if(textColor == null) {
    			textColor = type.getDOM().getGlobalDefinition().getHeaderTextColor();
    		}
    		if(startColor == null) {
    			startColor = type.getDOM().getGlobalDefinition().getHeaderStartColor();
    		}
    		if(endColor == null) {
    			endColor = type.getDOM().getGlobalDefinition().getHeaderEndColor();
    		}
    	}

    	if (imageURL != null && imageURL.length() > 0) {
    		if(URLHelper.getUserURL(imageURL) != null) {
    			return new HeaderPanel(type, text, height, _topSpacing, _bottonSpacing, textColor, startColor, endColor, 0, (Font)UIManager.getDefaults().get("Label.font"), new ImageIcon(URLHelper.getUserURL(imageURL)));
    		} else {
    			return null;
    		}
        } else {
        	return new HeaderPanel(type, text, height, _topSpacing, _bottonSpacing, textColor, startColor, endColor, 0);
        }
    }

    /**
     * Create a header.
     */
    public static HeaderPanel createHeader(Type type, String text, int height, String imageURL) {
    	Color textColor = new Color(204, 204, 255);
		Color startColor = new Color(102, 102, 153);
		Color endColor = new Color(204, 204, 204);

        if (type != null) {
        	textColor = type.getDOM().getGlobalDefinition().getHeaderTextColor();
        	startColor = type.getDOM().getGlobalDefinition().getHeaderStartColor();
        	endColor = type.getDOM().getGlobalDefinition().getHeaderEndColor();
        }
        return GUITools.createHeader(type, text, height, imageURL, textColor, startColor, endColor);
    }

    /**
     * The owner is the component's root when that root is a JFrame or a Dialog; otherwise the
     * dialog has no owner and modality is set afterwards. The name is also the title and the key
     * for stored bounds, which are applied only when present.
     */
    public static JAXJDialog createDialogFor(Component component, boolean modal, String componentName) {
        JAXJDialog dialog = null;
        Component root = SwingUtilities.getRoot(component);

        if (root == null) {
            dialog = new JAXJDialog();
            dialog.setModal(modal);
        } else if (root instanceof JFrame) {
            dialog = new JAXJDialog((JFrame)root, modal);
        } else if (root instanceof java.awt.Dialog) {
            dialog = new JAXJDialog((java.awt.Dialog)root, modal);
        } else {
            dialog = new JAXJDialog();
            dialog.setModal(modal);
        }

        dialog.setName(componentName);
        dialog.setTitle(componentName);

        if ((componentName != null) && (BrireLinProperties.getInstance().getGUIMetrics("" + componentName) != null)) {
            dialog.setBounds(BrireLinProperties.getInstance().getGUIMetrics(dialog));
        }

        return dialog;
    }

    /**
     * Apply persistency to the dialog GUI.
     * @param containerComp the container component of the dialog (can be a dialog instance or aonther container instance)
     * @param component the content component of the dialog
     */
    public static void applyDialogGUIPersistency(Component containerComp, Component component) {
    	applyDialogGUIPersistency(null, containerComp, component, containerComp.getName());
    }

    /**
     * Apply persistency to the dialog GUI.
     * @param containerComp the container component of the dialog (can be a dialog instance or aonther container instance)
     * @param component the content component of the dialog
     */
    public static void applyDialogGUIPersistency(Component containerComp, Component component, String componentName) {
    	applyDialogGUIPersistency(null, containerComp, component, componentName);
    }

    /**
     * Apply persistency to the dialog GUI.
     * @param containerComp the container component of the dialog (can be a dialog instance or aonther container instance)
     * @param component the content component of the dialog
     */
    public static void applyDialogGUIPersistency(Type type, Component containerComp, Component component, String componentName) {
    	if ((componentName != null) && (BrireLinProperties.getInstance().getGUIMetrics("" + componentName) != null)) {
    		containerComp.setBounds(BrireLinProperties.getInstance().getGUIMetrics(componentName));
    	} else {
			int pwidth = component.getPreferredSize().width + 20;
			int pheight = component.getPreferredSize().height + 40;
			int x = 0;
			int y = 0;
			Rectangle bounds = null;

			if(containerComp.getParent() != null) {
		    	bounds = containerComp.getParent().getBounds();
		    } else {
		    	bounds = new Rectangle(x, y, pwidth, pheight);
		    }
			x = (int)bounds.getX();
			y = (int)bounds.getY();

			// check runtime DialogMode
			if((type != null) && (type.getXUIDefinition().getStyle().isDialogMode())) {
				Point dialogLocation = type.getXUIDefinition().getStyle().getTableInfo().getDialogLocation();
				Dimension dialogSize = type.getXUIDefinition().getStyle().getTableInfo().getDialogSize();
				// A stored size is used when both dimensions are -1 or larger, so a size of 0 is
				// applied as given.
				if((dialogSize != null) && (dialogSize.width > -1) && (dialogSize.height > -1)) {
					containerComp.setSize(dialogSize.width, dialogSize.height);
				} else {
					containerComp.setSize(pwidth, pheight);
				}
				// The stored location is an offset from the parent's bounds. If neither coordinate
				// is positive, the dialog is centred instead.
				if((dialogLocation.x > 0) || (dialogLocation.y > 0)) {
					x = (int)bounds.getX() + dialogLocation.x;
					y = (int)bounds.getY() + dialogLocation.y;
					containerComp.setLocation(x, y);
				} else if (containerComp.getParent() != null) {
					// position relative to parent
					GUITools.centerRelativeToParent(containerComp.getParent(), containerComp);
				}
			} else {
				containerComp.setSize(pwidth, pheight);
				if (containerComp.getParent() != null)
					GUITools.centerRelativeToParent(containerComp.getParent(), containerComp);
			}
    	}
    }

    /**
     * Create a Header with default values
     */
    public static HeaderPanel createHeader(Type type, String text, String imageURL) {
    	Color textColor = new Color(204, 204, 255);
		 Color startColor = new Color(102, 102, 153);
		 Color endColor = new Color(204, 204, 204);

    	if(type != null) {
    		textColor = type.getDOM().getGlobalDefinition().getHeaderTextColor();
    		startColor = type.getDOM().getGlobalDefinition().getHeaderStartColor();
    		endColor = type.getDOM().getGlobalDefinition().getHeaderEndColor();
    	}

    	if (imageURL != null && imageURL.length() > 0) {
    		if(URLHelper.getUserURL(imageURL) != null) {
    			return new HeaderPanel(type, text, 2, _topSpacing, _bottonSpacing, textColor, new ImageIcon(URLHelper.getUserURL(imageURL)));
    		} else {
    			return null;
    		}
        } else {
        	return new HeaderPanel(type, text, 16, _topSpacing, _bottonSpacing, textColor, startColor, endColor, 0);
        }
    }

    /**
     * Classic separator with gradient background.
     *
     * @param text The text of the Separator.
     * @return A Classic Separator.
     */
    public static HeaderPanel createSeparatorClassic(Type type, String text) {
        return new HeaderPanel(type, text, 1, _topSpacing, 10, null, Color.lightGray, _labelEndColor, 1);
    }

    /**
     * Classic separator with gradient background.
     *
     * @param text The text of the Separator.
     * @param height The height of the Separator.
     * @return A Classic Separator.
     */
    public static HeaderPanel createSeparatorClassic(Type type, String text, int height) {
        Color startColor = Color.gray;
        Color endColor = UIManager.getColor("Panel.background");

        return new HeaderPanel(type, text, height, _topSpacing, 10, null, startColor, endColor, 1);
    }

    /**
     * Modern separator.
     *
     * @param text The text of the Separator.
     * @return A Modern Separator.
     */
    public static HeaderPanel createSeparatorModern(Type type, String text) {
        return new HeaderPanel(type, text, 1, _topSpacing, 10, null, Color.lightGray, Color.lightGray, 2);
    }

    /**
     * Modern separator.
     *
     * @param text The text of the Separator.
     * @param height The height of the Separator.
     * @return A Modern Separator.
     */
    public static HeaderPanel createSeparatorModern(Type type, String text, int height) {
        return new HeaderPanel(type, text, height, _topSpacing, 10, null, Color.lightGray, Color.lightGray, 2);
    }

    /**
     * Vertical separator.
     *
     * @param text The text of the Separator.
     * @return A vertical separator.
     */
    public static HeaderPanel createSeparatorVertical(Type type, String text) {
        return new HeaderPanel(type, text, 1, _topSpacing, 10, null, Color.lightGray, Color.lightGray, 3);
    }

    /**
     * Draws a two-pixel bevel inside the w x h area, ending at x + w - 1 and y + h - 1. Raised
     * uses light colours top-left and dark colours bottom-right, and sunken swaps them. The
     * caller's colour is restored.
     */
    public static void draw3dRect(Graphics g, int x, int y, int w, int h, boolean raised) {
        Color backup = g.getColor();
        Color low1 = new Color(0, 0, 0);
        Color low2 = new Color(128, 128, 128);
        Color high1 = new Color(255, 255, 255);
        Color high2 = new Color(224, 224, 224);

        g.setColor(raised ? high1 : low1);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(raised ? high2 : low2);
        g.drawLine(x + 1, y + 1, x + w - 2, y + 1);
        g.drawLine(x + 1, y + 1, x + 1, y + h - 2);
        g.setColor(raised ? low1 : high1);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.setColor(raised ? low2 : high2);
        g.drawLine(x + 1, y + h - 2, x + w - 2, y + h - 2);
        g.drawLine(x + w - 2, y + 1, x + w - 2, y + h - 2);
        g.setColor(backup);
    }

    /**
     * paint a horizontal gradient. x and y are sie coordinates, width and height are expressed
     * dependent on x any y.
     *
     * @param graphics    Graphics
     * @param color1      Color1 the color, which begins at the left side
     * @param color2      Color2 the color, which ends at the right side
     * @param x           x-position of the beginning point
     * @param y           y-position of the beginning point
     * @param width       The width of the end point (added to x position)
     * @param height      The height of the end point (added to y position)
     */
    public static void drawHorizontalGradient(Graphics graphics, Color color1, Color color2, int x, int y, int width, int height) {
        // Returns before any colour is read. A negative width draws nothing because the loop does
        // not run.
        if(width == 0) {
            return;
        }

        // A null colour falls back to the look-and-feel colour read when the class was loaded.
        if(color1 == null) {
            color1 = _titelColor;
        }

        if(color2 == null) {
            color2 = _labelEndColor;
        }

        int r1 = color1.getRed();
        int g1 = color1.getGreen();
        int b1 = color1.getBlue();

        int r2 = color2.getRed();
        int g2 = color2.getGreen();
        int b2 = color2.getBlue();

        for(int i = 0; i < width; i++) {
            int r = r1 + (r2-r1)*i/width;
            int g = g1 + (g2-g1)*i/width;
            int b = b1 + (b2-b1)*i/width;
            graphics.setColor(new Color(r, g, b));
            graphics.drawLine(x + i, y, x + i, y + height);
        }
    }

    /**
     * Draws a line from one position to another position with one color.
     * color2 is not used.
     *
     * @param graphics Graphics
     * @param color1 Color1
     * @param color2 Color2
     */
    public static void drawGradient(Graphics graphics, Color color1, Color color2, int x1, int y1, int x2, int y2) {
        if(color1 == null) {
            color1 = _titelColor;
        }

        graphics.setColor(color1);
        graphics.drawLine(x1,y1,x2,y2);
    }

    /**
     * Paint an image at the specified location.
     *
     * @param graphics Graphics
     * @param icon The icon which will be paint.
     * @param x x-position
     * @param y y-position
     */
    public static void drawImage(Graphics graphics, ImageIcon icon, int x, int y) {
        if(icon != null) {
            graphics.drawImage(icon.getImage(), x, y, icon.getImageObserver());
        }
    }

    /**
     * g must be a Graphics2D. The hints are replaced by text antialiasing alone, and the colour is
     * left at fg. The box is the text width plus 8, leaving 4 pixels on each side, and the
     * baseline sits at ascent plus half the leading.
     */
    public static void drawLabel(Graphics g, String caption, int x, int y, Color fg, Color bg) {
        Graphics2D g2d = (Graphics2D) g;
        g2d.setRenderingHints(new RenderingHints(RenderingHints.KEY_TEXT_ANTIALIASING,
                                                 RenderingHints.VALUE_TEXT_ANTIALIAS_ON) );
        FontMetrics fm = g.getFontMetrics();
        g.setColor(bg);
        g.fillRect(x, y, fm.stringWidth(caption) + 8, fm.getHeight());
        g.setColor(Color.black);
        g.drawRect(x, y, fm.stringWidth(caption) + 8, fm.getHeight());
        g.setColor(fg);
        g.drawString(caption, x + 4, y + fm.getAscent() + fm.getLeading() / 2);
    }

    /**
     * A one-pixel variant of draw3dRect with the same edge rules.
     */
    public static void drawLight3dRect(Graphics g, int x, int y, int w, int h, boolean raised) {
        Color backup = g.getColor();
        Color low = new Color(128, 128, 128);
        Color high = new Color(255, 255, 255);

        g.setColor(raised ? high : low);
        g.drawLine(x, y, x + w - 1, y);
        g.drawLine(x, y, x, y + h - 1);
        g.setColor(raised ? low : high);
        g.drawLine(x, y + h - 1, x + w - 1, y + h - 1);
        g.drawLine(x + w - 1, y, x + w - 1, y + h - 1);
        g.setColor(backup);
    }

    /**
     * paint a vertical gradient. x and y are sie coordinates, width and height are expressed
     * dependent on x any y.
     *
     * @param graphics    Graphics
     * @param color1      Color1 the color, which begins at the top side
     * @param color2      Color2 the color, which ends at the bottom side
     * @param x           x-position of the beginning point
     * @param y           y-position of the beginning point
     * @param width       The width of the end point (added to x position)
     * @param height      The height of the end point (added to y position)
     */
    public static void drawVerticalGradient(Graphics graphics, Color color1, Color color2, int x, int y, int width, int height) {
        if(height == 0) {
            return;
        }

        int r1 = color1.getRed();
        int g1 = color1.getGreen();
        int b1 = color1.getBlue();

        int r2 = color2.getRed();
        int g2 = color2.getGreen();
        int b2 = color2.getBlue();

        for(int i = 0; i < height; i++) {
            int r = r1 + (r2-r1)*i/height;
            int g = g1 + (g2-g1)*i/height;
            int b = b1 + (b2-b1)*i/height;
            graphics.setColor(new Color(r, g, b));
            graphics.drawLine(x, y + i, x + width, y + i);
        }
    }

    /**
     * Resize window to the full-screen dimension.
     */
    public static void resizeFullscreen(Window w, boolean removeBorder) {
        Dimension screen = Toolkit.getDefaultToolkit().getScreenSize();
        Insets insets = (removeBorder) ? w.getInsets() : new Insets(0, 0, 0, 0);
        w.setBounds(-insets.left, -insets.top, screen.width + insets.left + insets.right, screen.height + insets.top + insets.bottom);
    }

    /**
     * Build a HTMl string for a tool tip and set the tool tip.
     */
    public static void setToolTip(JComponent c, String text) {
    	c.setToolTipText(new StringBuffer().append("<html><body bgcolor=#FFFF99><font color=#000000 size=2 face=tahoma,helvetica>&nbsp;").append(text).append("&nbsp;").append("</body></html>").toString());
    }

    /**
     * Calculates and returns the Default Component Height.
     */
    public static double getDefaultComponentHeight() {
        if (_defaultComponentHeight == null) {
            _defaultComponentHeight = new Double((new JTextField()).getPreferredSize().getHeight());
        }

        return (_defaultComponentHeight).doubleValue();
    }

    /**
    * Returns Rectangle with Position from Component to Frame
    */
    public static Rectangle getComponentPositionRelativeToFrame(JComponent component) {
        if ((component != null) && component.isVisible()) {
            Component rootComponent = SwingUtilities.getRoot(component);

            if (rootComponent instanceof Window) {
                try {
                    Point pointOnScreen = component.getLocationOnScreen();
                    int positionToFrameY = pointOnScreen.y - rootComponent.getLocation().y;
                    int positionToFrameX = pointOnScreen.x - rootComponent.getLocation().x;

                    if (positionToFrameY < 50) {
                        return new Rectangle(positionToFrameX, 0, component.getWidth(), component.getHeight());
                    } else {
                        return new Rectangle(positionToFrameX, positionToFrameY + 50, component.getWidth(), component.getHeight());
                    }
                } catch (IllegalComponentStateException ex) {
                    return null;
                }
            } else {
                return null;
            }
        } else {
            return null;
        }
    }

    /*
     * Method for scrolling the outer Panel to the top component with Fields in error
     */
    public static void scrollToTopComponent(JComponent component, JScrollPane scrollPane, JPanel innerPanel) {
        if ((component != null) && (scrollPane != null) && (innerPanel != null)) {
            int viewPortHeight = scrollPane.getViewport().getHeight();
            int innerPanelHeight = innerPanel.getHeight();
            int viewPortPositionY = scrollPane.getViewport().getViewPosition().y;
            int relComponentPosY = component.getY() - scrollPane.getY();

            if ((innerPanelHeight - viewPortHeight) < viewPortPositionY) {
                return;
            }

            // top element visible: check if the compoenent to be selected is not half visible
            if (((relComponentPosY + viewPortHeight) >= innerPanelHeight) && ! (((relComponentPosY > viewPortPositionY)) && ((innerPanelHeight - viewPortHeight != viewPortPositionY)))) {
                return;
            }

            scrollPane.getViewport().setViewPosition(new Point(0, component.getY()));
        }
    }

    /*
     * Method that embeds a component into a jgoodies FormLayout with special indents
     */
    public static JComponent createIndentedComponent(JComponent component, int topIndent, int bottomIndent, int leftIndent, int rightIndent) {
        if ((component != null)) {
            if (topIndent < 0) {
                topIndent = 0;
            }

            if (bottomIndent < 0) {
                bottomIndent = 0;
            }

            if (leftIndent < 0) {
                leftIndent = 0;
            }

            if (rightIndent < 0) {
                rightIndent = 0;
            }

            String columnSpec = new StringBuffer().append("").append(leftIndent).append(",f:p:grow(100),").append(rightIndent).toString();
            String rowSpec = new StringBuffer().append("").append(topIndent).append(",f:p:g,").append(bottomIndent).toString();
            FormLayout formLayout = new FormLayout(columnSpec, rowSpec);
            JPanel componentHolderPanel = new JPanel(formLayout);
            componentHolderPanel.add(component, "2,2");
            return componentHolderPanel;
        } else {
            return null;
        }
    }

    /**
     * Pumps AWT events on the current dispatch thread as long as the frame is showing,
     * so a frame can be run modally without blocking the Swing event dispatching.
     */
    static class EventPump implements InvocationHandler {
        Frame frame;

        public EventPump(Frame frame) {
            this.frame = frame;
        }

        /**
         * Called for every method of the proxied interface and answers with whether the frame is
         * still showing. The pump loop keeps dispatching while this is TRUE and returns once the
         * frame is hidden or disposed.
         */
        public Object invoke(Object proxy, Method method, Object[] args) throws Throwable {
            return frame.isShowing() ? Boolean.TRUE : Boolean.FALSE;
        }

        /**
         * Looks up a non-public AWT interface and method by name, so a missing class or method
         * surfaces here as an exception rather than at compile time.
         */
        public void start() throws Exception {
            Class clazz = Class.forName("java.awt.Conditional");
            Object conditional = Proxy.newProxyInstance(clazz.getClassLoader(), new Class[] {clazz}, this);
            Method pumpMethod = Class.forName("java.awt.EventDispatchThread").getDeclaredMethod("pumpEvents", new Class[] {clazz});
            pumpMethod.setAccessible(true);
            pumpMethod.invoke(Thread.currentThread(), new Object[] {conditional});
        }
    }

    /**
     * Blocks the caller inside a nested event pump until the frame stops showing, while events
     * keep being dispatched. Both listeners are registered before setVisible so that windowOpened,
     * which disables the owner, is not missed.
     */
    public static void showAsModal(final Frame frame, final Frame owner) {
        frame.addWindowListener(new WindowAdapter() {
            public void windowOpened(WindowEvent e) {
                owner.setEnabled(false);
            }

            public void windowClosed(WindowEvent e) {
                owner.setEnabled(true);
                frame.removeWindowListener(this);
            }
        });
        // While the frame is showing, activating the owner restores the frame and brings it to the
        // front. Once the frame is gone, the listener removes itself on the next activation.
        owner.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                if (frame.isShowing()) {
                    frame.setExtendedState(Frame.NORMAL);
                    frame.toFront();
                } else {
                    owner.removeWindowListener(this);
                }
            }
        });
        // The window must become visible before pumping starts, or the condition is false at once
        // and the pump returns immediately.
        frame.setVisible(true);

        try {
            new EventPump(frame).start();
        } catch (Throwable t) {
            throw new RuntimeException(t);
        }
        // The pump returns once the frame stops showing; a frame that is only hidden sends no
        // windowClosed, so the owner is enabled here as well.
        owner.setEnabled(true);
    }

    public static JDialog createDialogFor(Component component, boolean modal) {
        JAXJDialog dialog = null;
        Component root = SwingUtilities.getRoot(component);

        if (root == null) {
            dialog = new JAXJDialog();
            dialog.setModal(modal);
        } else if (root instanceof JFrame) {
            dialog = new JAXJDialog((JFrame)root, modal);
        } else if (root instanceof java.awt.Dialog) {
            dialog = new JAXJDialog((java.awt.Dialog)root, modal);
        } else {
            dialog = new JAXJDialog();
            dialog.setModal(modal);
        }

        return dialog;
    }

    public static JDialog createDialogFor(Component component) {
        return createDialogFor(component, false);
    }

    /**
     * Checks only the component's own visibility flag, not whether its ancestors are visible or
     * whether it is enabled.
     */
    public static boolean acceptAsFocus(JComponent comp) {
        return comp.isVisible() && comp.isFocusable();
    }

    /**
     * Search for all Components from type to go that the Input Focus may move to them in the Sequence of the Parts.
     *
     * @param comp JComponent
     * @param result Vector filled with the Components from the type to go to where the Input Focus my be move.
     */
    public static void searchFocusableComponents(JComponent comp, List result) {
        if (comp instanceof JComboBox) {
            if (acceptAsFocus(comp)) {
                result.add(comp);
            }
        } else if (comp instanceof JRadioButton) {
            if (acceptAsFocus(comp)) {
                result.add(comp);
            }
        } else if (comp instanceof JButton) {
            if (acceptAsFocus(comp)) {
                result.add(comp);
            }
        } else if (comp instanceof JTextComponent) {
            if (acceptAsFocus(comp)) {
                result.add(comp);
            }
        } else if (comp instanceof JCheckBox) {
            if (acceptAsFocus(comp)) {
                result.add(comp);
            }
        }
    // Es ist zwar ärgerlich, aber man darf das Einlsen von MenuItems nicht vergessen.
        else if (comp instanceof JMenuItem) {
            if (acceptAsFocus(comp)) {
            	result.add(comp);
            }
        }

        Component[] comps = comp.getComponents();

        for (int c = 0; c < comps.length; c++) {
            if (comps[c] instanceof JComponent) {
                searchFocusableComponents((JComponent)comps[c], result);
            }
        }
    }

    public static void applySWTSwingModalDialog(JDialog dialog) {
    	applySWTSwingModalDialog(null, dialog);
    }

    /**
     * Will Invoke a applyModalDialog method to make a Swing/SWT Dialog modal.
     *
     * @param dialog The JDialog which shall be made modal.
     */
    public static void applySWTSwingModalDialog(Document dom,  JDialog dialog) {
        try {
            Class eclipseUtilClass = Class.forName("com.brirelin.eclipse.Utils");

            if (eclipseUtilClass != null) {
                Class[] params = new Class[] {Document.class, JDialog.class};
                Method methodToInvoke = eclipseUtilClass.getMethod("applyModalDialog", params);

                if (methodToInvoke != null) {
                    methodToInvoke.invoke(eclipseUtilClass, new Object[] {dom, dialog});
                }
            }
        } catch (Throwable t) {
            // ignored
        }
    }
}
