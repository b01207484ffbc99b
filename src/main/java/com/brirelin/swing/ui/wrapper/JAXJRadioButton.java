/*
 * A JRadioButton that takes its font from FontFactory, in each constructor, and can be made
 * non-editable. setEditable(false) turns filtering on and clears the mouse and key bits of
 * _eventFilter. processEvent asks isEventEnabled and discards any mouse or key event whose bit is
 * cleared, so a non-editable button cannot be selected by click or keyboard. Every other event
 * goes on to JRadioButton. A focus index, -1 until set, is held for callers.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.swing.ui.tools.FontFactory;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JRadioButton;

public class JAXJRadioButton extends JRadioButton implements JAXJWrapper {

    //-------------------------------------------------
    // members for editable style
    long _eventFilter = Integer.MAX_VALUE;
    //-------------------------------------------------
    boolean _filteringEnabled = false;
    //-------------------------------------------------

    private int _focusOrder = -1;


    public JAXJRadioButton() {
        super();
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(Icon icon) {
        super(icon);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(Action a) {
        super(a);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(Icon icon, boolean selected) {
        super(icon, selected);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(String text) {
        super(text);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(String text, boolean selected) {
        super(text, selected);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(String text, Icon icon) {
        super(text, icon);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    public JAXJRadioButton(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        setFont(FontFactory.getRadioButtonFontDefinition().createFont());
    }

    protected void processEvent(AWTEvent e) {
        if(!isEventEnabled(e.getID())) {
            return;
        }
        super.processEvent(e);
    }

    public void setEditable(boolean editable) {
        // With true, filtering stops and every event passes, though the mask bits cleared before
        // are not restored.
        _filteringEnabled = !editable;
        if(!editable) {
            //-------------------------------------------------
            // Disable the mouse events and the key events
            setEventFilters(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            //-------------------------------------------------
        }
    }

    public final void setEventFilters(long eventFilter) {
        // Clears the given bits; nothing here sets them again.
        _eventFilter &= ~eventFilter;
    }

    boolean isEventEnabled(int type) {
        // While filtering is enabled, a mouse or key event is dropped once its kind's mask bit is
        // cleared from _eventFilter. Other events always pass.
        long mask = (type >= MouseEvent.MOUSE_FIRST && type <= MouseEvent.MOUSE_LAST) ? AWTEvent.MOUSE_EVENT_MASK
                : (type >= KeyEvent.KEY_FIRST && type <= KeyEvent.KEY_LAST) ? AWTEvent.KEY_EVENT_MASK : 0;
        // The mouse range covers press, release, click, enter, exit, move, drag and wheel ids, so
        // all of them share the one MOUSE_EVENT_MASK bit.
        if(_filteringEnabled && (_eventFilter & mask) != mask) {
            return false;
        }
        return true;
    }
    //-------------------------------------------------

    //-------------------------------------------------
    public int getFocusIndex() {
        // Returns -1 until setFocusIndex is called.
        return _focusOrder;
    }

    public void setFocusIndex(int index) {
        _focusOrder = index;
    }
    //-------------------------------------------------

}
