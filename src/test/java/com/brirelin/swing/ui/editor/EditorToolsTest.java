/*
 * Starts the editor once for the whole class and opens the shelf schema and document through File
 * > Open, then drives the tools reachable from the frame's menus against that document. The static
 * frame is shared by every test, and dom() reads the open document afresh each time from the
 * content pane's CENTER component. For that reason, a test that opens another document or changes
 * a value puts the shelf document and its value back before it returns. The Show XML tests cover
 * layout and colours, validation, saving and following a newly opened document. The others cover
 * the console's log filtering, the order of the tree search and the DOM, type and UI tree viewers;
 * all windows are disposed after the last test.
 */
package com.brirelin.swing.ui.editor;

import static com.brirelin.swing.ui.editor.Windows.button;
import static com.brirelin.swing.ui.editor.Windows.click;
import static com.brirelin.swing.ui.editor.Windows.waitForWindowWith;
import static com.brirelin.swing.ui.editor.Windows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.SimpleType;
import com.brirelin.swing.ui.tools.DOMTree;
import com.brirelin.swing.ui.tools.LogPanel;
import com.brirelin.swing.ui.tools.TypeTree;
import com.brirelin.swing.ui.tools.UITree;
import com.brirelin.swing.ui.tools.search.Find;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Window;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JEditorPane;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The editor's tools through the window the start builds, on a document with a default namespace
 * opened through File > Open: Show XML (indented, coloured, validated, saved), the console, the
 * tree search and the tree viewers.
 */
public class EditorToolsTest {

    /**
     * Main editor window shared by all tests; assigned once in startAndOpen and not reassigned
     * when another document is opened.
     */
    private static JFrame frame;

    @BeforeClass
    public static void startAndOpen() throws Exception {
        // user.home moves to a new temporary directory before Editor.main, so the start reads and
        // writes its settings there.
        System.setProperty("user.home", Files.createTempDirectory("editor-tools-home").toFile().getPath());
        Editor.main(new String[0]);
        frame = Windows.waitFor(JFrame.class);
        // Schema first, then instance document; no test runs until the frame title names the
        // schema.
        Windows.open(frame, "/xmlview/shelf.xsd", "/xmlview/shelf.xml");
        waitUntil(() -> frame.getTitle().contains("shelf.xsd"));
    }

    @AfterClass
    public static void close() throws Exception {
        // Disposes, on the event thread, every window AWT knows about, so frames, tool windows and
        // dialogs opened by the tests do not outlive the class.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    /** The open document; null while File > Open swaps the editor panel. */
    private static Document dom() {
        // A non-null CENTER component is cast to AbstractEditorPanel; callers that poll across an
        // open use the null result to tell that the swap is still under way.
        Component center = ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        return center == null ? null : ((AbstractEditorPanel) center).getDOM();
    }

    private static AbstractEditorPanel panel() {
        // Reaches the editor through the document, so it throws NullPointerException if called
        // while dom() is null.
        return dom().getEditor();
    }

    private static ShowXMLDialog showXML() throws Exception {
        // Clicks View > Show XML and returns the dialog; showXMLValidatesTheShownDocument calls
        // this again with the dialog open, drops the return value and keeps its first reference.
        click(frame, "View", "Show XML");
        return Windows.waitFor(ShowXMLDialog.class);
    }

    private static void closeDialogOf(Component content) throws Exception {
        // Disposes the window holding the given component, for option panes, lists, choosers and
        // tool panels whose enclosing window the test never holds directly.
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(content).dispose());
    }

    private static String optionMessage(JOptionPane pane) {
        // String.valueOf turns the message Object into text and gives "null" for a null message.
        return String.valueOf(pane.getMessage());
    }

