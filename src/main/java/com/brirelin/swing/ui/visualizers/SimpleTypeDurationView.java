package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import javax.swing.JComponent;
import javax.swing.JTextField;

/**
 * A visualizer describing the duration of an event
 */
public class SimpleTypeDurationView
    extends AbstractSimpleTypeView {

    /**
     * c'Tor
     */
    public SimpleTypeDurationView(SimpleType type) {
        super();
        setModel(type);
    }
    
    public SimpleTypeDurationView(SimpleType type, Type context) {
        super(context);
        setModel(type);
    }

    /**
     * A field holding the duration's lexical value (e.g. P1DT2H).
     */
    protected JComponent createEditorComponent() {
        JTextField editor = new JTextField();
        setEditorField(editor);
        _editorComponent = editor;
        return editor;
    }

    public String getText() {        
        return ((JTextField) getEditorField()).getText();
    }
    
    /**
     * Fills the model with values from the user interface.
     */
    public void populateModel() {
        super.populateModel();
    }

    public void populateView() {
        String value = ((SimpleType) getModel()).getValue();
        ((JTextField) getEditorField()).setText(value == null ? "" : value);
    }
               

    public void setModel(Type type) {
        super.setModel(type);
        // An empty or null initial value triggers populateModel straight away, so the model is
        // filled from the UI at setup.
        if (((SimpleType)type).getValue() == null || ((SimpleType)type).getValue().length() == 0) {
            populateModel();           
        }          
    }    
    
    @Override
    public void showLabel(boolean show) {
        // do nothing, duration has always no label
    }

}
