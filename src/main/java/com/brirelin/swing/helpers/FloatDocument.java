package com.brirelin.swing.helpers;

/**
 * Input document for xs:float, with exponent, INF, -INF and NaN.
 */
public class FloatDocument extends NumericDocument {

	public FloatDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, FLOAT, null, null);
	}
}
