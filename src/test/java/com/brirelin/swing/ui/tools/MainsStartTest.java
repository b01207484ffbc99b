/*
 * Starts several mains from the test thread. For each one it waits for a window that was not
 * showing before, checks that the window is or holds a component of the given class, and disposes
 * it. ImageTools' main is checked the other way round: the set of showing windows is the same
 * after it runs.
 */
package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirelin.swing.ui.beans.JLocaleChooser;
import com.brirelin.swing.ui.beans.JSpinField;
import com.brirelin.swing.ui.focus.TabbingTest;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The mains of the code start as README gives them and show their windows; ImageTools' main is
 * empty and shows none.
 */
public class MainsStartTest {

    /**
     * Lets the lambdas call mains that declare checked exceptions.
     */
    private interface Main {
        void run() throws Exception;
    }

    @Test
    public void eachMainShowsItsWindow() throws Exception {
        assertShows(() -> JLocaleChooser.main(new String[0]), JLocaleChooser.class);
        assertShows(() -> JSpinField.main(new String[0]), JSpinField.class);
        assertShows(() -> SignView.main(new String[0]), SignView.class);
        assertShows(() -> SimpleHTMLBrowser.main(new String[] {"<html><body><h1>Hello</h1></body></html>"}),
                SimpleHTMLBrowser.class);
        assertShows(() -> TabbingTest.main(new String[0]), TabbingTest.class);

        // This snapshot is taken after the assertShows calls, each of which disposed its window,
        // so it holds none of their windows.
        Set before = showing();
        ImageTools.main(new String[0]);
        assertEquals(before, showing());
    }

    @Test
    public void macroplayerMainStarts() throws Exception {
        assertShows(() -> Macroplayer.main(new String[0]), Macroplayer.class);
    }

    /**
     * Runs the main; a new window shows that is, or holds, a component of the kind. It is closed
     * again.
     */
    private static void assertShows(Main main, Class kind) throws Exception {
        // Snapshot of the showing windows; only windows outside it count as the main's.
        Set before = showing();
        main.run();
        Window shown = null;
        // Polls for up to about ten seconds. If several new windows show, the set's iteration
        // order decides which one is taken.
        for (int i = 0; i < 100 && shown == null; i++) {
            Set now = showing();
            now.removeAll(before);
            if (!now.isEmpty()) {
                shown = (Window) now.iterator().next();
            } else {
                Thread.sleep(100);
            }
        }
        assertTrue(kind.getSimpleName() + " shows a window", shown != null);
        Window window = shown;
        boolean[] holds = new boolean[1];
        // The component tree is checked on the event thread, and the result comes out through a
        // one-slot array.
        SwingUtilities.invokeAndWait(() -> holds[0] = kind.isInstance(window) || contains(window, kind));
        assertTrue(kind.getSimpleName() + " in its window", holds[0]);
        SwingUtilities.invokeAndWait(window::dispose);
        // After dispose returns, the window is no longer displayable, so it stays out of later
        // snapshots.
        assertFalse(window.isDisplayable());
    }

    /**
     * Builds a new HashSet on each call, so callers may remove from it freely.
     */
    private static Set showing() {
        Set windows = new HashSet();
        for (Window window : Arrays.asList(Window.getWindows())) {
            if (window.isShowing()) {
                windows.add(window);
            }
        }
        return windows;
    }

    /**
     * Returns true at the first child of the class found at any depth.
     */
    private static boolean contains(Container container, Class kind) {
        for (Component child : container.getComponents()) {
            if (kind.isInstance(child) || (child instanceof Container && contains((Container) child, kind))) {
                return true;
            }
        }
        return false;
    }
}
