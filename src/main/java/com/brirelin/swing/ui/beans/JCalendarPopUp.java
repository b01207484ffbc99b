/*
 * A composite date editor that pairs a masked dd.MM.yyyy text field with a button that toggles an
 * undecorated dialog holding a JCalendar. Data moves both ways. A date picked in the calendar
 * arrives as a "calendar" property change, is formatted into the field and is re-published as
 * "newDate". A permanent focus loss parses the field strictly, pushes the date into the calendar
 * and fires "calendar" on this panel. The dialog is built lazily by getDialog; hiding it through
 * setPopUpVisible disposes it and drops the reference, so the next show builds a new one. Colors,
 * enabled and editable state, tooltips and listeners are routed to the text field, and in some
 * cases also to the button.
 */
package com.brirelin.swing.ui.beans;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.TextTools;
import com.brirelin.swing.ui.tools.GUITools;
import com.brirelin.swing.ui.wrapper.JAXJButton;
import com.brirelin.swing.ui.wrapper.JAXJDialog;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.StringTokenizer;

import javax.swing.BorderFactory;
import javax.swing.JDialog;
import javax.swing.JFormattedTextField;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.AncestorEvent;
import javax.swing.event.AncestorListener;
import javax.swing.text.MaskFormatter;

/*****************************************************************
 * A masked date text field with a button that opens a calendar popup.
 *****************************************************************/
public class JCalendarPopUp extends JPanel implements ActionListener, PropertyChangeListener, FocusListener, AncestorListener {

	private boolean _forceRefreshData;
	/**
	 * Public, static and mutable, so it is shared by all instances. While it is non-null it fixes
	 * the popup's size and right-aligns the popup to this panel. When it is null, the popup takes
	 * the calendar's preferred height and this panel's width.
	 */
	public static Dimension fixedPopupSize = new Dimension(160,140);

    /**
     * Indicates if the calendar popup is visible.
     */
    private boolean _isPopUpShowing = false;

	/**
	 * Masked field created in init. Most appearance and state calls on the panel are forwarded to
	 * it.
	 */
	private JFormattedTextField _textField;
	private JAXJButton _button;
	/**
	 * Null until getDialog creates it, and set back to null each time the popup is hidden.
	 */
	private JDialog _dialog;
	/**
	 * Supplies the owner window in getDialog and the validation state in isDateValid. Cleared by
	 * release.
	 */
	private SimpleType _model;

	/**
	 * One instance per panel, added to the content pane of every newly built dialog. Its
	 * "calendar" events are handled in propertyChange.
	 */
	protected JCalendar _calendar;

	/**
	 * @see java.awt.Component#addFocusListener(java.awt.event.FocusListener)
	 */
	public void addFocusListener(FocusListener focusListener) {
		// Focus listeners go to the children that actually take focus rather than to the panel.
		// The null checks cover calls made before init has created them.
		if (_textField != null)
			_textField.addFocusListener(focusListener);
		if (_button != null)
			_button.addFocusListener(focusListener);
	}

	/**
	 * @see java.awt.Component#addKeyListener(java.awt.event.KeyListener)
	 */
	public void addKeyListener(KeyListener keyListener) {
		// Only the text field gets key listeners, because the button is not focusable.
		if (_textField != null)
			_textField.addKeyListener(keyListener);
	}

	/**
	 * @see java.awt.Component#removeFocusListener(java.awt.event.FocusListener)
	 */
	public void removeFocusListener(FocusListener focusListener) {
		if (_textField != null)
			_textField.removeFocusListener(focusListener);
		if (_button != null)
			_button.removeFocusListener(focusListener);
	}

	/**
	 * @see java.awt.Component#removeKeyListener(java.awt.event.KeyListener)
	 */
	public void removeKeyListener(KeyListener keyListener) {
		if (_textField != null)
			_textField.removeKeyListener(keyListener);
	}

