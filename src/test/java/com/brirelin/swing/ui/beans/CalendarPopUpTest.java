/*
 * Drives a real JCalendarPopUp inside a shown frame, and a bare JCalendar, on the Swing event
 * thread. In the first test, the popup's button click is queued with invokeLater because the
 * calendar is modal; the test polls until the calendar shows, then changes the month and picks a
 * day from inside the dialog's event loop. Values are gathered into an array on the event thread
 * and asserted afterwards on the test thread. The second test records the JCalendar's "calendar"
 * property events and checks that release removes the listeners. tearDown releases the factory
 * cache and disposes every window.
 */
package com.brirelin.swing.ui.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.util.Calendar;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.junit.After;
import org.junit.Test;

/**
 * JCalendarPopUp opens its calendar from its button, and a day picked there lands in the text
 * field and closes the calendar; changing the month keeps it open.
 */
public class CalendarPopUpTest {

    /**
     * Set by the test so that tearDown can release the factory cache for the same root.
     */
    private Type _root;

    @After
    public void tearDown() throws Exception {
        // Disposing every open window, including the calendar dialog, keeps windows from piling up
        // between tests.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (_root != null) {
                    TypeVisualizerFactory.getInstance().releaseCache(_root);
                }
                for (Window w : Window.getWindows()) {
                    w.dispose();
                }
            }
        });
    }

    /**
     * Depth-first search that returns the first component of the given class, checking a child's
     * own subtree before the next sibling; returns null if none is found.
     */
    static Component find(Container root, Class type) {
        for (Component c : root.getComponents()) {
            if (type.isInstance(c)) {
                return c;
            }
            if (c instanceof Container) {
                Component found = find((Container) c, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /**
     * Only visible JButtons whose text equals the day are matched; returns null if none is found.
     */
    private static JButton dayButton(JCalendar calendar, String day) {
        Component[] buttons = ((Container) calendar.getDayChooser().getDayPanel()).getComponents();
        for (int i = 0; i < buttons.length; i++) {
            if (buttons[i] instanceof JButton && buttons[i].isVisible() && day.equals(((JButton) buttons[i]).getText())) {
                return (JButton) buttons[i];
            }
        }
        return null;
    }

    @Test
    public void pickedDayLandsInTheTextField() throws Exception {
        final Document dom = DOMBuilder.getInstance().createDocument(getClass().getResource("/input/input.xsd"),
                getClass().getResource("/input/input.xml"), null, "input");
        _root = dom.getRootType();
        // Slots 0 to 5 hold the start text, the popup and calendar visibility after opening,
        // visibility after the month change, visibility after the pick, and the final text.
        final Object[] result = new Object[6];
        final JCalendarPopUp[] popUp = new JCalendarPopUp[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The popup's dialog belongs to the editor's window.
                AbstractEditorPanel editor = new AbstractEditorPanel(dom);
                JFrame frame = new JFrame("date");
                frame.getContentPane().add(editor, java.awt.BorderLayout.CENTER);
                // The view for the root's "day" child is added below the editor, and the popup is
                // looked up inside it.
                JPanel view = (JPanel) TypeVisualizerFactory.getInstance().getVisualizer(_root.getDirectChild("day"), _root);
                frame.getContentPane().add(view, java.awt.BorderLayout.SOUTH);
                frame.pack();
                frame.setVisible(true);
                popUp[0] = (JCalendarPopUp) find(view, JCalendarPopUp.class);
                result[0] = popUp[0].getTextField().getText();
            }
        });
        // The calendar is a modal dialog: the click returns once it closes.
        SwingUtilities.invokeLater(new Runnable() {
            public void run() {
                ((JButton) find(popUp[0], JButton.class)).doClick();
            }
        });
        // Polls up to 100 times, 50 ms apart (about five seconds), and then continues even if the
        // calendar never showed.
        for (int i = 0; i < 100 && !popUp[0]._calendar.isShowing(); i++) {
            Thread.sleep(50);
        }
        // While the modal dialog is open, its event loop keeps serving the event queue, so this
        // block runs before the queued doClick has returned.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                result[1] = Boolean.valueOf(popUp[0].isPopUpVisible());
                result[2] = Boolean.valueOf(popUp[0]._calendar.isShowing());
                // another month keeps the calendar open
                popUp[0]._calendar.getMonthChooser().setMonth(3);
                result[3] = Boolean.valueOf(popUp[0].isPopUpVisible() && popUp[0]._calendar.isShowing());
                // picking a day closes it and fills the field
                dayButton(popUp[0]._calendar, "15").doClick();
            }
        });
        // This runs after the pick has closed the dialog; both the popup and the calendar must
        // then report that they are hidden.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                result[4] = Boolean.valueOf(popUp[0].isPopUpVisible() || popUp[0]._calendar.isShowing());
                result[5] = popUp[0].getTextField().getText();
            }
        });
        assertEquals("05.03.2024", result[0]);
        assertEquals(Boolean.TRUE, result[1]);
        assertEquals(Boolean.TRUE, result[2]);
        assertEquals(Boolean.TRUE, result[3]);
        assertEquals(Boolean.FALSE, result[4]);
        assertEquals("15.04.2024", result[5]);
    }

    @Test
    public void calendarTellsWhetherToClose() throws Exception {
        final Object[] old = new Object[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JCalendar calendar = new JCalendar();
                Calendar start = Calendar.getInstance();
                start.set(2024, Calendar.MARCH, 5);
                calendar.setCalendar(start);
                calendar.addPropertyChangeListener("calendar", new java.beans.PropertyChangeListener() {
                    public void propertyChange(java.beans.PropertyChangeEvent evt) {
                        // The old value selects the slot: an event whose old value is Boolean.TRUE
                        // goes to slot 1, and any other event goes to slot 0. The test therefore
                        // expects the day click, and not the month change, to carry TRUE.
                        old[evt.getOldValue() == Boolean.TRUE ? 1 : 0] = evt.getNewValue();
                    }
                });
                // Month 5 is June; the assertion on old[0] below checks that month.
                calendar.getMonthChooser().setMonth(5);
                dayButton(calendar, "20").doClick();
                calendar.release();
                // release must leave no "calendar" listeners, not even the one this test added.
                assertEquals(0, calendar.getPropertyChangeListeners("calendar").length);
            }
        });
        assertNotNull(old[0]);
        assertEquals(5, ((Calendar) old[0]).get(Calendar.MONTH));
        assertEquals(20, ((Calendar) old[1]).get(Calendar.DAY_OF_MONTH));
        assertTrue(old[1] instanceof Calendar);
        // The two events carry different Calendar instances.
        assertFalse(old[0] == old[1]);
    }
}
