package com.brirelin.core.type;

/**
 * Thrown when a list entry may not be added or removed.
 */
public class ListModificationException extends Exception {

    /**
     * The message says why the entry may not be added or removed.
     */
    public ListModificationException(String message) {
        super(message);
    }
}
