package com.brirelin.core.util;

import com.alphase.lic.License;
import com.brirelin.core.dom.Document;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.time.LocalDate;
import java.time.format.DateTimeParseException;
import java.time.temporal.ChronoUnit;
import java.util.Properties;

/**
 * Checks licence files and counts the evaluation period down. A licence file holds the lines
 * "Product=...", "Customer=..." and optionally "ExDate=yyyy-MM-dd". The checker returns
 * LicenseVal -1 (no file given), -2 (file not found), -3 (product line missing), -4 (customer
 * line missing) or -5 (expired); a file that passes these is refused with -6, because the
 * signature check belongs to the outside licensing library. No licence is ever valid.
 */
public class LicenseChecker {

    /** Length of the evaluation period in days, counted from the first start. */
    private static final int EVALUATION_DAYS = 30;

    private static LicenseChecker _instance;
    private static License _license;
    /**
     * Once true, getLicense no longer reads the settings, even when no location was set there.
     */
    private static boolean _installedChecked;

    public static synchronized LicenseChecker getInstance() {
        if (_instance == null) {
            _instance = new LicenseChecker();
        }
        return _instance;
    }

    /**
     * The current licence: the one last verified, else the installed one named in the settings,
     * or null when none is installed.
     */
    public static synchronized License getLicense() {
        if (!_installedChecked) {
            // Set before the check, so an absent or failing licence is not checked again on each
            // call.
            _installedChecked = true;
            String location = BrireLinProperties.getInstance().getLicenseLocation();
            if (location != null) {
                _license = check(location);
            }
        }
        return _license;
    }

    /**
     * Checks the licence file at the location, which becomes the current licence.
     */
    public static synchronized License verifyLicense(String location) {
        // Also marks the installed licence as checked, so getLicense never replaces the verified
        // one with it.
        _installedChecked = true;
        _license = check(location);
        return _license;
    }

    private static License check(String location) {
        License license = new License();
        // A blank location gives -1 without touching the file system.
        if (location == null || location.trim().length() == 0) {
            license.LicenseVal = -1;
            return license;
        }
        File file = new File(location);
        Properties lines = new Properties();
        // Read as a properties file with "Key=value" lines. A missing or unreadable file gives -2.
        try (InputStream in = new FileInputStream(file)) {
            lines.load(in);
        } catch (IOException e) {
            license.LicenseVal = -2;
            return license;
        }
        license.Product = value(lines, "Product");
        license.Customer = value(lines, "Customer");
        license.ExDate = value(lines, "ExDate");
        // The order of these tests decides the code. A file lacking both Product and Customer
        // gives -3.
        if (license.Product == null) {
            license.LicenseVal = -3;
        } else if (license.Customer == null) {
            license.LicenseVal = -4;
        } else if (license.ExDate != null && isExpired(license.ExDate)) {
            license.LicenseVal = -5;
        } else {
            // the signature check of the outside library refuses every file
            license.LicenseVal = -6;
        }
        return license;
    }

    private static String value(Properties lines, String key) {
        String value = lines.getProperty(key);
        // A blank value counts as missing, and values are returned trimmed.
        return value == null || value.trim().length() == 0 ? null : value.trim();
    }

    private static boolean isExpired(String date) {
        try {
            // The expiry day itself still passes, because only a date before today is expired.
            return LocalDate.parse(date).isBefore(LocalDate.now());
        } catch (DateTimeParseException e) {
            // A date that is not yyyy-MM-dd counts as expired, so a malformed ExDate gives -5.
            return true;
        }
    }

    public boolean hasValidLicense() {
        License license = getLicense();
        // Only a non-negative LicenseVal counts, and every code set by check is negative.
        return license != null && license.LicenseVal >= 0;
    }

    /**
     * Days left of the evaluation period, 0 when it is over or its start lies after today (an
     * altered setting or clock).
     */
    public static int getEvaluationDaysLeft() {
        LocalDate start = BrireLinProperties.getInstance().getEvaluationStart();
        // Example: a start 10 days ago gives 20 days left, 40 days ago gives 0, and a start
        // tomorrow gives -1 used and therefore 0.
        long used = ChronoUnit.DAYS.between(start, LocalDate.now());
        return used < 0 ? 0 : (int) Math.max(0, EVALUATION_DAYS - used);
    }

    /**
     * The version of the program the licence is for.
     */
    public static String getVersion() {
        return Document.getXUIVersionNo();
    }
}
