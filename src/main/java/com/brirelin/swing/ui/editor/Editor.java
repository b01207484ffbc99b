package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.LicenseChecker;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.SwingUtilities;

/**
 * The program's start: the splash screen while starting, then the main window with its Help menu
 * and the status bar. After the evaluation period the licence dialog comes first, and closing it
 * ends the program.
 */
public class Editor {

    public static void main(String[] args) throws Exception {
        SplashScreen splash = new SplashScreen("com/brirelin/core/images/files/brirelin.gif", true);
        splash.advance("Reading settings");
        BrireLinProperties.getInstance();
        splash.advance("Checking licence");
        LicenseChecker.getLicense();
        splash.advance("Opening main window");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("XUI-Editor " + Document.getXUIVersionNo());
                JMenu help = new JMenu(GUIComponentNLS.getInstance().getNLSText("menu_title_help", "Help"));
                help.add(new AbstractAction(GUIComponentNLS.getInstance().getNLSText("menu_about", "About")) {
                    public void actionPerformed(ActionEvent e) {
                        AboutDialog about = new AboutDialog(null);
                        about.center();
                        about.setVisible(true);
                    }
                });
                JMenuBar menuBar = new JMenuBar();
                menuBar.add(help);
                frame.setJMenuBar(menuBar);
                StatusBar statusBar = new StatusBar(frame);
                frame.getContentPane().add(statusBar, BorderLayout.SOUTH);
                frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
                frame.setSize(900, 650);
                frame.setLocationRelativeTo(null);
                frame.setVisible(true);
                if (LicenseChecker.getEvaluationDaysLeft() == 0) {
                    SwingUtilities.invokeLater(() -> statusBar.showLicenseDialog(frame, true, true));
                }
            }
        });
        splash.dispose();
    }
}
