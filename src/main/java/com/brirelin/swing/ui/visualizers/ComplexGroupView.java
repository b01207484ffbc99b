package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.ComplexGroup;
import com.brirelin.core.type.Type;

import java.awt.event.ActionListener;

/**
 * Visualizer for complex group.
 */
@SuppressWarnings("serial")
public class ComplexGroupView extends AbstractCompositeView implements ActionListener {

	public ComplexGroupView(ComplexGroup complexGroup) {
		setModel(complexGroup);
	}
	
	/**
	 * Creates an instance for a certain type.
	 *
	 * @param parent - the context type of this visualizer
	 */
	public ComplexGroupView(ComplexGroup complexGroup, Type parent) {
		super(parent);
		
		setModel(complexGroup);
	}

	/**
	 * A group has no editor or label of its own, so required marking is left out.
	 */
	@Override
	public void setRequired(boolean required) {
		// do nothing
	}


	/**
	 * Likewise left out; this also skips the parent class handling.
	 */
	@Override
	public void setApplicationRequired(boolean required)
	{
		// do nothing
	}
}
