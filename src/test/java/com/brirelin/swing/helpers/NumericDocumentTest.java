/*
 * Feeds text into the typed input documents and compares what each document keeps. Text goes in
 * either one character at a time at the end, or all at once into an emptied document. check runs a
 * table of cases, each being a document, the input and the expected content, through one of these
 * two paths. Further tests set bounding facets, digit limits, locale separators and whitespace
 * modes on single documents.
 */
package com.brirelin.swing.helpers;

import static org.junit.Assert.assertEquals;

import java.text.DecimalFormatSymbols;
import java.util.Locale;

import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

import org.junit.Test;

/**
 * The input documents refuse text outside their XSD type's lexical space and range.
 */
public class NumericDocumentTest {

    /**
     * Whitespace mode argument. The StringDocument cases show what each value does: 0 keeps a tab,
     * 1 turns it into a space, and 2 also trims the ends and joins runs into one space.
     */
    private static final short COLLAPSE = 2;

    /** Types the text character by character, as a user would, and returns what the document holds. */
    private static String type(Document doc, String text) throws BadLocationException {
        // Each character is judged against the text built so far, so a refused character is
        // dropped and later ones are still tried: "1a2b" becomes "12".
        for (int i = 0; i < text.length(); i++) {
            doc.insertString(doc.getLength(), text.substring(i, i + 1), null);
        }
        return doc.getText(0, doc.getLength());
    }

    /** Pastes the text at once into an empty document and returns what the document holds. */
    private static String paste(Document doc, String text) throws BadLocationException {
        // Emptying the document first lets the same document be pasted into again, as the facet
        // tests do.
        doc.remove(0, doc.getLength());
        doc.insertString(0, text, null);
        return doc.getText(0, doc.getLength());
    }

    /** Runs each case {document, text, what the document holds after it} through typing or pasting. */
    private static void check(Object[][] cases, boolean typed) throws BadLocationException {
        for (Object[] c : cases) {
            Document doc = (Document) c[0];
            String text = (String) c[1];
            // The message names the document class and the input, so a failing case can be found
            // in the table.
            assertEquals(doc.getClass().getSimpleName() + " " + text, c[2], typed ? type(doc, text) : paste(doc, text));
        }
    }

    @Test
    public void typedCharactersTheKindRefusesAreDropped() throws Exception {
        // A character is dropped when the partial text it would create is refused. For example,
        // typing "2147483648" keeps "214748364", because the last 8 would go past the int maximum
        // of 2147483647. Typing "256" into an unsigned byte keeps "25", and the second point in
        // "1.5." is dropped.
        check(new Object[][] {
            {new IntDocument(false, COLLAPSE), "1a2b", "12"},
            {new IntDocument(false, COLLAPSE), "2147483648", "214748364"},
            {new UnsignedByteDocument(false), "-", ""},
            {new UnsignedByteDocument(false), "256", "25"},
            {new DecimalDocument(false, COLLAPSE), "-12.50", "-12.50"},
            {new DecimalDocument(false, COLLAPSE), "1.5.", "1.5"},
            {new NonPositiveIntegerDocument(false, COLLAPSE), "-7", "-7"},
            {new FloatDocument(false, COLLAPSE), "-1.5E10", "-1.5E10"},
            {new StringDocument(false, 5, (short) 0), "abcdefg", "abcde"},
            {new StringDocument(false, 0, (short) 2), " a  b  c", "a b c"},
        }, true);
    }

