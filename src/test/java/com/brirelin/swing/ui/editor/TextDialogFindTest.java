/*
 * Drives the find dialog that TextDialog and ShowXMLDialog open through showFind. Each text check
 * types a word into the dialog's search field, clicks its find-next button on the event thread,
 * and reads back the pane's selection and the status label. One test covers matches in turn with
 * wrap-around, one an absent word, one searching serialized XML, and one, separately, a tree
 * searcher over a JTree. All windows are disposed after each test.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.util.search.DefaultTreeSearcher;
import com.brirelin.core.util.search.Search;
import com.brirelin.core.util.search.TypeNameComparator;
import com.brirelin.swing.ui.tools.search.Find;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;

import javax.swing.AbstractButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.tree.DefaultMutableTreeNode;

import org.junit.After;
import org.junit.Test;

/**
 * TextDialog's search finds each occurrence of a word in turn, continues from the start after the
 * last one, and says when there is none.
 */
public class TextDialogFindTest {

    /**
     * Set by the text tests on the event thread and then passed to Find.getSharedInstance.
     */
    private TextDialog _dialog;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // Disposes every window, not only _dialog or a dialog a test kept in a local
                // variable, so nothing opened by one test stays showing into the next.
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Depth-first search that returns the first component of the type whose name matches, or that
     * has any name when name is null; a component is checked before its children, and null means
     * there is no match anywhere.
     */
    static Component find(Container root, Class type, String name) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c) && (name == null || name.equals(c.getName()))) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void run(Runnable r) throws Exception {
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * One-element holders written inside the event-thread task in findNext and read once
     * invokeAndWait has returned.
     */
    private String[] _selection = new String[1];
    private String[] _status = new String[1];

    /** Enters the text in the find dialog, presses "Find next", and reads selection and status. */
    private void findNext(final Find find, final JEditorPane text, final String word) throws Exception {
        run(new Runnable() {
            public void run() {
                ((JTextField) find(find.getContentPane(), JTextField.class, "searchText")).setText(word);
                ((AbstractButton) find(find.getContentPane(), AbstractButton.class, "findNext")).doClick();
                // Stored as "start-end" so a test compares one string, for example "8-11".
                _selection[0] = text.getSelectionStart() + "-" + text.getSelectionEnd();
                _status[0] = ((JLabel) find(find.getContentPane(), JLabel.class, "status")).getText();
            }
        });
    }

    @Test
    public void findsEachOccurrenceInTurnAndWrapsAround() throws Exception {
        final JEditorPane[] text = new JEditorPane[1];
        run(new Runnable() {
            public void run() {
                _dialog = new TextDialog("text");
                _dialog.setText("one two One three one");
                _dialog.setVisible(true);
                _dialog.showFind();
                text[0] = (JEditorPane) find(_dialog.getContentPane(), JEditorPane.class, null);
            }
        });
        final Find find = Find.getSharedInstance(_dialog);
        assertTrue(find.isVisible());
        // In "one two One three one" the word sits at 0-3, 8-11 and 18-21, so the second hit on
        // "One" shows the search ignores case; the fourth click finds no later match and starts
        // again at 0-3.
        findNext(find, text[0], "one");
        assertEquals("0-3", _selection[0]);
        findNext(find, text[0], "one");
        assertEquals("8-11", _selection[0]);
        findNext(find, text[0], "one");
        assertEquals("18-21", _selection[0]);
        findNext(find, text[0], "one");
        assertEquals("0-3", _selection[0]);
        // The status text doubles as the assertion message, so a failure shows what the dialog
        // said.
        assertTrue(_status[0], _status[0].startsWith("Continued from the start."));
    }

    @Test
    public void reportsWhenThereIsNone() throws Exception {
        final JEditorPane[] text = new JEditorPane[1];
        run(new Runnable() {
            public void run() {
                _dialog = new TextDialog("text");
                _dialog.setText("one two");
                _dialog.setVisible(true);
                _dialog.showFind();
                text[0] = (JEditorPane) find(_dialog.getContentPane(), JEditorPane.class, null);
            }
        });
        Find find = Find.getSharedInstance(_dialog);
        findNext(find, text[0], "three");
        assertEquals("Not found: three", _status[0]);
        // With no match the selection stays empty at the start of the text.
        assertEquals("0-0", _selection[0]);
    }

    @Test
    public void showXMLDialogSearchesTheDocumentText() throws Exception {
        // Builds the document from the schema and instance among the test resources.
        final com.brirelin.core.dom.Document dom = com.brirelin.core.dom.DOMBuilder.getInstance().createDocument(
                getClass().getResource("/input/input.xsd"), getClass().getResource("/input/input.xml"), null, "input");
        final ShowXMLDialog[] dialog = new ShowXMLDialog[1];
        final JEditorPane[] text = new JEditorPane[1];
        run(new Runnable() {
            public void run() {
                dialog[0] = new ShowXMLDialog(dom);
                dialog[0].setVisible(true);
                dialog[0].showFind();
                text[0] = (JEditorPane) find(dialog[0].getContentPane(), JEditorPane.class, null);
            }
        });
        Find find = Find.getSharedInstance(dialog[0]);
        findNext(find, text[0], "<count>");
        // The expected offset comes from the pane's own document text, the same text the selection
        // offsets refer to.
        String xml = text[0].getDocument().getText(0, text[0].getDocument().getLength());
        int start = xml.indexOf("<count>");
        assertTrue(xml, start >= 0);
        // "<count>" is seven characters long, so a match found at 120 must read "120-127".
        assertEquals(start + "-" + (start + 7), _selection[0]);
        findNext(find, text[0], "<missing>");
        assertEquals("Not found: <missing>", _status[0]);
    }

    @Test
    public void treeSearchFindsMatchingNodesInOrder() {
        DefaultMutableTreeNode root = new DefaultMutableTreeNode("root");
        DefaultMutableTreeNode address = new DefaultMutableTreeNode("Address");
        root.add(address);
        address.add(new DefaultMutableTreeNode("street"));
        root.add(new DefaultMutableTreeNode("mailAddress"));
        Search search = new DefaultTreeSearcher(new JTree(root));
        search.setComparator(new TypeNameComparator());
        // Only nodes whose text contains "address", ignoring case, match, and they come in tree
        // order; the root and "street" under Address do not match.
        assertEquals("[Address, mailAddress]", search.search("address").toString());
        // No match yields an empty result rather than null.
        assertEquals(0, search.search("nothing").size());
        assertNotNull(search.getComparator());
    }
}
