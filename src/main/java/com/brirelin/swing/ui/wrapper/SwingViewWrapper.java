/*
 * Embeds a Visualizer inside an AbstractView and forwards the Visualizer calls to it. The
 * constructor places the wrapped visualizer in the center of a BorderLayout, so it must itself be
 * an AWT Component. Most methods pass straight through to the wrapped instance, and
 * getImplementation hands back that instance.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.visualizers.AbstractView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;

public class SwingViewWrapper extends AbstractView implements Visualizer {

	private Visualizer _visualizer = null;
	public SwingViewWrapper(Visualizer v) {
		super();
		this._visualizer = v;
		setLayout(new BorderLayout());
		// Throws ClassCastException if the visualizer is not a Component.
		Component cmp = (Component)v;
		add(cmp,BorderLayout.CENTER);
	}

	protected void defaultBuild() {
	}

	public Type getContext() {
		return _visualizer.getContext();
	}

	/**
	 * Lets callers reach the inner visualizer for anything the forwarded methods do not cover.
	 */
	public Visualizer getImplementation() {
		return _visualizer;
	}

	public String getLabelText() {
		return _visualizer.getLabelText();
	}

	public Type getModel() {
		return _visualizer.getModel();
	}

	public boolean isViewReleased() {
		return _visualizer.isViewReleased();
	}

	public void jumpTo() {
		_visualizer.jumpTo();
	}

	public void markError() {
		_visualizer.markError();
	}

	public void populateModel() {
		_visualizer.populateModel();
	}

	public void populateView() {
		_visualizer.populateView();
	}

	public void postInitialization() {
		_visualizer.postInitialization();
	}

	public void release() {
		_visualizer.release();		
	}

	public void removeLabel() {
		_visualizer.removeLabel();		
	}

	public void resetError() {
		_visualizer.resetError();		
	}

	public void setApplicationRequired(boolean required) {
		_visualizer.setApplicationRequired(required);
	}

	public void setChoosenKeyContextValue(
		String xpathRelativeToChoosenKeyContext,
		String newValue) {
	}

	public void setEditable(boolean enabled) {
		_visualizer.setEditable(enabled);
	}

	/**
	 * The enabled state goes to the wrapped visualizer, not to this panel through super.
	 */
	public void setEnabled(boolean enabled) {
		_visualizer.setEnabled(enabled);		
	}

	public void setLabelColor(Color color) {
		_visualizer.setLabelColor(color);
	}

	public void setLabelText(String text) {
		_visualizer.setLabelText(text);
	}

	public void setModel(Type root) {
		_visualizer.setModel(root);
	}

	public void setRequired(boolean required) {
		_visualizer.setRequired(required);
	}

	/**
	 * Visibility is likewise forwarded to the wrapped visualizer rather than set on this panel.
	 */
	public void setVisible(boolean visible) {
		_visualizer.setVisible(visible);
	}

	public void showLabel(boolean visible) {
		_visualizer.showLabel(visible);
	}

}
