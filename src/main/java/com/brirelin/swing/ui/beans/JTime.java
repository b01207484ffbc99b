/*
 * Lets the user enter a time as hours, minutes and seconds in up to three two-character fields,
 * placed left to right in the order the model's time format lists them. Each field's document
 * refuses inserts that are not numbers or would exceed two characters, and moves focus on when
 * typing at the second position; Enter also moves focus on. setTime splits a colon-separated
 * string into the fields, while getTime reads them back, pads each part to two digits and joins
 * them as hh:mm:ss. Leaving a field permanently fires a "time" property change carrying no values.
 */
package com.brirelin.swing.ui.beans;

import com.brirelin.core.type.Type;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.util.StringTokenizer;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

public class JTime extends JPanel {

 private JTextField _textFieldHours   = null;
 private JTextField _textFieldMinutes = null;
 private JTextField _textFieldSeconds = null;
 
 private JLabel _labelHours   = null;
 private JLabel _labelMinutes = null;
 private JLabel _labelSeconds = null;

 private String _hours = "00";
 private String _minutes = "00";
 private String _seconds = "00";
 private String _time = "";

 private boolean _useErrorSound = false;
 
 private Type _model = null;
 
 public JTime(boolean useErrorSound, Type model) {
    super();
     // _model must be set before initView, since getPanelTime reads the time format from it; a
     // null model throws NullPointerException there.
     _model = model;
    initView();
    _useErrorSound = useErrorSound;
 }
 
 protected void initView() {
    setLayout(new BorderLayout());
    _textFieldHours = new JTextField(_hours);
    _textFieldMinutes = new JTextField(_minutes);
    _textFieldSeconds = new JTextField(_seconds);
    // setDocument replaces the document built with "00", so each field starts empty; readTime
    // reads an empty field as 00.
    _textFieldHours.setDocument(new TimeFieldDocument("h"));
    _textFieldMinutes.setDocument(new TimeFieldDocument("m"));
    _textFieldSeconds.setDocument(new TimeFieldDocument("s"));
    _labelHours = new JLabel("hh ");
    _labelMinutes = new JLabel("mm ");
    _labelSeconds = new JLabel("ss ");
    add(getPanelTime());
 }
 
 
private JPanel getPanelTime() {
		FontMetrics metrics = _textFieldHours.getFontMetrics(_textFieldHours.getFont());
		// Each field column is as wide as "00" plus 12 pixels; label columns take their preferred
		// width.
		int width = metrics.stringWidth(_hours);
		width = width + 12;
		String colSpec = width+"px,pref,"+width+"px,pref,"+width+"px,pref";
		String rowSpec = "pref";
		JPanel panelTime = new JPanel(new FormLayout(colSpec, rowSpec));
		// lay out the fields in the order given by the configured time format
    String timeFormat = _model.getXUIDefinition().getStyle().getTimeFormat();
    
    // An empty or missing time format adds no fields and returns the empty panel.
    if (timeFormat != null && timeFormat.length() > 0) {
        StringTokenizer st = new StringTokenizer(timeFormat, ":");
        
        String [] timeArray = new String[st.countTokens()];
        int counter = 0;
        while (st.hasMoreElements()) {
            timeArray[counter] = st.nextToken();
            counter++;
        }
    	   
        KeyStroke enter = javax.swing.KeyStroke.getKeyStroke(KeyEvent.VK_ENTER, 0);
        
        for(int i = 0; i < timeArray.length; i++) {
        	// Matching ignores case; tokens other than hh, mm and ss add nothing and leave their
        	// columns empty.
        	if(timeArray[i].toLowerCase().equals("hh")) {
        		// Part i goes in column 2i+1 with its label in 2i+2, so format "mm:ss" puts
        		// minutes in column 1 and seconds in column 3; F,C fills the cell horizontally and
        		// centres it vertically.
        		panelTime.add(_textFieldHours, (i*2+1)+",1,F,C");
				panelTime.add(_labelHours, (i*2+1+1)+",1,F,C");    			
				_textFieldHours.addFocusListener(new SimpleTypeTimeViewListener());
				// The action's name is the key in both the input map and the action map, which
				// ties Enter to nextFocusAction.
				_textFieldHours.getInputMap(JComponent.WHEN_FOCUSED).put(enter,  nextFocusAction.getValue(Action.NAME));
				_textFieldHours.getActionMap().put(nextFocusAction.getValue(Action.NAME), nextFocusAction);
			}
        	
        	if(timeArray[i].toLowerCase().equals("mm")) {
        		panelTime.add(_textFieldMinutes,(i*2+1)+",1,F,C");
				panelTime.add(_labelMinutes,(i*2+1+1)+",1,F,C");    			
				_textFieldMinutes.addFocusListener(new SimpleTypeTimeViewListener());
				_textFieldMinutes.getInputMap(JComponent.WHEN_FOCUSED).put(enter,  nextFocusAction.getValue(Action.NAME));
				_textFieldMinutes.getActionMap().put(nextFocusAction.getValue(Action.NAME), nextFocusAction);
			}
        	
        	if(timeArray[i].toLowerCase().equals("ss")) {
        		panelTime.add(_textFieldSeconds,(i*2+1)+",1,F,C");
				panelTime.add(_labelSeconds,(i*2+1+1)+",1,F,C");    			
				_textFieldSeconds.addFocusListener(new SimpleTypeTimeViewListener());
				_textFieldSeconds.getInputMap(JComponent.WHEN_FOCUSED).put(enter,  nextFocusAction.getValue(Action.NAME));
				_textFieldSeconds.getActionMap().put(nextFocusAction.getValue(Action.NAME), nextFocusAction);
			}
        }    	
		return panelTime;
    }
    return panelTime;
}


/**
 * As a field initializer this runs before the constructor body, so it already exists when initView
 * binds it.
 */
public Action nextFocusAction = new AbstractAction("Move Focus Forwards") {
	public void actionPerformed(ActionEvent evt) {
		if (evt.getSource().equals(_textFieldHours)) ((Component)evt.getSource()).transferFocus();
		else if (evt.getSource().equals(_textFieldMinutes)) ((Component)evt.getSource()).transferFocus();
		else if (evt.getSource().equals(_textFieldSeconds)) ((Component)evt.getSource()).transferFocus();
	}
};
 
 
 private void splitTime(String timeValue) {
     if (timeValue != null && timeValue.length() > 0) {
        // Parts fill hours, minutes and seconds in order without padding; "7:5" sets hours 7 and
        // minutes 5 and keeps the previous seconds.
        StringTokenizer stk = new StringTokenizer(timeValue, ":");
        if(stk.hasMoreElements()) {
            _hours = stk.nextToken();            
        }
        if(stk.hasMoreElements()) {
            _minutes = stk.nextToken();                
        }
        if(stk.hasMoreElements()) {
            _seconds = stk.nextToken();                
        }
     }
 }