    @Test
    public void pastedTextIsKeptOnlyWithinTheKindsRange() throws Exception {
        // Pasted text is kept whole or refused whole, so anything one past a type's bound leaves
        // the document empty. For example, "-2147483649" is one below the int minimum, and
        // "4294967296" is one above the unsigned int maximum. Floats accept "INF", "-INF" and
        // "NaN" but refuse "+INF", and "1e39" is beyond the float range. Doubles keep "1e308" but
        // refuse "1e309".
        check(new Object[][] {
            {new IntDocument(false, COLLAPSE), "2147483647", "2147483647"},
            {new IntDocument(false, COLLAPSE), "-2147483648", "-2147483648"},
            {new IntDocument(false, COLLAPSE), "-2147483649", ""},
            {new IntDocument(false, COLLAPSE), "1.5", ""},
            {new UnsignedByteDocument(false), "-1", ""},
            {new UnsignedByteDocument(false), "256", ""},
            {new UnsignedByteDocument(false), "255", "255"},
            {new UnsignedByteDocument(false), "0", "0"},
            {new DecimalDocument(false, COLLAPSE), "1e5", ""},
            {new DecimalDocument(false, COLLAPSE), "123456789012345678901234567890", "123456789012345678901234567890"},
            {new ByteDocument(false), "127", "127"},
            {new ByteDocument(false), "128", ""},
            {new ByteDocument(false), "-128", "-128"},
            {new ByteDocument(false), "-129", ""},
            {new ShortDocument(false, COLLAPSE), "32767", "32767"},
            {new ShortDocument(false, COLLAPSE), "32768", ""},
            {new ShortDocument(false, COLLAPSE), "-32769", ""},
            {new LongDocument(false, COLLAPSE), "9223372036854775807", "9223372036854775807"},
            {new LongDocument(false, COLLAPSE), "9223372036854775808", ""},
            {new LongDocument(false, COLLAPSE), "-9223372036854775808", "-9223372036854775808"},
            {new UnsignedShortDocument(false, COLLAPSE), "65535", "65535"},
            {new UnsignedShortDocument(false, COLLAPSE), "65536", ""},
            {new UnsignedIntDocument(false, COLLAPSE), "4294967295", "4294967295"},
            {new UnsignedIntDocument(false, COLLAPSE), "4294967296", ""},
            {new UnsignedLongDocument(false, COLLAPSE), "18446744073709551615", "18446744073709551615"},
            {new UnsignedLongDocument(false, COLLAPSE), "18446744073709551616", ""},
            {new UnsignedLongDocument(false, COLLAPSE), "-5", ""},
            {new IntegerDocument(false, COLLAPSE), "99999999999999999999999", "99999999999999999999999"},
            {new IntegerDocument(false, COLLAPSE), "-99999999999999999999999", "-99999999999999999999999"},
            {new PositiveIntegerDocument(false, COLLAPSE), "1", "1"},
            {new PositiveIntegerDocument(false, COLLAPSE), "-1", ""},
            {new NegativeIntegerDocument(false, COLLAPSE), "-1", "-1"},
            {new NegativeIntegerDocument(false, COLLAPSE), "0", ""},
            {new NegativeIntegerDocument(false, COLLAPSE), "5", ""},
            {new NonNegativeIntegerDocument(false, COLLAPSE), "0", "0"},
            {new NonNegativeIntegerDocument(false, COLLAPSE), "-3", ""},
            {new NonPositiveIntegerDocument(false, COLLAPSE), "0", "0"},
            {new NonPositiveIntegerDocument(false, COLLAPSE), "7", ""},
            {new FloatDocument(false, COLLAPSE), "INF", "INF"},
            {new FloatDocument(false, COLLAPSE), "-INF", "-INF"},
            {new FloatDocument(false, COLLAPSE), "NaN", "NaN"},
            {new FloatDocument(false, COLLAPSE), "+INF", ""},
            {new FloatDocument(false, COLLAPSE), "1e39", ""},
            {new DoubleDocument(false, COLLAPSE), "1e308", "1e308"},
            {new DoubleDocument(false, COLLAPSE), "1e309", ""},
            {new DoubleDocument(false, COLLAPSE), "x", ""},
            {new StringDocument(false, 3, (short) 0), "abcdef", "abc"},
            {new StringDocument(false, -1, (short) 0), "a\tb", "a\tb"},
            {new StringDocument(false, -1, (short) 1), "a\tb", "a b"},
            {new StringDocument(false, -1, (short) 2), "  a \t b", "a b"},
        }, false);
    }

    @Test
    public void facetsBoundTheValue() throws Exception {
        IntDocument doc = new IntDocument(false, COLLAPSE);
        // The bounds are inclusive, 10 to 50.
        doc.setMinInclValue(10);
        doc.setMaxInclValue(50);
        doc.setAllowInvalidMinValues(true);
        // 5 is below the minimum but may still become 50 while typing.
        assertEquals("50", type(doc, "50"));
        // 51 is above the maximum and is refused even while invalid minimums are allowed.
        assertEquals("", paste(doc, "51"));
        assertEquals("", paste(doc, "-5"));
        doc.setAllowInvalidMinValues(false);
        // Once the allowance is off, "5" is below 10 and is refused on paste.
        assertEquals("", paste(doc, "5"));

        DecimalDocument exclusive = new DecimalDocument(false, COLLAPSE);
        // With an exclusive maximum of 1, "0.99" passes and "1" itself is refused.
        exclusive.setMaxExclValue(1);
        exclusive.setMinExclValue(Double.NaN);
        assertEquals("0.99", paste(exclusive, "0.99"));
        assertEquals("", paste(exclusive, "1"));

        DecimalDocument digits = new DecimalDocument(false, COLLAPSE);
        // With a total of three digits, "12.3" fits: 1, 2 and 3.
        digits.setTotalDigit(3);
        assertEquals("12.3", paste(digits, "12.3"));
        // The double-brace subclass sets the facet inline; typing "12.34" drops the fourth digit
        // and keeps "12.3".
        assertEquals("12.3", type(new DecimalDocument(false, COLLAPSE) {{ setTotalDigit(3); }}, "12.34"));
    }

    @Test
    public void viewSeparatorsAndWhitespace() throws Exception {
        DecimalDocument doc = new DecimalDocument(false, COLLAPSE);
        // With German symbols, '.' groups thousands and ',' marks decimals, so "1.234,5" is kept
        // as pasted.
        doc.setDecimalSymbols(new DecimalFormatSymbols(Locale.GERMANY));
        assertEquals("1.234,5", paste(doc, "1.234,5"));
        // In collapse mode, " 12 " is trimmed to "12".
        assertEquals(" 12 ".trim(), paste(new IntDocument(false, COLLAPSE), " 12 "));
        // In mode 0 the leading space stays, and the int document refuses the text, leaving it
        // empty.
        assertEquals("", paste(new IntDocument(false, (short) 0), " 12"));
    }
}
