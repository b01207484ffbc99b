/*
 * Watches the row under the mouse in a tree. When that row reaches past either side of the visible
 * area, a label with the row's full text is laid over it in the root pane's layered pane. The
 * constructor registers the listener. Moving to another row replaces the label, leaving or
 * pressing removes it, and release detaches the listener. _overlay and _row describe the label
 * currently shown.
 */
package com.brirelin.swing.ui.tools;

import java.awt.Color;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JLayeredPane;
import javax.swing.JRootPane;
import javax.swing.JTree;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * While the mouse is over a tree row that the visible area cuts off, shows the row's whole text
 * in an overlay on top of it. The overlay takes no mouse events, so they still reach the tree.
 */
public class OverlayListener extends MouseAdapter {

	private JTree _tree;
	private JLabel _overlay;
	/**
	 * -1 while no label is shown.
	 */
	private int _row = -1;

	public OverlayListener(JTree tree) {
		_tree = tree;
		tree.addMouseListener(this);
		tree.addMouseMotionListener(this);
	}

	public void mouseMoved(MouseEvent e) {
		int row = _tree.getRowForLocation(e.getX(), e.getY());
		// Moves within the same row keep the label. Over rows that are not cut off, _row stays -1,
		// so each move there repeats the test.
		if (row == _row) {
			return;
		}
		hideOverlay();
		Rectangle bounds = row < 0 ? null : _tree.getRowBounds(row);
		Rectangle visible = _tree.getVisibleRect();
		// Cut off on either side: for example, a row at x 10 and 200 wide in a visible area from 0
		// to 150.
		if (bounds != null && (bounds.x < visible.x || bounds.x + bounds.width > visible.x + visible.width)) {
			showOverlay(row, bounds);
		}
	}

	public void mouseExited(MouseEvent e) {
		hideOverlay();
	}

	public void mousePressed(MouseEvent e) {
		hideOverlay();
	}

	private void showOverlay(int row, Rectangle bounds) {
		JRootPane rootPane = SwingUtilities.getRootPane(_tree);
		if (rootPane == null) {
			return;
		}
		Object value = _tree.getPathForRow(row).getLastPathComponent();
		String text = _tree.convertValueToText(value, _tree.isRowSelected(row), _tree.isExpanded(row),
				_tree.getModel().isLeaf(value), row, false);
		_overlay = new JLabel(text);
		_overlay.setFont(_tree.getFont());
		_overlay.setOpaque(true);
		Color background = UIManager.getColor("ToolTip.background");
		_overlay.setBackground(background != null ? background : Color.yellow);
		_overlay.setBorder(BorderFactory.createLineBorder(Color.gray));
		JLayeredPane layeredPane = rootPane.getLayeredPane();
		// Converts the row bounds from tree coordinates to layered pane coordinates. The label is
		// as wide as its text and as high as the row.
		Point location = SwingUtilities.convertPoint(_tree, bounds.x, bounds.y, layeredPane);
		_overlay.setBounds(location.x, location.y, _overlay.getPreferredSize().width, bounds.height);
		layeredPane.add(_overlay, JLayeredPane.POPUP_LAYER);
		layeredPane.repaint(_overlay.getBounds());
		_row = row;
	}

	private void hideOverlay() {
		if (_overlay != null && _overlay.getParent() != null) {
			Rectangle area = _overlay.getBounds();
			java.awt.Container parent = _overlay.getParent();
			parent.remove(_overlay);
			parent.repaint(area.x, area.y, area.width, area.height);
		}
		// Cleared even when the label has no parent, so the next move is tested afresh.
		_overlay = null;
		_row = -1;
	}

	/** Removes the overlay and stops listening to the tree. */
	public void release() {
		if (_tree != null) {
			hideOverlay();
			_tree.removeMouseListener(this);
			_tree.removeMouseMotionListener(this);
			_tree = null;
		}
	}
}
