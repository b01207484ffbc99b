package com.brirelin.swing.helpers;

/**
 * Input document for xs:short, -32768 to 32767.
 */
public class ShortDocument extends NumericDocument {

	public ShortDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "-32768", "32767");
	}
}
