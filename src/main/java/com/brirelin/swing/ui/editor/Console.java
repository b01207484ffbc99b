package com.brirelin.swing.ui.editor;

import com.brirelin.core.util.GUIComponentNLS;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Date;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

import org.apache.log4j.Priority;

public class Console extends JPanel implements ItemListener, ActionListener, MouseListener {

    private JPanel checkBoxPanel;
    private JPanel textPanel;

    private JTextArea textArea;

    private JCheckBox logCheckBox;
    private JCheckBox infoCheckBox;
    private JCheckBox warnCheckBox;
    private JCheckBox fatalCheckBox;
    private JCheckBox errorCheckBox;
    private JButton configurationButton;

    /**
     * Priority filters read by setMessage; only Error starts enabled.
     */
    private boolean isUsingLog;
    private boolean isUsingInfo;
    private boolean isUsingWarn;
    private boolean isUsingFatal;
    private boolean isUsingError;

    private JFrame configurationFrame;
    private JCheckBox threadNameCheckBox;
    private JCheckBox dateCheckBox;
    private JCheckBox priorityCheckBox;
    private JCheckBox classNameCheckBox;
    private JCheckBox messageCheckBox;

    /**
     * Every token is shown until its box in the ".." frame is unticked.
     */
    private boolean isShowingThreadName = true;
    private boolean isShowingDate = true;
    private boolean isShowingPriority = true;
    private boolean isShowingClassName = true;
    private boolean isShowingMessage = true;
    /**
     * Used only by the popup menu, which showPopup builds on first use.
     */
    private Action clearAction;
    /**
     * Created on the first popup trigger and reused afterwards.
     */
    private JPopupMenu popup;

    /* ----------- CONSTRUCTORS ----------- */

    public Console() {
        init();
    }

    public void actionPerformed(ActionEvent e) {
        // The token frame is built once, on the first press, and reused. Each press moves it to
        // the button's screen position, which needs the button to be showing.
        if (e.getSource() == configurationButton) {
            if (configurationFrame == null) {
                configurationFrame = initFrame();
            }
            Point p = configurationButton.getLocationOnScreen();
            configurationFrame.setLocation(p);
            configurationFrame.setVisible(true);
            // pack after setVisible sizes the frame to its checkboxes on every opening.
            configurationFrame.pack();
        }
    }

    private void clearTextArea() {
        // The action is invoked from the popup, so the popup is hidden before the text is cleared.
        popup.setVisible(false);
        textArea.setText("");
    }

    /**
     * Each token getter returns an empty string when its token is hidden, but setMessage still
     * adds the separating spaces. With the date hidden, a line starts with a space, as in " ERROR
     * ...".
     */
    private String getClassNameString(String className) {
        if (isShowingClassName) {
            return className;
        }
        return "";
    }

    private String getDateString(Date date) {
        if (isShowingDate) {
            return date.toString();
        }
        return "";
    }

    private String getMessageString(String message) {
        if (isShowingMessage) {
            return message;
        }
        return "";
    }

    private String getPriorityString(Priority priority) {
        if (isShowingPriority) {
            return priority.toString();
        }
        return "";
    }

    private String getThreadNameString(String threadName) {
        if (isShowingThreadName) {
            return threadName;
        }
        return "";
    }

    private void init() {
        setLayout(new BorderLayout());
        checkBoxPanel = (JPanel)initCheckBoxPanel();
        textPanel = (JPanel)initTextPanel();
        // clearAction must exist before any popup is shown, since showPopup adds it to the menu.
        initAction();
        add(checkBoxPanel, BorderLayout.NORTH);
        add(textPanel, BorderLayout.CENTER);
    }

    private void initAction() {
        // clear action
        clearAction = new AbstractAction("clear") {
            public void actionPerformed(ActionEvent e) {
                clearTextArea();
            }
        };
    }

