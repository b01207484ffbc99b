package com.brirelin.core.util;

import com.brirelin.core.log.LogRegistry;

import java.awt.Component;
import java.awt.Frame;
import java.awt.Image;
import java.awt.Rectangle;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.Locale;
import java.util.Properties;
import java.util.Vector;

import javax.swing.ImageIcon;
import javax.swing.JOptionPane;

/**
 * The user's settings, kept as a properties file in the user's home (.xui-editor.properties),
 * and the program's images and texts loaded from the class path.
 */
public class BrireLinProperties {

    /** Whether logging is on; the log view switches it. */
    public static boolean LOG_ENABLED = true;

    private static final String SETTINGS_FILE = ".xui-editor.properties";
    private static final String LICENCE_TEXT = "com/brirelin/core/util/licence.txt";

    private static BrireLinProperties _instance;
    /**
     * Images from the class path, keyed by path. Only images that are found are kept, so a missing
     * one is searched for again on each call.
     */
    private static Hashtable _icons = new Hashtable();

    /** The level the log starts with: ERROR, FATAL, INFO, LOG or WARN. */
    public String _logLevel;

    private Properties _settings = new Properties();
    private File _file;

    private BrireLinProperties() {
        // The settings file lives in the user's home folder, whatever the working directory is.
        _file = new File(System.getProperty("user.home"), SETTINGS_FILE);
        if (_file.isFile()) {
            try (InputStream in = new FileInputStream(_file)) {
                _settings.load(in);
            } catch (IOException e) {
                // unreadable settings: the defaults apply
                _settings.clear();
            }
        }
        _logLevel = _settings.getProperty("logLevel", "ERROR");
        // Overwrites the static flag when the instance is first created, so a value set before
        // that is lost.
        LOG_ENABLED = Boolean.valueOf(_settings.getProperty("logEnabled", "true")).booleanValue();
    }

    public static synchronized BrireLinProperties getInstance() {
        if (_instance == null) {
            _instance = new BrireLinProperties();
        }
        return _instance;
    }

    /**
     * The image at the given class path location, or null when there is none.
     */
    public static ImageIcon getImageIcon(String path) {
        if (path == null) {
            return null;
        }
        ImageIcon icon = (ImageIcon) _icons.get(path);
        // A path is looked up only once it is known to be missing from the cache.
        if (icon == null) {
            URL url = BrireLinProperties.class.getClassLoader().getResource(path);
            if (url == null) {
                if (LogRegistry.getInstance().logWarnings()) {
                    LogRegistry.getInstance().warn(BrireLinProperties.class, "image not found: " + path);
                }
                return null;
            }
            icon = new ImageIcon(url);
            _icons.put(path, icon);
        }
        return icon;
    }

    /**
     * The image named relative to a document (e.g. its XUI file); when it is not found there, the
     * name is looked up on the class path. Null for no name or no image.
     */
    public static ImageIcon getImageIcon(URL base, String name) {
        if (name == null || name.length() == 0) {
            return null;
        }
        if (base != null) {
            try {
                // The name is resolved against the document's own URL, so "icons/a.gif" beside
                // file:/d/x.xui becomes file:/d/icons/a.gif; an absolute URL in the name replaces
                // the base.
                URL url = new URL(base, name);
                // The stream is opened only to test that the image exists, because ImageIcon does
                // not fail on a missing URL. Images found this way are not cached.
                try (InputStream in = url.openStream()) {
                    return new ImageIcon(url);
                } catch (IOException e) {
                    // not beside the document
                }
            } catch (MalformedURLException e) {
                // not a relative name
            }
        }
        return getImageIcon(name);
    }

    public static Image getImage(String path) {
        ImageIcon icon = getImageIcon(path);
        return icon == null ? null : icon.getImage();
    }

    /**
     * The licence agreement shown in the About and licence dialogs.
     */
    public static String getLicenceText() {
        try (InputStream in = BrireLinProperties.class.getClassLoader().getResourceAsStream(LICENCE_TEXT)) {
            // A missing resource gives an empty text.
            return in == null ? "" : new String(in.readAllBytes(), StandardCharsets.UTF_8);
        } catch (IOException e) {
            return "";
        }
    }

    public static String getDefaultXMLFileEncoding() {
        return "UTF-8";
    }

    /**
     * The recently used files (entries lastFile.N.xsd/.xml/.xui/.root, N from 0), most recent first.
     */
    public Vector getLastFiles() {
        Vector lastFiles = new Vector();
        // Reading stops at the first index without an xsd entry; addLastFile numbers the entries
        // from 0 without gaps.
        for (int i = 0; _settings.containsKey("lastFile." + i + ".xsd"); i++) {
            String prefix = "lastFile." + i + ".";
            lastFiles.add(new LastFile(toURL(_settings.getProperty(prefix + "xsd")),
                    toURL(_settings.getProperty(prefix + "xml")),
                    toURL(_settings.getProperty(prefix + "xui")),
                    _settings.getProperty(prefix + "root")));
        }
        return lastFiles;
    }

