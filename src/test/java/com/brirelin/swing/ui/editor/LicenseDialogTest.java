/*
 * Opens the licence dialog through the licence button of a StatusBar placed in a plain test frame
 * and reads its labels. One label reads " (no License installed)", and a red one, if present,
 * holds the code and message of the last LicenseChecker.verifyLicense call. Tests run in name
 * order because that last result is shared state: a sees no error before any check, b verifies a
 * series of licence files in turn, and c clears it with a null path before choosing a file through
 * the dialog's AWT file dialog. A new frame is made before each test and disposed after it,
 * together with the last dialog opened.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.tools.LicenseCheckerDialog;

import java.awt.Color;
import java.awt.FileDialog;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The licence dialog opened by the status bar's licence button shows that no licence is
 * installed and, in red, the code and text of the licence file last checked or chosen.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseDialogTest {

    /**
     * Directory of the test licence files, found from the complete.lic resource; file names in b
     * and c are resolved against it.
     */
    private static File licences;
    /**
     * New frame per test; dialog keeps the last dialog opened so close can dispose it.
     */
    private JFrame frame;
    private LicenseCheckerDialog dialog;

    @BeforeClass
    public static void freshHome() throws Exception {
        System.setProperty("user.home", Files.createTempDirectory("licence-dialog-home").toFile().getPath());
        licences = new File(LicenseDialogTest.class.getResource("/licences/complete.lic").getFile()).getParentFile();
        // the AWT file dialog of plain X starts in the working directory
        System.setProperty("user.dir", licences.getPath());
    }

    @Before
    public void window() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            frame = new JFrame("licence test");
            frame.setSize(400, 200);
            frame.setVisible(true);
        });
    }

    @After
    public void close() throws Exception {
        SwingUtilities.invokeAndWait(() -> {
            if (dialog != null) {
                dialog.dispose();
            }
            frame.dispose();
        });
    }

    /**
     * Clicks the licence button of a new status bar and returns the dialog it opens.
     */
    private LicenseCheckerDialog openThroughStatusBar() throws Exception {
        // One-element array so the lambda on the event thread can hand the new bar back to the
        // test thread.
        StatusBar[] bar = new StatusBar[1];
        SwingUtilities.invokeAndWait(() -> {
            bar[0] = new StatusBar(frame);
            frame.getContentPane().add(bar[0]);
            frame.validate();
        });
        JButton licenceButton = Windows.find(bar[0], JButton.class).get(0);
        // invokeLater so the test thread is not held by the click and can wait for the dialog
        // itself.
        SwingUtilities.invokeLater(licenceButton::doClick);
        // Stored in the field so close disposes it even when an assertion fails.
        dialog = Windows.waitFor(LicenseCheckerDialog.class);
        return dialog;
    }

    private static boolean showsNoLicence(LicenseCheckerDialog dialog) throws Exception {
        for (JLabel label : Windows.find(dialog.getContentPane(), JLabel.class)) {
            if (" (no License installed)".equals(label.getText())) {
                return true;
            }
        }
        return false;
    }

    private static String errorText(LicenseCheckerDialog dialog) throws Exception {
        for (JLabel label : Windows.find(dialog.getContentPane(), JLabel.class)) {
            // The first label painted Color.red is taken as the error; null when none is red.
            if (Color.red.equals(label.getForeground())) {
                return label.getText();
            }
        }
        return null;
    }

    @Test
    public void a_withoutLicenceNoErrorIsShown() throws Exception {
        LicenseCheckerDialog dialog = openThroughStatusBar();
        assertTrue(showsNoLicence(dialog));
        assertEquals(null, errorText(dialog));
    }

    @Test
    public void b_theCodeOfTheCheckedFileIsShown() throws Exception {
        // Each file gives its own negative code: -2 for a file that does not exist, -3 and -4 for
        // a missing product or customer line, -5 for expiry, and -6 for the complete file, which
        // still fails.
        String[][] cases = {
            {"missing.lic", "-2 Can't find license file."},
            {"no-product.lic", "-3 Product line is missing."},
            {"no-customer.lic", "-4 Customer line is missing."},
            {"expired.lic", "-5 License has expired."},
            {"complete.lic", "-6 Invalid License."},
        };
        for (String[] c : cases) {
            // The return value is ignored; the dialog must show the result of this call on its
            // own.
            LicenseChecker.verifyLicense(new File(licences, c[0]).getPath());
            LicenseCheckerDialog dialog = openThroughStatusBar();
            assertTrue(showsNoLicence(dialog));
            assertEquals(c[1], errorText(dialog));
            // Disposed here because the field keeps only the last dialog for close.
            SwingUtilities.invokeAndWait(dialog::dispose);
        }
    }

    @Test
    public void c_choosingAFileShowsItsCode() throws Exception {
        // A null path gives -1, so a code left over from b cannot pass for the result of the
        // choice below.
        LicenseChecker.verifyLicense(null);
        LicenseCheckerDialog dialog = openThroughStatusBar();
        assertEquals("-1 Missing file specification.", errorText(dialog));
        JButton enter = null;
        for (JButton button : Windows.find(dialog.getContentPane(), JButton.class)) {
            if ("Enter license".equals(button.getText())) {
                enter = button;
            }
        }
        SwingUtilities.invokeLater(enter::doClick);
        FileDialog chooser = Windows.waitFor(FileDialog.class);
        // The directory, ending in a separator, and the file name are set before the file dialog
        // is hidden, on the event thread.
        SwingUtilities.invokeAndWait(() -> {
            chooser.setDirectory(licences.getPath() + File.separator);
            chooser.setFile("complete.lic");
            chooser.setVisible(false);
        });
        // Polls up to 100 times at 100 ms, about ten seconds, until the red label shows the code
        // of the chosen file.
        for (int i = 0; i < 100 && !"-6 Invalid License.".equals(errorText(dialog)); i++) {
            Thread.sleep(100);
        }
        assertEquals("-6 Invalid License.", errorText(dialog));
        assertTrue(showsNoLicence(dialog));
        // Even with the chosen file checked, no valid licence is held.
        assertFalse(LicenseChecker.getInstance().hasValidLicense());
    }
}
