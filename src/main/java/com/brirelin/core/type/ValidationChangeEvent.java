package com.brirelin.core.type;

import com.brirelin.core.error.Error;

/**
 * One change of the validation state: an error occurring or resolved, all errors resolved, or
 * the result of a full document validation (then the source is the Document).
 */
public class ValidationChangeEvent extends java.util.EventObject {

    public static final int OCCURING = 1;
    public static final int RESOLVED = 2;
    public static final int RESOLVED_ALL = 3;
    public static final int FULL_DOM_VALIDATION = 4;

    private int _kind;
    private Error _error;

    /**
     * The kind is expected to be one of the constants above; any other value makes every is…
     * method return false.
     */
    public ValidationChangeEvent(Object source, int kind, Error error) {
        super(source);
        _kind = kind;
        _error = error;
    }

    public Error getError() {
        return _error;
    }

    public boolean isOccuring() {
        return _kind == OCCURING;
    }

    public boolean isResolved() {
        return _kind == RESOLVED;
    }

    public boolean isResolvedAll() {
        return _kind == RESOLVED_ALL;
    }

    public boolean isFullDOMValidation() {
        return _kind == FULL_DOM_VALIDATION;
    }
}
