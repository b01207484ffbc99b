/*
 * Runs the HTML browser on the event thread and watches it from the test thread. One test clicks a
 * relative link in a page shown by the main and waits for the error dialog. The other types a file
 * URL into the browser's text field, calls focusLost directly and polls until the page text
 * appears. Both wait by polling the showing windows, and close disposes every window after each
 * test.
 */
package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.FocusEvent;
import java.awt.event.MouseEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * The HTML browser follows its links and the address typed in its URL field.
 */
public class SimpleHTMLBrowserTest {

    @After
    public void close() throws Exception {
        // Disposal runs on the event thread, so neither the main's frame nor the error dialog
        // remains for the next test.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** A link that names no full address is reported in the error dialog. */
    @Test
    public void unresolvableLinkIsReported() throws Exception {
        SimpleHTMLBrowser.main(new String[] {"<html><body><a href=\"next.html\">next</a></body></html>"});
        JEditorPane pane = waitFor(JFrame.class, JEditorPane.class);
        // invokeLater is used because the click leads to a modal dialog, which would block any
        // caller waiting on this task until the dialog closed.
        SwingUtilities.invokeLater(() -> {
            try {
                // The document text is the page's plain text. indexOf next plus one is an offset
                // inside the link word, and modelToView gives that character's rectangle.
                String text = pane.getDocument().getText(0, pane.getDocument().getLength());
                Rectangle link = pane.modelToView(text.indexOf("next") + 1);
                // A MOUSE_CLICKED event one pixel into the link at mid height, since the editor's
                // link handling reacts to clicks.
                pane.dispatchEvent(new MouseEvent(pane, MouseEvent.MOUSE_CLICKED, System.currentTimeMillis(), 0,
                        link.x + 1, link.y + link.height / 2, 1, false, MouseEvent.BUTTON1));
            } catch (javax.swing.text.BadLocationException e) {
                // A bad offset makes the event task fail instead of being silently dropped.
                throw new IllegalStateException(e);
            }
        });
        JOptionPane error = waitFor(JDialog.class, JOptionPane.class);
        // The message goes through String.valueOf, so a null message fails the check rather than
        // throwing.
        assertTrue(String.valueOf(error.getMessage()), String.valueOf(error.getMessage()).startsWith("Can't follow link"));
    }

    /** A file address typed in the URL field loads that file when the field loses the focus. */
    @Test
    public void typedFileAddressLoads() throws Exception {
        File page = File.createTempFile("page", ".html");
        page.deleteOnExit();
        // The page is written as UTF-8 bytes before the browser exists.
        Files.write(page.toPath(), "<html><body>Hello file</body></html>".getBytes("UTF-8"));
        SimpleHTMLBrowser[] browser = new SimpleHTMLBrowser[1];
        SwingUtilities.invokeAndWait(() -> {
            // The browser is built and shown on the event thread, and the one-slot array hands it
            // out.
            browser[0] = new SimpleHTMLBrowser("<html><body>start</body></html>", true);
            JFrame frame = new JFrame("browser");
            frame.getContentPane().add(browser[0]);
            frame.setSize(500, 400);
            frame.setVisible(true);
        });
        // The first text field in the browser's tree, found depth-first.
        JTextField field = find(browser[0], JTextField.class);
        String address = page.toURI().toURL().toExternalForm();
        SwingUtilities.invokeLater(() -> {
            // focusLost is called directly, with the new text already in the field, instead of
            // actually moving the focus.
            field.setText(address);
            browser[0].focusLost(new FocusEvent(field, FocusEvent.FOCUS_LOST));
        });
        // Polls for up to about ten seconds until the page text appears.
        for (int i = 0; i < 100 && !browser[0].getText().contains("Hello file"); i++) {
            Thread.sleep(100);
        }
        assertTrue(browser[0].getText(), browser[0].getText().contains("Hello file"));
    }

    /**
     * Searches only showing windows of windowKind, for about ten seconds of 100 ms rounds, then
     * fails with an AssertionError.
     */
    private static <T extends Component> T waitFor(Class<? extends Window> windowKind, Class<T> kind) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                T found = windowKind.isInstance(window) && window.isShowing() ? find(window, kind) : null;
                if (found != null) {
                    return found;
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " showing");
    }

    private static <T extends Component> T find(Container container, Class<T> kind) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child)) {
                return kind.cast(child);
            }
            // Descends into every container child and returns the first match in depth-first
            // order.
            T found = child instanceof Container ? find((Container) child, kind) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
