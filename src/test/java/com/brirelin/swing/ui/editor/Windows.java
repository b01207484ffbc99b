package com.brirelin.swing.ui.editor;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.ArrayList;
import java.util.List;

import javax.swing.SwingUtilities;

/**
 * Test support: waits for a window to show and finds components inside it.
 */
class Windows {

    /**
     * The first showing window of the class, waiting up to ten seconds for it.
     */
    static <T extends Window> T waitFor(Class<T> kind) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (kind.isInstance(window) && window.isShowing()) {
                    return kind.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " showing");
    }

    /**
     * Every component of the class inside the container, in tree order.
     */
    static <T extends Component> List<T> find(Container container, Class<T> kind) throws Exception {
        List<T> found = new ArrayList<T>();
        SwingUtilities.invokeAndWait(() -> collect(container, kind, found));
        return found;
    }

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
}
