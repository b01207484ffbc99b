/*
 * Edits an int within [min, max] through a text field with a vertical scroll bar beside it,
 * keeping both in step with _value. Each caret move checks the typed text, colouring it dark green
 * and moving the bar when it parses within range, or red otherwise; Enter commits only green text.
 * The bar holds the value mirrored as max+min-value, so pushing it up raises the number. Every
 * change goes through the three-argument setValue, which clamps, updates the views the caller asks
 * for, and fires a "value" property change.
 */
package com.brirelin.swing.ui.beans;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.AdjustmentEvent;
import java.awt.event.AdjustmentListener;

import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;

public class JSpinField extends JPanel implements CaretListener, AdjustmentListener, ActionListener {

	private JTextField 	_textField;
	private JScrollBar 	_scrollBar;
	private Color			_darkGreen;
	private int 			_min = 0;
	private int 			_max = 100;
	private int 			_value = 0; 
	
	public JSpinField() {
		_darkGreen = new Color(0,150,0);
		setLayout(new BorderLayout());
		
		// Text Field
		_textField = new JTextField(Integer.toString(_value));
		_textField.addCaretListener(this);
		_textField.addActionListener(this);
		add(_textField, BorderLayout.CENTER);
		
		// Scroll Bar
		_scrollBar = new JScrollBar(JScrollBar.VERTICAL, 0, 0, 0, 100);
		_scrollBar.setPreferredSize(new Dimension(
			_scrollBar.getPreferredSize().width, 
			_textField.getPreferredSize().height));
		_scrollBar.setMinimum(_min);
		_scrollBar.setMaximum(_max);
		// Mirrored position: with min 0, max 100 and value 30 the bar sits at 70.
		_scrollBar.setValue(_max+_min-_value);
		// A JScrollBar's value cannot exceed maximum minus visible amount, so an extent of 0 lets
		// the bar reach max and therefore show min.
		_scrollBar.setVisibleAmount(0);
		_scrollBar.addAdjustmentListener(this);
		add(_scrollBar, BorderLayout.EAST);
	}

	public void actionPerformed(ActionEvent e) {
		// Only caretUpdate sets dark green, and only after the text parsed within range, so the
		// parse below gets valid input.
		if (_textField.getForeground().equals(_darkGreen)) 
			setValue(Integer.valueOf(_textField.getText()).intValue());
	}

	/**
	 * Trace: with min 0 and max 100, dragging the bar to 70 gives value 30.
	 */
	public void adjustmentValueChanged(AdjustmentEvent e) {
		// Undo the mirroring. The scroll bar is not updated, as it is the source of the change. A bar
		// that only follows the value typed (caretUpdate) leaves the text as it is.
		if (_max+_min-e.getValue() != _value)
			setValue(_max+_min-e.getValue(), true, false);
	}

	public void caretUpdate(CaretEvent e) {
		try {
			// Empty or non-numeric text throws NumberFormatException and is coloured red below.
			int testValue = Integer.valueOf(_textField.getText()).intValue();
			if (testValue >= _min && testValue<=_max) {
				_textField.setForeground(_darkGreen);
				// The text field is not rewritten, which would replace what the user is typing. The
				// scroll bar follows, so its arrows step from the typed value.
				this.setValue(testValue, false, true);
			} else _textField.setForeground(Color.red);
		} catch (Exception ex) {
			if (ex instanceof NumberFormatException) _textField.setForeground(Color.red); 
		}
		_textField.repaint();
	}
	
	public int getMaximum() { return _max; }

	public int getMinimum() { return _min; }

	public int getValue() { return _value; }

	public static void main(String[] args) {
		JFrame frame = new JFrame("JSpinField");
		frame.getContentPane().add(new JSpinField());
		frame.pack();
		frame.setVisible(true);
	}
	
	/**
	 * JPanel's constructor applies look-and-feel font and colours before _textField is assigned,
	 * hence the null check; afterwards only the text field gets the font.
	 */
	public void setFont(Font font) {
		if (_textField!=null)
			_textField.setFont(font);
	}
	
	public void setForeground(Color fg) {
		if (_textField!=null)
			_textField.setForeground(fg);
	}
	
	public void setMaximum(int newMaximum) { 
		_max = newMaximum;
		_scrollBar.setMaximum(_max);
	}

	public void setMinimum(int newMinimum) {
		_min = newMinimum;
		_scrollBar.setMinimum(_min);
	}

	public void setValue(int newValue) { setValue(newValue, true, true); }
	
	protected void setValue(int newValue, boolean updateTextField, boolean updateScrollbar) {
		int oldValue = _value;		
		
		// Clamp: with min 0 and max 100, 150 becomes 100 and -5 becomes 0.
		if (newValue < _min) _value = _min; 
		else if (newValue > _max) _value = _max; 
			 else _value = newValue;
		
		if (updateTextField) {
			_textField.setText(Integer.toString(_value));
			// Black is set after setText because the caret event that setText raises can colour
			// the text green; black marks a committed value.
			_textField.setForeground(Color.black);
		}
		
		if (updateScrollbar)
			_scrollBar.setValue(_max+_min-_value);
		
		// firePropertyChange with ints sends nothing when old and new are equal, so clamping to
		// the current value notifies no one.
		firePropertyChange("value", oldValue, _value);
	}

}