    /**
     * Records an opened set of files as the most recent one (dropping an earlier entry of the same
     * set) and the schema's folder as the last opened folder, and saves the settings.
     */
    public void addLastFile(URL xsdURL, URL xmlURL, URL xuiURL, String rootName) {
        String[] keys = {"xsd", "xml", "xui", "root"};
        // Null URLs and a null root become "", which is never written, so they read back as null.
        String[] opened = {toText(xsdURL), toText(xmlURL), toText(xuiURL), rootName == null ? "" : rootName};
        Vector entries = new Vector();
        entries.add(opened);
        // Every old entry is removed as it is read, so the renumbering below leaves no stale keys.
        for (int i = 0; _settings.containsKey("lastFile." + i + ".xsd"); i++) {
            String[] entry = new String[keys.length];
            for (int k = 0; k < keys.length; k++) {
                entry[k] = _settings.getProperty("lastFile." + i + "." + keys[k], "");
                _settings.remove("lastFile." + i + "." + keys[k]);
            }
            // All four parts must match, so the same files opened with a different root stay as
            // separate entries.
            if (!Arrays.equals(entry, opened)) {
                entries.add(entry);
            }
        }
        // The opened set becomes entry 0 and the older entries move down by one. The number of
        // entries is not capped.
        for (int i = 0; i < entries.size(); i++) {
            String[] entry = (String[]) entries.get(i);
            for (int k = 0; k < keys.length; k++) {
                if (entry[k].length() > 0) {
                    _settings.setProperty("lastFile." + i + "." + keys[k], entry[k]);
                }
            }
        }
        try {
            // Resolving "." gives the schema's folder, e.g. file:/a/b/s.xsd becomes file:/a/b/.
            // MalformedURLException is an IOException, so it is caught here too.
            _settings.setProperty("lastOpenedFolder", new URL(xsdURL, ".").toExternalForm());
            save();
        } catch (IOException e) {
            LogRegistry.getInstance().error(getClass(), e);
        }
    }

    private static String toText(URL url) {
        return url == null ? "" : url.toExternalForm();
    }

    private static URL toURL(String text) {
        if (text == null || text.length() == 0) {
            return null;
        }
        try {
            return new URL(text);
        } catch (MalformedURLException e) {
            return null;
        }
    }

    /**
     * Whether a document's texts are stored inside its XUI file rather than in a file beside it.
     */
    public boolean useEmbeddedNLS() {
        return Boolean.valueOf(_settings.getProperty("useEmbeddedNLS", "false")).booleanValue();
    }

    public String getLanguage() {
        // Falls back to the JVM's default language.
        return _settings.getProperty("language", Locale.getDefault().getLanguage());
    }

    /**
     * The folder last opened, or the user's home.
     */
    public URL getLastOpenedFolder() {
        URL folder = toURL(_settings.getProperty("lastOpenedFolder"));
        if (folder == null) {
            try {
                // The home folder as a file URL.
                folder = new File(System.getProperty("user.home")).toURI().toURL();
            } catch (MalformedURLException e) {
                throw new IllegalStateException(e);
            }
        }
        return folder;
    }

    /**
     * The stored bounds of the named window (entry guiMetrics.NAME=x,y,width,height), or null.
     */
    public Rectangle getGUIMetrics(String name) {
        String value = _settings.getProperty("guiMetrics." + name);
        if (value == null) {
            return null;
        }
        // Expects four comma-separated integers, e.g. "10, 20, 800, 600". Fewer parts or
        // non-numbers end in the catch below and give null.
        String[] parts = value.split(",");
        try {
            return new Rectangle(Integer.parseInt(parts[0].trim()), Integer.parseInt(parts[1].trim()),
                    Integer.parseInt(parts[2].trim()), Integer.parseInt(parts[3].trim()));
        } catch (RuntimeException e) {
            return null;
        }
    }

    public Rectangle getGUIMetrics(Component component) {
        // A component whose getName() is null looks up the entry "guiMetrics.null".
        return getGUIMetrics(component.getName());
    }

    /**
     * The frame that dialogs opened without a parent belong to.
     */
    public Frame createDialogFrame() {
        return JOptionPane.getRootFrame();
    }

    public String getLicenseLocation() {
        return _settings.getProperty("licenseLocation");
    }

    public void setLicenseLocaction(String location) {
        // Does not save; the change reaches the file only with the next save().
        if (location == null) {
            _settings.remove("licenseLocation");
        } else {
            _settings.setProperty("licenseLocation", location);
        }
    }

    /**
     * The day of the first start, recorded (and saved) at the first call; an unreadable entry
     * gives a day long past.
     */
    public LocalDate getEvaluationStart() {
        String value = _settings.getProperty("evaluationStart");
        if (value != null) {
            try {
                // Expects the ISO form yyyy-MM-dd that LocalDate.toString writes below.
                return LocalDate.parse(value);
            } catch (RuntimeException e) {
                // an altered entry ends the evaluation
                return LocalDate.ofEpochDay(0);
            }
        }
        // If saving fails, the day is still returned but is lost, so the next start records it
        // again.
        LocalDate today = LocalDate.now();
        _settings.setProperty("evaluationStart", today.toString());
        try {
            save();
        } catch (IOException e) {
            LogRegistry.getInstance().error(getClass(), e);
        }
        return today;
    }

    public void save() throws IOException {
        try (OutputStream out = new FileOutputStream(_file)) {
            // Rewrites the whole file. Properties.store writes ISO-8859-1 with Unicode escapes and
            // adds a timestamp line below the comment.
            _settings.store(out, "XUI-Editor settings");
        }
    }
}
