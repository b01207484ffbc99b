package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.AbstractButton;
import javax.swing.JComboBox;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.RootPaneContainer;
import javax.swing.SwingUtilities;

/**
 * Test support: waits for a window to show, finds components inside it and works the program's
 * menus and File > Open.
 */
class Windows {

    /**
     * A condition that may throw; waitUntil lets the exception through.
     */
    interface Check {
        boolean passes() throws Exception;
    }

    /**
     * The first showing window of the class, waiting up to ten seconds for it.
     */
    static <T extends Window> T waitFor(Class<T> kind) throws InterruptedException {
        return waitFor(kind, w -> true);
    }

    /**
     * The first showing window of the class that passes the test, waiting up to ten seconds.
     */
    static <T extends Window> T waitFor(Class<T> kind, Predicate<T> test) throws InterruptedException {
        // 100 tries 100 ms apart give the ten seconds. Windows not yet showing are skipped.
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (kind.isInstance(window) && window.isShowing() && test.test(kind.cast(window))) {
                    return kind.cast(window);
                }
            }
            Thread.sleep(100);
        }
        // An AssertionError makes the timeout a test failure.
        throw new AssertionError("no " + kind.getSimpleName() + " showing");
    }

    /**
     * A component of the kind inside a showing window of the given window kind.
     */
    static <T extends Component> T waitForWindowWith(Class<? extends Window> windowKind, Class<T> kind) throws Exception {
        // A window that is no RootPaneContainer, or whose search throws, counts as not yet
        // matching, so the wait goes on.
        Window window = waitFor(windowKind, w -> {
            try {
                return !find(((RootPaneContainer) w).getContentPane(), kind).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        // Searched again because the predicate keeps only a yes or no.
        return find(((RootPaneContainer) window).getContentPane(), kind).get(0);
    }

    static void waitUntil(Check check) throws Exception {
        // Up to 100 checks 100 ms apart. The assertion checks once more, so the condition must
        // still hold then.
        for (int i = 0; i < 100 && !check.passes(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not met in time", check.passes());
    }

    /**
     * Every component of the class inside the container, in tree order.
     */
    static <T extends Component> List<T> find(Container container, Class<T> kind) throws Exception {
        List<T> found = new ArrayList<T>();
        // Must not be called on the event thread, since invokeAndWait throws there.
        SwingUtilities.invokeAndWait(() -> collect(container, kind, found));
        return found;
    }

    /**
     * Depth-first, with each component before its own children.
     */
    private static <T extends Component> void collect(Container container, Class<T> kind, List<T> found) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                found.add(kind.cast(child));
            }
            if (child instanceof Container) {
                collect((Container) child, kind, found);
            }
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends AbstractButton> T button(Container container, String text) throws Exception {
        // Takes the first button in tree order whose text matches exactly. The cast to T is
        // unchecked, so a wrong T fails only where the caller uses the button.
        for (AbstractButton button : find(container, AbstractButton.class)) {
            if (text.equals(button.getText())) {
                return (T) button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /**
     * Clicks the enabled menu item later on the event thread, since it may open a modal dialog.
     */
    static void click(JFrame window, String menuText, String itemText) throws Exception {
        JMenuItem[] found = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = window.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                // The text test in the loop condition skips menus with other names. When several
                // items match, the last one wins.
                for (int j = 0; menu.getText().equals(menuText) && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j) != null && itemText.equals(menu.getItem(j).getText())) {
                        found[0] = menu.getItem(j);
                    }
                }
            }
        });
        // Fails when no item has the text, or when the item is disabled.
        assertNotNull(menuText + " > " + itemText, found[0]);
        assertTrue(itemText + " enabled", found[0].isEnabled());
        // invokeLater keeps a modal dialog opened by the item from blocking the test thread.
        SwingUtilities.invokeLater(found[0]::doClick);
    }

    /**
     * File > Open: the file chooser picks the schema (as its browse button does: the schema joins
     * the list and is selected), then the instance.
     */
    static void open(JFrame frame, String xsdPath, String xmlPath) throws Exception {
        click(frame, "File", "Open...");
        // Waits for the chooser that the click opens.
        TemplateFileChooser chooser = waitFor(TemplateFileChooser.class);
        URL xsd = Windows.class.getResource(xsdPath);
        URL xml = Windows.class.getResource(xmlPath);
        ChooserTab fileTab = find(chooser.getContentPane(), ChooserTab.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // Assumes the XSD chooser is a FileNameChooserModern.
            JComboBox schemas = ((FileNameChooserModern) fileTab.getXSDChooser()).getComboField();
            schemas.addItem(xsd.toExternalForm());
            schemas.setSelectedItem(xsd.toExternalForm());
            chooser.setXmlURL(xml);
        });
        AbstractButton open = button(chooser.getContentPane(), "Open");
        // invokeLater keeps the test thread from waiting on whatever Open starts.
        SwingUtilities.invokeLater(open::doClick);
    }
}
