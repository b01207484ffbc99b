package com.brirelin.swing.helpers;

/**
 * Input document for xs:unsignedInt, 0 to 4294967295.
 */
public class UnsignedIntDocument extends NumericDocument {

	public UnsignedIntDocument(boolean errorSound, short whiteSpace) {
		super(errorSound, whiteSpace, INTEGER, "0", "4294967295");
	}
}
