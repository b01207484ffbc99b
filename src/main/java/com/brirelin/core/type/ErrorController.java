package com.brirelin.core.type;

import com.brirelin.core.dom.Document;
import com.brirelin.core.error.Error;
import com.brirelin.swing.ui.tools.Dialog;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Holds the validation errors of a document, a Vector of Errors per type, and tells its
 * ValidationChangeListeners of each error that occurs or is resolved and of full validations.
 */
public class ErrorController {

    private Document _dom;
    private Hashtable _errors = new Hashtable();
    private Vector _listeners = new Vector();

    public ErrorController(Document dom) {
        _dom = dom;
    }

    public void addValidationChangeListener(ValidationChangeListener listener) {
        if (!_listeners.contains(listener)) {
            _listeners.add(listener);
        }
    }

    public void removeValidationChangeListener(ValidationChangeListener listener) {
        _listeners.remove(listener);
    }

    private void fire(ValidationChangeEvent event) {
        // Iterates over a copy so a listener can add or remove listeners while being notified.
        Vector listeners = new Vector(_listeners);
        for (int i = 0; i < listeners.size(); i++) {
            ((ValidationChangeListener) listeners.get(i)).validationChanged(event);
        }
    }

    /** Type to Vector of its Errors. */
    public Hashtable getErrors() {
        // This is the live table; changes to it bypass the events.
        return _errors;
    }

    public boolean hasValidationErrors() {
        return !_errors.isEmpty();
    }

    public boolean hasErrors(Type type) {
        return _errors.containsKey(type);
    }

    /**
     * Adds an error of its holder (an equal message of the same holder is kept once).
     *
     * @param showDialog also show the message in a dialog
     */
    public void addError(Error error, boolean showDialog) {
        Vector errors = (Vector) _errors.get(error.getErrorHolder());
        if (errors == null) {
            errors = new Vector();
            _errors.put(error.getErrorHolder(), errors);
        }
        // An equal message for the same holder is dropped with no event and no dialog.
        for (int i = 0; i < errors.size(); i++) {
            if (((Error) errors.get(i)).getMessage().equals(error.getMessage())) {
                return;
            }
        }
        errors.add(error);
        fire(new ValidationChangeEvent(error.getErrorHolder(), ValidationChangeEvent.OCCURING, error));
        if (showDialog) {
            Dialog.showErrorDialog(error.getMessage());
        }
    }

    public void removeError(Error error) {
        Vector errors = (Vector) _errors.get(error.getErrorHolder());
        // An event fires only when the error was actually held. An emptied holder is removed so
        // hasErrors and hasValidationErrors stay accurate.
        if (errors != null && errors.remove(error)) {
            if (errors.isEmpty()) {
                _errors.remove(error.getErrorHolder());
            }
            fire(new ValidationChangeEvent(error.getErrorHolder(), ValidationChangeEvent.RESOLVED, error));
        }
    }

    /** Removes all errors of a type. */
    public void removeValidationError(Type type) {
        Vector errors = (Vector) _errors.remove(type);
        for (int i = 0; errors != null && i < errors.size(); i++) {
            // One RESOLVED event per error removed.
            fire(new ValidationChangeEvent(type, ValidationChangeEvent.RESOLVED, (Error) errors.get(i)));
        }
    }

    /**
     * Validates every value of the document at once and reports the result as one full validation
     * (the event's source is the Document).
     */
    public void validateAll() {
        _errors = new Hashtable();
        // Listeners are detached so the validation sends no per-error events. The finally block
        // restores them even on failure, but then no full-validation event fires.
        Vector listeners = _listeners;
        _listeners = new Vector();
        try {
            TypeController.handleDynamicRequiredState(_dom.getRootType(), true);
            _dom.getIdentityConstraints().validate(true);
        } finally {
            _listeners = listeners;
        }
        // Listeners get one event for the whole pass and read the results from getErrors.
        fire(new ValidationChangeEvent(_dom, ValidationChangeEvent.FULL_DOM_VALIDATION, null));
    }
}
