package com.brirelin.swing.helpers;

/**
 * Input document for xs:unsignedShort, 0 to 65535.
 */
public class UnsignedShortDocument extends NumericDocument {

	public UnsignedShortDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "0", "65535");
	}
}
