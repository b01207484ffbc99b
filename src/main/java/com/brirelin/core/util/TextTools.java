package com.brirelin.core.util;

import java.awt.Font;
import java.awt.font.FontRenderContext;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Vector;

/**
 * Text helpers: replacing, splitting, measuring, HTML and number display.
 */
public class TextTools {

    /**
     * One shared measuring context with the identity transform, no antialiasing and no fractional
     * metrics.
     */
    private static final FontRenderContext RENDER_CONTEXT = new FontRenderContext(null, false, false);

    /**
     * The text with every occurrence of the search text replaced.
     */
    public static String replace(String text, String search, String replacement) {
        // String.replace treats both texts literally, not as regular expressions.
        return text.replace(search, replacement);
    }

    /**
     * The pieces of the text between the delimiter characters; empty pieces are skipped.
     */
    public static String[] tokenize(String text, String delimiters) {
        Vector tokens = new Vector();
        java.util.StringTokenizer tokenizer = new java.util.StringTokenizer(text, delimiters);
        while (tokenizer.hasMoreTokens()) {
            tokens.add(tokenizer.nextToken());
        }
        return (String[]) tokens.toArray(new String[tokens.size()]);
    }

    /**
     * The width of the text in pixels when drawn in the font.
     */
    public static int calculateTextLength(Font font, String text) {
        // Rounded up so that a field sized with this width does not cut the last pixel.
        return (int) Math.ceil(font.getStringBounds(text, RENDER_CONTEXT).getWidth());
    }

    /**
     * The width in pixels of the given number of columns, a column being as wide as 'm' (as in a
     * JTextField).
     */
    public static int getWidthInPixel(int columns, Font font) {
        return columns * calculateTextLength(font, "m");
    }

    /**
     * The text as HTML for a label: markup characters escaped, line breaks kept.
     */
    public static String createHTMLString(String text) {
        StringBuffer html = new StringBuffer("<html>");
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '<') {
                html.append("&lt;");
            } else if (c == '>') {
                html.append("&gt;");
            } else if (c == '&') {
                html.append("&amp;");
            } else if (c == '\n') {
                // '\r' is dropped below, so "\r\n" gives a single <br>.
                html.append("<br>");
            } else if (c != '\r') {
                html.append(c);
            }
        }
        return html.append("</html>").toString();
    }

    /**
     * A number as stored in XML (e.g. 1234.5) written with the symbols of the format (e.g.
     * 1.234,5), with or without grouping; the digits after the point stay as they are. A value that
     * is not a plain number comes back unchanged.
     */
    public static String convertNumbersToView(String value, DecimalFormat format, boolean useGrouping) {
        // A blank value passes through unchanged, and other values are trimmed before parsing.
        if (value.trim().length() == 0) {
            return value;
        }
        BigDecimal number;
        try {
            number = new BigDecimal(value.trim());
        } catch (NumberFormatException e) {
            return value;
        }
        // With the pattern "0", at least one integer digit is shown, so 0.5 becomes "0,5", not
        // ",5".
        DecimalFormat view = new DecimalFormat("0", format.getDecimalFormatSymbols());
        // Falls back to groups of 3 when the format has no grouping size.
        view.setGroupingSize(format.getGroupingSize() > 0 ? format.getGroupingSize() : 3);
        view.setGroupingUsed(useGrouping);
        // The scale keeps the written digits. With German symbols, "1234.50" (scale 2) becomes
        // "1.234,50", while "1E+3" (scale -3) gets no fraction digits and becomes "1.000".
        view.setMinimumFractionDigits(Math.max(0, number.scale()));
        view.setMaximumFractionDigits(Math.max(0, number.scale()));
        return view.format(number);
    }

    /**
     * A number as the view shows it (see convertNumbersToView) in the form stored in XML: without
     * grouping, with a point as decimal separator.
     */
    public static String convertNumbersToModel(String text, DecimalFormat format) {
        DecimalFormatSymbols symbols = format.getDecimalFormatSymbols();
        // Grouping is removed before the decimal separator turns into '.', so that with '.'
        // grouping and ',' decimal "1.234,5" becomes "1234,5" and then "1234.5" without losing the
        // new point.
        return text.replace(String.valueOf(symbols.getGroupingSeparator()), "").replace(symbols.getDecimalSeparator(), '.');
    }
}
