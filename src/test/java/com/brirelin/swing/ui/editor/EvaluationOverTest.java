/*
 * Sets up a home whose settings file records an evaluation start 31 days ago, checks that
 * LicenseChecker then reports zero days left, and starts the editor expecting a modal
 * LicenseCheckerDialog, which is hidden at the end rather than disposed.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.tools.LicenseCheckerDialog;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.time.LocalDate;

import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * After the evaluation period the start opens the licence dialog before anything else.
 */
public class EvaluationOverTest {

    @BeforeClass
    public static void homeWithOldFirstStart() throws Exception {
        File home = Files.createTempDirectory("evaluation-home").toFile();
        System.setProperty("user.home", home.getPath());
        // Thirty-one days back is one day more than the 30 days a fresh home reports, and
        // getEvaluationDaysLeft must give 0 for it.
        try (Writer out = new FileWriter(new File(home, ".xui-editor.properties"))) {
            out.write("evaluationStart=" + LocalDate.now().minusDays(31) + "\n");
        }
    }

    @Test
    public void licenceDialogComesFirst() throws Exception {
        assertEquals(0, LicenseChecker.getEvaluationDaysLeft());
        Editor.main(new String[0]);
        LicenseCheckerDialog dialog = Windows.waitFor(LicenseCheckerDialog.class);
        assertTrue(dialog.isModal());
        // hidden, not closed: closing it ends the program
        SwingUtilities.invokeAndWait(() -> dialog.setVisible(false));
    }
}