	/**
	 * @see javax.swing.event.AncestorListener#ancestorAdded(javax.swing.event.AncestorEvent)
	 */
	public void ancestorAdded(AncestorEvent event) {
	}

	/**
	 * @see javax.swing.event.AncestorListener#ancestorMoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorMoved(AncestorEvent event) {
		// Moving an ancestor would leave the popup at stale screen coordinates, so the popup is
		// closed instead.
		if (_isPopUpShowing)
			hideDropDownList();
	}

	/**
	 * @see javax.swing.event.AncestorListener#ancestorRemoved(javax.swing.event.AncestorEvent)
	 */
	public void ancestorRemoved(AncestorEvent event) {
	}

	public JCalendarPopUp(SimpleType model){
		_model = model;
		// init runs from the constructor. When the popup is first opened, the model must supply a
		// DOM editor, because getDialog reads the owner window from it.
		init();
	}


	/*************************************************************************
	 * Toggles the calendar popup when the button is pressed.
	 *************************************************************************/
	public void actionPerformed(ActionEvent event) {
		// This is the first call to getDialog, so the first click builds the dialog. Before the
		// popup opens, focus moves to the field and the current text is published as "newDate".
		if(!getDialog().isVisible()){
			_textField.requestFocus();
			populateModel();
			showDropDownList();
		} else {
			hideDropDownList();
		}
	}
	/*************************************************************************
	 * Gets the background color of this component.
	 *************************************************************************/
	public Color getBackground() {
		// Falls back to the panel's own value until init has created the text field.
		if(_textField==null) return super.getBackground();
		return _textField.getBackground();
	}

	public Calendar getCalendar() {
		return _calendar.getCalendar();
	}

	public String getCurrentDateFromTextField() {
		if (_textField != null) {
			// Returns the field text as yyyy-MM-dd. The untouched mask "  .  .    " yields "".
			return transformDateToISO(_textField.getText());
		}
		return null;
	}

	/**
	 * Splits on dashes and reverses the parts, so "2024-03-07" becomes "07.03.2024". Text without
	 * a dash is returned unchanged, and null becomes "". No padding or validation is done here.
	 */
	private String transformISOToDate(String date) {
		String year = null;
		String month = null;
		String day = null;

		if (date != null) {
			if (date.indexOf("-") != -1) {
				StringTokenizer tokens = new StringTokenizer(date, "-");
				if (tokens.hasMoreTokens()) {
					year = tokens.nextToken();
					if (tokens.hasMoreTokens()) {
						month = tokens.nextToken();
						if (tokens.hasMoreTokens()) {
							day = tokens.nextToken();
						}
					}
				}
				date = new StringBuffer().append(day).append(".").append(month).append(".").append(year).toString();
			}
			return date;
		}
		return "";
	}

	/**
	 * Converts mask text to yyyy-MM-dd. It trims each part, left-pads a one-digit day or month
	 * with 0 and expands a short year into the 2000s. Example: "7.3.24" gives day "07", month "03"
	 * and year "2024", so the result is "2024-03-07".
	 */
	private String transformDateToISO(String date) {
		String year = null;
		String month = null;
		String day = null;

		if (date != null && !date.equals("  .  .    ")) {
			StringTokenizer tokens = new StringTokenizer(date, ".");
			if (tokens.hasMoreTokens()) {
				day = tokens.nextToken();
				if (!day.equals("  ")) {day = day.trim();}
				if (day.length() == 1) {
					day = new StringBuffer().append("0").append(day).toString();
				}
				if (tokens.hasMoreTokens()) {
					month = tokens.nextToken();
					if (!month.equals("  ")) {month = month.trim();}
					if (month.length() == 1) {
						month = new StringBuffer().append("0").append(month).toString();
					}
					if (tokens.hasMoreTokens()) {
						year = tokens.nextToken();
						if (!year.equals("    ")) {year = year.trim();}
						if (year.length() == 1) {
							// One digit gets "200", two digits get "20" and three digits get "2".
							// A four-digit year is left as is.
							year = new StringBuffer().append("200").append(year).toString();
						} else if (year.length() == 2) {
							year = new StringBuffer().append("20").append(year).toString();
						} else if (year.length() == 3) {
							year = new StringBuffer().append("2").append(year).toString();
						}
					}
				}
			}
			date = new StringBuffer().append(year).append("-").append(month).append("-").append(day).toString();
			date = TextTools.replace(date, " ", "0");
			return date;
		}
		return "";
	}


