package com.brirelin.swing.helpers;

import java.awt.Toolkit;
import java.math.BigDecimal;
import java.text.DecimalFormatSymbols;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * Text document for a number of one XSD type: it refuses every edit whose result is not a number of
 * the type's lexical space, or one still being typed, within the type's range and the facets set.
 * While a number is typed it may lie on the wrong side of the bound that further digits move away
 * from (below a minimum for a positive number, above a maximum for a negative one) when
 * setAllowInvalidMinValues(true); the other bound always holds.
 */
public abstract class NumericDocument extends PlainDocument {

	/** Kind of lexical space: whole numbers. */
	protected static final int INTEGER = 0;
	/** Kind of lexical space: decimal numbers without exponent. */
	protected static final int DECIMAL = 1;
	/** Kind of lexical space: float, with exponent and INF, -INF, NaN. */
	protected static final int FLOAT = 2;
	/** Kind of lexical space: double, with exponent and INF, -INF, NaN. */
	protected static final int DOUBLE = 3;

	/** Xerces' whitespace facet value for "preserve". */
	private static final short WS_PRESERVE = 0;

	private final boolean _errorSound;
	private final short _whiteSpace;
	private final int _kind;
	private final BigDecimal _typeMin;
	private final BigDecimal _typeMax;

	private double _minIncl = Double.NaN;
	private double _minExcl = Double.NaN;
	private double _maxIncl = Double.NaN;
	private double _maxExcl = Double.NaN;
	private boolean _allowInvalidMinValues = false;
	private int _totalDigit = -1;
	private char _decimalSeparator = '.';
	private char _groupingSeparator = 0;
	private boolean _checking = true;

	/**
	 * @param errorSound beep when an edit is refused
	 * @param whiteSpace the type's whitespace facet (0 preserve, 1 replace, 2 collapse, -1 none);
	 *                   unless it is preserve, whitespace in typed or pasted text is dropped
	 * @param kind       INTEGER, DECIMAL, FLOAT or DOUBLE
	 * @param typeMin    smallest value of the type, null for none
	 * @param typeMax    largest value of the type, null for none
	 */
	protected NumericDocument(boolean errorSound, short whiteSpace, int kind, String typeMin, String typeMax) {
		_errorSound = errorSound;
		_whiteSpace = whiteSpace;
		_kind = kind;
		_typeMin = typeMin == null ? null : new BigDecimal(typeMin);
		_typeMax = typeMax == null ? null : new BigDecimal(typeMax);
	}

	/** A NaN or infinite value sets no bound. */
	public void setMinInclValue(double value) {
		_minIncl = value;
	}

	/** A NaN or infinite value sets no bound. */
	public void setMinExclValue(double value) {
		_minExcl = value;
	}

	/** A NaN or infinite value sets no bound. */
	public void setMaxInclValue(double value) {
		_maxIncl = value;
	}

	/** A NaN or infinite value sets no bound. */
	public void setMaxExclValue(double value) {
		_maxExcl = value;
	}

	/**
	 * With true, a number being typed may lie on the wrong side of the bound that more digits move
	 * away from (the minimum of a positive number, the maximum of a negative one).
	 */
	public void setAllowInvalidMinValues(boolean allow) {
		_allowInvalidMinValues = allow;
	}

	/** Most significant digits allowed; zero or less sets no limit. */
	public void setTotalDigit(int totalDigit) {
		_totalDigit = totalDigit;
	}

	/** The decimal and grouping separators the text uses, as the view shows numbers. */
	public void setDecimalSymbols(DecimalFormatSymbols symbols) {
		_decimalSeparator = symbols.getDecimalSeparator();
		_groupingSeparator = symbols.getGroupingSeparator();
	}

	/** Off while the view shows the model's value, which shows as it is, an invalid one too. */
	public void setChecking(boolean checking) {
		_checking = checking;
	}

