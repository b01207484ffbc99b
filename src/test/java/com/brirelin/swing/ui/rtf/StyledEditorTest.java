/*
 * Builds JEditorComboStyledEditor panes and toolbars on the event thread and checks its styling
 * behavior. It covers the bold and italic buttons, cut, copy and paste that keep character styles,
 * and the paragraph alignment buttons. It also covers caret moves that leave fonts and the italic
 * choice alone, and the More button of a color menu. Buttons are found by tooltip, and styles are
 * read from the document's character or paragraph elements at an offset.
 */
package com.brirelin.swing.ui.rtf;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.SwingUtilities;
import javax.swing.Timer;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.Test;

/**
 * JEditorComboStyledEditor makes bold and italic runs and cuts, copies and pastes them through the
 * clipboard with their styles.
 */
public class StyledEditorTest {

    /**
     * Looks only at the toolbar's direct children and returns null when no toggle button has that
     * tooltip.
     */
    private static JToggleButton button(JToolBar toolBar, String toolTip) {
        for (Component c : toolBar.getComponents()) {
            if (c instanceof JToggleButton && toolTip.equals(((JToggleButton) c).getToolTipText())) {
                return (JToggleButton) c;
            }
        }
        return null;
    }

    /**
     * Reads bold from the attributes of the character run covering pos.
     */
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
                    // In "hello world", "hello" spans 0-5 and "world" spans 6-11.
                    doc.insertString(0, "hello world", null);

                    pane.select(0, 5);
                    JToggleButton boldButton = button(toolBar, "Set font bold");
                    assertNotNull(boldButton);
                    boldButton.doClick();
                    assertTrue(bold(doc, 0));
                    // Offset 6 is the "w" of "world", outside the bold selection.
                    assertFalse(bold(doc, 6));

                    pane.select(6, 11);
                    button(toolBar, "Set font italic").doClick();
                    assertTrue(italic(doc, 6));
                    assertFalse(italic(doc, 0));

                    // copy "hello" and paste it at the end: the copy keeps its bold run
                    pane.select(0, 5);
                    editor.copy();
                    // Copy goes through the system clipboard, whose plain-text flavor holds
                    // "hello".
                    assertEquals("hello", Toolkit.getDefaultToolkit().getSystemClipboard().getData(DataFlavor.stringFlavor));
                    pane.setCaretPosition(doc.getLength());
                    editor.paste();
                    // The 11-character text gets the copy at offset 11, so that offset holds the
                    // copied bold "h" and none of the italic of "world".
                    assertEquals("hello worldhello", doc.getText(0, doc.getLength()));
                    assertTrue(bold(doc, 11));
                    assertFalse(italic(doc, 11));

                    // cut " world" and paste it at the start, still italic
                    pane.select(5, 11);
                    // Offsets 5-11 are " world": the space at 5 is plain and "world" at 6-10 is
                    // italic.
                    editor.cut();
                    assertEquals("hellohello", doc.getText(0, doc.getLength()));
                    pane.setCaretPosition(0);
                    editor.paste();
                    assertEquals(" worldhellohello", doc.getText(0, doc.getLength()));
                    // Offset 1 is the "w" of the pasted " world", which keeps its italic and gets
                    // no bold.
                    assertTrue(italic(doc, 1));
                    assertFalse(bold(doc, 1));

