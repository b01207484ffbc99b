/*
 * A combo box listing the display names of Calendar's available locales that have a non-empty
 * country. Selecting an item maps the name back to a Locale by display name, stores it for
 * getLocale and fires a "locale" property change. setLocale goes the other way and selects the
 * matching entry.
 */
package com.brirelin.swing.ui.beans;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Calendar;
import java.util.Locale;

import javax.swing.JComboBox;
import javax.swing.JFrame;

/**
 * A combo box listing the locales available to Calendar that have a country,
 * firing a "locale" property change when the selection changes.
 */
public class JLocaleChooser extends JComboBox implements ItemListener {

    /**
     * Holds all available locales, including those without a country. Combo indices count only the
     * ones with a country, which is why setLocale keeps its own counter n.
     */
    private Locale[] _locales;

    private Locale _locale;

    private int _localeCount;

    public JLocaleChooser() {
        addItemListener(this);

        _locales = Calendar.getAvailableLocales();
        _localeCount = _locales.length;
        for (int i = 0; i < _localeCount; i++) {
            if (_locales[i].getCountry().length() > 0) {
                addItem(_locales[i].getDisplayName());
            }
        }

        setLocale(Locale.getDefault());
    }

    public Locale getLocale() {
        return _locale;
    }

    public void itemStateChanged(ItemEvent iEvt) {
        String item = (String) iEvt.getItem();
        int i;
        for (i = 0; i < _localeCount; i++) {
            // Matching is by display name, and the first locale with that name wins.
            if (_locales[i].getDisplayName().equals(item))
                break;
        }
        // Passes false so the selection is not changed again from inside its own item event.
        setLocale(_locales[i], false);
    }

    public static void main(String[] s) {
        JFrame frame = new JFrame("LocaleChooser");
        frame.getContentPane().add(new JLocaleChooser());
        frame.pack();
        frame.setVisible(true);
    }

    public void setLocale(Locale l) {
        setLocale(l, true);
    }

    /**
     * A locale that is not listed still becomes _locale and is still announced, but the selection
     * stays as it was.
     */
    private void setLocale(Locale l, boolean select) {
        Locale oldLocale = _locale;
        _locale = l;
        int n = 0;

        if (select) {
            for (int i = 0; i < _localeCount; i++) {
                if (_locales[i].getCountry().length() > 0) {
                    if (_locales[i].equals(_locale))
                        setSelectedIndex(n);
                    n++;
                }
            }
        }
        firePropertyChange("locale", oldLocale, _locale);
    }
}
