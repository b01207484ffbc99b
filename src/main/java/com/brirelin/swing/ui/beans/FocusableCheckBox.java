package com.brirelin.swing.ui.beans;

import javax.swing.JCheckBox;
import javax.swing.JToggleButton;

/**
 * A check box that can be made read-only: it still takes the focus, but neither clicks nor keys
 * change it.
 */
public class FocusableCheckBox extends JCheckBox {

	private boolean _editable = true;

	public FocusableCheckBox() {
		super();
		setModel(new JToggleButton.ToggleButtonModel() {
			public void setArmed(boolean b) {
				if (_editable || !b) {
					super.setArmed(b);
				}
			}

			public void setPressed(boolean b) {
				if (_editable || !b) {
					super.setPressed(b);
				}
			}
		});
	}

	public void setEditable(boolean editable) {
		_editable = editable;
	}
}