 private String readTime() {
        // Also refreshes the cached parts that getHours, getMinutes and getSeconds return, which
        // otherwise hold the last value set or read.
        _hours = this._textFieldHours.getText();
        _minutes = this._textFieldMinutes.getText();
        _seconds = this._textFieldSeconds.getText();
        if(_hours.length() < 1) {
            _hours = "00";            
        }
        if(_minutes.length() < 1) {
            _minutes = "00";            
        }
        if(_seconds.length() < 1) {
            _seconds = "00";            
        }
        // Padding trace: fields "4", "28" and empty give 04:28:00.
        if(_hours.length() == 1) {
         _hours = "0"+_hours;
        }
        if(_minutes.length() == 1) {
         _minutes = "0"+_minutes;            
        }
        if(_seconds.length() == 1) {
            _seconds = "0"+_seconds;
        }
        // create time string as hh:mm:ss format ex. 04:28:00
        //
        _time = "";
        _time += _hours;
        _time += ":";
        _time += _minutes;
        _time += ":";
        _time += _seconds;
        return _time;
 }
 

 public String getHours() {
 	    return _hours;
 	 }
 
 public String getMinutes() {
         return _minutes;
  }
 
 public String getSeconds() {
        return _seconds;
 }

 public String getTime() {
     return readTime();
 }
 
 public void setTime(String time) {
     // The text passes through TimeFieldDocument, so a part longer than two characters or not a
     // number leaves its field empty.
     splitTime(time);
     setTextfieldHours();
     setTextfieldMinutes();
     setTextfieldSeconds();
 }

