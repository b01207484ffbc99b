/*
 * Starts the editor with user.home pointed at an empty temporary directory and checks what a first
 * start leaves behind. It expects a frame titled with the XUI version, a splash window that is no
 * longer displayable, and a status bar whose licence button reports thirty evaluation days with
 * the lock icon. It also expects no licence and an evaluationStart entry of today in
 * .xui-editor.properties inside that home. It then opens the last menu, Help, clicks its first
 * item and checks the About dialog's title and version label, disposing the dialog before the
 * frame. A second test builds a splash from an image path that does not resolve and only disposes
 * it.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.tools.ShadowedWindow;

import java.awt.BorderLayout;
import java.awt.Window;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.List;
import java.util.Properties;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JMenu;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The program starts from a fresh home: splash, main window with Help > About and the status bar
 * showing the evaluation period.
 */
public class EditorStartTest {

    /**
     * Temporary home shared by both tests; the settings file is read back from it, so it must be
     * the same directory that was set as user.home before Editor.main runs.
     */
    private static File home;

    /**
     * Runs once before any test, so the editor reads and writes its settings in a new empty
     * directory; the 30 days and today's evaluationStart asserted below depend on that empty home.
     */
    @BeforeClass
    public static void freshHome() throws Exception {
        home = Files.createTempDirectory("editor-home").toFile();
        System.setProperty("user.home", home.getPath());
    }

    @Test
    public void windowComesUpAfterTheSplash() throws Exception {
        // main returns nothing, so the frame is looked up afterwards through Windows.waitFor
        // rather than taken from this call.
        Editor.main(new String[0]);

        JFrame frame = Windows.waitFor(JFrame.class);
        assertEquals("XUI-Editor " + Document.getXUIVersionNo(), frame.getTitle());
        boolean splashShown = false;
        // Every ShadowedWindow AWT still knows counts as the splash, and each one found must
        // already be non-displayable by the time the main frame is up.
        for (Window window : Window.getWindows()) {
            if (window instanceof ShadowedWindow) {
                splashShown = true;
                assertFalse(window.isDisplayable());
            }
        }
        assertTrue("splash screen", splashShown);

        // the status bar along the bottom, its licence button telling the evaluation days
        StatusBar statusBar = (StatusBar) ((BorderLayout) frame.getContentPane().getLayout()).getLayoutComponent(BorderLayout.SOUTH);
        // The first JButton inside the status bar is taken as the licence button.
        JButton licenceButton = Windows.find(statusBar, JButton.class).get(0);
        assertEquals("30 day(s) left for evaluation.", licenceButton.getToolTipText());
        assertTrue(((ImageIcon) licenceButton.getIcon()).getDescription().endsWith("lock_16x16.gif"));
        // No licence is installed, while the file in the temporary home shows the start recorded
        // today in the yyyy-mm-dd form that LocalDate.toString gives.
        assertNull(LicenseChecker.getLicense());
        Properties settings = new Properties();
        try (InputStream in = new FileInputStream(new File(home, ".xui-editor.properties"))) {
            settings.load(in);
        }
        assertEquals(LocalDate.now().toString(), settings.getProperty("evaluationStart"));

        // Help > About
        JMenu help = frame.getJMenuBar().getMenu(frame.getJMenuBar().getMenuCount() - 1);
        assertEquals("Help", help.getText());
        // invokeLater rather than invokeAndWait, so the test thread is not held while the click
        // runs and can wait for the dialog itself.
        SwingUtilities.invokeLater(() -> help.getItem(0).doClick());
        AboutDialog about = Windows.waitFor(AboutDialog.class);
        assertEquals("About BrireLin", about.getTitle());
        boolean version = false;
        for (JLabel label : Windows.find(about.getContentPane(), JLabel.class)) {
            // version becomes true once any label reads exactly "Version: " followed by the XUI
            // version number, and stays true through the remaining labels.
            version |= ("Version: " + Document.getXUIVersionNo()).equals(label.getText());
        }
        assertTrue("version shown", version);
        SwingUtilities.invokeAndWait(about::dispose);
        // After the About dialog is disposed, the frame found again must be the very same
        // instance.
        assertSame(frame, Windows.waitFor(JFrame.class));
        SwingUtilities.invokeAndWait(frame::dispose);
    }

    @Test
    public void splashWithoutItsImageCanBeDisposed() {
        // The resource path does not resolve; the test passes only if building the splash without
        // its image and disposing it throw nothing.
        new SplashScreen("com/brirelin/core/images/files/missing.gif", true).dispose();
    }
}
