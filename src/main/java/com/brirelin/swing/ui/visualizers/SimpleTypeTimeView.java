package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.schema.SchemaSimpleType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinDateTools;
import com.brirelin.swing.ui.beans.JTimeOneField;

import java.awt.BorderLayout;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * This class set the rule to display and edit a time value. One edit special
 * field to manage the time is set to edit the value
 */
public class SimpleTypeTimeView extends AbstractSimpleTypeView implements PropertyChangeListener {
	private JTimeOneField _time = null;

	/**
	 * Create a view for a simpleType with the given XUIDefinition and the
	 * context of the labelChoice.
	 */
	public SimpleTypeTimeView(SimpleType type, Type context) {
		super();
		// _context is set after the base constructor, which gets no context, and before setModel.
		_context = context;
		setModel(type);
	}

	/**
	 * Create a view for a simpleType with the given XUIDefinition.
	 */
	public SimpleTypeTimeView(SimpleType type) {
		super();
		setModel(type);
	}

	protected JComponent createEditorComponent() {
		boolean useErrorSound = getDOM().getGlobalDefinition().isErrorSound();
		_time =
			new JTimeOneField(
				useErrorSound,
				getModel(),
				((SchemaSimpleType) getModel().getSchemaType()).hasRegularExpression());
		setFirstFocusableComponent(_time.getTimeField());
		setEditorField(_time.getTimeField());

		JPanel editor = new JPanel();
		editor.setLayout(new BorderLayout());
		editor.addPropertyChangeListener(this);
		editor.add(_time, BorderLayout.CENTER);
		_editorComponent = editor;
		return editor;
	}

	/**
	 * Returns a string that contain the content of the associated panel.
	 */
	public String getText() {
		return _time.getTime();
	}

	/**
	 * Copy the contents of the model object associated to editor component to the
	 * default editor component.
	 */
	public void populateView() {
		SimpleType st = (SimpleType) getModel();

		if (_time != null) {
			String val = st.getValue();
			// Without a time format the raw value is passed on unchanged.
			if (val != null && getStyle().getTimeFormat() != null) {
				// converts the ISO time into the time format defined in the style
				try {
					// For example, an ISO value such as 13:45:00 is changed into the pattern from
					// the style.
					val = BrireLinDateTools.formatTo(BrireLinDateTools.isoTimeFormat, val, getStyle().getTimeFormat());
				} catch (Exception e) {
				}
			}
			_time.setTime(val);
		}
	}

	public void release() {
		// The listener registered in createEditorComponent is on the editor panel, not on this DOM
		// support.
		getDOM().getPropertyChangeSupport().removePropertyChangeListener(this);
		super.release();
	}

}
