package com.brirelin.core.util;

import com.brirelin.core.dom.Document;

import java.util.Hashtable;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;

/**
 * Texts of the user interface: a key is looked up in the properties bundle
 * com/brirelin/core/util/gui_texts_LANGUAGE.properties; without a bundle or entry the given
 * default text is used.
 */
public class GUIComponentNLS {

    private static final String BUNDLE = "com.brirelin.core.util.gui_texts";

    private static GUIComponentNLS _instance;

    /** language -> ResourceBundle, or the language itself when there is no bundle. */
    private Hashtable _bundles = new Hashtable();

    public static synchronized GUIComponentNLS getInstance() {
        if (_instance == null) {
            _instance = new GUIComponentNLS();
        }
        return _instance;
    }

    /**
     * The text in the language of the settings.
     */
    public String getNLSText(String key, String defaultText) {
        return getNLSText(BrireLinProperties.getInstance().getLanguage(), key, defaultText);
    }

    /**
     * The text in the document's language.
     */
    public String getNLSText(Document dom, String key, String defaultText) {
        return getNLSText(dom == null ? null : dom.getLanguage(), key, defaultText);
    }

    /**
     * The text in the given language; a null language means the language of the settings.
     */
    public synchronized String getNLSText(String language, String key, String defaultText) {
        // Synchronized because the cache is filled on first use of each language.
        if (language == null) {
            language = BrireLinProperties.getInstance().getLanguage();
        }
        // A language without a bundle is cached as its language String, so the failed lookup is
        // not repeated. Only a ResourceBundle value yields texts below.
        Object bundle = _bundles.get(language);
        if (bundle == null) {
            try {
                // With the no-fallback control, a missing language is not replaced by the JVM's
                // default locale, and only .properties files are read, not bundle classes.
                bundle = ResourceBundle.getBundle(BUNDLE, new Locale(language),
                        ResourceBundle.Control.getNoFallbackControl(ResourceBundle.Control.FORMAT_PROPERTIES));
            } catch (MissingResourceException e) {
                bundle = language;
            }
            _bundles.put(language, bundle);
        }
        // containsKey avoids the MissingResourceException that getString throws for an absent key,
        // so a missing entry gives the default text.
        if (bundle instanceof ResourceBundle && ((ResourceBundle) bundle).containsKey(key)) {
            return ((ResourceBundle) bundle).getString(key);
        }
        return defaultText;
    }

    /**
     * The text of the empty choice of an optional value.
     */
    public String getNLSNoneText(Document dom) {
        return getNLSText(dom, "label_none", "None");
    }
}
