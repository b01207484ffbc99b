/*
 * Lays out a container's children one after another in child order, in a row or a column, with a
 * fixed gap between neighbours. layoutContainer places children from the parent's inset corner at
 * their preferred sizes, and preferredLayoutSize reports the matching total. Orientation can be
 * changed later through setOrientation, and the next layout or size query uses it.
 */
package com.brirelin.swing.ui.layout;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.LayoutManager;

import javax.swing.JComponent;
import javax.swing.border.Border;

public class ListLayout implements LayoutManager {

    /**
     * Gap in pixels between neighbouring children along the stacking axis; it is 0 with the
     * no-argument constructor.
     */
    private int _space;

    public static final int HORIZONTAL = 0;
    public static final int VERTICAL = 1;

    /**
     * Any value other than HORIZONTAL is handled as vertical by both layout and size methods.
     */
    private int _orientation = VERTICAL;

    public ListLayout() {
    }

    public ListLayout(int space) {
        _space = space;
    }

    public ListLayout(int space, int orientation) {
        _space = space;
        _orientation = orientation;
    }

    /**
     * Keeps no per-child state: layout and size methods read the parent's children afresh on every
     * call, so adding and removing need no bookkeeping.
     */
    public void addLayoutComponent(String name, Component comp) {
    }

    public void layoutContainer(Container parent) {
        int i, x = 0, y = 0;

        int xpos = parent.getInsets().left;
        int ypos = parent.getInsets().top;
        int width = parent.getSize().width - parent.getInsets().left - parent.getInsets().right;
        int height = parent.getSize().height - parent.getInsets().top - parent.getInsets().bottom;

        int numberOfComponents = parent.getComponentCount();

        Component currentComp;

        // Horizontal example, gap 5, preferred widths 40 and 60: x is 0 then 45 from the left
        // inset and ends at 110; heights stay preferred and nothing is clipped.
        for (i = 0; i < numberOfComponents; i++) {
            currentComp = parent.getComponent(i);

            switch (getOrientation()) {
                case HORIZONTAL:
                    // size of current item
                    int ww = currentComp.getPreferredSize().width;
                    int hh = currentComp.getPreferredSize().height;

                    if (currentComp != null) {
                        currentComp.setBounds(xpos + x, ypos + y, ww, hh);
                    }
                    x += ww + _space;
                    break;

                case VERTICAL:
                default:
                    // size of current item
                    hh = currentComp.getPreferredSize().height;

                    if (currentComp != null) {
                        // Vertical children are stretched to the inner width, and only a child
                        // starting above the inner height is moved. With inner height 50, gap 5
                        // and heights 20, 30, 10, offsets 0 and 25 are set, while the third would
                        // start at 60 and keeps its previous bounds.
                        if (y < height) {
                            currentComp.setBounds(xpos + x, ypos + y, width, hh);
                        }
                    }

                    y += hh + _space;
                    break;
            }
        }
    }

    /**
     * Reports no minimum, so the parent may shrink the list to nothing.
     */
    public Dimension minimumLayoutSize(Container parent) {
        return new Dimension(0, 0);
    }

    public Dimension preferredLayoutSize(Container parent) {

        // Sums sizes along the stacking axis plus one gap per child and takes the largest size
        // across it.
        int i, w = 0, h = 0;
        int comps = parent.getComponentCount();

        Component comp;

        for (i = 0; i < comps; i++) {
            comp = parent.getComponent(i);

            if (comp != null) {
                Dimension dim = comp.getPreferredSize();

                switch (getOrientation()) {
                    case HORIZONTAL:
                        w += dim.width + _space;
                        h = Math.max(h, dim.height);
                        break;

                    case VERTICAL:
                    default:
                        w = Math.max(w, dim.width);
                        h += dim.height + _space;
                        break;
                }
            }
        }

        // This drops the trailing space along the stacking axis. For vertical heights 20 and 30
        // with space 5: 20+5+30+5-5=55. With no children there is no trailing space.
        if (comps > 0) {
            if (getOrientation() == HORIZONTAL) {
                w -= _space;
            } else {
                h -= _space;
            }
        }

        // Only border insets are added, on both axes, as layoutContainer places the children
        // inside them.
        if (parent instanceof JComponent) {
            Border border = ((JComponent) parent).getBorder();
            if (border != null) {
                Insets insets = border.getBorderInsets(parent);

                switch (getOrientation()) {
                    case HORIZONTAL:
                        w += insets.left + insets.right;
                        h += insets.top + insets.bottom;
                        break;
                    case VERTICAL:
                    default:
                        h += insets.top + insets.bottom;
                        w += insets.left + insets.right;
                        break;
                }
            }
        }

        return new Dimension(w, h);
    }

    public void removeLayoutComponent(Component comp) {
    }

    /**
     * Takes effect at the next layoutContainer or preferredLayoutSize call; it does not revalidate
     * the parent itself.
     */
    public void setOrientation(int _orientation) {
        this._orientation = _orientation;
    }

    public int getOrientation() {
        return _orientation;
    }
}
