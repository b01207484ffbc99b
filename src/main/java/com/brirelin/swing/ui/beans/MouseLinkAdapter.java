package com.brirelin.swing.ui.beans;

import com.brirelin.swing.ui.tools.HRefMouseAdapter;

import java.awt.Component;

/**
 * Opens a URL (http: or mailto:) when the component is clicked, with the hand cursor over it.
 */
public class MouseLinkAdapter extends HRefMouseAdapter {

    public MouseLinkAdapter(Component component) {
        super(component, null);
    }

    public void setHTTPURL(String url) {
        _href = url;
    }
}
