package com.brirelin.core.type;

/**
 * Told when validation messages of a document appear or go away.
 */
public interface ValidationChangeListener extends java.util.EventListener {

    /**
     * The event's is… methods tell the kind of change before its error is used.
     */
    void validationChanged(ValidationChangeEvent event);
}
