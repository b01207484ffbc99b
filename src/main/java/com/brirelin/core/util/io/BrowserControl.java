package com.brirelin.core.util.io;

import com.brirelin.core.log.LogRegistry;

import java.awt.Desktop;
import java.net.URI;

/**
 * Opens a web page in the desktop's browser, or a mailto: link in its mail program.
 */
public class BrowserControl {

    /**
     * Opens the URL; when the desktop cannot open it, a warning is logged.
     */
    public static void displayURL(String url) {
        try {
            URI uri = new URI(url);
            // Desktop.getDesktop throws when the desktop is unsupported, hence the test first.
            Desktop desktop = Desktop.isDesktopSupported() ? Desktop.getDesktop() : null;
            // A mailto link only goes to the mail program and never to the browser. Without mail
            // support, the warning below is logged.
            if ("mailto".equalsIgnoreCase(uri.getScheme())) {
                if (desktop != null && desktop.isSupported(Desktop.Action.MAIL)) {
                    desktop.mail(uri);
                    return;
                }
            } else if (desktop != null && desktop.isSupported(Desktop.Action.BROWSE)) {
                desktop.browse(uri);
                return;
            }
            LogRegistry.getInstance().warn(BrowserControl.class, "no program to open " + url);
        } catch (Exception e) {
            LogRegistry.getInstance().warn(BrowserControl.class, "cannot open " + url + ": " + e.getMessage());
        }
    }
}
