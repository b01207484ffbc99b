package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.VirtualType;
import com.brirelin.swing.ui.tools.GUITools;
import com.brirelin.swing.ui.tools.HeaderPanel;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.event.ItemEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JLabel;

/**
 * The class <code>FormulaVisualizerView</code> is a label view that visualizes
 * the content of a formula vitual type. The label may be a plain label, a
 * separator or a header.
 */
public class FormulaVisualizerView extends AbstractView implements DOMChangeListener, PropertyChangeListener {

	/**
	 * True if the display of the user interface is dirty (something changed).
	 */
	private boolean _dirty = true;
	
	// ----------------------------------------------------------------------------------------------------------- 


	/**
	 * default constructor for a <code>FormulaVisualizerView</code>
	 * @param type the virtual type
	 */
	public FormulaVisualizerView(VirtualType type) {
		// Without a context type the view is built with a null context.
		this(type, null);
	}


	/**
	 * constructor for a <code>FormulaVisualizerView</code>
	 * @param type the virtual type
	 * @param context the context type
	 */
	public FormulaVisualizerView(VirtualType type, Type context) {
		super(context);
		setModel(type);
		// Listeners are registered at construction, so the view reacts to changes before being
		// built; release() removes them.
		type.getDOM().addDOMChangeListener(this);
		type.getDOM().getController().addPropertyChangeListener(this);
	}

	/**
	 * Release the view.
	 */
	public void release() {
		// Listeners are detached before super.release(), which may clear the model these calls
		// need.
		if(_model != null && _model.getDOM() != null) {
			getModel().getDOM().removeDOMChangeListener(this);
			getModel().getDOM().getController().removePropertyChangeListener(this);
		}
		super.release();
	}

	/**
	 * @see AbstractView#createEditorComponent()
	 */
	protected JComponent createEditorComponent() {
		JComponent comp = null;

		String labelType = "label";
		if (getModel().getXUIDefinition().getXUIType() != null) {
			// With an XUI type, labelType comes from its parent; a missing value becomes empty and
			// falls through to a plain label.
			labelType = getModel().getXUIDefinition().getXUIType().getParent().getDirectChildValue("labelType");

			if (labelType == null) {
				labelType = "";
			}
		}

		// String.valueOf turns a null value into the text "null" here, unlike populateView, which
		// passes null to the component.
		String text = String.valueOf(((VirtualType) getModel()).getValue());
		// An unknown "separator" variant leaves comp null, so defaultBuild adds nothing to the
		// centre.
		if (labelType.startsWith("separator")) {
			if (labelType.equals("separator_classic")) {
				comp = GUITools.createSeparatorClassic(null, text);
			}
			if (labelType.equals("separator_modern")) {
				comp = GUITools.createSeparatorModern(null, text);
			}
		}
		else if (labelType.equals("header")) {
			comp = GUITools.createHeader(null, text);
		}
		else {
			comp = new JLabel(text);
		}

		return comp;
	}

	/**
	 * Builds the view with the editor component in the center.
	 */
	protected void defaultBuild() {
		setLayout(new BorderLayout());
		_editorComponent = createEditorComponent();
		if (_editorComponent != null) {
			add(_editorComponent, BorderLayout.CENTER);
		}
	}

	/**
	 * @see AbstractView#markError()
	 */
	public void markError() {
		// do nothing
	}

	/**
	 * Do nothing in this case
	 */
	public void populateModel() {
		// do nothing
	}


	/**
	 * populate the user interface.
	 */
	public void populateView() {
		if (_editorComponent != null) {
			String text = ((VirtualType) getModel()).getValue();
			
			// Separator components that are neither a JLabel nor a HeaderPanel keep their creation
			// text.
			if (_editorComponent instanceof JLabel) {
				((JLabel)_editorComponent).setText(text);
			}
			else if (_editorComponent instanceof HeaderPanel) {
				((HeaderPanel)_editorComponent).setHeaderTitle(text);
			}
		}
	}

	/**
	 * @see java.awt.Component#paint(java.awt.Graphics)
	 */
	public void paint(Graphics g) {
		// Refresh is deferred to the next paint, so a burst of DOM or property events costs one
		// populateView.
		if (_dirty) {
			populateView();
			_dirty = false;
		}

		super.paint(g);
	}

	/**
	 * Method is not supported by FormulaVisualizerView and does nothing
	 */
	public void resetError() {
		// do nothing		
	}

	public void setLabelColor(Color color) {
		// do nothing
	}

	public void setRequired(boolean aBoolean) {
		// do nothing
	}

	public void setApplicationRequired(boolean aBoolean) {
		// do nothing
	}

	public void showLabel(boolean show) {
		// do nothing
	}

	/**
	 * Does nothing in case of a FormulaVisualizerView
	 */
	public void itemStateChanged(ItemEvent e) {
	}

	/**
	 * Method is not supported by FormulaVisualizerView and does nothing
	 */
	public void setChoosenKeyValue(String xpathRelativeToChoosenKey, String newValue) {
		// do nothing
	}

	/**
	 * Method is not supported by FormulaVisualizerView and does nothing
	 */
	public void setChoosenKeyContextValue(String xpathRelativeToChoosenKeyContext, String newValue) {
		// do nothing
	}

	/**
	 * @see javax.swing.JComponent#setToolTipText(java.lang.String)
	 */
	public void setToolTipText(String text) {
		// Before the build, settings go to this panel itself; afterwards only to the editor
		// component.
		if (_editorComponent != null) {
			_editorComponent.setToolTipText(text);
		}
		else {
			super.setToolTipText(text);
		}
	}
	
	/**
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont(Font font) {
		if (_editorComponent != null) {
			_editorComponent.setFont(font);
		}
		else {
			super.setFont(font);
		}
	}

	/**
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color fg) {
		if (_editorComponent != null) {
			_editorComponent.setForeground(fg);
		}
		else {
			super.setForeground(fg);
		}
	}

	/**
	 * @see com.brirelin.core.dom.DOMChangeListener#domChanged(com.brirelin.core.dom.DOMChangeEvent)
	 */
	public void domChanged(DOMChangeEvent event) {
		// Only marks the view dirty; the new text appears on the next repaint, which this method
		// does not request.
		_dirty = true;
	}

	/**
	 * @inheritDoc
	 */
	public void propertyChange(PropertyChangeEvent evt)
	{
		_dirty = true;
		super.propertyChange(evt);
	}
}
