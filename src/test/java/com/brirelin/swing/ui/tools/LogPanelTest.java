/*
 * Fills a log panel past its line limit on the event thread and checks what its text area keeps.
 */
package com.brirelin.swing.ui.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import org.apache.log4j.Category;
import org.junit.Test;

/**
 * The console's log view keeps its last thousand lines: each line past them drops the oldest
 * whole line.
 */
public class LogPanelTest {

    @Test
    public void keepsTheLastThousandLines() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            LogPanel panel = new LogPanel();
            // Removing the panel's appender from the root category keeps other log output from
            // adding lines while they are counted.
            Category.getRoot().removeAppender(panel.getAppender());
            for (int i = 0; i < 1010; i++) {
                panel.append("line " + i + "\n");
            }
            // The text area is the view inside the panel's first child, a scroll pane.
            JTextArea text = (JTextArea) ((javax.swing.JScrollPane) panel.getComponent(0)).getViewport().getView();
            assertEquals(1000, text.getLineCount());
            assertTrue(text.getText(), text.getText().startsWith("line 11\n"));
            assertTrue(text.getText().endsWith("line 1009\n"));
        });
    }
}
