package com.brirelin.swing.helpers;

/**
 * Input document for xs:double, with exponent, INF, -INF and NaN.
 */
public class DoubleDocument extends NumericDocument {

	public DoubleDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, DOUBLE, null, null);
	}
}
