package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.plaf.basic.BasicComboBoxEditor;

/**
 * This is an editor component for simple type nodes, which is used to edit an
 * object in a combo box.
 */
public class SimpleTypeComboBoxEditor extends BasicComboBoxEditor implements ActionListener {
	private SimpleType _type;
	private Type _context;
	private Object _currentType;
	private Visualizer _view;

	/**
	 * @param simpleType
	 *            the type to edit
	 * @param contextType
	 */
	public SimpleTypeComboBoxEditor(SimpleType simpleType, Type contextType) {
		_type = simpleType;
		_context = contextType;

		// Until setItem is called, getItem returns the type given here.
		_currentType = simpleType;
	}

	/**
	 * @return the visualizer to use
	 */
	public AbstractSimpleTypeView getVisualizer() {
		// The visualizer is built once, on first use. The column widths are set on the type's
		// style before the factory builds it, so this order must stay.
		if (_view == null) {
			_type.getXUIDefinition().getStyle().setLabelColumnWidth(0.0f);
			_type.getXUIDefinition().getStyle().setComponentColumnWidth(-1.0f);
			_view = TypeVisualizerFactory.getInstance().getVisualizer(_type, _context);

		}
		return (AbstractSimpleTypeView) _view;
	}

	/**
	 * @return the component to use as editor
	 */
	public Component getEditorComponent() {
		if (getVisualizer() != null) {
			return getVisualizer().getEditorField();
		} else {
			return null;
		}
	}

	/**
	 * Called by the event queue to process any events.
	 * 
	 * @param e
	 */
	public void actionPerformed(ActionEvent e) {}

	/**
	 * Sets the object to present in the component for editing.
	 * 
	 * @param anObject
	 *            the new object to edit
	 */
	public void setItem(Object anObject) {
		// instanceof already rejects null. Non-SimpleType items only reach super.setItem.
		if (anObject != null && anObject instanceof SimpleType) {
			getVisualizer().setModel((Type) anObject);
			_currentType = anObject;
		}
		// A null item drops the cached visualizer, so the next getVisualizer call builds a fresh
		// one.
		if (anObject == null) {
			_view = null;
			_currentType = null;
		}
		super.setItem(anObject);
	}

	/**
	 * @return the currently edited item
	 */
	public Object getItem() {
		// Returns the SimpleType being edited, not the editor's text.
		return _currentType;
	}

}
