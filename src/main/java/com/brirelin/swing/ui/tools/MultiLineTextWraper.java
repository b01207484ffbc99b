/*
 * Inserts a line-break string before a token whenever adding that token would push the running
 * line width past maxWidth, as measured by the given FontMetrics. Null or empty text, text already
 * narrower than maxWidth, and any maxWidth below 10 are returned unchanged. A null lineBreak
 * defaults to <BR>.
 */
package com.brirelin.swing.ui.tools;

import java.awt.FontMetrics;
import java.util.StringTokenizer;

/**
 * Wraps a text to multiple Lines, every token separated by a whitespaces 
 */
public class MultiLineTextWraper {
	public static String wrapText(String text, FontMetrics fontMetrics, int maxWidth, String lineBreak, boolean keepSpaces) {
		// Overwriting the argument means spaces are always measured and wrapped like words.
		keepSpaces = false;
		if (maxWidth <10) {
			return text;
		}
		if (text == null || text.length() == 0) {
			return text;
		} else {
			if (lineBreak == null) {
				lineBreak = "<BR>";
			}
			if (fontMetrics.stringWidth(text) < maxWidth) {
				return text;
			} else {
				boolean wrapped = false;
				int lineWidth = 0;
				StringBuffer buffer = new StringBuffer(text.length());
				StringTokenizer tokenizer = new StringTokenizer(text, " ", true);
				while (tokenizer.hasMoreTokens()) {
					String token = tokenizer.nextToken();
					int tokenWidth = fontMetrics.stringWidth(token);
					if (token.equals(" ") && keepSpaces) {
						buffer.append(token);
						lineWidth += tokenWidth;
					} else if (lineWidth + tokenWidth > maxWidth) {
						buffer.append(lineBreak + token);
						lineWidth = tokenWidth;
					} else {
						buffer.append(token);
						lineWidth += tokenWidth;
					}
				}
				return buffer.toString();
			}

		}
	}

}
