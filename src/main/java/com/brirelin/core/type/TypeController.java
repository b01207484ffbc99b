package com.brirelin.core.type;

import com.brirelin.core.dom.Document;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * The document's controller: its error controller, the dirty state (property "dirty") and the
 * value changes of all its types, and the required state that depends on the user's choices.
 */
public class TypeController {

    /**
     * Listeners get this name with old value false and new value true on the first change, and the
     * reverse on resetDirty.
     */
    public static final String PROPERTY_DIRTY = "dirty";

    private Document _dom;
    private ErrorController _errorController;
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    private boolean _dirty;

    public TypeController(Document dom) {
        _dom = dom;
        _errorController = new ErrorController(dom);
    }

    /**
     * Checks the required values below a type again, after its serialization state changed: a
     * required value counts only where all its holders are written.
     *
     * @param deep also look into the entries of lists
     */
    public static void handleDynamicRequiredState(Type type, boolean deep) {
        // A simple type is a leaf, so its value is checked and there is nothing below it to visit.
        if (type.isSimple()) {
            ((SimpleType) type).validateValue();
            return;
        }
        // Without deep, a list and all of its entries are skipped.
        if (type.isList() && !deep) {
            return;
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            handleDynamicRequiredState((Type) children.get(i), deep);
        }
    }

    public ErrorController getErrorController() {
        return _errorController;
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        _propertyChangeSupport.removePropertyChangeListener(listener);
    }

    /** Passes on a change of one of the document's types. */
    public void firePropertyChange(PropertyChangeEvent event) {
        _propertyChangeSupport.firePropertyChange(event);
    }

    /** Marks the document as changed; the listeners hear of it when it was unchanged before. */
    public void fireDirtyChange() {
        // Only the change from clean to dirty fires, and none fires while the document is binding.
        if (!_dirty && !_dom.isBinding()) {
            _dirty = true;
            _propertyChangeSupport.firePropertyChange(PROPERTY_DIRTY, Boolean.FALSE, Boolean.TRUE);
        }
    }

    public boolean isDirty() {
        return _dirty;
    }

    /** Marks the document as saved. */
    public void resetDirty() {
        // Resetting a clean document fires nothing, so listeners see only real transitions.
        if (_dirty) {
            _dirty = false;
            _propertyChangeSupport.firePropertyChange(PROPERTY_DIRTY, Boolean.TRUE, Boolean.FALSE);
        }
    }
}