    private JComponent initCheckBoxPanel() {
        JPanel panel = new JPanel(new BorderLayout());

        // checkbox panel
        JPanel checkBoxPanel = new JPanel();
        checkBoxPanel.setLayout(new BoxLayout(checkBoxPanel, BoxLayout.X_AXIS));

        // -- LOG --
        logCheckBox = new JCheckBox("Log");
        isUsingLog = false;
        logCheckBox.setSelected(isUsingLog);
        // Each listener is attached after setSelected, so the initial state fires no event. If it
        // did, itemStateChanged would read priority boxes that are not yet created.
        logCheckBox.addItemListener(this);
        checkBoxPanel.add(logCheckBox);

        // -- INFO --
        infoCheckBox = new JCheckBox("Info");
        isUsingInfo = false;
        infoCheckBox.setSelected(isUsingInfo);
        infoCheckBox.addItemListener(this);
        checkBoxPanel.add(infoCheckBox);

        // -- WARN --
        warnCheckBox = new JCheckBox("Warn");
        isUsingWarn = false;
        warnCheckBox.setSelected(isUsingWarn);
        warnCheckBox.addItemListener(this);
        checkBoxPanel.add(warnCheckBox);

        // -- FATAL --
        fatalCheckBox = new JCheckBox("Fatal");
        isUsingFatal = false;
        fatalCheckBox.setSelected(isUsingFatal);
        fatalCheckBox.addItemListener(this);
        checkBoxPanel.add(fatalCheckBox);

        // -- ERROR --
        errorCheckBox = new JCheckBox("Error");
        // Error is the only priority shown until the user ticks more boxes.
        isUsingError = true;
        errorCheckBox.setSelected(isUsingError);
        errorCheckBox.addItemListener(this);
        checkBoxPanel.add(errorCheckBox);

        panel.add(checkBoxPanel, BorderLayout.EAST);

        // button panel
        JPanel buttonPanel = new JPanel();
        configurationButton = new JButton("..");
        configurationButton.addActionListener(this);
        buttonPanel.add(configurationButton);

        panel.add(buttonPanel, BorderLayout.WEST);
        return panel;
    }

