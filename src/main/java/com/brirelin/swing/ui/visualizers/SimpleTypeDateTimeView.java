/*
 * Edits an ISO date-time value of a SimpleType model with a date popup and a time field placed
 * side by side. createEditorComponent builds both widgets and registers this view as their
 * property, focus and key listener. "time", non-null "calendar" and "newDate" events first write
 * the widgets' content into the model through populateModel, then redraw through populateView.
 * getText joins the popup date and the time field as date + "T" + time, and populateView splits
 * the model value at its first 'T' and feeds each half back into its widget. _currentDate and
 * _currentTime are scratch state that both directions overwrite.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.schema.SchemaSimpleType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinDateTools;
import com.brirelin.swing.ui.beans.JCalendarPopUp;
import com.brirelin.swing.ui.beans.JTimeOneField;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A date and time visualizer combining both of
 * <code>JCalendarPopUp</code> and <code>JTimeOneField</code>
 */
public class SimpleTypeDateTimeView extends AbstractSimpleTypeView implements PropertyChangeListener {
    
    /** the associated <code>JTimeOneField</code> */
    private JTimeOneField _timeField = null;
    
    /** the associated <code>JCalendarPopUp</code> */
    private JCalendarPopUp _calendarPopUp = null;
        
    /** holds a <code>Calendar</code> */
    private Calendar _calendar = null;
    
    /**
     * Last date and time halves, overwritten by each getText call (read from the widgets) and each
     * convertToDateTimeView call (split from the model value).
     */
    private String _currentDate = "";
    private String _currentTime = "";
    /**
     * Set to today's padded day, month and year by initDateToday, then replaced by the year, month
     * and day tokens of each model value that convertToDateTimeView parses.
     */
    private String _day = "";
    private String _month = "";
    private String _year = "";

    /**
     * Ctor
     */
    public SimpleTypeDateTimeView(SimpleType type) {
        super();
        setModel(type);
    }

    /**
     * The context goes to the superclass constructor before the model is set.
     */
    public SimpleTypeDateTimeView(SimpleType type, Type context) {
        super(context);
        setModel(type);
    }
    
    
    /**
     * Builds the visual components.
     */
    protected JComponent createEditorComponent() {
               
        // init date 
        _calendarPopUp = new JCalendarPopUp((SimpleType)getModel());
        // _calendar must exist before initDateToday runs below, which does nothing while it is
        // null.
        _calendar = Calendar.getInstance();
        // Registering as property listener is what routes the popup's "calendar" and "newDate"
        // events into propertyChange.
        _calendarPopUp.addPropertyChangeListener(this);
        _calendarPopUp.addFocusListener(this);
        _calendarPopUp.addKeyListener(this);

        // The popup's inner text field, not the popup, is the first focus target and the editor
        // field.
        setFirstFocusableComponent(_calendarPopUp.getTextField());
        setEditorField(_calendarPopUp.getTextField());
                
        initDateToday();
    
        boolean useErrorSound = getDOM().getGlobalDefinition().isErrorSound();
         
        // The third argument is true only when the schema type has no regular expression; the cast
        // requires the model's schema type to be a SchemaSimpleType.
        _timeField = new JTimeOneField(useErrorSound, getModel(), !((SchemaSimpleType)getModel().getSchemaType()).hasRegularExpression());
        // Fixed 60-pixel width; the height follows the default component height.
        _timeField.setPreferredSize(new Dimension(60, (int) getDefaultComponentHeight()));           
                                               
        _timeField.addPropertyChangeListener(this);
        _timeField.addFocusListener(this);
        // The key listener goes on the inner time field, while the focus listener goes on the
        // wrapper.
        _timeField.getTimeField().addKeyListener(this);
              
        // create panel 
        JPanel editor = new JPanel();
        // The popup, added without a constraint, takes BorderLayout's center and so all width left
        // after the time field's 60 pixels on the east.
        editor.setLayout(new BorderLayout(0, 0));
        editor.addPropertyChangeListener(this);

        editor.add(_calendarPopUp);
        editor.add(_timeField, BorderLayout.EAST);
        // Kept in _editorComponent as well as returned.
        _editorComponent = editor;
        // return the combined components
        return editor;
    }
    
    private String getCalendarString(JCalendarPopUp popUp) {
        return popUp.getCurrentDateFromTextField();
    }
         
