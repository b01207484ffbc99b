package com.brirelin.core.dom;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brirelin.core.type.Type;

/**
 * Code sets by name, from the "codeSet" entries of a document's XUI: codes ("id") with their
 * texts per language; codes marked invalid="true" are told apart.
 */
public class CodeTables {

    /**
     * Language to the Set of codes and texts marked invalid. It is static, so a mark made for one
     * document's XUI holds for every document.
     */
    private static Hashtable _invalidValues = new Hashtable();

    /**
     * Marks a code or text as invalid in a language.
     */
    public static synchronized void addInvalidValue(String value, String language) {
        // Both methods lock the class, since every document reads and writes the same table.
        Set values = (Set) _invalidValues.get(language);
        if (values == null) {
            values = new HashSet();
            _invalidValues.put(language, values);
        }
        values.add(value);
    }

    /**
     * Whether the code or text belongs to a code marked invalid, in the given language.
     */
    public static synchronized boolean isValueInvalid(String value, String language) {
        Set values = (Set) _invalidValues.get(language == null ? "" : language);
        // A null value is never invalid.
        return value != null && values != null && values.contains(value);
    }

    private Vector codes(Type type, String codeSetName) {
        Vector codes = new Vector();
        // The set is read from the XUI again on every call; nothing is cached.
        Element codeSet = type.getDOM().getGlobalDefinition().getCodeSet(codeSetName);
        if (codeSet != null) {
            // getElementsByTagName finds "code" elements at any depth, in document order.
            NodeList list = codeSet.getElementsByTagName("code");
            for (int i = 0; i < list.getLength(); i++) {
                codes.add(list.item(i));
            }
        }
        return codes;
    }

    /**
     * The code's text in the language; the first text when it has none in it, the code itself
     * when it has no text.
     */
    private static String text(Element code, String language) {
        NodeList texts = code.getElementsByTagName("text");
        for (int i = 0; i < texts.getLength(); i++) {
            // The first text in exactly that language wins; a null language never matches, as
            // equals(null) is false.
            if (((Element) texts.item(i)).getAttribute("lang").equals(language)) {
                return texts.item(i).getTextContent();
            }
        }
        // Example: code id="A" with texts in "en" then "de", asked for "fr", gives the "en" text;
        // with no text at all it gives "A".
        return texts.getLength() > 0 ? texts.item(0).getTextContent() : code.getAttribute("id");
    }

    /**
     * Code and text of each code of the set, in the document's language.
     */
    public String[][] getCodeItems(Type type, String codeSetName) {
        Vector codes = codes(type, codeSetName);
        // One row per code, [0] the id and [1] the text; an unknown set gives an empty array.
        String[][] items = new String[codes.size()][2];
        for (int i = 0; i < codes.size(); i++) {
            Element code = (Element) codes.get(i);
            items[i][0] = code.getAttribute("id");
            items[i][1] = text(code, type.getDOM().getLanguage());
        }
        return items;
    }

    /**
     * The text of a code; the code itself when the set does not hold it.
     */
    public String getText(Type type, String codeSetName, String code, String language) {
        Vector codes = codes(type, codeSetName);
        for (int i = 0; i < codes.size(); i++) {
            if (((Element) codes.get(i)).getAttribute("id").equals(code)) {
                return text((Element) codes.get(i), language);
            }
        }
        // An unknown code comes back unchanged, not as null.
        return code;
    }

    /**
     * The code of a text, or null.
     */
    public String getId(Type type, String codeSetName, String text, String language) {
        Vector codes = codes(type, codeSetName);
        for (int i = 0; i < codes.size(); i++) {
            // Compared with the text as text() shows it, fallbacks included, so a code without
            // text is found by its id. The first match wins.
            if (text(((Element) codes.get(i)), language).equals(text)) {
                return ((Element) codes.get(i)).getAttribute("id");
            }
        }
        return null;
    }

    /**
     * The code at a position of the set, or null.
     */
    public String getId(Type type, String codeSetName, int index, String language) {
        Vector codes = codes(type, codeSetName);
        // Positions follow the document order of the codes; any index out of range gives null.
        return index >= 0 && index < codes.size() ? ((Element) codes.get(index)).getAttribute("id") : null;
    }
}
