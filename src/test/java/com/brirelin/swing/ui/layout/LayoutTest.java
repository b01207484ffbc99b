/*
 * Exercises three pieces of the layout package on the event thread. It checks the preferred size
 * ListLayout computes from children, gap and border, and that ActionTabPlaf lays out a tab pane
 * that has no actions. It also checks that a TabActionIcon removed from its tab leaves no action
 * to run and no mouse listener behind.
 */
package com.brirelin.swing.ui.layout;

import static org.junit.Assert.assertEquals;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import javax.swing.SwingUtilities;
import javax.swing.border.EmptyBorder;

import org.junit.Test;

/**
 * ListLayout's preferred size, ActionTabPlaf's layout and TabActionIcon's clicks on a tab pane.
 */
public class LayoutTest {

    private static void onEdt(Runnable task) throws Exception {
        SwingUtilities.invokeAndWait(task);
    }

    /**
     * A plain panel whose only contribution to the layout is its fixed preferred size.
     */
    private static JPanel box(int width, int height) {
        JPanel box = new JPanel();
        box.setPreferredSize(new Dimension(width, height));
        return box;
    }

    @Test
    public void listLayoutPreferredSizeHoldsItsChildrenSpacesAndBorder() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JPanel row = new JPanel(new ListLayout(5, ListLayout.HORIZONTAL));
                row.setBorder(new EmptyBorder(3, 4, 3, 4));
                row.add(box(20, 30));
                row.add(box(40, 30));
                // Width is the left border 4, the boxes 20 and 40 with one gap of 5 between them,
                // and the right border 4, i.e. 73; height is 3 + 30 + 3 = 36.
                assertEquals(new Dimension(4 + 20 + 5 + 40 + 4, 3 + 30 + 3), row.getPreferredSize());
                JPanel column = new JPanel(new ListLayout(5));
                column.setBorder(new EmptyBorder(3, 4, 3, 4));
                column.add(box(40, 30));
                // A single child adds no gap, giving 48 by 36.
                assertEquals(new Dimension(4 + 40 + 4, 3 + 30 + 3), column.getPreferredSize());
                // With no children and no border the preferred size is zero.
                assertEquals(new Dimension(0, 0), new JPanel(new ListLayout(5)).getPreferredSize());
            }
        });
    }

    @Test
    public void actionTabPlafWithoutActionsLaysOutItsTabs() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                JTabbedPane pane = new JTabbedPane();
                pane.setUI(new ActionTabPlaf());
                pane.addTab("first", new JPanel());
                pane.setSize(300, 200);
                pane.doLayout();
                // Layout adds no components of its own beside the one tab's panel.
                assertEquals(1, pane.getComponentCount());
            }
        });
    }

    @Test
    public void tabActionIconTakenOffItsTabNoLongerRunsItsAction() throws Exception {
        onEdt(new Runnable() {
            public void run() {
                final int[] runs = {0};
                Action action = new AbstractAction() {
                    public void actionPerformed(ActionEvent e) {
                        runs[0]++;
                    }
                };
                JTabbedPane pane = new JTabbedPane();
                // Listener count taken before the icon is added, to check later that none is left
                // behind.
                int listeners = pane.getMouseListeners().length;
                // an empty title leaves the icon in the middle of the tab
                pane.addTab("", new TabActionIcon(action), new JPanel());
                pane.setSize(300, 200);
                pane.doLayout();
                BufferedImage image = new BufferedImage(300, 200, BufferedImage.TYPE_INT_ARGB);
                Graphics g = image.getGraphics();
                // Paints once into an off-screen image so the tab and its icon are drawn before
                // the click.
                pane.paint(g);
                g.dispose();
                Rectangle tab = pane.getBoundsAt(0);
                int x = tab.x + tab.width / 2;
                int y = tab.y + tab.height / 2;
                // The icon is taken off before the press and release land in the middle of the
                // tab.
                pane.setIconAt(0, null);
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_PRESSED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_RELEASED, 0, 0, x, y, 1, false, MouseEvent.BUTTON1));
                assertEquals(0, runs[0]);
                assertEquals(listeners, pane.getMouseListeners().length);
            }
        });
    }
}
