/*
 * Starts the editor and runs its main window. main steps a splash screen through loading, builds
 * the window on the event thread, then disposes the splash. The constructor builds the File, View,
 * Tools and Help menus; items that need a document are kept in _documentItems and enabled by
 * setDocument once open() has loaded one. setDocument swaps the editor panel, keeps the title in
 * step with the dirty flag and points the XML dialog at the new document. View and Tools items
 * open extra windows through showWindow; the console frame lasts the whole run, while the macro
 * frame is dropped with each new document.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypeController;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.focus.UniversalFocusTraversalPolicy;
import com.brirelin.swing.ui.tools.DOMTree;
import com.brirelin.swing.ui.tools.Dialog;
import com.brirelin.swing.ui.tools.LogPanel;
import com.brirelin.swing.ui.tools.Macroplayer;
import com.brirelin.swing.ui.tools.TreeUtil;
import com.brirelin.swing.ui.tools.TypeTree;
import com.brirelin.swing.ui.tools.UITree;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.net.URL;
import java.util.Date;
import java.util.Vector;

import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.SwingUtilities;

import org.apache.log4j.AppenderSkeleton;
import org.apache.log4j.spi.LoggingEvent;

/**
 * The program's start: the splash screen while starting, then the main window. File > Open
 * loads a document into the editor panel, and the menus join the editor's parts to it. After the
 * evaluation period the licence dialog comes first, and closing it ends the program.
 */
public class Editor {

    private JFrame _frame;
    private StatusBar _statusBar;
    private TemplateFileChooser _chooser;
    private Document _dom;
    private AbstractEditorPanel _panel;
    private ShowXMLDialog _showXMLDialog;
    private JFrame _macroFrame;
    private JFrame _consoleFrame;
    private Vector _documentItems = new Vector();