	/*************************************************************************
	 * Gets the foreground color of this component.
	 *************************************************************************/
	public java.awt.Color getForeground() {
		if(_textField==null) return super.getForeground();
		return _textField.getForeground();
	}

	/*************************************************************************
	 * Gets the help id of this editor. Different editors may have different help texts.
	 *************************************************************************/
	public String getHelpId() {
		return getName();
	}
	/*************************************************************************
	 * Gets the textfield of this editor.
	 *************************************************************************/
	public JFormattedTextField getTextField() {
		return _textField;
	}

	private void hideDropDownList() {
		hidePopUp();
	}

    /**
     * Hides the popup
     */
    protected void hidePopUp() {
        setPopUpVisible(false);
    }

	/*************************************************************************
	 * Create and Init the WidgetPanel.
	 *************************************************************************/
	protected void init() {
    	setLayout(new BorderLayout());

		MaskFormatter mask = null;
		try {
			// Rejecting invalid edits blocks keystrokes that break the pattern. Overwrite mode
			// types over the placeholder spaces. Each complete valid edit is committed to the
			// field's value.
			mask = new MaskFormatter("##.##.####");
			mask.setAllowsInvalid(false);
			mask.setOverwriteMode(true);
			mask.setCommitsOnValidEdit(true);
		} catch (Exception ex) {
		}

		_textField = new JFormattedTextField(mask);
		// PERSIST keeps the text on focus loss without committing or reverting. focusGained
		// switches to COMMIT_OR_REVERT and focusLost switches back, so the mode flips on every
		// focus cycle.
		_textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
		// Uses a plain JTextField's font so this field matches ordinary text fields.
		_textField.setFont(new JTextField().getFont());

		_button = new JAXJButton(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/calendar_16x16.gif"));
		// Because the button never takes focus, clicking it leaves focus in the text field.
		_button.setRequestFocusEnabled(false);
		_button.addActionListener(this);
		_button.setFocusable(false);
		_calendar = new JCalendar();
    	_calendar.addPropertyChangeListener(this);

    	add(_textField, BorderLayout.CENTER);
    	add(_button, BorderLayout.EAST);

	  	// Initial bounds only; an enclosing layout manager may replace them.
	  	setBounds(100, 100, 50, 19);

    	// Preferred, minimum, maximum and current size are all set, so the EAST slot of
    	// BorderLayout keeps the button at 19×19.
    	Dimension d = new Dimension(19, 19);  // width equals height
        _button.setPreferredSize(d);
        _button.setMaximumSize(d);
        _button.setMinimumSize(d);
        _button.setSize(d);

        _textField.addFocusListener(this);

		_calendar.setBorder(BorderFactory.createLineBorder(Color.black, 1));
	}
	/*************************************************************************
	 * Determine if this component is editable.
	 *************************************************************************/
	public boolean isEditable() {
		if(_textField==null) return true;
	    return _textField.isEditable();
	}
	/*************************************************************************
	 * Determine if this component is enabled.
	 *************************************************************************/
	public boolean isEnabled() {
		if(_textField==null) return super.isEnabled();
	    return _textField.isEnabled();
	}
	public boolean isForceRefreshData() {
		return _forceRefreshData;
	}

    public boolean isPopUpVisible() {
        return _isPopUpShowing;
    }

	/**
	 * Listens to date changes of the calendar and writes the new date to the text field.
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(java.beans.PropertyChangeEvent evt) {
	    // Only "calendar" events are handled. The new value must be a Calendar and the old value a
	    // Boolean.
	    if (_calendar != null && evt.getPropertyName().equals("calendar")) {
	    	_textField.getValue();
	    	Calendar calendar = (Calendar) evt.getNewValue();
	    	String value = formatDate(calendar);
	    	// The formatted string becomes the field's value and is then re-published as "newDate"
	    	// through populateModel.
	    	_textField.setValue(value);
	        populateModel();

			// the old value carries whether the popup should close
			boolean shouldClose = ((Boolean) evt.getOldValue()).booleanValue();
			// Testing _dialog first stops getDialog from building a new dialog just for this
			// check. Passing false closes and disposes the popup.
			if (_dialog != null && getDialog().isVisible()) {
				setPopUpVisible(!shouldClose);
			}
	    }
	}

	/**
	 * Pads the day and month to two digits and the year to four. For example, 7 March of year 24
	 * becomes "07.03.0024", which fits both the mask and parseDate's pattern.
	 */
	private String formatDate(Calendar calendar) {
		int day = calendar.get(Calendar.DAY_OF_MONTH);
		int month = calendar.get(Calendar.MONTH) + 1;
		int year = calendar.get(Calendar.YEAR);

		String dayString = String.valueOf(day);
		String monthString = String.valueOf(month);
		String yearString = String.valueOf(year);

		// The day is 1 to 31 and the month 1 to 12, so only single digits get a leading zero.
		if (dayString.length() != 2) dayString = new StringBuffer().append("0").append(dayString).toString();
		if (monthString.length() != 2) monthString = new StringBuffer().append("0").append(monthString).toString();
		if (yearString.length() != 4) {
			int count = 4 - yearString.length();
			for (int i = 0; i < count; i++) {
				yearString = new StringBuffer().append("0").append(yearString).toString();
			}
		}

		return new StringBuffer().append(dayString).append(".").append(monthString).append(".").append(yearString).toString();
	}

	/*************************************************************************
	 * Requests Focus to this Editor component.
	 *************************************************************************/
	public void requestFocus() {
		if (getTextField() != null) {
			getTextField().requestFocus();
		}
	}

	/**
	 * Detaches from the calendar before releasing it, then drops the model.
	 */
	public void release() {
		if (_calendar != null) {
			_calendar.removePropertyChangeListener(this);
			_calendar.release();
		}

		_model = null;
	}

	/*************************************************************************
	 * Sets the background color of this component.
	 *************************************************************************/
	public void setBackground(Color color) {
		if (getTextField() != null){ getTextField().setBackground(color); }
	}

	public void setDate(Date date) {
		// A null date is ignored. Otherwise the Calendar is built in the default time zone and
		// locale.
		if (date != null) {
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			_calendar.setCalendar(cal);
		}
	}

	/*************************************************************************
	 * Sets the editable property.
	 *************************************************************************/
	public void setEditable(boolean value) {
		if (getTextField() != null) {
			// Opacity and focusability follow editability, so a read-only field shows the panel
			// behind it and is skipped during focus traversal.
			getTextField().setEditable(value);
			getTextField().setOpaque(value);
			getTextField().setFocusable(value);
		}
		if (_button != null){ _button.setEditable(value); }
	}

	/*************************************************************************
	 * Sets the enabled property.
	 *************************************************************************/
	public void setEnabled(boolean value) {
		if(getTextField()!=null) {
			getTextField().setEnabled(value);
			// Disabled text is drawn black instead of in the look and feel's disabled color.
			if(!value) getTextField().setDisabledTextColor(Color.black);
		}
		if (_button != null){ _button.setEnabled(value);	}
	}

	public void setForceRefreshData(boolean newForceRefreshData) {
		_forceRefreshData = newForceRefreshData;
	}

	/*************************************************************************
	 * Sets the foreground color of this component.
	 *************************************************************************/
	public void setForeground(Color color) {
		if (getTextField() != null){ getTextField().setForeground(color); }
	}

    /**
     * The only place the popup state changes. The field is read-only while the popup shows. Hiding
     * disposes the dialog and nulls _dialog. In both directions, focus goes back to the field.
     */
    private void setPopUpVisible(boolean visible) {
        _isPopUpShowing = visible;

		_textField.setEditable(!visible);

		getDialog().setVisible(visible);
		if(!visible) {
			getDialog().dispose();
			_dialog = null;
		}
		_textField.requestFocus();
    }

	/**
	 * Places the dialog under the panel. It flips above when it would pass the screen bottom,
	 * shifts left when it would pass the right edge, and clamps at 0. Example with the fixed size:
	 * a 120×19 panel at (500,300) on a 1280×1024 screen gives y=319 and x=500+120-160=460, so the
	 * popup's right edge lines up with the panel's.
	 */
	private void setPopUpWindowPosition() {
		Point location = getLocationOnScreen();
		Rectangle rectangle = getBounds();

		Window parent = getDialog().getOwner();
		parent.getBounds();
		Dimension screenSize = parent.getToolkit().getScreenSize();

		// Default coordinates for popup to be below this widget.
		int x = location.x;
		int y = location.y + rectangle.height;
		// While fixedPopupSize is non-null, the size is fixed at 160x140 and the preferred sizes
		// are ignored.
		int height = fixedPopupSize!=null ? fixedPopupSize.height : _calendar.getPreferredSize().height;
		int width = fixedPopupSize!=null ? fixedPopupSize.width : getSize().width;

		if (height + y > screenSize.height) {
			// Popup would extend below the screen so move the popup above the widget.
			y = location.y - height;
		}

		if (width + x > screenSize.width) {
			// Popup would extend beyond the right of the screen so move it left.
			x = screenSize.width - width;
		}

		if (x < 0) {
			x = 0;
		}

		if (y < 0) {
			y = 0;
		}

		// if width too small
		if (width < 140) {
			if (x > 0) {
				x = x - (140 - width);
				width = width + (140 - width);
			}
		}

		if (fixedPopupSize != null) {
			getDialog().setBounds(x + rectangle.width - fixedPopupSize.width, y, fixedPopupSize.width, fixedPopupSize.height);
		} else {
			getDialog().setBounds(x, y, width, height);
		}
	}

	/*************************************************************************
	 * Does nothing for this component.
	 *************************************************************************/
	public void setRequired(boolean aBoolean) {
	}
	/*************************************************************************
	 * Sets the tool tip text for the text field.
	 *************************************************************************/
	public void setToolTipText(String aText) {
		if(_textField!=null) {
			_textField.setToolTipText(aText);
		}
	}

	/*************************************************************************
	 * Shows the calendar popup.
	 *************************************************************************/
	private void showDropDownList() {
		showDropDownListOnly();
	}

	/*************************************************************************
	 * Positions and shows the calendar popup.
	 *************************************************************************/
	private void showDropDownListOnly() {
		setPopUpWindowPosition();
		showPopUp();
	}

	/**
	 * Strict dd.MM.yyyy parse. On failure it returns null and logs a warning when warnings are
	 * enabled.
	 */
	private Date parseDate(String text) {
		if (text != null) {
			SimpleDateFormat formatter = new SimpleDateFormat("dd.MM.yyyy");
			formatter.setLenient(false);
			Date date = null;

			try {
				date = formatter.parse(text);
			} catch (Exception e) {
				if (LogRegistry.getInstance().logWarnings()) {
					LogRegistry.getInstance().warn(this.getClass(), new StringBuffer().append("wrong date: ").append(text).toString());
				}
			}
			return date;
		}
		return null;
	}

	private void showPopUp() {
		// The calendar is preloaded only when the model reports no validation error and the field
		// is not the blank mask. The date is parsed from the committed value, not from the current
		// text, and that value must be a String.
		if (isDateValid() && _textField.getText() != null && !_textField.getText().equals("  .  .    ")) {
			Date date = parseDate((String) _textField.getValue());
			if (date != null) {
				setDate(date);
			}
		}
		// The popup opens even if no date was parsed, in which case it shows the calendar's
		// previous date.
		setPopUpVisible(true);
	}

	/**
	 * Returns the popup dialog, creating it on first use.
	 */
	private JDialog getDialog() {
		if (_dialog == null) {
	    	// The owner window comes from the model's editor. If that is null, the window
	    	// containing this panel is used instead.
	    	Window wnd = _model.getDOM().getEditor().getWindow();
	    	if (wnd == null) {
				wnd = SwingUtilities.getWindowAncestor(this);
	    	}

			_dialog = GUITools.createDialogFor(wnd, true);
			((JAXJDialog)_dialog).setCloseAtEscape();
			_dialog.setJMenuBar(null);
			// setUndecorated has to be called before the dialog becomes displayable, which is why
			// the dialog is configured here, before anything shows it.
			_dialog.setUndecorated(true);
			_dialog.setFocusable(false);
			_dialog.getContentPane().add(_calendar, BorderLayout.CENTER);

			GUITools.applySWTSwingModalDialog(_dialog);
	    }
		return _dialog;
	}

  	/* (non-Javadoc)
  	 * @see java.awt.event.FocusListener#focusGained(java.awt.event.FocusEvent)
  	 */
  	public void focusGained(FocusEvent e) {
		// On the first focus after a PERSIST reset, the caret goes to position 0 so typing
		// overwrites the day digits first.
		if (_textField.getFocusLostBehavior() == JFormattedTextField.PERSIST) {
			_textField.setFocusLostBehavior(JFormattedTextField.COMMIT_OR_REVERT);
			_textField.setCaretPosition(0);
		}
  	}


  	/**
  	 * A null model counts as valid.
  	 */
  	private boolean isDateValid() {
		if (_model != null) {
			if (_model.hasValidationError()) {
				return false;
			}
		}
		return true;
  	}

  	private void populateModel() {
  		if (_textField != null) {
  			String newValue = _textField.getText();
  			if (newValue != null && newValue.length() > 0) {
  				// The old value is null, so the event fires even when the text is unchanged. The
  				// raw mask text is sent, including the blank "  .  .    ".
  				firePropertyChange("newDate", null, newValue);
  			}
  		}
  	}

  	/* (non-Javadoc)
  	 * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
  	 */
  	public void focusLost(FocusEvent e) {
  		// Only a permanent focus loss from the text field is handled; temporary losses such as
  		// switching windows are ignored.
  		if (e.getSource() == getTextField() && !e.isTemporary()) {
			if (_textField.getText().equals("  .  .    ")) {
				_textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
				// A cleared field is reported as a "calendar" change whose new value is "". This
				// fires on the panel itself, not on _calendar, so propertyChange does not receive
				// it.
				firePropertyChange("calendar", null, "");
  			} else {
  				_textField.setFocusLostBehavior(JFormattedTextField.PERSIST);
  				populateModel();
  				if (isDateValid()) {
					try {
						SimpleDateFormat df = new SimpleDateFormat("dd.MM.yyyy");
						// The parse is strict, so a day that the month lacks, like 31.02.2024, fails
						// instead of rolling over into March. Parse failures are swallowed silently.
						df.setLenient(false);
						// Parses the visible text. showPopUp, by contrast, parses the committed
						// value.
						Date date = df.parse(_textField.getText());
						if (date != null) {
							setDate(date);
							// "newDate" has already fired from populateModel before listeners
							// receive the parsed Date here.
							firePropertyChange("calendar", null, date);
						}
					} catch (Exception ex) {
					}
  				}
  			}
  		}
  	}

  	/**
  	 * Expects yyyy-MM-dd and ignores null. For example, "2024-03-07" is written as "07.03.2024".
  	 */
  	public void setText(String date) {
  		if (_textField != null && date != null) {
  			_textField.setText(transformISOToDate(date));
  		}
  	}
}
