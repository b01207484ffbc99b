package com.brirelin.core.schema;

/**
 * Thrown when a value or a document does not meet its schema.
 */
public class ValidationException extends Exception {

    /**
     * Checked, so every caller of validate has to handle a value that fails.
     */
    public ValidationException(String message) {
        super(message);
    }
}
