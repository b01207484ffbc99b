package com.brirelin.core.jep;

import java.util.Vector;

/**
 * Rows of a code set, each row an ArrayResult of its column texts.
 */
public class ArrayResult extends Vector {
}