    public static void main(String[] args) throws Exception {
        SplashScreen splash = new SplashScreen("com/brirelin/core/images/files/brirelin.gif", true);
        splash.advance("Reading settings");
        // The return value is unused; the call is made here so that its loading happens under the
        // splash's "Reading settings" step.
        BrireLinProperties.getInstance();
        splash.advance("Checking licence");
        LicenseChecker.getLicense();
        // Waits (bounded, as with no splash image nothing paints) until the splash has painted.
        synchronized (splash) {
            // wait may only be called while holding the splash's monitor, which it gives up while
            // waiting; it returns after at most a second, or sooner if notified.
            splash.advance("Opening main window");
            splash.wait(1000);
        }
        // invokeAndWait runs the constructor on the event dispatch thread and blocks main until it
        // returns, so the splash is disposed only after the main window has been made visible.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                new Editor();
            }
        });
        splash.dispose();
    }

    /**
     * Called only from main, on the event thread.
     */
    private Editor() {
        _frame = new JFrame("XUI-Editor " + Document.getXUIVersionNo());
        // Shift-Tab into a form's focusIndex cycle starts at its last index.
        _frame.setFocusTraversalPolicy(new UniversalFocusTraversalPolicy());
        JMenuBar menuBar = new JMenuBar();
        JMenu file = addMenu(menuBar, "menu_title_file", "File");
        addItem(file, "menu_open", "Open...", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                open();
            }
        });
        // Passing true keeps the item disabled until setDocument enables it.
        addItem(file, "menu_save_as", "Save as...", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                saveAs();
            }
        });
        JMenu view = addMenu(menuBar, "menu_title_view", "View");
        addItem(view, "menu_show_xml", "Show XML", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showXML();
            }
        });
        addItem(view, "menu_search_tree", "Search in Tree", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                searchTree();
            }
        });
        addItem(view, "menu_dom_tree", "DOM Tree", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showDOMTree();
            }
        });
        addItem(view, "menu_type_tree", "Type Tree", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showTypeTree();
            }
        });
        // UI Tree, Console and the Help items work without a document, so they are enabled from
        // the start.
        addItem(view, "menu_ui_tree", "UI Tree", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showUITree();
            }
        });
        addItem(view, "menu_console", "Console", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showConsole();
            }
        });
        JMenu tools = addMenu(menuBar, "menu_title_tools", "Tools");
        addItem(tools, "menu_macro_recorder", "Macro Recorder", true, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                showMacroplayer();
            }
        });
        JMenu help = addMenu(menuBar, "menu_title_help", "Help");
        addItem(help, "menu_about", "About", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                AboutDialog about = new AboutDialog(null);
                about.center();
                about.setVisible(true);
            }
        });
        addItem(help, "menu_license", "Licence", false, new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                _statusBar.showLicenseDialog(_frame);
            }
        });
        _frame.setJMenuBar(menuBar);
        // The listeners above read _statusBar only when clicked, which is after this assignment.
        _statusBar = new StatusBar(_frame);
        _frame.getContentPane().add(_statusBar, BorderLayout.SOUTH);
        // Closing the main window ends the program, even while the extra windows from showWindow
        // are still open.
        _frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        _frame.setSize(900, 650);
        _frame.setLocationRelativeTo(null);
        _frame.setVisible(true);
        // Queued rather than shown here, so that the constructor, and with it invokeAndWait in
        // main, returns without waiting on the dialog.
        if (LicenseChecker.getEvaluationDaysLeft() == 0) {
            SwingUtilities.invokeLater(new Runnable() {
                public void run() {
                    _statusBar.showLicenseDialog(_frame, true, true);
                }
            });
        }
    }

    /**
     * Looks up the key through GUIComponentNLS, passing the English text given alongside it.
     */
    private static String text(String key, String text) {
        return GUIComponentNLS.getInstance().getNLSText(key, text);
    }

    private static JMenu addMenu(JMenuBar menuBar, String key, String text) {
        return menuBar.add(new JMenu(text(key, text)));
    }

    /**
     * An item that needs a document stays disabled until one is open.
     */
    private void addItem(JMenu menu, String key, String text, boolean needsDocument, ActionListener action) {
        // JMenu.add(String) creates the item and returns it.
        JMenuItem item = menu.add(text(key, text));
        item.addActionListener(action);
        if (needsDocument) {
            item.setEnabled(false);
            _documentItems.add(item);
        }
    }

    private void open() {
        // A new chooser is made for each open. _chooser is replaced only after the document has
        // loaded, so a cancelled or failed open leaves the previous chooser matching _dom.
        TemplateFileChooser chooser = new TemplateFileChooser(_frame, false);
        chooser.show();
        if (chooser.isCancelled()) {
            return;
        }
        // endProcess sits in finally, so the status bar leaves its loading state even when
        // createDocument throws.
        _statusBar.startProcess(_frame, text("status_loading", "Loading"));
        try {
            Document dom = DOMBuilder.getInstance().createDocument(chooser.getXsdURL(), chooser.getXmlURL(),
                    chooser.getXuiURL(), chooser.getRootName());
            _chooser = chooser;
            setDocument(dom);
            // The file set goes into the recent-files list only after it has loaded.
            BrireLinProperties.getInstance().addLastFile(chooser.getXsdURL(), chooser.getXmlURL(), chooser.getXuiURL(), chooser.getRootName());
        } catch (Exception ex) {
            LogRegistry.getInstance().error(getClass(), ex);
            // String.valueOf shows "null" when the exception has no message.
            Dialog.showErrorDialog(_frame, String.valueOf(ex.getMessage()));
        } finally {
            _statusBar.endProcess();
        }
    }

    /**
     * The document replaces the one shown; the title follows its dirty state and the status bar
     * shows the help texts of the views.
     */
    private void setDocument(final Document dom) {
        // The old panel is removed from the frame and released before the new one takes the
        // centre.
        if (_panel != null) {
            _frame.getContentPane().remove(_panel);
            _panel.release();
        }
        // The macro recorder was built for the previous document, so it is disposed; the next
        // Tools call builds one for the new document.
        if (_macroFrame != null) {
            _macroFrame.dispose();
            _macroFrame = null;
        }
        _dom = dom;
        _panel = new AbstractEditorPanel(dom);
        _panel.addPropertyChangeListener(AbstractEditorPanel.HELP_PROPERTY, new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                _statusBar.setText((String) e.getNewValue());
            }
        });
        _frame.getContentPane().add(_panel, BorderLayout.CENTER);
        // The chooser set by open() supplies the title; false marks the fresh document as clean.
        _frame.setTitle(_chooser.getTitle(false));
        // A final local copy, so that this listener keeps the chooser of its own document after a
        // later open replaces _chooser.
        final TemplateFileChooser chooser = _chooser;
        dom.getController().addPropertyChangeListener(new PropertyChangeListener() {
            public void propertyChange(PropertyChangeEvent e) {
                // Listeners on earlier documents are never removed. The dom == _dom check keeps a
                // replaced document's dirty changes from retitling the frame.
                if (dom == _dom && TypeController.PROPERTY_DIRTY.equals(e.getPropertyName())) {
                    _frame.setTitle(chooser.getTitle(dom.getController().isDirty()));
                }
            }
        });
        // Only an XML dialog that is already open is refreshed; showXML creates one on demand.
        if (_showXMLDialog != null) {
            _showXMLDialog.setDom(dom);
            _showXMLDialog.prettyPrint();
        }
        // Enables every document-dependent item; no code path disables them again.
        for (int i = 0; i < _documentItems.size(); i++) {
            ((JMenuItem) _documentItems.get(i)).setEnabled(true);
        }
        // The frame is already visible, so after components are added or removed it must be
        // validated again to lay out the new panel.
        _frame.validate();
        _frame.repaint();
    }

    private void saveAs() {
        // The save chooser is given the current document's schema and XUI URLs. A null result
        // means nothing was chosen, and then the title is left as it is.
        URL url = _chooser.saveAsChooser(_dom.getFingerPrint().getXSDURL(), _dom.getFingerPrint().getXUIURL(),
                _panel);
        if (url != null) {
            _chooser.setXmlURL(url);
            // After a save the title is rebuilt as clean, with the chooser now holding the new XML
            // URL.
            _frame.setTitle(_chooser.getTitle(false));
        }
    }

    private void showXML() {
        // A single dialog is reused across calls and documents.
        if (_showXMLDialog == null) {
            _showXMLDialog = new ShowXMLDialog(_dom);
        } else {
            _showXMLDialog.setDom(_dom);
        }
        _showXMLDialog.prettyPrint();
        _showXMLDialog.setVisible(true);
    }

    private void searchTree() {
        // With no navigation tree there is nothing to search, so the item does nothing.
        if (_panel.getNavigationTree() != null) {
            TreeUtil.searchForTypeNodes(_panel.getNavigationTree(), _frame, text("dialog_search", "Search"),
                    text("dialog_found", "Found"));
        }
    }

    private void showDOMTree() {
        try {
            // The tree is built from a separate document parsed from the serialized text, so it is
            // a snapshot and does not follow later edits.
            DOMTree tree = new DOMTree(DOMHelper.createDocument(_dom.serialize(false).toString()), false);
            JScrollPane scroller = new JScrollPane(tree);
            tree.setBorderActionRootComponent(scroller);
            showWindow(text("menu_dom_tree", "DOM Tree"), scroller, JFrame.DISPOSE_ON_CLOSE);
        } catch (Exception ex) {
            LogRegistry.getInstance().error(getClass(), ex);
            Dialog.showErrorDialog(_frame, String.valueOf(ex.getMessage()));
        }
    }

    private void showTypeTree() {
        // The tree starts at the type shown last, or at the root type when nothing is shown, for
        // example after clear().
        Type type = _panel.getWorkspace().getLastVisualizedType();
        TypeTree tree = new TypeTree(type != null ? type : _dom.getRootType());
        JScrollPane scroller = new JScrollPane(tree);
        tree.setBorderActionRootComponent(scroller);
        showWindow(text("menu_type_tree", "Type Tree"), scroller, JFrame.DISPOSE_ON_CLOSE);
    }

    private void showUITree() {
        // Shows the component hierarchy of the whole main window, not of a single document.
        UITree tree = new UITree(_frame.getContentPane());
        JScrollPane scroller = new JScrollPane(tree);
        tree.setBorderActionRootComponent(scroller);
        showWindow(text("menu_ui_tree", "UI Tree"), scroller, JFrame.DISPOSE_ON_CLOSE);
    }

    /**
     * One console for the program's run: Console hears every log event through an appender,
     * LogPanel attaches its own and sets the logged levels.
     */
    private void showConsole() {
        if (_consoleFrame == null) {
            final Console console = new Console();
            // Added only once, because _consoleFrame is set below. Each root-logger event is
            // passed to the console with its time, level, logger, thread and rendered message.
            org.apache.log4j.Logger.getRootLogger().addAppender(new AppenderSkeleton() {
                protected void append(LoggingEvent event) {
                    console.setMessage(new Date(event.getTimeStamp()), event.getLevel(), event.getLoggerName(),
                            event.getThreadName(), event.getRenderedMessage());
                }

                // No layout is needed, since the event's rendered message is passed on directly.
                public boolean requiresLayout() {
                    return false;
                }

                public void close() {
                }
            });
            // Hidden rather than disposed on close, so that the next call shows the same console
            // with its collected messages.
            JSplitPane split = new JSplitPane(JSplitPane.VERTICAL_SPLIT, console, new LogPanel());
            _consoleFrame = showWindow(text("menu_console", "Console"), split, JFrame.HIDE_ON_CLOSE);
        }
        _consoleFrame.setVisible(true);
    }

    /**
     * One macro recorder for the open document.
     */
    private void showMacroplayer() {
        if (_macroFrame == null) {
            _macroFrame = showWindow(text("menu_macro_recorder", "Macro Recorder"), new Macroplayer(_dom),
                    JFrame.HIDE_ON_CLOSE);
            _macroFrame.pack(); // as wide as its row of buttons
        }
        _macroFrame.setVisible(true);
    }

    /**
     * Every extra window starts 500 by 450, centred on the main frame, with the given close
     * operation; callers may resize it, as showMacroplayer does with pack.
     */
    private JFrame showWindow(String title, Component content, int closeOperation) {
        JFrame window = new JFrame(title);
        window.setDefaultCloseOperation(closeOperation);
        window.getContentPane().add(content, BorderLayout.CENTER);
        window.setSize(500, 450);
        window.setLocationRelativeTo(_frame);
        window.setVisible(true);
        return window;
    }
}
