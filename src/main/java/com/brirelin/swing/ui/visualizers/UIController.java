package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.Visualizer;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;

import javax.swing.JTabbedPane;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

/**
 * The UIController is a Singleton and implements some useful functions
 * to publish onto Visualizers.
 */
public class UIController implements FocusListener, ChangeListener {
	/**
	 * The instance is created lazily without synchronization, so getInstance is meant to be called
	 * from a single thread, such as the Swing event thread.
	 */
	public static UIController _singleton = null;
	private TabChangeListener _tabChangeListener;

	private UIController() {
	}

	/**
	 * This method will be called when a Visualizer get the focus.
	 */
	public void focusGained(FocusEvent e) {}

	/**
	 * This method will be called when a Visualizer lost the focus.
	 */
	public void focusLost(FocusEvent e) {
		// Leaving a visualizer copies its view content back into the model.
		if(e.getSource() instanceof Visualizer) ((Visualizer)e.getSource()).populateModel();
	}

	public static UIController getInstance() {
		if (_singleton == null) {
			_singleton = new UIController();
		}
		return _singleton;
	}

	public void stateChanged(ChangeEvent e) {
		JTabbedPane pane = (JTabbedPane)e.getSource();
		Component component = pane.getSelectedComponent();
		// Tabs whose content is not a Visualizer fire no event.
		if(component instanceof Visualizer) {
			Type model = ((Visualizer)component).getModel();
			fireTabChanged(new TabChangedEvent(model));
		}
	}

	public void addTabChangeListener(TabChangeListener newListener) {
		// The multicaster chains listeners, so a single field can hold any number of them, or null
		// when there are none.
		_tabChangeListener = TabChangedEventMulticaster.add(_tabChangeListener, newListener);
	}

	public void removeTabChangeListener(TabChangeListener oldListener) {
		_tabChangeListener = TabChangedEventMulticaster.remove(_tabChangeListener, oldListener);
	}
	
	private void fireTabChanged(TabChangedEvent event) {
		if(_tabChangeListener == null) return;
		_tabChangeListener.tabChanged(event);
	}
}
