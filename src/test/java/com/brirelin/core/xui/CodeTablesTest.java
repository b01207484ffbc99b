/*
 * Checks code-set lookups in the order document's schema. The first test gets the code tables for
 * the colour type and looks up texts by code and language, codes by text or by index, and whole
 * item lists, and compares the style's translation with a direct lookup. The second test opens the
 * same document and then calls the static CodeTables.isValueInvalid with values and languages.
 * Both tests use XUIDocumentTest.open with the XUI file included.
 */
package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.brirelin.core.dom.CodeTables;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;

/**
 * Code sets give their values per language and tell invalid codes apart.
 */
public class CodeTablesTest {

    @Test
    public void codeSetsPerLanguage() throws Exception {
        Document dom = XUIDocumentTest.open(true);
        Type colour = dom.getType("/order/colour");
        CodeTables tables = dom.getSchema().getCodeTables();
        assertEquals("Red", tables.getText(colour, "colours", "R", "en"));
        assertEquals("Rot", tables.getText(colour, "colours", "R", "de"));
        // The test expects "fr" to give the same "Red" as English, not null.
        assertEquals("Red", tables.getText(colour, "colours", "R", "fr"));
        // An unknown code comes back unchanged, so "Q" gives "Q" rather than null.
        assertEquals("Q", tables.getText(colour, "colours", "Q", "en"));
        assertEquals("G", tables.getId(colour, "colours", "Grün", "de"));
        assertNull(tables.getId(colour, "colours", "Blue", "en"));
        // getId also takes an index into the set: 1 gives "G", and 9 gives null because the set
        // has only three items.
        assertEquals("G", tables.getId(colour, "colours", 1, "en"));
        assertNull(tables.getId(colour, "colours", 9, "en"));
        String[][] items = tables.getCodeItems(colour, "colours");
        assertEquals(3, items.length);
        assertEquals("X", items[2][0]);
        // An unknown set name gives an empty array, never null, so callers can loop over it
        // without a check.
        assertEquals(0, tables.getCodeItems(colour, "nosuchset").length);
        // The style's translateToCodeSetValue must give the same text as getText in the document's
        // own language.
        assertEquals(tables.getText(colour, "colours", "R", dom.getLanguage()),
                colour.getStyle().translateToCodeSetValue(colour, "R"));
    }

    @Test
    public void invalidCodesAreToldApart() throws Exception {
        XUIDocumentTest.open(true);
        assertTrue(CodeTables.isValueInvalid("X", "en"));
        assertTrue(CodeTables.isValueInvalid("Old", "en"));
        assertTrue(CodeTables.isValueInvalid("Alt", "de"));
        // Whether a value is invalid depends on the language: "Alt" is invalid for "de" but valid
        // for "en".
        assertFalse(CodeTables.isValueInvalid("Alt", "en"));
        assertFalse(CodeTables.isValueInvalid("R", "en"));
        assertFalse(CodeTables.isValueInvalid("Red", "en"));
        assertFalse(CodeTables.isValueInvalid(null, "en"));
    }
}
