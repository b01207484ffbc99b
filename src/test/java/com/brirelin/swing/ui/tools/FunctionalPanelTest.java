/*
 * Drives the collapsible and functional panels on the Swing event thread through their
 * title-border action sets, mostly by dispatching synthetic mouse events at the points those sets
 * report. Two tests start the demo mains and then look up the frame titled TestBorder among the
 * displayable frames; the other three build panels and borders directly. The main-driven tests
 * copy what they see into a boolean array, which the test thread asserts once invokeAndWait has
 * returned. The teardown disposes every window, so a frame left by one test cannot be found by the
 * next.
 */
package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.MenuElement;
import javax.swing.MenuSelectionManager;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The collapsible panel with its title actions: clicking the expand / collapse action in the
 * title collapses the panel and expands it again.
 */
public class FunctionalPanelTest {

    @After
    public void tearDown() throws Exception {
        // Disposal runs on the event thread and the call waits for it. Disposed frames stay in
        // Frame.getFrames but stop being displayable, and findFrame filters on exactly that.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Blocks the calling thread until the runnable has run on the event thread; anything thrown
     * there comes back wrapped in an InvocationTargetException.
     */
    private static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Presses and releases the left button on the action set's image, as a user click would. */
    static void click(Component root, BorderActionSet set) {
        // The click point is taken from the set's UI range, in the root component's coordinates.
        Rectangle range = set.getUIRange();
        // For alignment 0 the range's x is used as it is; any other alignment counts it from the
        // root's right edge, less 4. With a root 200 wide and a range x of 20, the click lands at
        // 176, and a root of width 0 would put such a click at a negative x.
        int x = set.getAlignment() == 0 ? range.x : root.getWidth() - 4 - range.x;
        Point p = new Point(x, range.y);
        // dispatchEvent delivers synchronously, so the action has already run when click returns.
        // The press carries the button-1 down mask and the release carries none, as in a real
        // click.
        root.dispatchEvent(new MouseEvent(root, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        root.dispatchEvent(new MouseEvent(root, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

    /**
     * Depth-first search in component order: it returns the first component of the type, at any
     * depth, and null when none matches. The root itself is never tested.
     */
    static Component findComponent(Container root, Class type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = findComponent((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only displayable frames match, so frames disposed by earlier tests are skipped. A match is
     * cast to JFrame, which throws if a frame with that title is of another class.
     */
    private static JFrame findFrame(String title) {
        for (Frame f : Frame.getFrames()) {
            if (f.isDisplayable() && title.equals(f.getTitle())) {
                return (JFrame) f;
            }
        }
        return null;
    }

    @Test
    public void functionalPanelMainCollapsesAndExpandsByTitleAction() throws Exception {
        // Slots, in order: collapsed at start, collapsed after the first click, content visibility
        // after that click, collapsed after the second click, popup shown, and paste action
        // enabled.
        final boolean[] state = new boolean[6];
        run(new Runnable() {
            public void run() {
                // The main gets its own event task, so anything it queues with invokeLater has run
                // before the next task looks the frame up.
                FunctionalPanel.main(new String[0]);
            }
        });
        run(new Runnable() {
            public void run() {
                JFrame frame = findFrame("TestBorder");
                assertNotNull(frame);
                FunctionalPanel panel = (FunctionalPanel) findComponent(frame.getContentPane(), FunctionalPanel.class);
                assertTrue(panel.getBorder() instanceof FunctionalTitleBorder);
                assertEquals("name", panel.getFunctionalBorder().getTitle());
                BorderActionSet set = panel.getExpandCollapseBorderActionSet();
                state[0] = panel.isCollapsed();
                // The first click collapses the panel and hides its content panel; the second
                // click expands it again.
                click(panel, set);
                state[1] = panel.isCollapsed();
                state[2] = panel.getContentPanel().isVisible();
                click(panel, set);
                state[3] = panel.isCollapsed();
                // A right click on the title opens the copy / paste menu, also without a visualizer.
                ImageTools.createImageFromComponent(panel);
                // The scan moves right from x 0 along y 5 until the point falls inside the title
                // box. The loop has no bound, so it would keep running if the title box never
                // reached y 5.
                int x = 0;
                while (!panel.getFunctionalBorder().isInTitelBox(new Point(x, 5))) {
                    x++;
                }
                // A BUTTON3 press with no modifiers plays the right click. The popup has to open
                // while this press is handled, because the selected menu path is read straight
                // afterwards.
                panel.dispatchEvent(new MouseEvent(panel, MouseEvent.MOUSE_PRESSED, 0, 0, x, 5, 1, false, MouseEvent.BUTTON3));
                MenuElement[] path = MenuSelectionManager.defaultManager().getSelectedPath();
                state[4] = path.length > 0 && path[0] instanceof JPopupMenu;
                state[5] = panel.getPasteContentAction().isEnabled();
                // Clearing the selected path closes the popup before the teardown disposes the
                // window.
                MenuSelectionManager.defaultManager().clearSelectedPath();
            }
        });
        // Expected: expanded at start, collapsed with hidden content after one click, expanded
        // after two clicks, the popup was open, and paste was disabled.
        assertFalse(state[0]);
        assertTrue(state[1]);
        assertFalse(state[2]);
        assertFalse(state[3]);
        assertTrue(state[4]);
        assertFalse(state[5]);
    }

    @Test
    public void functionalTitleBorderMainCollapsesAndExpandsByTitleAction() throws Exception {
        // Collapsed state at start, after one click and after a second click.
        final boolean[] state = new boolean[3];
        run(new Runnable() {
            public void run() {
                FunctionalTitleBorder.main(new String[0]);
            }
        });
        run(new Runnable() {
            public void run() {
                JFrame frame = findFrame("TestBorder");
                CollapsiblePanel panel = (CollapsiblePanel) findComponent(frame.getContentPane(), CollapsiblePanel.class);
                FunctionalTitleBorder border = (FunctionalTitleBorder) panel.getBorder();
                // The set registered under the name collapse is the one that toggles the panel.
                BorderActionSet set = border.getBorderAction("collapse");
                // The tooltip is requested at the set's own range location, a point inside the
                // action.
                assertEquals("expand / collapse Item", border.getToolTipText(new MouseEvent(panel, MouseEvent.MOUSE_MOVED, 0, 0, set.getUIRange().x, set.getUIRange().y, 0, false)));
                state[0] = panel.isCollapsed();
                click(panel, set);
                state[1] = panel.isCollapsed();
                click(panel, set);
                state[2] = panel.isCollapsed();
            }
        });
        assertFalse(state[0]);
        assertTrue(state[1]);
        assertFalse(state[2]);
    }

    /**
     * A toggling set shows its inverse action's icon, the border's actions follow a new root and a
     * root set again after release, and hiding or showing a set moves its neighbours at once.
     */
    @Test
    public void titleBorderActionsFollowRootAndVisibility() throws Exception {
        run(new Runnable() {
            public void run() {
                // Counts firings of either action; it is an array so the anonymous actions can
                // change it.
                final int[] fired = new int[1];
                // Two separate images, so the image the set displays shows which of the two
                // actions comes next.
                Image mainImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                Image inverseImage = new BufferedImage(16, 16, BufferedImage.TYPE_INT_RGB);
                Action main = new AbstractAction("main", new ImageIcon(mainImage)) {
                    public void actionPerformed(ActionEvent e) {
                        fired[0]++;
                    }
                };
                Action inverse = new AbstractAction("inverse", new ImageIcon(inverseImage)) {
                    public void actionPerformed(ActionEvent e) {
                        fired[0]++;
                    }
                };
                JPanel first = new JPanel();
                JPanel second = new JPanel();
                // The first panel becomes the root component whose mouse events the border
                // handles.
                FunctionalTitleBorder border = new FunctionalTitleBorder("title", first);
                BorderActionSet set = border.addBorderAction(main, inverse, null, null, 0);
                // One click fires the main action once and switches the set to display the inverse
                // action's image.
                click(first, set);
                assertEquals(1, fired[0]);
                assertEquals(inverseImage, set.getActionImageToBeDisplayed());

                // After the root changes, clicks on the old root are ignored and clicks on the new
                // one fire, so the count goes from 1 to 2, not 3.
                border.setRootComponent(second);
                click(first, set);
                click(second, set);
                assertEquals(2, fired[0]);
                // Calling release and then setRootComponent on the same panel attaches the border
                // again, and the next click raises the count to 3.
                border.release();
                border.setRootComponent(second);
                click(second, set);
                assertEquals(3, fired[0]);

                // This set is added after the main set, so it lies beside it; otherAt keeps its
                // first position.
                BorderActionSet other = border.addBorderAction("other", null, mainImage, "other", 0);
                Point otherAt = other.getUIRange().getLocation();
                // Hiding main moves other into main's old place at once, with no layout or repaint
                // in between.
                border.setVisible("main", false);
                assertEquals(other, border.getActionInRange(set.getUIRange().getLocation()));
                border.setVisible("main", true);
                assertEquals(other, border.getActionInRange(otherAt));
                // Hiding and showing the whole border puts both sets back in their first places.
                border.setVisible(false);
                border.setVisible(true);
                assertEquals(set, border.getActionInRange(set.getUIRange().getLocation()));
                assertEquals(other, border.getActionInRange(otherAt));
            }
        });
    }

    @Test
    public void collapseStateRules() throws Exception {
        run(new Runnable() {
            public void run() {
                JPanel content = new JPanel();
                content.add(new JButton("content"));
                // A panel built around content starts expanded with the content visible; collapse
                // hides the content.
                CollapsiblePanel panel = new CollapsiblePanel(content);
                assertFalse(panel.isCollapsed());
                assertTrue(content.isVisible());
                panel.collapse();
                assertTrue(panel.isCollapsed());
                assertFalse(content.isVisible());
                // A new content takes the collapsed state.
                JPanel other = new JPanel();
                panel.setContentPanel(other);
                // A content panel set while the panel is collapsed is hidden at once, and expand
                // shows it again.
                assertFalse(other.isVisible());
                assertEquals(other, panel.getContentPanel());
                panel.expand();
                assertFalse(panel.isCollapsed());
                assertTrue(other.isVisible());

                // The border's action set toggles between collapse and expand; a disabled set fires nothing.
                BorderActionSet set = CollapsiblePanel.getExpandCollapseBorderSet(panel);
                // Each fire toggles the state, so this one takes the expanded panel to collapsed.
                set.fireActualAction(null);
                assertTrue(panel.isCollapsed());
                // While the set is disabled, fireActualAction changes nothing. Once it is enabled
                // again, the next fire expands the panel.
                set.setEnabled(false);
                set.fireActualAction(null);
                assertTrue(panel.isCollapsed());
                set.setEnabled(true);
                set.fireActualAction(null);
                assertFalse(panel.isCollapsed());
                // fireAction with true leaves the expanded panel expanded, unlike the toggling
                // fireActualAction.
                set.fireAction(null, true);
                assertFalse(panel.isCollapsed());
            }
        });
    }

    @Test
    public void functionalPanelSetExpandStateTogglesTheBorderAction() throws Exception {
        run(new Runnable() {
            public void run() {
                FunctionalPanel panel = new FunctionalPanel(new JPanel());
                // Optional mode is turned on first. The expand/collapse set is looked up later,
                // and setOptional(false) at the end removes the collapse action again.
                panel.setOptional(true);
                JFrame frame = new JFrame();
                frame.getContentPane().add(panel);
                // The shown frame gives the panel a real width, which click needs when a set's
                // alignment is not 0.
                frame.setSize(200, 200);
                frame.setVisible(true);
                // false collapses the panel.
                panel.setExpandState(false);
                assertTrue(panel.isCollapsed());
                // The toggled set now fires "expand".
                click(panel, panel.getExpandCollapseBorderActionSet());
                assertFalse(panel.isCollapsed());
                panel.setOptional(false);
                // Leaving optional mode removes the border's collapse action, so looking it up
                // returns null.
                assertEquals(null, panel.getFunctionalBorder().getBorderAction("collapse"));
            }
        });
    }
}
