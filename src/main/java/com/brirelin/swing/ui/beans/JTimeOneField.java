package com.brirelin.swing.ui.beans;

import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinDateTools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusAdapter;
import java.awt.event.FocusEvent;
import java.text.ParseException;

import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.PlainDocument;

/**
 * One text field for a time. With the format check on it takes only text that fits the time
 * format of the type's style (HH:mm:ss without one): digits where the format has hour, minute,
 * second or millisecond letters, hours up to 23 (11 for K, 12 for h, 24 for k), minutes and seconds up to
 * 59, and the format's other characters as they are. When the user leaves the field or presses
 * Enter after a change, it fires the property "time".
 */
public class JTimeOneField extends JPanel {

	private static final String DEFAULT_FORMAT = "HH:mm:ss";

	private JTextField _timeField;
	private boolean _errorSound;
	private String _format;
	private boolean _checkFormat;
	private String _committedTime = "";

	/**
	 * @param errorSound  beep when typed text is refused
	 * @param model       the type whose style gives the time format
	 * @param checkFormat whether typed text must fit the time format
	 */
	public JTimeOneField(boolean errorSound, Type model, boolean checkFormat) {
		super(new BorderLayout());
		_errorSound = errorSound;
		_checkFormat = checkFormat;
		String format = model.getStyle().getTimeFormat();
		_format = format == null || format.length() == 0 ? DEFAULT_FORMAT : format;
		_timeField = new JTextField(new TimeDocument(), "", 0);
		_timeField.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				commit();
			}
		});
		_timeField.addFocusListener(new FocusAdapter() {
			public void focusLost(FocusEvent e) {
				commit();
			}
		});
		add(_timeField, BorderLayout.CENTER);
	}

	public JTextField getTimeField() {
		return _timeField;
	}

	/** The time as xs:time: text in a style's format is turned into HH:mm:ss, other text comes as it is. */
	public String getTime() {
		String text = _timeField.getText();
		try {
			return text.length() == 0 || _format.equals(DEFAULT_FORMAT) ? text
					: BrireLinDateTools.formatTo(_format, text, BrireLinDateTools.isoTimeFormat);
		} catch (ParseException e) {
			return text;
		}
	}

	/** Shows the time as it is; null clears the field. */
	public void setTime(String time) {
		boolean check = _checkFormat;
		_checkFormat = false;
		_timeField.setText(time == null ? "" : time);
		_checkFormat = check;
		_committedTime = _timeField.getText();
	}

	public void setEditable(boolean editable) {
		_timeField.setEditable(editable);
	}

	public void setEnabled(boolean enabled) {
		super.setEnabled(enabled);
		_timeField.setEnabled(enabled);
	}

	public void setBackground(Color color) {
		super.setBackground(color);
		if (_timeField != null) {
			_timeField.setBackground(color);
		}
	}

	private void commit() {
		String time = _timeField.getText();
		if (!time.equals(_committedTime)) {
			String old = _committedTime;
			_committedTime = time;
			firePropertyChange("time", old, time);
		}
	}

	/**
	 * Whether the text is the format's start: each character fits the format at its position.
	 */
	private boolean fitsFormat(String text) {
		if (text.length() > _format.length()) {
			return false;
		}
		for (int i = 0; i < text.length(); i++) {
			char f = _format.charAt(i);
			char c = text.charAt(i);
			if ("HhkKmsS".indexOf(f) >= 0) {
				if (!Character.isDigit(c)) {
					return false;
				}
			} else if (c != f) {
				return false;
			}
		}
		// Each complete field of letters must be in its range.
		int i = 0;
		while (i < text.length()) {
			char f = _format.charAt(i);
			int end = i;
			while (end < _format.length() && _format.charAt(end) == f) {
				end++;
			}
			if (end <= text.length() && "HhkKms".indexOf(f) >= 0) {
				int value = Integer.parseInt(text.substring(i, end));
				int max = f == 'H' ? 23 : f == 'K' ? 11 : f == 'h' ? 12 : f == 'k' ? 24 : 59;
				if (value > max) {
					return false;
				}
			}
			i = end;
		}
		return true;
	}

	/** Refuses edits whose result does not fit the format while the check is on. */
	private class TimeDocument extends PlainDocument {

		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException {
			if (str == null) {
				return;
			}
			if (_checkFormat) {
				String text = getText(0, getLength());
				String proposed = text.substring(0, offs) + str + text.substring(offs);
				if (!fitsFormat(proposed)) {
					if (_errorSound) {
						Toolkit.getDefaultToolkit().beep();
					}
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