    private JFrame initFrame() {
        JFrame frame = new JFrame();
        frame.setTitle(GUIComponentNLS.getInstance().getNLSText("dialog_tokenChooser", "Token Chooser"));

        Container content = frame.getContentPane();

        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.Y_AXIS));

        // label
        panel.add(
            new JLabel(GUIComponentNLS.getInstance().getNLSText("label_tokenChooser",
                "Choose which tokens should be displayed in the console")));

        // -- DATE --
        dateCheckBox = new JCheckBox(GUIComponentNLS.getInstance().getNLSText("checkbox_date", "Date"));
        // Building the frame resets each token flag to true to match the boxes, which all start
        // ticked.
        isShowingDate = true;
        dateCheckBox.setSelected(isShowingDate);
        // Attached after setSelected for the same reason as the priority boxes; configurationFrame
        // is still null during this build.
        dateCheckBox.addItemListener(this);
        panel.add(dateCheckBox);

        // -- PRIORITY --
        priorityCheckBox = new JCheckBox(GUIComponentNLS.getInstance().getNLSText("checkbox_priority", "Priority"));
        isShowingPriority = true;
        priorityCheckBox.setSelected(isShowingPriority);
        priorityCheckBox.addItemListener(this);
        panel.add(priorityCheckBox);

        // -- CLASS NAME --
        classNameCheckBox =
            new JCheckBox(GUIComponentNLS.getInstance().getNLSText("checkbox_className", "Class name"));
        isShowingClassName = true;
        classNameCheckBox.setSelected(isShowingClassName);
        classNameCheckBox.addItemListener(this);
        panel.add(classNameCheckBox);

        // -- THREAD NAME --

        threadNameCheckBox =
            new JCheckBox(GUIComponentNLS.getInstance().getNLSText("checkbox_threadName", "Thread name"));
        isShowingThreadName = true;
        threadNameCheckBox.setSelected(isShowingThreadName);
        threadNameCheckBox.addItemListener(this);
        panel.add(threadNameCheckBox);

        // -- MESSAGE --
        messageCheckBox = new JCheckBox(GUIComponentNLS.getInstance().getNLSText("checkbox_message", "Message"));
        isShowingMessage = true;
        messageCheckBox.setSelected(isShowingMessage);
        messageCheckBox.addItemListener(this);
        panel.add(messageCheckBox);

        content.add(panel);
        return frame;
    }

    private JComponent initTextPanel() {
        JPanel panel = new JPanel(new BorderLayout());
        // 5 rows by 40 columns sets the preferred size; the scroll pane handles longer output.
        textArea = new JTextArea(5, 40);
        textArea.addMouseListener(this);
        JScrollPane scroller = new JScrollPane(textArea);
        scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
        scroller.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
        panel.add(scroller, BorderLayout.CENTER);
        return panel;
    }

    public void itemStateChanged(ItemEvent e) {
        // Any box's event re-reads every box, so the flags always mirror the whole panel rather
        // than only the box that changed.
        isUsingError = errorCheckBox.isSelected();
        isUsingFatal = fatalCheckBox.isSelected();
        isUsingInfo = infoCheckBox.isSelected();
        isUsingLog = logCheckBox.isSelected();
        isUsingWarn = warnCheckBox.isSelected();
        // token check boxes exist only once the configuration frame was built
        if (configurationFrame != null) {
            isShowingClassName = classNameCheckBox.isSelected();
            isShowingDate = dateCheckBox.isSelected();
            isShowingMessage = messageCheckBox.isSelected();
            isShowingPriority = priorityCheckBox.isSelected();
            isShowingThreadName = threadNameCheckBox.isSelected();
        }

    }

    /**
     * Click, press and release all go through showPopup because platforms differ in which of them
     * is the popup trigger.
     */
    public void mouseClicked(MouseEvent e) {
        showPopup(e);
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        showPopup(e);
    }

    public void mouseReleased(MouseEvent e) {
        showPopup(e);
    }

    /**
     * A message is appended only if its priority's box is ticked; DEBUG maps to the "Log" box.
     * Priorities outside the five cases reach the default branch and are dropped.
     */
    public void setMessage(Date date, Priority priority, String className, String thread, String message) {
        boolean showMessage = false;
        switch (priority.toInt()) {
            case Priority.DEBUG_INT:
                if (isUsingLog) {
                    showMessage = true;
                }
                break;
            case Priority.INFO_INT:
                if (isUsingInfo) {
                    showMessage = true;
                }
                break;
            case Priority.WARN_INT:
                if (isUsingWarn) {
                    showMessage = true;
                }
                break;
            case Priority.ERROR_INT:
                if (isUsingError) {
                    showMessage = true;
                }
                break;
            case Priority.FATAL_INT:
                if (isUsingFatal) {
                    showMessage = true;
                }
                break;
            default:
        }
        if (showMessage) {
            // Fields appear in the order date, priority, class name, thread name and message,
            // space-separated and newline-terminated.
            textArea.append(
                getDateString(date) + " " + getPriorityString(priority) + " " + getClassNameString(className)
                    + " " + getThreadNameString(thread) + " " + getMessageString(message) + "\n");
        }
    }

    private void showPopup(MouseEvent e) {
        if (e.isPopupTrigger()) {
            if (popup == null) {
                popup = new JPopupMenu();
                popup.add(clearAction);
                // Setting the invoker lets setVisible show the menu without a show call that takes
                // a component.
                popup.setInvoker(this);
            }
            // The popup is placed at the clicked component's screen origin plus the event's offset
            // within it, which is the mouse position on screen.
            Point p1 = e.getComponent().getLocationOnScreen();
            Point p2 = e.getPoint();
            p1.translate(p2.x, p2.y);
            popup.setLocation(p1);
            popup.setVisible(true);
        }
    }
}
