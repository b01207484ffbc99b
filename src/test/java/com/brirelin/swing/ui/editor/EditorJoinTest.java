/*
 * Starts the whole editor through its main method with a fresh temporary home directory, waits for
 * its frame and opens a schema and its instance, then drives the running program from each test
 * through its menus. All tests share one static frame and one open document, so what one test
 * leaves behind, such as an edited value or a saved file name in the title, is still there for the
 * next. Each test waits for the windows it opens, then hides or disposes them. The class teardown
 * disposes every window that is still open.
 */
package com.brirelin.swing.ui.editor;

import static com.brirelin.swing.ui.editor.Windows.click;
import static com.brirelin.swing.ui.editor.Windows.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.swing.ui.tools.LicenseCheckerDialog;
import com.brirelin.swing.ui.tools.Macroplayer;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Properties;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Each part joined to the program, through the window the start builds: a schema and its instance
 * opened through File > Open show in the editor panel, and the menus reach Show XML, Save as, the
 * macro recorder and the licence dialog (EditorToolsTest covers the other tools).
 */
public class EditorJoinTest {

    private static JFrame frame;

    @BeforeClass
    public static void startAndOpen() throws Exception {
        // user.home points at an empty temporary directory, so the settings file written on open
        // is new and a test can read it back.
        System.setProperty("user.home", Files.createTempDirectory("editor-join-home").toFile().getPath());
        Editor.main(new String[0]);
        frame = Windows.waitFor(JFrame.class);
        Windows.open(frame, "/start/note.xsd", "/start/note.xml");
        // The open finishes later than the call returns; the title naming the schema marks that
        // the document has loaded.
        waitUntil(() -> frame.getTitle().contains("note.xsd"));
        SwingUtilities.invokeAndWait(() -> { }); // the open's last steps (the recent files) run after the title
    }

    @AfterClass
    public static void close() throws Exception {
        // Every window is disposed on the event dispatch thread, dialogs that tests only hid
        // included.
        SwingUtilities.invokeAndWait(() -> {
            for (Window window : Window.getWindows()) {
                window.dispose();
            }
        });
    }