    @Test
    public void showXMLIsIndentedAndColoured() throws Exception {
        ShowXMLDialog dialog = showXML();
        // The first JEditorPane in the dialog holds the shown XML.
        JEditorPane pane = Windows.find(dialog.getContentPane(), JEditorPane.class).get(0);
        String text = pane.getText();
        // Four spaces per level: shelf at column 0, book at 4, title at 8, with the default
        // namespace kept on the root element.
        assertTrue(text, text.contains("<shelf xmlns=\"urn:shelf\">\n    <book id=\"b1\">\n        <title>Emma</title>"));
        StyledDocument doc = (StyledDocument) pane.getDocument();
        // The offset of "title>Emma" falls on the tag name and the first "Emma" on the text
        // content; their foreground colours must differ, so tags and values are styled apart.
        Color tag = StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("title>Emma")).getAttributes());
        Color value = StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("Emma")).getAttributes());
        assertNotEquals(tag, value);
        // Only hidden, not disposed; the dialog object stays alive until the class-wide cleanup.
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    @Test
    public void showXMLValidatesTheShownDocument() throws Exception {
        ShowXMLDialog dialog = showXML();
        // On the unchanged shelf document, validation answers with a dialog holding a JOptionPane.
        click(dialog, "File", "validate");
        JOptionPane valid = waitForWindowWith(JDialog.class, JOptionPane.class);
        assertEquals("XML is valid.", optionMessage(valid));
        closeDialogOf(valid);

        // The XPath picks the pages element of the first book; setting it to "many" gives a value
        // the schema rejects, and the error list must quote it.
        SimpleType pages = (SimpleType) dom().getType("/shelf/book[1]/pages");
        SwingUtilities.invokeAndWait(() -> pages.setValue("many"));
        try {
            // Show XML is clicked again after the change and before validating; the first dialog
            // reference is the one used.
            showXML();
            click(dialog, "File", "validate");
            // An invalid document yields a dialog with a JList of errors instead of an option
            // pane, and its first entry must quote the rejected value.
            JList errors = waitForWindowWith(JDialog.class, JList.class);
            assertTrue(String.valueOf(errors.getModel().getElementAt(0)),
                    String.valueOf(errors.getModel().getElementAt(0)).contains("'many'"));
            closeDialogOf(errors);
        } finally {
            // The finally block restores 320 and hides the dialog even when an assertion fails, so
            // later tests see the shelf document as it was opened.
            SwingUtilities.invokeAndWait(() -> {
                pages.setValue("320");
                dialog.setVisible(false);
            });
        }
    }

    @Test
    public void showXMLSavesTheDocument() throws Exception {
        // A new temporary directory per run, so the file cannot exist beforehand and the exists()
        // check below passes only after this save writes it.
        File saved = new File(Files.createTempDirectory("xmlview-save").toFile(), "shown.xml");
        ShowXMLDialog dialog = showXML();
        click(dialog, "File", "Save");
        JFileChooser chooser = waitForWindowWith(JDialog.class, JFileChooser.class);
        // Setting the file and approving the chooser on the event thread closes it as a user's
        // Save press would.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setSelectedFile(saved);
            chooser.approveSelection();
        });
        // Waits for a non-empty file, since the write may finish after approveSelection returns.
        waitUntil(() -> saved.exists() && saved.length() > 0);
        String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        // Both the default namespace on the root and a book title must be in the written file.
        assertTrue(xml, xml.contains("<shelf xmlns=\"urn:shelf\">"));
        assertTrue(xml, xml.contains("<title>Persuasion</title>"));

        // a write that fails (the disk is full) is told, not taken for saved
        click(dialog, "File", "Save");
        JFileChooser again = waitForWindowWith(JDialog.class, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            again.setSelectedFile(new File("/dev/full"));
            again.approveSelection();
        });
        // The failed write must raise an option pane, which is closed; its text is not checked.
        closeDialogOf(waitForWindowWith(JDialog.class, JOptionPane.class));
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    /** A document opened while Show XML is up is shown there indented and coloured too. */
    @Test
    public void showXMLFollowsAnOpenedDocument() throws Exception {
        // The dialog stays up while another document is opened beneath it.
        ShowXMLDialog dialog = showXML();
        // Kept to tell the old document from the new one, since dom() is briefly null during the
        // swap.
        Document before = dom();
        Windows.open(frame, "/start/note.xsd", "/start/note.xml");
        // Non-null means the swap is over, and a different instance means the new document is in
        // place; both must hold.
        waitUntil(() -> dom() != null && dom() != before);
        JEditorPane pane = Windows.find(dialog.getContentPane(), JEditorPane.class).get(0);
        String text = pane.getText();
        // The note document has no namespace, so its root appears as a bare note tag, with
        // four-space indentation as before.
        assertTrue(text, text.contains("<note>\n    <to>Anna</to>"));
        StyledDocument doc = (StyledDocument) pane.getDocument();
        assertNotEquals(StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("to>Anna")).getAttributes()),
                StyleConstants.getForeground(doc.getCharacterElement(text.indexOf("Anna")).getAttributes()));
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
        Document note = dom();
        // The shelf document is opened again so the tests that follow work on it, not on the note.
        Windows.open(frame, "/xmlview/shelf.xsd", "/xmlview/shelf.xml");
        waitUntil(() -> dom() != null && dom() != note);
    }

    @Test
    public void consoleShowsTheLogByPriority() throws Exception {
        click(frame, "View", "Console");
        // Console is a component inside a JFrame; the LogPanel is searched for in that same
        // window.
        Console console = waitForWindowWith(JFrame.class, Console.class);
        LogPanel logPanel = Windows.find(SwingUtilities.getWindowAncestor(console), LogPanel.class).get(0);
        JTextArea text = Windows.find(console, JTextArea.class).get(0);
        JTextArea logText = Windows.find(logPanel, JTextArea.class).get(0);
        JCheckBox logWarnings = button(logPanel, "WARN");
        JCheckBox showWarnings = button(console, "Warn");
        // After one click on WARN in the LogPanel, an error and a warning are logged: the console
        // shows the error with its level and class but not the warning, which only the LogPanel
        // text shows.
        SwingUtilities.invokeAndWait(() -> {
            logWarnings.doClick();
            LogRegistry.getInstance().error(getClass(), "first error");
            LogRegistry.getInstance().warn(getClass(), "first warning");
        });
        // Console lines carry the level and the logging class name, and each message ends with a
        // newline.
        assertTrue(text.getText(), text.getText().contains("ERROR " + getClass().getName()));
        assertTrue(text.getText(), text.getText().contains("first error\n"));
        assertFalse(text.getText(), text.getText().contains("first warning"));
        assertTrue(logText.getText(), logText.getText().contains("first warning"));
        // With the console's Warn box clicked on, a second warning reaches the console; each box
        // is then clicked a second time, returning both to their starting state.
        SwingUtilities.invokeAndWait(() -> {
            showWarnings.doClick();
            LogRegistry.getInstance().warn(getClass(), "second warning");
            showWarnings.doClick();
            logWarnings.doClick();
        });
        assertTrue(text.getText(), text.getText().contains("WARN " + getClass().getName()));
        assertTrue(text.getText(), text.getText().contains("second warning\n"));
        closeDialogOf(console);
    }

    @Test
    public void treeSearchGoesFromResultToResult() throws Exception {
        JTree tree = panel().getNavigationTree();
        click(frame, "View", "Search in Tree");
        Find find = Windows.waitFor(Find.class);
        JTextField field = Windows.find(find.getContentPane(), JTextField.class).get(0);
        JButton next = null;
        // The button is picked by its component name findNext, not its label; if several share
        // that name the last one is kept.
        for (JButton button : Windows.find(find.getContentPane(), JButton.class)) {
            if ("findNext".equals(button.getName())) {
                next = button;
            }
        }
        // Copied into an effectively final variable so the lambda can use it.
        JButton findNext = next;
        List<String> selected = new ArrayList<String>();
        // The search text and four clicks run in one event-thread task, recording the selection
        // after each click.
        SwingUtilities.invokeAndWait(() -> {
            field.setText("book");
            for (int i = 0; i < 4; i++) {
                findNext.doClick();
                selected.add(String.valueOf(tree.getSelectionPath()));
            }
            find.setVisible(false);
        });
        // The search visits the book group node, book 1, book 2 and then the group again, so it
        // wraps after the last match.
        assertEquals("[[shelf, book], [shelf, book, book 1], [shelf, book, book 2], [shelf, book]]", selected.toString());
    }

    @Test
    public void treeViewersShowTheDocumentTypeAndWindow() throws Exception {
        click(frame, "View", "DOM Tree");
        DOMTree domTree = waitForWindowWith(JFrame.class, DOMTree.class);
        // DOMTree rows: an empty root label, then shelf, its xmlns attribute shown as name :
        // value, and the two book elements.
        assertEquals("[[, shelf], [, shelf, @xmlns : urn:shelf], [, shelf, book], [, shelf, book]]", rows(domTree));
        closeDialogOf(domTree);

        click(frame, "View", "Type Tree");
        TypeTree typeTree = waitForWindowWith(JFrame.class, TypeTree.class);
        SwingUtilities.invokeAndWait(() -> {
            // the count node, then a node for each child of the shown type
            List children = panel().getWorkspace().getLastVisualizedType().getDirectChildren();
            Object root = typeTree.getModel().getRoot();
            // For a shown type with n direct children the root has n + 1 children with the count
            // node at index 0, so the first child type sits at index 1.
            assertEquals(children.size() + 1, typeTree.getModel().getChildCount(root));
            assertSame(children.get(0), typeTree.getNode(typeTree.getModel().getChild(root, 1)));
            // an attribute node (its XPath) gives the type it describes
            assertSame(children.get(0), typeTree.getNode(typeTree.getModel().getChild(typeTree.getModel().getChild(root, 1), 0)));
        });
        closeDialogOf(typeTree);

        click(frame, "View", "UI Tree");
        UITree uiTree = waitForWindowWith(JFrame.class, UITree.class);
        // UI tree rows are labelled with component class names; the editor panel and the status
        // bar must both appear among the visible rows.
        assertTrue(rows(uiTree), rows(uiTree).contains("[, com.brirelin.swing.ui.editor.AbstractEditorPanel]"));
        assertTrue(rows(uiTree), rows(uiTree).contains("[, com.brirelin.swing.ui.editor.StatusBar]"));
        SwingUtilities.invokeAndWait(() -> {
            // an attribute node (its bounds) gives the component it describes
            Object first = uiTree.getModel().getChild(uiTree.getModel().getRoot(), 0);
            // The root's first child stands for the content pane's first component, and that
            // node's first child, an attribute node, must map back to the same component.
            assertSame(frame.getContentPane().getComponent(0), uiTree.getNode(uiTree.getModel().getChild(first, 0)));
        });
        closeDialogOf(uiTree);
    }

    private static String rows(JTree tree) throws Exception {
        // Reads every visible row path on the event thread; rows under collapsed nodes are not
        // counted, since JTree's getRowCount excludes them.
        List<String> rows = new ArrayList<String>();
        SwingUtilities.invokeAndWait(() -> {
            for (int i = 0; i < tree.getRowCount(); i++) {
                rows.add(String.valueOf(tree.getPathForRow(i)));
            }
        });
        return rows.toString();
    }
}
