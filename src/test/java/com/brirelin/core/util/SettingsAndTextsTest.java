/*
 * Covers the settings singleton reading a settings file written into a temporary home, image and
 * text lookup from the class path, URLs built from what the user types, and small text, number,
 * date and keyboard-shortcut helpers. The home is redirected in @BeforeClass, before any test, so
 * every setting read comes from that file. The tests share the singleton, and
 * licenceLocationIsSaved writes back into the same file.
 */
package com.brirelin.core.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.Writer;
import java.net.URL;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.KeyStroke;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The settings file in the user's home, images and texts from the class path, and the text and
 * URL helpers the start and the licence dialog rest on.
 */
public class SettingsAndTextsTest {

    /**
     * A 16-pixel-wide icon on the test class path, used as an image and copied beside a document.
     */
    private static final String LOCK = "com/brirelin/core/images/files/lock_16x16.gif";

    private static File home;

    @BeforeClass
    public static void settings() throws Exception {
        home = Files.createTempDirectory("settings-home").toFile();
        System.setProperty("user.home", home.getPath());
        Properties settings = new Properties();
        settings.setProperty("language", "xx");
        settings.setProperty("useEmbeddedNLS", "true");
        // Read back as a Rectangle of x, y, width and height.
        settings.setProperty("guiMetrics.find", "10, 20, 300, 200");
        settings.setProperty("lastFile.0.xsd", "file:/data/a.xsd");
        settings.setProperty("lastFile.0.xui", "file:/data/a.xui");
        // Entry 0 has no xml key, so its XML URL reads as null; entry 1 has only an xsd and still
        // counts as a last file.
        settings.setProperty("lastFile.0.root", "order");
        settings.setProperty("lastFile.1.xsd", "file:/data/b.xsd");
        try (Writer out = new FileWriter(new File(home, ".xui-editor.properties"))) {
            settings.store(out, null);
        }
    }

    @Test
    public void settingsAreReadFromTheHome() {
        BrireLinProperties properties = BrireLinProperties.getInstance();
        assertEquals("xx", properties.getLanguage());
        assertTrue(properties.useEmbeddedNLS());
        assertEquals(new Rectangle(10, 20, 300, 200), properties.getGUIMetrics("find"));
        assertNull(properties.getGUIMetrics("other"));
        Vector lastFiles = properties.getLastFiles();
        assertEquals(2, lastFiles.size());
        LastFile first = (LastFile) lastFiles.get(0);
        assertEquals("file:/data/a.xui", first.getXuiURL().toExternalForm());
        assertNull(first.getXmlURL());
        assertEquals("order", first.getRootName());
        // No last-folder setting is written, and the folder returned is the home.
        assertEquals(new File(home.getPath()), new File(properties.getLastOpenedFolder().getFile()));
    }

    @Test
    public void licenceLocationIsSaved() throws Exception {
        // Saving writes the licence location and keeps the entries already in the file, such as
        // lastFile.0.root.
        BrireLinProperties.getInstance().setLicenseLocaction("/licences/mine.lic");
        BrireLinProperties.getInstance().save();
        Properties saved = new Properties();
        try (InputStream in = new FileInputStream(new File(home, ".xui-editor.properties"))) {
            saved.load(in);
        }
        assertEquals("/licences/mine.lic", saved.getProperty("licenseLocation"));
        assertEquals("order", saved.getProperty("lastFile.0.root"));
    }