    private static AbstractEditorPanel panel() {
        // The editor panel is the frame's centre component; the cast fails if anything else sits
        // there.
        return (AbstractEditorPanel) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.CENTER);
    }

    private static Document dom() {
        return panel().getDOM();
    }

    @Test
    public void openShowsTheDocumentInTheEditorPanel() throws Exception {
        // The title starts with the program name and version, then the schema name inside
        // brackets.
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
        // The body's field is not reachable by name, so every text component in the workspace is
        // searched for the instance's body text.
        boolean bodyShown = false;
        for (JTextComponent field : Windows.find(panel().getWorkspace(), JTextComponent.class)) {
            bodyShown |= "Call back".equals(field.getText());
        }
        assertTrue("the body's value is shown", bodyShown);
    }

    @Test
    public void openRecordsTheFilesAndANewChooserOffersThem() throws Exception {
        URL xsd = EditorJoinTest.class.getResource("/start/note.xsd");
        URL xml = EditorJoinTest.class.getResource("/start/note.xml");
        Properties settings = new Properties();
        // The open wrote the recent files to a properties file in the temporary home; slot 0 holds
        // the most recent open.
        try (InputStream in = new FileInputStream(new File(System.getProperty("user.home"), ".xui-editor.properties"))) {
            settings.load(in);
        }
        assertEquals(xsd.toExternalForm(), settings.getProperty("lastFile.0.xsd"));
        assertEquals(xml.toExternalForm(), settings.getProperty("lastFile.0.xml"));
        assertEquals("note", settings.getProperty("lastFile.0.root"));
        // Resolving "." against the schema URL gives its folder, which is what is kept as the last
        // opened folder.
        assertEquals(new URL(xsd, ".").toExternalForm(), settings.getProperty("lastOpenedFolder"));
        SwingUtilities.invokeAndWait(() -> {
            // A new chooser prefills its schema, instance and root from the recorded recent file.
            TemplateFileChooser chooser = new TemplateFileChooser(frame, false);
            assertEquals(xsd, chooser.getXsdURL());
            assertEquals(xml, chooser.getXmlURL());
            assertEquals("note", chooser.getRootName());
            chooser.dispose();
        });
    }

    @Test
    public void showXMLShowsTheCurrentText() throws Exception {
        // Changing a value marks the document dirty, which the title shows with a trailing star.
        SwingUtilities.invokeAndWait(() -> ((SimpleType) dom().getRootType().getDirectChild("to")).setValue("Carla"));
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("*]"));
        click(frame, "View", "Show XML");
        ShowXMLDialog dialog = Windows.waitFor(ShowXMLDialog.class);
        // The dialog must show the same document object, not a copy loaded from disk.
        assertSame(dom(), dialog.getDom());
        String text = Windows.find(dialog.getContentPane(), JTextComponent.class).get(0).getText();
        assertTrue(text, text.contains("<to>Carla</to>"));
        assertTrue(text, text.contains("<body>Call back</body>"));
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }

    @Test
    public void saveAsWritesTheDocument() throws Exception {
        File saved = new File(Files.createTempDirectory("editor-save").toFile(), "saved.xml");
        click(frame, "File", "Save as...");
        JFileChooser fileChooser = Windows.waitForWindowWith(JDialog.class, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            fileChooser.setSelectedFile(saved);
            fileChooser.approveSelection();
        });
        // The save finishes later than the click; the title naming the new file marks that the
        // save is done.
        waitUntil(() -> frame.getTitle().contains("saved.xml"));
        String xml = new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8);
        assertTrue(xml, xml.contains("<body>Call back</body>"));
        assertFalse(dom().getController().isDirty());
        // After a save the title ends with the file name and no star, and the document is no
        // longer dirty.
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("saved.xml, new]"));

        // a write that fails (the disk is full) is told, not taken for saved
        click(frame, "File", "Save as...");
        JFileChooser again = Windows.waitForWindowWith(JDialog.class, JFileChooser.class);
        SwingUtilities.invokeAndWait(() -> {
            // On systems that have it, /dev/full opens for writing but fails each write with no
            // space left.
            again.setSelectedFile(new File("/dev/full"));
            again.approveSelection();
        });
        // The failure must show an error dialog; only its window is disposed.
        JOptionPane error = Windows.waitForWindowWith(JDialog.class, JOptionPane.class);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(error).dispose());
        // The title still names the earlier saved file, so the failed write did not replace it.
        assertTrue(frame.getTitle(), frame.getTitle().endsWith("saved.xml, new]"));
    }

    @Test
    public void chooserSavesToTheFileItsURLNames() throws Exception {
        File saved = new File(Files.createTempDirectory("editor-save").toFile(), "my note.xui");
        URL url = saved.toURI().toURL(); // escaped: my%20note.xui
        SwingUtilities.invokeAndWait(() -> {
            TemplateFileChooser chooser = new TemplateFileChooser(frame, false);
            // The chooser saves through a URL whose path holds an escaped space; the check passes
            // only if the file appears at the unescaped path.
            chooser.save(url, dom());
            chooser.dispose();
        });
        assertTrue(saved.getPath(), saved.exists());
    }

    @Test
    public void macroRecorderRecordsTheDocumentsEdits() throws Exception {
        click(frame, "Tools", "Macro Recorder");
        Macroplayer player = Windows.waitForWindowWith(JFrame.class, Macroplayer.class);
        SwingUtilities.invokeAndWait(() -> {
            // Recording starts with a null event. The two changes become two steps, and the second
            // puts back the body text that other tests expect.
            player.getRecordAction().actionPerformed(null);
            ((SimpleType) dom().getRootType().getDirectChild("body")).setValue("Call me");
            ((SimpleType) dom().getRootType().getDirectChild("body")).setValue("Call back");
        });
        JList steps = Windows.find(player, JList.class).get(0);
        assertEquals(2, steps.getModel().getSize());
        // the window is wide enough for the whole row of buttons
        assertTrue(player.getWidth() >= player.getPreferredSize().width);
        SwingUtilities.invokeAndWait(() -> SwingUtilities.getWindowAncestor(player).setVisible(false));
    }

    @Test
    public void helpOpensTheLicenceDialog() throws Exception {
        click(frame, "Help", "Licence");
        LicenseCheckerDialog dialog = Windows.waitFor(LicenseCheckerDialog.class);
        boolean noLicence = false;
        for (JLabel label : Windows.find(dialog.getContentPane(), JLabel.class)) {
            // The label's text starts with a space, so the match is exact, space included.
            noLicence |= " (no License installed)".equals(label.getText());
        }
        assertTrue("the dialog says no licence is installed", noLicence);
        // hidden, not closed: closing it may end the program
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }
}
