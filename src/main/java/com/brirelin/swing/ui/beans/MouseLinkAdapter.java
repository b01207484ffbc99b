package com.brirelin.swing.ui.beans;

import com.brirelin.core.util.io.BrowserControl;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

/**
 * Opens a URL (http: or mailto:) when the component is clicked, with the hand cursor over it.
 */
public class MouseLinkAdapter extends MouseAdapter {

    private Component _component;
    private String _url;

    public MouseLinkAdapter(Component component) {
        _component = component;
    }

    public void setHTTPURL(String url) {
        _url = url;
    }

    public void mouseClicked(MouseEvent e) {
        if (_url != null) {
            BrowserControl.displayURL(_url);
        }
    }

    public void mouseEntered(MouseEvent e) {
        _component.setCursor(Cursor.getPredefinedCursor(Cursor.HAND_CURSOR));
    }

    public void mouseExited(MouseEvent e) {
        _component.setCursor(Cursor.getDefaultCursor());
    }
}
