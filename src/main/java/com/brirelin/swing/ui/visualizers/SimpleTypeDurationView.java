package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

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
     * An empty panel; the two date views are added later, in populateView.
     */
    protected JComponent createEditorComponent() {
        // create panel

        JPanel editor = new JPanel();
        editor.addPropertyChangeListener(this);
        editor.addFocusListener(this);
        _editorComponent = editor;
        return editor;
    }

    public String getText() {        
        // A duration has no single text value; its content lives in the embedded date views.
        return null;
    }
    
    /**
     * Fills the model with values from the user interface.
     */
    public void populateModel() {
        super.populateModel();
    }

    public void populateView() {
        JPanel calendarPanel = (JPanel) _editorComponent;

        // place the two date views side by side

        calendarPanel.setLayout(new BorderLayout());
        // Adds two new date views on every call without removing the old ones. Both share the same
        // model.
        calendarPanel.add(BorderLayout.EAST, new SimpleTypeDateView(getModel()));
        calendarPanel.add(BorderLayout.WEST, new SimpleTypeDateView(getModel()));       
    }
               
    public void resetError() {        
        // do nothing, the error gets resetable in sub controllers of the embedded fields
    }
 

    public void setModel(Type type) {
        super.setModel(type);
        // An empty or null initial value triggers populateModel straight away, so the model is
        // filled from the UI at setup.
        if (((SimpleType)type).getValue() == null || ((SimpleType)type).getValue().length() == 0) {
            populateModel();           
        }          
    }    
    
    /**
     * A duration can not be required as a whole
     */
    @Override
    public void setRequired(boolean aBoolean) {        
    }
    
    @Override
    public void showLabel(boolean show) {
        // do nothing, duration has always no label
    }

}