    /** 
     * {@inheritDoc}
     */
    public String getText() {
        // Empty unless there is a date or a time not starting with "00:00:00"; with no date and
        // time "00:00:00" the result is "", with no date and time "12:30:00" it is "T12:30:00",
        // and a date D with an empty time gives D + "T00:00:00".
        String dateTime = "";
        _currentDate = getCalendarString(_calendarPopUp);
        _currentTime = _timeField.getTime();
        
        if ((_currentDate != null && _currentDate.length() != 0) 
            || (_currentTime != null && _currentTime.length() != 0 && !_currentTime.startsWith("00:00:00"))) {            
            // A null date is replaced by "", since StringBuffer.append would otherwise write
            // "null".
            if (_currentDate == null || _currentDate.length() == 0) {
                _currentDate = "";
            }
            if (_currentTime  == null || _currentTime.length() == 0) {
                _currentTime = "00:00:00";
            }
    
           dateTime = new StringBuffer().append(_currentDate).append("T").append(_currentTime).toString();
        }
        
        return dateTime;
    }
    
    
    /**
     * Handles property change events of the date and time components.
     * @param evt beans event
     */
    public void propertyChange(PropertyChangeEvent evt) {

        // A "time" change from the time field always writes the model and then redraws.
        if (evt.getPropertyName().equals("time")) {
            populateModel();
            populateView();
        }
        else if (evt.getPropertyName().equals("calendar")){
            // A "calendar" event with a null new value is ignored.
            if(evt.getNewValue() != null) {
                populateModel();
                populateView();
            }
        }
        else if (evt.getPropertyName().equals("newDate")) {
            populateModel();
            populateView();
        }
        else if (getModel() == evt.getSource()) {
            populateView();
        }
    }
    
    
    /**
     * Initializes day, month and year with today's date.
     */
    private void initDateToday() {
      
        if(_calendar != null) {

            // Day and month are left-padded to two digits, so day 7 becomes "07". Calendar.MONTH
            // counts from 0, so January yields 0 + 1 = "01"; the year is not padded.
            _day = Integer.toString(_calendar.get(Calendar.DATE));
            if(_day != null && _day.length() < 2) {
                _day = new StringBuffer().append("0").append(_day).toString();
            }
            
            _month = Integer.toString(_calendar.get(Calendar.MONTH) + 1);
            if(_month != null && _month.length() < 2) {
                _month = new StringBuffer().append("0").append(_month).toString();
            }
            
            _year = Integer.toString(_calendar.get(Calendar.YEAR));
        }    

    }

    /**
     * Splits a Date string into Day, Month and Year.
     * @param longDate (String)
     */
    private void splitDate(String longDate) {
        // Reads a dot-separated day.month.year string: "a.b.c" sets day a, month b and year c.
        // Missing tokens leave earlier values. StringTokenizer skips empty tokens, so "..c" sets
        // only the day, to c.
        StringTokenizer stk;
        if(longDate != null && longDate.length() > 0) {
            stk = new StringTokenizer(longDate, ".");
            if(stk.hasMoreElements()) {
                _day = stk.nextToken();
            }
            if(stk.hasMoreElements()) {
                _month = stk.nextToken();
            }
            if(stk.hasMoreElements()) {
                _year = stk.nextToken();
            }
        }
    }
    
    /**
     * Updates the whole <code>Visualizer</code> with the current value from model.
     */
    public void populateView() {
        
          // Without a model nothing is pushed to the widgets, but the repaint below still runs.
          if(_model != null) {
              
              // Sets _currentDate and _currentTime from the value; a value without 'T' leaves both
              // empty.
              convertToDateTimeView(((SimpleType)getModel()).getValue());
    
              // The widgets are null until createEditorComponent has run.
              if(_calendarPopUp != null) {
                  if(_currentDate != null) {
                      _calendarPopUp.setText(_currentDate);
                  } 
              }
             
              if (_timeField != null) {
                  if(_currentTime != null) {
                      // format time string before add to visualizer
                      if (_currentTime != null && getStyle().getTimeFormat() != null) {
                          try {
                              // Converts the ISO time into the style's time format. If formatTo
                              // throws, the assignment is skipped and the field gets the ISO
                              // string unchanged.
                              _currentTime = BrireLinDateTools.formatTo(BrireLinDateTools.isoTimeFormat, _currentTime, getStyle().getTimeFormat());
                          } catch (Exception e) {

                          }
                      }
                      
                      _timeField.setTime(_currentTime);
                  }
              }
          }
 
          if (getEditor() != null) {
              getEditor().repaint();
          }
    }
       
