package com.brirelin.swing.ui.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;

import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/**
 * JEditorComboStyledEditor makes bold and italic runs and cuts, copies and pastes them through the
 * clipboard with their styles.
 */
public class StyledEditorTest {

    private static JToggleButton button(JToolBar toolBar, String toolTip) {
        for (Component c : toolBar.getComponents()) {
            if (c instanceof JToggleButton && toolTip.equals(((JToggleButton) c).getToolTipText())) {
                return (JToggleButton) c;
            }
        }
        return null;
    }

    private static boolean bold(StyledDocument doc, int pos) {
        return StyleConstants.isBold(doc.getCharacterElement(pos).getAttributes());
    }

    private static boolean italic(StyledDocument doc, int pos) {
        return StyleConstants.isItalic(doc.getCharacterElement(pos).getAttributes());
    }

    @Test
    public void boldItalicCutCopyPaste() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JEditorComboStyledEditor editor = new JEditorComboStyledEditor();
                    JTextPane pane = editor.getNewEditor();
                    JToolBar toolBar = editor.getNewToolBar();
                    StyledDocument doc = pane.getStyledDocument();
                    doc.insertString(0, "hello world", null);

                    pane.select(0, 5);
                    JToggleButton boldButton = button(toolBar, "Set font bold");
                    assertNotNull(boldButton);
                    boldButton.doClick();
                    assertTrue(bold(doc, 0));
                    assertFalse(bold(doc, 6));

                    pane.select(6, 11);
                    button(toolBar, "Set font italic").doClick();
                    assertTrue(italic(doc, 6));
                    assertFalse(italic(doc, 0));

                    // copy "hello" and paste it at the end: the copy keeps its bold run
                    pane.select(0, 5);
                    editor.copy();
                    assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
                    pane.setCaretPosition(doc.getLength());
                    editor.paste();
                    assertEquals("hello worldhello", doc.getText(0, doc.getLength()));
                    assertTrue(bold(doc, 11));
                    assertFalse(italic(doc, 11));

                    // cut " world" and paste it at the start, still italic
                    pane.select(5, 11);
                    editor.cut();
                    assertEquals("hellohello", doc.getText(0, doc.getLength()));
                    pane.setCaretPosition(0);
                    editor.paste();
                    assertEquals(" worldhellohello", doc.getText(0, doc.getLength()));
                    assertTrue(italic(doc, 1));
                    assertFalse(bold(doc, 1));

                    // pasting over a selection replaces it
                    pane.select(6, 11);
                    editor.paste();
                    assertEquals(" world worldhello", doc.getText(0, doc.getLength()));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }
}
