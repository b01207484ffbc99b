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

    private static final short COLLAPSE = 2;

    /** Types the text character by character, as a user would, and returns what the document holds. */
    private static String type(Document doc, String text) throws BadLocationException {
        for (int i = 0; i < text.length(); i++) {
            doc.insertString(doc.getLength(), text.substring(i, i + 1), null);
        }
        return doc.getText(0, doc.getLength());
    }

    /** Pastes the text at once into an empty document and returns what the document holds. */
    private static String paste(Document doc, String text) throws BadLocationException {
        doc.remove(0, doc.getLength());
        doc.insertString(0, text, null);
        return doc.getText(0, doc.getLength());
    }

    @Test
    public void intDocumentRefusesLettersAndValuesBeyondInt() throws Exception {
        IntDocument doc = new IntDocument(false, COLLAPSE);
        assertEquals("12", type(doc, "1a2b"));
        assertEquals("2147483647", paste(doc, "2147483647"));
        assertEquals("214748364", type(new IntDocument(false, COLLAPSE), "2147483648"));
        assertEquals("-2147483648", paste(doc, "-2147483648"));
        assertEquals("", paste(doc, "-2147483649"));
        assertEquals("", paste(doc, "1.5"));
    }

    @Test
    public void unsignedByteDocumentRefusesMinusOneAnd256() throws Exception {
        UnsignedByteDocument doc = new UnsignedByteDocument(false);
        assertEquals("", paste(doc, "-1"));
        assertEquals("", type(doc, "-"));
        assertEquals("", paste(doc, "256"));
        assertEquals("25", type(new UnsignedByteDocument(false), "256"));
        assertEquals("255", paste(doc, "255"));
        assertEquals("0", paste(doc, "0"));
    }

    @Test
    public void decimalDocumentTakesNegativeFractions() throws Exception {
        DecimalDocument doc = new DecimalDocument(false, COLLAPSE);
        assertEquals("-12.50", type(doc, "-12.50"));
        assertEquals("", paste(doc, "1e5"));
        assertEquals("1.5", type(new DecimalDocument(false, COLLAPSE), "1.5."));
        assertEquals("123456789012345678901234567890", paste(doc, "123456789012345678901234567890"));
    }

    @Test
    public void byteShortLongBounds() throws Exception {
        assertEquals("127", paste(new ByteDocument(false), "127"));
        assertEquals("", paste(new ByteDocument(false), "128"));
        assertEquals("-128", paste(new ByteDocument(false), "-128"));
        assertEquals("", paste(new ByteDocument(false), "-129"));
        assertEquals("32767", paste(new ShortDocument(false, COLLAPSE), "32767"));
        assertEquals("", paste(new ShortDocument(false, COLLAPSE), "32768"));
        assertEquals("", paste(new ShortDocument(false, COLLAPSE), "-32769"));
        assertEquals("9223372036854775807", paste(new LongDocument(false, COLLAPSE), "9223372036854775807"));
        assertEquals("", paste(new LongDocument(false, COLLAPSE), "9223372036854775808"));
        assertEquals("-9223372036854775808", paste(new LongDocument(false, COLLAPSE), "-9223372036854775808"));
    }

    @Test
    public void unsignedBounds() throws Exception {
        assertEquals("65535", paste(new UnsignedShortDocument(false, COLLAPSE), "65535"));
        assertEquals("", paste(new UnsignedShortDocument(false, COLLAPSE), "65536"));
        assertEquals("4294967295", paste(new UnsignedIntDocument(false, COLLAPSE), "4294967295"));
        assertEquals("", paste(new UnsignedIntDocument(false, COLLAPSE), "4294967296"));
        assertEquals("18446744073709551615", paste(new UnsignedLongDocument(false, COLLAPSE), "18446744073709551615"));
        assertEquals("", paste(new UnsignedLongDocument(false, COLLAPSE), "18446744073709551616"));
        assertEquals("", paste(new UnsignedLongDocument(false, COLLAPSE), "-5"));
    }

    @Test
    public void signedIntegerKinds() throws Exception {
        assertEquals("99999999999999999999999", paste(new IntegerDocument(false, COLLAPSE), "99999999999999999999999"));
        assertEquals("-99999999999999999999999", paste(new IntegerDocument(false, COLLAPSE), "-99999999999999999999999"));
        assertEquals("1", paste(new PositiveIntegerDocument(false, COLLAPSE), "1"));
        assertEquals("", paste(new PositiveIntegerDocument(false, COLLAPSE), "-1"));
        assertEquals("-1", paste(new NegativeIntegerDocument(false, COLLAPSE), "-1"));
        assertEquals("", paste(new NegativeIntegerDocument(false, COLLAPSE), "0"));
        assertEquals("", paste(new NegativeIntegerDocument(false, COLLAPSE), "5"));
        assertEquals("0", paste(new NonNegativeIntegerDocument(false, COLLAPSE), "0"));
        assertEquals("", paste(new NonNegativeIntegerDocument(false, COLLAPSE), "-3"));
        assertEquals("0", paste(new NonPositiveIntegerDocument(false, COLLAPSE), "0"));
        assertEquals("-7", type(new NonPositiveIntegerDocument(false, COLLAPSE), "-7"));
        assertEquals("", paste(new NonPositiveIntegerDocument(false, COLLAPSE), "7"));
    }

    @Test
    public void floatAndDoubleTakeExponentsAndSpecialValues() throws Exception {
        FloatDocument f = new FloatDocument(false, COLLAPSE);
        assertEquals("-1.5E10", type(f, "-1.5E10"));
        assertEquals("INF", paste(f, "INF"));
        assertEquals("-INF", paste(f, "-INF"));
        assertEquals("NaN", paste(f, "NaN"));
        assertEquals("", paste(f, "+INF"));
        assertEquals("", paste(f, "1e39"));
        assertEquals("1e308", paste(new DoubleDocument(false, COLLAPSE), "1e308"));
        assertEquals("", paste(new DoubleDocument(false, COLLAPSE), "1e309"));
        assertEquals("", paste(new DoubleDocument(false, COLLAPSE), "x"));
    }

    @Test
    public void facetsBoundTheValue() throws Exception {
        IntDocument doc = new IntDocument(false, COLLAPSE);
        doc.setMinInclValue(10);
        doc.setMaxInclValue(50);
        doc.setAllowInvalidMinValues(true);
        // 5 is below the minimum but may still become 50 while typing.
        assertEquals("50", type(doc, "50"));
        assertEquals("", paste(doc, "51"));
        assertEquals("", paste(doc, "-5"));
        doc.setAllowInvalidMinValues(false);
        assertEquals("", paste(doc, "5"));

        DecimalDocument exclusive = new DecimalDocument(false, COLLAPSE);
        exclusive.setMaxExclValue(1);
        exclusive.setMinExclValue(Double.NaN);
        assertEquals("0.99", paste(exclusive, "0.99"));
        assertEquals("", paste(exclusive, "1"));

        DecimalDocument digits = new DecimalDocument(false, COLLAPSE);
        digits.setTotalDigit(3);
        assertEquals("12.3", paste(digits, "12.3"));
        assertEquals("12.3", type(new DecimalDocument(false, COLLAPSE) {{ setTotalDigit(3); }}, "12.34"));
    }

    @Test
    public void viewSeparatorsAndWhitespace() throws Exception {
        DecimalDocument doc = new DecimalDocument(false, COLLAPSE);
        doc.setDecimalSymbols(new DecimalFormatSymbols(Locale.GERMANY));
        assertEquals("1.234,5", paste(doc, "1.234,5"));
        assertEquals(" 12 ".trim(), paste(new IntDocument(false, COLLAPSE), " 12 "));
        assertEquals("", paste(new IntDocument(false, (short) 0), " 12"));
    }

    @Test
    public void stringDocumentKeepsItsLimitAndWhitespace() throws Exception {
        StringDocument doc = new StringDocument(false, 5, (short) 0);
        assertEquals("abcde", type(doc, "abcdefg"));
        assertEquals("abc", paste(new StringDocument(false, 3, (short) 0), "abcdef"));
        assertEquals("a\tb", paste(new StringDocument(false, -1, (short) 0), "a\tb"));
        assertEquals("a b", paste(new StringDocument(false, -1, (short) 1), "a\tb"));
        assertEquals("a b", paste(new StringDocument(false, -1, (short) 2), "  a \t b"));
        assertEquals("a b c", type(new StringDocument(false, 0, (short) 2), " a  b  c"));
    }
}
