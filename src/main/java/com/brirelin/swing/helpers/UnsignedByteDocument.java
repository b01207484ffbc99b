package com.brirelin.swing.helpers;

/**
 * Input document for xs:unsignedByte, 0 to 255.
 */
public class UnsignedByteDocument extends NumericDocument {

	/** Numbers are read with collapsed whitespace. */
	public UnsignedByteDocument(boolean errorSound) {
		super(errorSound, (short) 2, INTEGER, "0", "255");
	}
}
