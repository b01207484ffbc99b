package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * TextDialog.prettyPrint indents XML text; text that is no XML stays as it was.
 */
public class TextDialogPrettyPrintTest {

    @Test
    public void indentsXMLAndLeavesOtherText() throws Exception {
        TextDialog[] dialog = new TextDialog[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new TextDialog("text"));
        try {
            JEditorPane pane = Windows.find(dialog[0].getContentPane(), JEditorPane.class).get(0);
            SwingUtilities.invokeAndWait(() -> {
                dialog[0].setText("<a><b x=\"1\">t</b><c/></a>");
                dialog[0].prettyPrint();
                assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>\n    <b x=\"1\">t</b>\n    <c/>\n</a>",
                        pane.getText());
                dialog[0].setText("no xml");
                dialog[0].prettyPrint();
                assertEquals("no xml", pane.getText());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
    }
}
