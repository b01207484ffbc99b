/*
 * Edits a date-only SimpleType value with a single JCalendarPopUp. populateView shows the model
 * value unchanged as popup text, with null as empty, and getText reads the popup's current date
 * back. Non-null "calendar" and "newDate" events write the model and then redraw. "propertyChange"
 * events only redraw. The time setting is always USE_NO_TIME.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.swing.ui.beans.JCalendarPopUp;

import java.beans.PropertyChangeEvent;

import javax.swing.JComponent;

public class SimpleTypeDateView extends AbstractSimpleTypeView {
    
    private String _timeSetting;
    private JCalendarPopUp _calendarPopUp = null;
    
    /**
     * Names for time settings; this class assigns only USE_NO_TIME.
     */
    public static final String USE_AS_START_TIME = "startTime";
    public static final String USE_AS_END_TIME = "endTime";    
    public static final String USE_DEFAULT_TIME = "defaultTime";
    public static final String USE_NO_TIME = "noTime";

    /**
     * The public constructors cast to SimpleType, so any other Type fails with ClassCastException.
     */
    public SimpleTypeDateView(Type type) {
        this((SimpleType)type);
    }
    
    public SimpleTypeDateView(Type type, Type context) {
        this((SimpleType)type, context);
    }

    private SimpleTypeDateView(SimpleType type) {
        super();
        initTimeSetting(type);
        setModel(type);
    }

    private SimpleTypeDateView(SimpleType type, Type context) {
        super();
        // The context is stored directly, since the superclass constructor used here takes none.
        _context = context;
        initTimeSetting(type);
        setModel(type);
    }
    
    protected JComponent createEditorComponent() {
        
        _calendarPopUp = new JCalendarPopUp((SimpleType)getModel());
        JCalendarPopUp editor = _calendarPopUp;  
        // The popup is registered as its own ancestor listener.
        editor.addAncestorListener(editor);
        
        editor.addPropertyChangeListener(this);
        setFirstFocusableComponent(editor.getTextField());
        setEditorField(editor.getTextField());
        getEditorField().addFocusListener(this);
        getEditorField().addKeyListener(this);
        
        _editorComponent = editor;
        return editor;
    }
    
    private String getCalendarString(JCalendarPopUp popUp) {
        return popUp.getCurrentDateFromTextField();
    }
    
    public String getText() {
        return getCalendarString((JCalendarPopUp)_editorComponent);
    }

    /**
     * The type is not consulted; the setting is always "noTime".
     */
    private void initTimeSetting(Type type) {
        _timeSetting = USE_NO_TIME;
    }

    
    public void populateView() {
        JCalendarPopUp calendarPopUp = (JCalendarPopUp)_editorComponent;
        if (calendarPopUp != null) {
            String value = "";
            if(((SimpleType)_model).getValue() != null) {
                value = ((SimpleType)_model).getValue();
            }
            
            calendarPopUp.setText(value);
        }
        if (getEditor() != null) {
            getEditor().repaint();
        }
    }
       
    /**
     * New event from dispatcher
     * @param evt beans event
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (evt.getPropertyName().equals("calendar")) {
            if(evt.getNewValue() != null) {
                populateModel();
                populateView();
            }
        }
        else if (evt.getPropertyName().equals("propertyChange")) {
            populateView();
        }
        else if (evt.getPropertyName().equals("newDate")) {
            populateModel();
            populateView();
        }
    }
    
    public void release() {
       if (getDOM() != null) {
           getDOM().getPropertyChangeSupport().removePropertyChangeListener(this);
       }
       if (_calendarPopUp != null) {
           _calendarPopUp.removeFocusListener(this);
           _calendarPopUp.removeKeyListener(this);
           _calendarPopUp.release();
       }
       
       _timeSetting = null;
       super.release();
    }

    /**
     * Before the popup exists, the call falls back to the superclass.
     */
    public void setEditable(boolean editable) {
        if (_editorComponent != null) {
            ((JCalendarPopUp)_editorComponent).setEditable(editable);
        }
        else {
            super.setEditable(editable);
        }
    }

    public float applySize(float fieldWidth) {
        // Reports the superclass width plus 24.
        return super.applySize(fieldWidth) + 24;
    }

}
