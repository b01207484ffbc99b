package com.brirelin.swing.ui.tools;

import com.brirelin.core.util.io.BrowserControl;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Makes a component a link: the hand cursor over it, and a click opens the reference in the
 * browser. Without a reference a click does nothing.
 */
public class HRefMouseAdapter extends MouseAdapter {

    private Component _component;
    protected String _href;

    public HRefMouseAdapter(Component component, String href) {
        _component = component;
        _href = href;
    }

    public void mouseClicked(MouseEvent e) {
        // A null or empty reference does nothing.
        if (_href != null && _href.length() > 0) {
            BrowserControl.displayURL(_href);
        }
    }

    public void mouseEntered(MouseEvent e) {
        // The cursor goes on the given component, which need not be the event's source.
        _component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        _component.setCursor(Cursor.getDefaultCursor());
    }
}
