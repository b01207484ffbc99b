package com.brirelin.swing.ui.beans;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * The calendar of the date popups. It fires "calendar" with the new Calendar as new value and, as
 * old value, a Boolean that tells the popup whether to close: true when a day was picked, false
 * when the month or year was changed or the date set from outside.
 */
public class JCalendar extends com.toedter.calendar.JCalendar {

	/** Set while a picked day is handled. */
	private boolean _dayPicked = false;

	/** A smaller font and two-letter weekday names fit the calendar into the popup's 160x140. */
	public JCalendar() {
		super();
		setFont(getFont().deriveFont(9f));
		setMaxDayCharacters(2);
	}

	public void propertyChange(PropertyChangeEvent evt) {
		_dayPicked = "day".equals(evt.getPropertyName());
		try {
			super.propertyChange(evt);
		} finally {
			_dayPicked = false;
		}
	}

	protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
		if ("calendar".equals(propertyName)) {
			super.firePropertyChange(propertyName, Boolean.valueOf(_dayPicked), newValue);
		} else {
			super.firePropertyChange(propertyName, oldValue, newValue);
		}
	}

	/** Removes every listener on the calendar's properties. */
	public void release() {
		PropertyChangeListener[] listeners = getPropertyChangeListeners();
		for (int i = 0; i < listeners.length; i++) {
			removePropertyChangeListener(listeners[i]);
		}
	}
}
