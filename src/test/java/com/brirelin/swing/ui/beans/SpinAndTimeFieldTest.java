/*
 * Drives two Swing beans on the event dispatch thread and checks what they show. The spin test
 * types a value straight into the spin field's text field, clicks the north arrow of its scroll
 * bar by dispatching mouse events, and then reads both the bean's value and the field's text. The
 * time test builds one document with a time layout and one without, and counts the parts each time
 * field lays out.
 */
package com.brirelin.swing.ui.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.type.Type;

import java.awt.Component;
import java.awt.Container;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;

import javax.swing.JFrame;
import javax.swing.JScrollBar;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.plaf.basic.BasicArrowButton;

import org.junit.Test;

/**
 * The spin field follows a typed value with its arrows; the time field lays out the parts its time
 * format names.
 */
public class SpinAndTimeFieldTest {

    @Test
    public void arrowStepsFromTheTypedValue() throws Exception {
        // One-element arrays carry results out of the Runnable, which can capture only final
        // locals; the assertions then run on the test thread once invokeAndWait has returned.
        final int[] value = new int[1];
        final String[] text = new String[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JSpinField spin = new JSpinField();
                ((JTextField) CalendarPopUpTest.find(spin, JTextField.class)).setText("42");
                JScrollBar bar = (JScrollBar) CalendarPopUpTest.find(spin, JScrollBar.class);
                Component[] buttons = bar.getComponents();
                for (int i = 0; i < buttons.length; i++) {
                    // Only the arrow whose direction is NORTH is driven; the direction check tells
                    // it apart from the south arrow in the same scroll bar.
                    if (buttons[i] instanceof BasicArrowButton && ((BasicArrowButton) buttons[i]).getDirection() == SwingConstants.NORTH) {
                        // MOUSE_PRESSED and MOUSE_RELEASED are adjacent ids, so the loop sends a
                        // press and then a release at point (3,3) with the first button, one click
                        // of the arrow.
                        for (int id = MouseEvent.MOUSE_PRESSED; id <= MouseEvent.MOUSE_RELEASED; id++) {
                            buttons[i].dispatchEvent(new MouseEvent(buttons[i], id, System.currentTimeMillis(),
                                    InputEvent.BUTTON1_DOWN_MASK, 3, 3, 1, false, MouseEvent.BUTTON1));
                        }
                    }
                }
                value[0] = spin.getValue();
                text[0] = ((JTextField) CalendarPopUpTest.find(spin, JTextField.class)).getText();
            }
        });
        // 42 plus one step gives 43, both in the bean's value and in the shown text.
        assertEquals(43, value[0]);
        assertEquals("43", text[0]);
    }

    @Test
    public void timeFieldsLayOutEachPartOfTheFormat() throws Exception {
        // Only the first document gets the time layout; the second leaves the layout out, so its
        // at element has no time format.
        final Type root = DOMBuilder.getInstance().createDocument(getClass().getResource("/form/form.xsd"),
                getClass().getResource("/form/form.xml"), getClass().getResource("/form/form-time.xui"), null).getRootType();
        final Type plain = DOMBuilder.getInstance().createDocument(getClass().getResource("/form/form.xsd"),
                getClass().getResource("/form/form.xml"), null, null).getRootType().getDirectChild("at");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JFrame frame = new JFrame("time");
                try {
                    // HH:mm:ss: hours, minutes and seconds, each with its label, side by side
                    JTime time = new JTime(false, root.getDirectChild("at"));
                    frame.getContentPane().add(time);
                    // pack lays the parts out, which sets the x positions compared below.
                    frame.pack();
                    Container parts = (Container) time.getComponent(0);
                    // Six children: hours, minutes and seconds, each with its label.
                    assertEquals(6, parts.getComponentCount());
                    // Each child must start to the right of the one before it, so the row order
                    // matches the format's order.
                    for (int i = 1; i < 6; i++) {
                        assertTrue(parts.getComponent(i).getX() > parts.getComponent(i - 1).getX());
                    }
                    // an empty or a missing time format gives a time field without parts
                    assertEquals(0, ((Container) new JTime(false, root.getDirectChild("stamp")).getComponent(0)).getComponentCount());
                    assertEquals(0, ((Container) new JTime(false, plain).getComponent(0)).getComponentCount());
                } finally {
                    frame.dispose();
                }
            }
        });
    }
}