                    // pasting over a selection replaces it
                    pane.select(6, 11);
                    // The clipboard still holds " world" from the cut, and it replaces the "hello"
                    // at 6-11: " world" + " world" + "hello".
                    editor.paste();
                    assertEquals(" world worldhello", doc.getText(0, doc.getLength()));
                } catch (Exception e) {
                    // Wraps checked text exceptions so they propagate out of the event-thread task
                    // and fail the test.
                    throw new RuntimeException(e);
                }
            }
        });
    }

    private static int alignment(StyledDocument doc, int pos) {
        // Alignment is a paragraph attribute, so it is read from the paragraph element holding
        // pos.
        return StyleConstants.getAlignment(doc.getParagraphElement(pos).getAttributes());
    }

    private static void family(StyledDocument doc, int offset, int length, String family) {
        SimpleAttributeSet attr = new SimpleAttributeSet();
        StyleConstants.setFontFamily(attr, family);
        // Passing false merges the family into the existing attributes instead of replacing them.
        doc.setCharacterAttributes(offset, length, attr, false);
    }

    @Test
    public void alignButtonsAlignTheParagraphAtTheCaret() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JEditorComboStyledEditor editor = new JEditorComboStyledEditor();
                    JTextPane pane = editor.getNewEditor();
                    JToolBar toolBar = editor.getNewToolBar();
                    StyledDocument doc = pane.getStyledDocument();
                    doc.insertString(0, "first line\nsecond line\nthird line", null);
                    // left, center and right follow the underline button
                    int underline = toolBar.getComponentIndex(button(toolBar, "Set font underlined"));
                    // Offset 15 lies in "second line" (11-21), the second paragraph.
                    pane.setCaretPosition(15);
                    ((JToggleButton) toolBar.getComponent(underline + 3)).doClick();
                    assertEquals(StyleConstants.ALIGN_RIGHT, alignment(doc, 15));
                    // The first paragraph was never touched and keeps the default, left.
                    assertEquals(StyleConstants.ALIGN_LEFT, alignment(doc, 0));
                    ((JToggleButton) toolBar.getComponent(underline + 2)).doClick();
                    ((JToggleButton) toolBar.getComponent(underline + 1)).doClick();
                    // Center and then left put the second paragraph back to left.
                    assertEquals(StyleConstants.ALIGN_LEFT, alignment(doc, 15));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void caretUpdatesKeepTheSelectionsFontsAndTheItalicChoice() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                try {
                    JEditorComboStyledEditor editor = new JEditorComboStyledEditor();
                    JTextPane pane = editor.getNewEditor();
                    StyledDocument doc = pane.getStyledDocument();
                    doc.insertString(0, "hello world", null);
                    // "hello" becomes Serif and " world" Monospaced.
                    family(doc, 0, 5, "Serif");
                    family(doc, 5, 6, "Monospaced");
                    // dragging from the start into "world" selects both runs unchanged
                    pane.setCaretPosition(0);
                    pane.moveCaretPosition(8);
                    // The selection 0-8 spans both runs, and offset 0 must still be Serif after
                    // the caret update.
                    assertEquals("Serif", StyleConstants.getFontFamily(doc.getCharacterElement(0).getAttributes()));

                    // italic turned on in an empty document holds after the caret comes back to 0
                    editor = new JEditorComboStyledEditor();
                    pane = editor.getNewEditor();
                    doc = pane.getStyledDocument();
                    JToggleButton italicButton = button(editor.getNewToolBar(), "Set font italic");
                    italicButton.doClick();
                    pane.replaceSelection("a");
                    // Typing and deleting "a" brings the caret back to 0 in an empty document.
                    doc.remove(0, 1);
                    assertTrue(italicButton.isSelected());
                    pane.replaceSelection("b");
                    // The next typed character picks up the italic choice.
                    assertTrue(italic(doc, 0));
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        });
    }

    @Test
    public void moreColorsOfAColorMenuOpensTheChooser() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JEditorComboStyledEditor editor = new JEditorComboStyledEditor();
                editor.getNewEditor();
                // An inner ColorMenu of the editor: its first menu component is the main panel,
                // and the first component of that panel's second child is the More button.
                JPanel mainPanel = (JPanel) editor.new ColorMenu("Color", 1).getMenuComponent(0);
                JButton more = (JButton) ((JPanel) mainPanel.getComponent(1)).getComponent(0);
                final boolean[] shown = {false};
                // closes the modal chooser, which then returns no color
                Timer close = new Timer(200, new ActionListener() {
                    public void actionPerformed(ActionEvent e) {
                        for (Window w : Window.getWindows()) {
                            if (w instanceof JDialog && w.isShowing()) {
                                shown[0] = true;
                                w.dispose();
                            }
                        }
                    }
                });
                // doClick blocks inside the modal chooser's own event loop, which still dispatches
                // this timer, so the timer is what lets the click return.
                close.start();
                more.doClick();
                close.stop();
                // shown is set only if a dialog was showing when the timer fired.
                assertTrue(shown[0]);
            }
        });
    }
}
