package com.brirelin.swing.helpers;

/**
 * Input document for xs:negativeInteger, -1 and down.
 */
public class NegativeIntegerDocument extends NumericDocument {

	public NegativeIntegerDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, null, "-1");
	}
}