	public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
		replace(offs, 0, str, a);
	}

	public void replace(int offset, int length, String text, AttributeSet attrs) throws BadLocationException {
		String insert = text == null ? "" : dropWhiteSpace(text);
		String current = getText(0, getLength());
		String proposed = current.substring(0, offset) + insert + current.substring(offset + length);
		if (_checking && !isAcceptable(proposed)) {
			if (_errorSound) {
				Toolkit.getDefaultToolkit().beep();
			}
			return;
		}
		if (length > 0) {
			super.remove(offset, length);
		}
		if (insert.length() > 0) {
			super.insertString(offset, insert, attrs);
		}
	}

	private String dropWhiteSpace(String text) {
		if (_whiteSpace == WS_PRESERVE) {
			return text;
		}
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			if (!Character.isWhitespace(text.charAt(i))) {
				result.append(text.charAt(i));
			}
		}
		return result.toString();
	}

	/**
	 * Whether the whole text is a number of this type, or the start of one, within the bounds.
	 */
	protected boolean isAcceptable(String text) {
		if (text.length() == 0) {
			return true;
		}
		if (_kind == FLOAT || _kind == DOUBLE) {
			if ("INF".startsWith(text) || "-INF".startsWith(text) || "NaN".startsWith(text)) {
				return true;
			}
		}
		String plain = normalize(text);
		if (plain == null) {
			return false;
		}
		char first = plain.charAt(0);
		if (first == '-' && _typeMin != null && _typeMin.signum() >= 0) {
			return false;
		}
		String mantissa = plain;
		String exponent = null;
		int e = Math.max(plain.indexOf('e'), plain.indexOf('E'));
		if (e >= 0) {
			mantissa = plain.substring(0, e);
			exponent = plain.substring(e + 1);
		}
		if (!isDecimalPrefix(mantissa, _kind != INTEGER)) {
			return false;
		}
		if (exponent != null && !isIntegerPrefix(exponent)) {
			return false;
		}
		if (_totalDigit > 0 && countDigits(mantissa) > _totalDigit) {
			return false;
		}
		if (exponent != null && !hasDigit(mantissa)) {
			return false;
		}
		if (!hasDigit(mantissa) || (exponent != null && !hasDigit(exponent))) {
			return true; // a sign, a separator or an exponent mark still waits for its digits
		}
		BigDecimal value;
		try {
			value = new BigDecimal(exponent == null ? mantissa : mantissa + "E" + exponent);
		} catch (NumberFormatException ex) {
			return false;
		}
		return isInRange(value);
	}

	/**
	 * Maps the view's separators to plain ones; null when the text holds any other character.
	 */
	private String normalize(String text) {
		StringBuffer result = new StringBuffer();
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			if (c == _decimalSeparator) {
				result.append('.');
			} else if (c == _groupingSeparator && _groupingSeparator != 0) {
				continue;
			} else if ((c >= '0' && c <= '9') || c == '-' || c == '+') {
				result.append(c);
			} else if ((c == 'e' || c == 'E') && (_kind == FLOAT || _kind == DOUBLE)) {
				result.append(c);
			} else {
				return null;
			}
		}
		return result.length() == 0 ? null : result.toString();
	}

	private static boolean isDecimalPrefix(String s, boolean fraction) {
		int i = 0;
		if (s.length() > 0 && (s.charAt(0) == '-' || s.charAt(0) == '+')) {
			i = 1;
		}
		boolean point = false;
		for (; i < s.length(); i++) {
			char c = s.charAt(i);
			if (c == '.') {
				if (point || !fraction) {
					return false;
				}
				point = true;
			} else if (c < '0' || c > '9') {
				return false;
			}
		}
		return true;
	}

	private static boolean isIntegerPrefix(String s) {
		return isDecimalPrefix(s, false);
	}

	private static boolean hasDigit(String s) {
		for (int i = 0; i < s.length(); i++) {
			if (Character.isDigit(s.charAt(i))) {
				return true;
			}
		}
		return false;
	}

	/** Significant digits: leading zeros of the whole part and trailing zeros of the fraction do not count. */
	private static int countDigits(String mantissa) {
		String digits = mantissa.replace("-", "").replace("+", "");
		int point = digits.indexOf('.');
		String whole = point < 0 ? digits : digits.substring(0, point);
		String fraction = point < 0 ? "" : digits.substring(point + 1);
		whole = whole.replaceFirst("^0+", "");
		fraction = fraction.replaceFirst("0+$", "");
		return whole.length() + fraction.length();
	}

	private static boolean isBound(double value) {
		return !Double.isNaN(value) && !Double.isInfinite(value);
	}

	private boolean isInRange(BigDecimal value) {
		if (_kind == FLOAT && Float.isInfinite(value.floatValue())) {
			return false;
		}
		if (_kind == DOUBLE && Double.isInfinite(value.doubleValue())) {
			return false;
		}
		// More digits move a positive number up and a negative one down; the bound in that
		// direction always holds, the other one only once typing can no longer reach it.
		boolean negative = value.signum() < 0;
		boolean strictMin = negative || !_allowInvalidMinValues;
		boolean strictMax = !negative || !_allowInvalidMinValues;
		if (strictMin) {
			if (_typeMin != null && value.compareTo(_typeMin) < 0) {
				return false;
			}
			if (isBound(_minIncl) && value.compareTo(new BigDecimal(_minIncl)) < 0) {
				return false;
			}
			if (isBound(_minExcl) && value.compareTo(new BigDecimal(_minExcl)) <= 0) {
				return false;
			}
		}
		if (strictMax) {
			if (_typeMax != null && value.compareTo(_typeMax) > 0) {
				return false;
			}
			if (isBound(_maxIncl) && value.compareTo(new BigDecimal(_maxIncl)) > 0) {
				return false;
			}
			if (isBound(_maxExcl) && value.compareTo(new BigDecimal(_maxExcl)) >= 0) {
				return false;
			}
		}
		return true;
	}
}
