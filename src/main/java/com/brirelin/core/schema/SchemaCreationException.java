package com.brirelin.core.schema;

/**
 * Thrown when an XML schema cannot be loaded or its root element is not a global element.
 */
public class SchemaCreationException extends RuntimeException {

    /**
     * Unchecked, so callers that load schemas need not declare it.
     */
    public SchemaCreationException(String message) {
        super(message);
    }
}
