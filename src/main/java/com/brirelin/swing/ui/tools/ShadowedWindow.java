package com.brirelin.swing.ui.tools;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.GrayFilter;
import javax.swing.JPanel;
import javax.swing.JWindow;

/**
 * A borderless window that paints a grey copy of the given image, shifted a few pixels, behind
 * its content as a shadow.
 */
public class ShadowedWindow extends JWindow {

    private static final int OFFSET = 4;

    private Image _shadow;

    public ShadowedWindow(Frame owner, Image image) {
        super(owner);
        if (image != null) {
            // A grey copy of the image; without an image there is no shadow.
            _shadow = GrayFilter.createDisabledImage(image);
        }
        setContentPane(new JPanel(new BorderLayout()) {
            protected void paintComponent(Graphics g) {
                super.paintComponent(g);
                if (_shadow != null) {
                    // paintComponent runs before the children paint, so the shadow lies behind the
                    // content, shifted 4 px right and down.
                    g.drawImage(_shadow, OFFSET, OFFSET, this);
                }
            }
        });
    }
}