    @Test
    public void imagesAndTextsComeFromTheClassPath() throws Exception {
        assertEquals(16, BrireLinProperties.getImageIcon(LOCK).getIconWidth());
        assertNotNull(BrireLinProperties.getImage(LOCK));
        // A missing image gives null rather than an exception.
        assertNull(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/none.gif"));
        // a name relative to a document is found beside it, else on the class path
        File picture = new File(home, "picture.gif");
        Files.copy(getClass().getClassLoader().getResourceAsStream(LOCK), picture.toPath());
        URL document = new File(home, "form.xui").toURI().toURL();
        assertEquals(picture.toURI().toURL().toExternalForm(),
                BrireLinProperties.getImageIcon(document, "picture.gif").getDescription());
        assertNotNull(BrireLinProperties.getImageIcon(document, LOCK));
        assertNull(BrireLinProperties.getImageIcon(document, null));
        assertTrue(BrireLinProperties.getLicenceText().contains("evaluation"));
    }

    @Test
    public void textsComeInTheLanguageOrAsDefault() {
        // The settings choose language xx: button_ok has a text in it, button_cancel has none and
        // returns its default, and an explicit language overrides the setting.
        assertEquals("Okay (xx)", GUIComponentNLS.getInstance().getNLSText("button_ok", "Ok"));
        assertEquals("Cancel", GUIComponentNLS.getInstance().getNLSText("button_cancel", "Cancel"));
        assertEquals("Ok", GUIComponentNLS.getInstance().getNLSText("en", "button_ok", "Ok"));
    }

    @Test
    public void userTextsBecomeURLs() throws Exception {
        // Class-path names resolve through the class loader, absolute paths become file URLs, full
        // URLs are kept, and an unresolvable relative name gives null.
        assertEquals(getClass().getClassLoader().getResource(LOCK), URLHelper.getUserURL(LOCK));
        assertEquals("file", URLHelper.getUserURL(home.getPath() + "/x.xsd").getProtocol());
        assertEquals("http://host/a.xsd", URLHelper.getUserURL("http://host/a.xsd").toExternalForm());
        assertNull(URLHelper.getUserURL("no/such/file.xsd"));
        // openStream(null) must throw FileNotFoundException; the remaining checks run inside the
        // catch and return, so reaching the final throw means no exception came.
        try {
            URLHelper.openStream(null);
        } catch (FileNotFoundException expected) {
            URL form = new URL("file:/data/forms/order.xui");
            assertEquals("order.xui", URLHelper.getFileName(form));
            // The text file sits beside the form and is named from the form name without its
            // extension, followed by an underscore, the language and .properties.
            assertEquals("file:/data/forms/order_de.properties", URLHelper.createNLSURL(form, "de").toExternalForm());
            assertEquals("/data/forms/order_de.properties", URLHelper.createNLSFilePathLocation(form, "de"));
            return;
        }
        throw new AssertionError("no exception for a null URL");
    }

    @Test
    public void textHelpers() throws Exception {
        // Splits at any one of the delimiter characters and keeps spaces, so the second token
        // starts with a space.
        assertArrayEquals(new String[] {"Example Customer", " Town", "Dept.)"},
                TextTools.tokenize("Example Customer, Town(Dept.)", ",("));
        assertEquals("a b", TextTools.replace("a%20b", "%20", " "));
        assertEquals("<html>a&lt;b<br>c</html>", TextTools.createHTMLString("a<b\nc"));
        DecimalFormat german = new DecimalFormat("#,##0.##", DecimalFormatSymbols.getInstance(Locale.GERMANY));
        // A number written with a dot as decimal separator is shown with the format's symbols;
        // true adds grouping, 1234567.50 becoming 1.234.567,50 rather than 1234567,50, and a
        // non-number such as INF passes unchanged.
        assertEquals("1.234.567,50", TextTools.convertNumbersToView("1234567.50", german, true));
        assertEquals("1234567,50", TextTools.convertNumbersToView("1234567.50", german, false));
        assertEquals("INF", TextTools.convertNumbersToView("INF", german, true));
        // "ORD" is found at index 3 of "An Order", and the X is inserted before index 2.
        assertEquals(3, StringUtil.indexOfIgnoreCase("An Order", "ORD", 0));
        assertEquals("abXc", StringUtil.insert("abc", 2, 'X'));
        assertFalse(StringUtil.isInteger("0.3"));
        // The hh pattern gives a 12-hour clock, so 13:45:00 becomes 01.45.
        assertEquals("01.45", BrireLinDateTools.formatTo(BrireLinDateTools.isoTimeFormat, "13:45:00", "hh.mm"));
    }

    @Test
    public void shortcutsInTextsAreBound() {
        // The label is split from the accelerator written in ${...}.
        String[] parsed = EventUtil.parseAccelDefinitions("Up${ALT+U}");
        assertArrayEquals(new String[] {"Up", "ALT+U"}, parsed);
        JPanel panel = new JPanel();
        javax.swing.Action action = new javax.swing.AbstractAction() {
            public void actionPerformed(java.awt.event.ActionEvent e) {
            }
        };
        EventUtil.addKeyboardBinding(panel, action, parsed[1], JComponent.WHEN_IN_FOCUSED_WINDOW);
        // The binding is stored in the input map under the "alt U" keystroke and leads through the
        // action map to the action.
        Object key = panel.getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).get(KeyStroke.getKeyStroke("alt U"));
        assertEquals(action, panel.getActionMap().get(key));
    }
}
