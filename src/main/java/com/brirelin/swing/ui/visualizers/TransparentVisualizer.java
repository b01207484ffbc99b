/*
 * Wraps another Visualizer so that it shows through this panel, with an optional icon drawn over
 * the background. When the wrapped visualizer is a JComponent, the constructor adds it as the
 * single centre child and clears opacity on it and every nested JComponent, so the background and
 * the icon painted in paintComponent stay visible behind it. Most Visualizer calls, such as model,
 * label, error, editable and release, are passed straight to the wrapped visualizer, which keeps
 * all editing state.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.Visualizer;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;

import javax.swing.ImageIcon;
import javax.swing.JComponent;

public class TransparentVisualizer
	extends AbstractView
	implements Visualizer {

	private Visualizer _visualizer;
	private ImageIcon _icon;
	
	/**
	 * A visualizer that is not a JComponent is neither added nor made transparent, yet every
	 * forwarded call still reaches it.
	 */
	public TransparentVisualizer(Visualizer visualizer, ImageIcon icon) {
		_visualizer = visualizer;
		_icon = icon;
		setLayout(new BorderLayout());
		if(visualizer instanceof JComponent) {
			add((JComponent)_visualizer, BorderLayout.CENTER);
			initialize();
		}
	}

	protected void paintComponent(Graphics g) {
		super.paintComponent(g);
		// The icon is painted at the origin after the normal paint, on top of the background.
		if(_icon!=null) _icon.paintIcon(this, g, 0, 0);
	}

	/**
	 * Only reached from the constructor after the instanceof check, so this cast cannot fail.
	 */
	private void initialize() {
		initialize((JComponent)_visualizer);
	}

	// makes the component and all its nested components non-opaque
	private void initialize(JComponent component) {
		component.setOpaque(false);
		Component[] subComponents = component.getComponents();
		for(int i = 0;i < subComponents.length;i++) {
			Component subComponent = subComponents[i];
			// Recursion only follows JComponent children; plain AWT components, and anything
			// nested inside them, keep their opacity.
			if(subComponent instanceof JComponent) initialize((JComponent)subComponent);
		}
	}	
	
	public String getLabelText() {
		return _visualizer.getLabelText();
	}

	public void setLabelColor(Color color) {
		_visualizer.setLabelColor(color);
	}

	public void setRequired(boolean required) {
		_visualizer.setRequired(required);
	}

	public void setApplicationRequired(boolean required) {
		_visualizer.setApplicationRequired(required);
	}

	public void markError() {
		_visualizer.markError();
	}

	public void resetError() {
		_visualizer.resetError();
	}

	public void populateModel() {
		_visualizer.populateModel();
	}

	protected void defaultBuild() {
	}

	/**
	 * This wrapper builds no editor of its own and returns null.
	 */
	protected JComponent createEditorComponent() {
		return null;
	}

	public void populateView() {
		_visualizer.populateView();
	}

	public void removeLabel() {
		_visualizer.removeLabel();
	}

	public void setModel(Type newModel) {
		_visualizer.setModel(newModel);
	}

	public void showLabel(boolean show) {
		_visualizer.showLabel(show);
	}

	public void setEditable(boolean editable) {
		_visualizer.setEditable(editable);
	}

	/**
	 * Both key-value setters ignore their arguments and are not forwarded to the wrapped
	 * visualizer.
	 */
	public void setChoosenKeyValue(String xpathRelativeToChoosenKey, String newValue) {}

	public void setChoosenKeyContextValue(String xpathRelativeToChoosenKeyContext, String newValue) {}

	public Type getModel() {
		return _visualizer.getModel();
	}

	public void release() {
		_visualizer.release();
		
	}
}
