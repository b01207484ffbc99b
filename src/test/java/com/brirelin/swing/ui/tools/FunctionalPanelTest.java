package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;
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
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    private static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /** Presses and releases the left button on the action set's image, as a user click would. */
    static void click(Component root, BorderActionSet set) {
        Rectangle range = set.getUIRange();
        int x = set.getAlignment() == 0 ? range.x : root.getWidth() - 4 - range.x;
        Point p = new Point(x, range.y);
        root.dispatchEvent(new MouseEvent(root, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), MouseEvent.BUTTON1_DOWN_MASK, p.x, p.y, 1, false, MouseEvent.BUTTON1));
        root.dispatchEvent(new MouseEvent(root, MouseEvent.MOUSE_RELEASED, System.currentTimeMillis(), 0, p.x, p.y, 1, false, MouseEvent.BUTTON1));
    }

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
        final boolean[] state = new boolean[4];
        run(new Runnable() {
            public void run() {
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
                click(panel, set);
                state[1] = panel.isCollapsed();
                state[2] = panel.getContentPanel().isVisible();
                click(panel, set);
                state[3] = panel.isCollapsed();
            }
        });
        assertFalse(state[0]);
        assertTrue(state[1]);
        assertFalse(state[2]);
        assertFalse(state[3]);
    }

    @Test
    public void functionalTitleBorderMainCollapsesAndExpandsByTitleAction() throws Exception {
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
                BorderActionSet set = border.getBorderAction("collapse");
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

    @Test
    public void collapseStateRules() throws Exception {
        run(new Runnable() {
            public void run() {
                JPanel content = new JPanel();
                content.add(new JButton("content"));
                CollapsiblePanel panel = new CollapsiblePanel(content);
                assertFalse(panel.isCollapsed());
                assertTrue(content.isVisible());
                panel.collapse();
                assertTrue(panel.isCollapsed());
                assertFalse(content.isVisible());
                // A new content takes the collapsed state.
                JPanel other = new JPanel();
                panel.setContentPanel(other);
                assertFalse(other.isVisible());
                assertEquals(other, panel.getContentPanel());
                panel.expand();
                assertFalse(panel.isCollapsed());
                assertTrue(other.isVisible());

                // The border's action set toggles between collapse and expand; a disabled set fires nothing.
                BorderActionSet set = CollapsiblePanel.getExpandCollapseBorderSet(panel);
                set.fireActualAction(null);
                assertTrue(panel.isCollapsed());
                set.setEnabled(false);
                set.fireActualAction(null);
                assertTrue(panel.isCollapsed());
                set.setEnabled(true);
                set.fireActualAction(null);
                assertFalse(panel.isCollapsed());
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
                panel.setOptional(true);
                JFrame frame = new JFrame();
                frame.getContentPane().add(panel);
                frame.setSize(200, 200);
                frame.setVisible(true);
                panel.setExpandState(false);
                assertTrue(panel.isCollapsed());
                // The toggled set now fires "expand".
                click(panel, panel.getExpandCollapseBorderActionSet());
                assertFalse(panel.isCollapsed());
                panel.setOptional(false);
                assertEquals(null, panel.getFunctionalBorder().getBorderAction("collapse"));
            }
        });
    }
}
