package com.brirelin.core.dom;

/**
 * A property change of a type that also names the view the change came from, so that view does
 * not refresh itself from it.
 */
public class BrireLinPropertyChangeEvent extends java.beans.PropertyChangeEvent {

    private Object _viewSource;

    public BrireLinPropertyChangeEvent(Object source, String propertyName, Object oldValue, Object newValue,
            Object viewSource) {
        super(source, propertyName, oldValue, newValue);
        // Kept apart from source, which PropertyChangeEvent keeps for the changed object; this
        // names the view that made the change.
        _viewSource = viewSource;
    }

    public Object getViewSource() {
        return _viewSource;
    }
}
