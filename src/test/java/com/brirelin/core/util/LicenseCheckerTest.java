/*
 * Checks LicenseChecker against licence files on the test class path, with a temporary home whose
 * settings file sets the evaluation start ten days back and points at a complete licence. The
 * tests run in name order, a_ then b_ then d_, so the installed licence is read and cached before
 * verifyLicense replaces the cached one. Every code asserted is negative, and hasValidLicense
 * stays false throughout.
 */
package com.brirelin.core.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.alphase.lic.License;

import java.io.File;
import java.io.FileWriter;
import java.io.Writer;
import java.nio.file.Files;
import java.time.LocalDate;
import java.util.Properties;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * The licence codes -1 to -6 (nothing is ever accepted) and the evaluation period counted from
 * the first start kept in the settings.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class LicenseCheckerTest {

    private static File home;

    /**
     * Turns a class-path resource into a file path; a missing resource makes getResource return
     * null and this throws NullPointerException.
     */
    static String licence(String name) {
        return new File(LicenseCheckerTest.class.getResource("/licences/" + name).getFile()).getPath();
    }

    @BeforeClass
    public static void settings() throws Exception {
        home = Files.createTempDirectory("licence-home").toFile();
        System.setProperty("user.home", home.getPath());
        Properties settings = new Properties();
        settings.setProperty("evaluationStart", LocalDate.now().minusDays(10).toString());
        settings.setProperty("licenseLocation", licence("complete.lic"));
        try (Writer out = new FileWriter(new File(home, ".xui-editor.properties"))) {
            settings.store(out, null);
        }
    }

    @Test
    public void a_installedLicenceIsCheckedAndRefused() {
        License installed = LicenseChecker.getLicense();
        assertEquals(-6, installed.LicenseVal);
        assertEquals("Example Customer, Example Town", installed.Customer);
        // A second call returns the same cached licence object.
        assertSame(installed, LicenseChecker.getLicense());
        assertFalse(LicenseChecker.getInstance().hasValidLicense());
    }

    /**
     * Each verified licence becomes the cached one, whatever its code.
     */
    private static void assertCode(int code, String location) {
        License licence = LicenseChecker.verifyLicense(location);
        assertEquals(location, code, licence.LicenseVal);
        assertSame(licence, LicenseChecker.getLicense());
        assertFalse(LicenseChecker.getInstance().hasValidLicense());
    }

    @Test
    public void b_eachCheckHasItsCode() {
        // A null or blank location gives -1, an absent file -2, and the remaining files each stop
        // at their own check, down to -6 for the complete one.
        assertCode(-1, null);
        assertCode(-1, " ");
        assertCode(-2, new File(home, "missing.lic").getPath());
        assertCode(-3, licence("no-product.lic"));
        assertCode(-4, licence("no-customer.lic"));
        assertCode(-5, licence("expired.lic"));
        assertCode(-6, licence("complete.lic"));
    }

    @Test
    public void d_evaluationCountsDownFromFirstStart() {
        // The evaluation start stored ten days back leaves 30 - 10 = 20 days.
        assertEquals(30 - 10, LicenseChecker.getEvaluationDaysLeft());
    }
}
