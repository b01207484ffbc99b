package com.brirelin.swing.ui.tools;

import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.GUIComponentNLS;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel around one content component that can collapse (hide the content, keeping only its
 * border with the title) and expand again.
 */
public class CollapsiblePanel extends JPanel {

	private JComponent _content;
	private boolean _collapsed = false;

	public CollapsiblePanel(JComponent content) {
		super(new BorderLayout());
		_content = content;
		add(content, BorderLayout.CENTER);
	}

	/** Hides the content. */
	public void collapse() {
		setCollapsed(true);
	}

	/** Shows the content again. */
	public void expand() {
		setCollapsed(false);
	}

	private void setCollapsed(boolean collapsed) {
		_collapsed = collapsed;
		_content.setVisible(!collapsed);
		// Revalidation lets the layout give up or take back the content's space.
		revalidate();
		repaint();
	}

	public boolean isCollapsed() {
		return _collapsed;
	}

	public JComponent getContentPanel() {
		return _content;
	}

	/** Replaces the content; it takes the collapse state of the panel. */
	public void setContentPanel(JPanel content) {
		// The old content leaves the panel; setCollapsed gives the new one the panel's state and
		// lays it out again.
		remove(_content);
		_content = content;
		add(content, BorderLayout.CENTER);
		setCollapsed(_collapsed);
	}

	/**
	 * A left aligned border action set that collapses the panel and, the next time, expands it.
	 */
	public static BorderActionSet getExpandCollapseBorderSet(CollapsiblePanel panel) {
		String toolTip = GUIComponentNLS.getInstance().getNLSText("tooltip_expand_collapse", "expand / collapse Item");
		// The main action collapses, and the set starts untoggled, so the first click collapses
		// and the next expands. Alignment 0 puts it on the left of the title.
		return new BorderActionSet("collapse", new GenericAction("collapse", panel, "collapse"),
				new GenericAction("expand", panel, "expand"),
				BrireLinProperties.getImageIcon("com/brirelin/core/images/files/collapseWindow.gif").getImage(),
				BrireLinProperties.getImageIcon("com/brirelin/core/images/files/expandWindow.gif").getImage(),
				null, null, toolTip, 0);
	}
}