 private void setTextfieldHours() {
     _textFieldHours.setText(_hours);
 }
 
 private void setTextfieldMinutes() {
     _textFieldMinutes.setText(_minutes);
 }

 private void setTextfieldSeconds() {
    _textFieldSeconds.setText(_seconds);
}

 public void setBackground(Color color) {
     // JPanel's constructor sets a background before the fields exist, hence the null checks; only
     // the three fields are recoloured, not the panel or labels.
     if (((_textFieldHours != null && _textFieldMinutes != null) && _textFieldSeconds != null) && color != null) {
        _textFieldHours.setBackground(color);
        _textFieldMinutes.setBackground(color);
        _textFieldSeconds.setBackground(color);
     }
   }
   
 /**
  * Left empty, so font and foreground changes reach no field or label.
  */
 public void setFont(Font font) {}
 
 public void setForeground(Color fg) {}
 
 public void setEnabled(boolean enabled) {
     // All six components are created together in initView, so checking the hours field covers the
     // rest; the panel's own enabled state is unchanged.
     if (_textFieldHours != null) {
        _textFieldHours.setEnabled(enabled);
        _textFieldMinutes.setEnabled(enabled);
        _textFieldSeconds.setEnabled(enabled);
        _labelHours.setEnabled(enabled);
        _labelMinutes.setEnabled(enabled);
        _labelSeconds.setEnabled(enabled);
     }
 }   

  // Time input field verification: accepts only digits,
  // at most two characters per field
  //
  class TimeFieldDocument extends PlainDocument {
      /**
       * One of h, m or s, used to pick which field focus moves from.
       */
      private String whichField = "";

      public TimeFieldDocument(String field) {
          whichField = field;
      }

      public void insertString(int offset, String s, AttributeSet attributeSet) throws BadLocationException {
        try {
            // The insert is kept only if the text stays within two characters and s parses as an
            // int; a parse failure jumps to the catch.
            if (getLength() + s.length() <= 2){
            Integer.parseInt(s);
            super.insertString(offset, s, attributeSet);
            }
            // test if we have reached the end of the field 
            // if so, then perform a transferFocus() automatic.
            //
            if (offset == 1 && whichField.equals("h")) {
                // Runs whether or not the insert above was kept.
                _textFieldHours.transferFocus();
            }
            else 
                if (offset == 1 && whichField.equals("m")) {
                _textFieldMinutes.transferFocus();
            }
            else
                if (offset == 1 && whichField.equals("s")) {
                _textFieldSeconds.transferFocus();
            }
        } 
        catch (Exception ex) {
            // do nothing. don't add. preserve old value.
            if(_useErrorSound) Toolkit.getDefaultToolkit().beep();
        }
      }
   }

  // Fires a "time" property change when the hh, mm or ss field
  // loses focus permanently, and selects the field's text when
  // it gains focus.
  // 
  class SimpleTypeTimeViewListener implements FocusListener {
 
	   public void focusLost(FocusEvent e) {
	        if(e.getSource() == _textFieldHours) {
	            if (!e.isTemporary()) {
	                // With null old and new values the event is still sent, so each permanent
	                // focus loss notifies listeners, which read the value through getTime;
	                // temporary losses send nothing.
	                firePropertyChange("time", null, null);
	            }
	        }
	        else if(e.getSource() == _textFieldMinutes) {
	            if (!e.isTemporary()) {
	                firePropertyChange("time", null, null);
	            }
	        }
	        else if(e.getSource() == _textFieldSeconds) {
	            if (!e.isTemporary()) {
	            		firePropertyChange("time", null, null);
	            }
	        }
	    }	    
	   
	   public void focusGained(FocusEvent e) {
	       if(e.getSource() == _textFieldHours) {
	           // Selecting all lets the next typed digit replace the field's text instead of being
	           // refused by the two-character limit.
	           _textFieldHours.selectAll();
	       }
	       if(e.getSource() == _textFieldMinutes) {
	           _textFieldMinutes.selectAll();
	       }
	       if(e.getSource() == _textFieldSeconds) {
	           _textFieldSeconds.selectAll();
	       }
	   }
  }
}