    /**
     * Splits an ISO date time value (CCYY-MM-DDThh:mm:ss) into its date and time parts.
     * @param value
     */
    private void convertToDateTimeView(String value) {
        // Resetting both halves first makes an absent or empty value clear both widgets.
        _currentDate = "";
        _currentTime = "";
        if(value != null && value.length() > 0) {
            
            // stripe date and time
            int indexDate = value.indexOf("T");
            
            // A value without 'T' is ignored; one starting with 'T' has an empty date part.
            if(indexDate >= 0) {
                
                // For "Y-M-DThh:mm:ss" the date part "Y-M-D" yields year Y, month M and day D. The
                // time part is everything after the first 'T', including any suffix after the
                // seconds.
                String date = value.substring(0, indexDate);
                StringTokenizer st = new StringTokenizer(date, "-");
                
                if(st.hasMoreElements()) {
                    _year = st.nextToken();
                }
                if(st.hasMoreElements()){
                    _month = st.nextToken();
                }
                
                if(st.hasMoreElements()){
                    _day = st.nextToken();
                }
            
                _currentDate = date;
                _currentTime = value.substring(indexDate+1, value.length());
            }
        }
    }
       
    /**
     * Fills the model with values from the user interface.
     */
    public void populateModel() {
        
        super.populateModel();
    }
    
   
    /**
     * {@inheritDoc}
     */
    public void setRequired(boolean required) {

        // Colors apply only once both widgets exist.
        if(_calendarPopUp != null && _timeField != null) {
            
            // An explicit style background overrides the required and optional colors.
            if(getStyle().getBackgroundColor() != null) {
                _calendarPopUp.setBackground(getStyle().getBackgroundColor());
                _timeField.setBackground(getStyle().getBackgroundColor());
            } 
            else {
                if (required) {
                    // Required fields use the application color when the style marks them
                    // application-required, and the schema-required color otherwise.
                    if(getStyle().isApplicationRequired()) {
                        _calendarPopUp.setBackground(getDOM().getApplicationFieldColor());
                        _timeField.setBackground(getDOM().getApplicationFieldColor());
                    }
                    else {
                        _calendarPopUp.setBackground(getDOM().getSchemaRequiredFieldColor());
                        _timeField.setBackground(getDOM().getSchemaRequiredFieldColor());
                    }
                }
                else { // optional field color
                    _calendarPopUp.setBackground(getDOM().getOptionalFieldColor());
                    _timeField.setBackground(getDOM().getOptionalFieldColor());
                }
            }
        }
    }
    
    public void setEnabled(boolean enabled) {
        // The superclass is updated first, then both widgets once they exist.
        super.setEnabled(enabled);
        
        if (_timeField != null && _calendarPopUp != null) {
            _timeField.setEnabled(enabled);
            _calendarPopUp.setEnabled(enabled);
        }
    }
    
    public void setEditable(boolean editable) {

        if(_timeField != null && _calendarPopUp != null) {
            _timeField.setEditable(editable);
            _calendarPopUp.setEditable(editable);
            // The popup copies the time field's background so the two halves match. initColor is
            // called only when switching to editable.
            _calendarPopUp.setBackground(_timeField.getBackground());
   
        }
         
        if (editable) {
            initColor();            
        }
    }
    
    /**
     * @see com.brirelin.core.ui.TypeVisualizer
     */
    public void release() {
       
        // Leaves the DOM's change support only when the model has a DOM.
        if (_model != null && _model.getDOM() != null) {
            getDOM().getPropertyChangeSupport().removePropertyChangeListener(this);
        }
        // Focus and key listeners are removed from both widgets, and then the popup is released.
        if (_calendarPopUp != null) {
            _calendarPopUp.removeFocusListener(this);
            _calendarPopUp.removeKeyListener(this);
            _calendarPopUp.release();
        }
        if (_timeField != null) {
            _timeField.removeFocusListener(this);
            _timeField.removeKeyListener(this);
        }
    
        // Superclass release runs last, after this view's widgets are detached.
        super.release();

    }
}
