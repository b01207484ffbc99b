package com.brirelin.core.util;

/**
 * Searches arrays.
 */
public class ArrayUtil {

    /**
     * The index of the first element that is the given object, or -1.
     */
    public static int contains(Object[] array, Object object) {
        for (int i = 0; i < array.length; i++) {
            // Compares by identity, so an equal but distinct object is not found.
            if (array[i] == object) {
                return i;
            }
        }
        return -1;
    }
}
