package com.brirelin.core.util;

import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.KeyStroke;

/**
 * Reads keyboard shortcuts written into texts as "${ALT+U}" and binds them to actions.
 */
public class EventUtil {

    /**
     * Splits a text such as "Up${ALT+U}" into the text without the definition ("Up") and the
     * definition ("ALT+U"); the definition is null when the text has none.
     */
    public static String[] parseAccelDefinitions(String text) {
        int start = text.indexOf("${");
        // Only the first "${...}" is taken out. When there is no "${", the search starts at index
        // 1 and the result is discarded by the check below.
        int end = text.indexOf('}', start + 2);
        if (start < 0 || end < 0) {
            return new String[] {text, null};
        }
        return new String[] {text.substring(0, start) + text.substring(end + 1), text.substring(start + 2, end)};
    }

    /**
     * Binds the action to the key stroke of a definition such as "ALT+U" or "CTRL+SHIFT+F2" in the
     * component's input map for the condition (e.g. JComponent.WHEN_IN_FOCUSED_WINDOW). Nothing
     * happens for a missing or unknown definition.
     */
    public static void addKeyboardBinding(JComponent component, Action action, String definition, int condition) {
        if (definition == null) {
            return;
        }
        StringBuffer keys = new StringBuffer();
        String[] parts = definition.split("\\+");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            // Modifiers are lower-cased and the key upper-cased, so "Alt+u" becomes "alt U", the
            // form KeyStroke.getKeyStroke(String) reads.
            keys.append(i < parts.length - 1 ? part.toLowerCase() : part.toUpperCase()).append(' ');
        }
        KeyStroke keyStroke = KeyStroke.getKeyStroke(keys.toString().trim());
        // getKeyStroke returns null for a text it cannot read, and such a definition is ignored.
        if (keyStroke != null) {
            component.getInputMap(condition).put(keyStroke, action);
            // The action serves as its own action map key, which ties the input map entry to it.
            component.getActionMap().put(action, action);
        }
    }
}
