package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.swing.ui.tools.DOMTree;
import com.brirelin.swing.ui.tools.LicenseCheckerDialog;
import com.brirelin.swing.ui.tools.LogPanel;
import com.brirelin.swing.ui.tools.Macroplayer;
import com.brirelin.swing.ui.tools.TypeTree;
import com.brirelin.swing.ui.tools.UITree;
import com.brirelin.swing.ui.tools.search.Find;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.function.Predicate;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each part joined to the program, through the window the start builds: a schema and its instance
 * opened through File > Open show in the editor panel, and the menus reach Show XML, Save as, the
 * tree search, the console, the tree viewers, the macro recorder and the licence dialog.
 */
public class EditorJoinTest {

    private static JFrame frame;

    @BeforeClass
    public static void startAndOpen() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("editor-join-home").toFile().getPath());
        Editor.main(new String[0]);
        frame = Windows.waitFor(JFrame.class);

        // File > Open: the file chooser picks the schema, then the instance
        click("File", "Open...");
        TemplateFileChooser chooser = Windows.waitFor(TemplateFileChooser.class);
        URL xsd = EditorJoinTest.class.getResource("/start/note.xsd");
        URL xml = EditorJoinTest.class.getResource("/start/note.xml");
        ChooserTab fileTab = Windows.find(chooser.getContentPane(), ChooserTab.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            // as the browse button does: the chosen schema joins the list and is selected
            JComboBox schemas = ((FileNameChooserModern) fileTab.getXSDChooser()).getComboField();
            schemas.addItem(xsd.toExternalForm());
            schemas.setSelectedItem(xsd.toExternalForm());
            chooser.setXmlURL(xml);
        });
        assertEquals("note", chooser.getRootName());
        JButton open = button(chooser, "Open");
        SwingUtilities.invokeLater(open::doClick);
        waitUntil(() -> frame.getTitle().contains("note.xsd"));
    }

    @AfterClass
    public static void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private static AbstractEditorPanel panel() {
        return (AbstractEditorPanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    private static Document dom() {
        return panel().getDOM();
    }

    /** Clicks the menu item later on the event thread, since it may open a modal dialog. */
    private static void click(String menuText, String itemText) throws Exception {
        JMenuItem[] found = new JMenuItem[1];
        SwingUtilities.invokeAndWait(() -> {
            JMenuBar bar = frame.getJMenuBar();
            for (int i = 0; i < bar.getMenuCount(); i++) {
                JMenu menu = bar.getMenu(i);
                for (int j = 0; menu.getText().equals(menuText) && j < menu.getItemCount(); j++) {
                    if (menu.getItem(j).getText().equals(itemText)) {
                        found[0] = menu.getItem(j);
                    }
                }
            }
        });
        assertNotNull(menuText + " > " + itemText, found[0]);
        assertTrue(itemText + " enabled", found[0].isEnabled());
        SwingUtilities.invokeLater(found[0]::doClick);
    }

    private static JButton button(Container container, String text) throws Exception {
        for (JButton button : Windows.find(container, JButton.class)) {
            if (text.equals(button.getText())) {
                return button;
            }
        }
        throw new AssertionError("no button " + text);
    }

    /** The showing window of the kind that passes the test, waiting up to ten seconds. */
    private static <T extends Window> T waitFor(Class<T> kind, Predicate<T> test) throws Exception {
        for (int i = 0; i < 100; i++) {
            for (Window window : Window.getWindows()) {
                if (kind.isInstance(window) && window.isShowing() && test.test(kind.cast(window))) {
                    return kind.cast(window);
                }
            }
            Thread.sleep(100);
        }
        throw new AssertionError("no " + kind.getSimpleName() + " showing");
    }

    /** The showing frame holding a component of the kind. */
    private static <T extends Component> T waitForFrameWith(Class<T> kind) throws Exception {
        JFrame window = waitFor(JFrame.class, f -> {
            try {
                return !Windows.find(f.getContentPane(), kind).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        return Windows.find(window.getContentPane(), kind).get(0);
    }

    private static void waitUntil(Check check) throws Exception {
        for (int i = 0; i < 100 && !check.passes(); i++) {
            Thread.sleep(100);
        }
        assertTrue("condition not met in time", check.passes());
    }

    private interface Check {
        boolean passes() throws Exception;
    }

    @Test
    public void openShowsTheDocumentInTheEditorPanel() throws Exception {
        assertTrue(frame.getTitle(), frame.getTitle().startsWith("XUI-Editor " + Document.getXUIVersionNo() + " [note.xsd, "));
        assertTrue(((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH) instanceof StatusBar);
        assertEquals("note", dom().getRootType().getName());
        assertSame(panel(), dom().getEditor());
        assertEquals(1, Windows.find(panel(), ErrorMessageStatusBar.class).size());
        SwingUtilities.invokeAndWait(() -> {
            TreeNode root = (TreeNode) panel().getTreeModel().getRoot();
            assertEquals("note", root.getVisualName());
            panel().selectNode(root); // another test may have selected a child
            assertSame(dom().getRootType(), panel().getWorkspace().getLastVisualizedType());
        });
        boolean bodyShown = false;
        for (JTextComponent field : Windows.find(panel().getWorkspace(), JTextComponent.class)) {
            bodyShown |= "Call back".equals(field.getText());
        }
        assertTrue("the body's value is shown", bodyShown);
    }

    @Test
    public void showXMLShowsTheCurrentText() throws Exception {
        SwingUtilities.invokeAndWait(() -> ((SimpleType) dom().getRootType().getDirectChild("to")).setValue("Carla"));
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("*]"));
        click("View", "Show XML");
        ShowXMLDialog dialog = waitFor(ShowXMLDialog.class, d -> true);
        assertSame(dom(), dialog.getDom());
        String text = Windows.find(dialog.getContentPane(), JTextComponent.class).get(0).getText();
        assertTrue(text, text.contains("<to>Carla</to>"));
        assertTrue(text, text.contains("<body>Call back</body>"));
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    @Test
    public void saveAsWritesTheDocument() throws Exception {
        File saved = new File(Files.createTempDirectory("editor-save").toFile(), "saved.xml");
        click("File", "Save as...");
        JDialog dialog = waitFor(JDialog.class, d -> {
            try {
                return !Windows.find(d.getContentPane(), JFileChooser.class).isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        JFileChooser fileChooser = Windows.find(dialog.getContentPane(), JFileChooser.class).get(0);
        SwingUtilities.invokeAndWait(() -> {
            fileChooser.setSelectedFile(saved);
            fileChooser.approveSelection();
        });
        waitUntil(() -> frame.getTitle().contains("saved.xml"));
        String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<body>Call back</body>"));
        assertFalse(dom().getController().isDirty());
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("saved.xml, new]"));
    }

    @Test
    public void macroRecorderRecordsTheDocumentsEdits() throws Exception {
        click("Tools", "Macro Recorder");
        Macroplayer player = waitForFrameWith(Macroplayer.class);
        SwingUtilities.invokeAndWait(() -> {
            player.getRecordAction().actionPerformed(null);
            ((SimpleType) dom().getRootType().getDirectChild("body")).setValue("Call me");
            ((SimpleType) dom().getRootType().getDirectChild("body")).setValue("Call back");
        });
        JList steps = Windows.find(player, JList.class).get(0);
        assertEquals(2, steps.getModel().getSize());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(player).setVisible(false));
    }

    @Test
    public void consoleShowsTheLog() throws Exception {
        click("View", "Console");
        Console console = waitForFrameWith(Console.class);
        LogPanel logPanel = Windows.find(SwingUtilities.getWindowAncestor(console), LogPanel.class).get(0);
        JTextArea consoleText = Windows.find(console, JTextArea.class).get(0);
        JTextArea logText = Windows.find(logPanel, JTextArea.class).get(0);
        int lines = consoleText.getLineCount();
        LogRegistry.getInstance().error(getClass(), "console check");
        assertTrue(logText.getText(), logText.getText().contains("console check"));
        assertEquals(lines + 1, consoleText.getLineCount());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(console).setVisible(false));
    }

    @Test
    public void treeViewersShowTheirTrees() throws Exception {
        click("View", "DOM Tree");
        DOMTree domTree = waitForFrameWith(DOMTree.class);
        assertEquals("note", domTree.getDocument().getDocumentElement().getNodeName());
        assertTrue(domTree.getRowCount() > 0);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(domTree).dispose());

        click("View", "Type Tree");
        TypeTree typeTree = waitForFrameWith(TypeTree.class);
        assertSame(panel().getWorkspace().getLastVisualizedType(), typeTree.getDocument());
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(typeTree).dispose());

        click("View", "UI Tree");
        UITree uiTree = waitForFrameWith(UITree.class);
        assertSame(frame.getContentPane(), uiTree.getDocument());
        assertTrue(uiTree.getRowCount() > 0);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(uiTree).dispose());
    }

    @Test
    public void treeSearchSelectsTheFoundNode() throws Exception {
        click("View", "Search in Tree");
        Find find = waitFor(Find.class, f -> true);
        List<JTextField> fields = Windows.find(find.getContentPane(), JTextField.class);
        SwingUtilities.invokeAndWait(() -> {
            for (JTextField field : fields) {
                if ("searchText".equals(field.getName())) {
                    field.setText("from");
                }
            }
        });
        JButton next = null;
        for (JButton button : Windows.find(find.getContentPane(), JButton.class)) {
            if ("findNext".equals(button.getName())) {
                next = button;
            }
        }
        SwingUtilities.invokeAndWait(next::doClick);
        SwingUtilities.invokeAndWait(() -> {
            TreeNode selected = (TreeNode) panel().getNavigationTree().getSelectionPath().getLastPathComponent();
            assertEquals("from", selected.getType().getName());
            find.setVisible(false);
        });
    }

    @Test
    public void helpOpensTheLicenceDialog() throws Exception {
        click("Help", "Licence");
        LicenseCheckerDialog dialog = Windows.waitFor(LicenseCheckerDialog.class);
        // hidden, not closed: closing it may end the program
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }
}
