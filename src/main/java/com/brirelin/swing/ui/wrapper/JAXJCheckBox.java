/*
 * A JCheckBox that takes a FontFactory font and can be made non-editable by swallowing its mouse
 * and key events. setEditable(false) turns filtering on and clears the mouse and key bits of
 * _eventFilter. processEvent then consults isEventEnabled, which drops a mouse or key event whose
 * bit is cleared, before passing anything else to JCheckBox. A focus index, -1 until set, is held
 * for callers.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.swing.ui.tools.FontFactory;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.Icon;
import javax.swing.JCheckBox;

public class JAXJCheckBox extends JCheckBox implements JAXJWrapper {

    /**
     * Starts as Integer.MAX_VALUE, so bits 0 to 30 are set, including both the mouse and key mask
     * bits.
     */
    long _eventFilter = Integer.MAX_VALUE;
    boolean _filteringEnabled = false;

    /**
     * -1 means no focus index has been assigned.
     */
    private int _focusOrder = -1;


    protected void processEvent(AWTEvent e) {
        if(!isEventEnabled(e.getID())) {
            return;
        }
        super.processEvent(e);
    }

    public JAXJCheckBox() {
        super();
        setFont(FontFactory.getCheckboxFontDefinition().createFont());
    }

    public JAXJCheckBox(Icon icon) {
        super(icon);
        setFont(FontFactory.getCheckboxFontDefinition().createFont());
    }

    public JAXJCheckBox(Icon icon, boolean selected) {
        super(icon, selected);
        setFont(FontFactory.getCheckboxFontDefinition().createFont());
    }

    public JAXJCheckBox(String text) {
        super(text);
        setFont(FontFactory.getCheckboxFontDefinition().createFont());
    }

    public JAXJCheckBox(Action a) {
        super(a);
        setFont(FontFactory.getCheckboxFontDefinition().createFont());
    }

    public JAXJCheckBox(String text, boolean selected) {
        this(text, null, selected);
    }

    public JAXJCheckBox(String text, Icon icon) {
        this(text, icon, false);
    }

    public JAXJCheckBox(String text, Icon icon, boolean selected) {
        super(text, icon, selected);
        // This constructor and the two that delegate to it use the label font, not the checkbox
        // font.
        setFont(FontFactory.getLabelFontDefinition().createFont());
    }

    public void setEditable(boolean editable) {
        // Passing true only turns filtering off; the cleared mask bits remain cleared.
        _filteringEnabled = !editable;
        if(!editable) {
            //-------------------------------------------------
            // Disable the mouse events and the key events
            setEventFilters(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            //-------------------------------------------------
        }
    }

    public final void setEventFilters(long eventFilter) {
        // Bits can be cleared here but never restored.
        _eventFilter &= ~eventFilter;
    }

    boolean isEventEnabled(int type) {
        // While filtering is enabled, a mouse or key event is dropped once its kind's mask bit is
        // cleared from _eventFilter. Other events always pass.
        long mask = (type >= MouseEvent.MOUSE_FIRST && type <= MouseEvent.MOUSE_LAST) ? AWTEvent.MOUSE_EVENT_MASK
                : (type >= KeyEvent.KEY_FIRST && type <= KeyEvent.KEY_LAST) ? AWTEvent.KEY_EVENT_MASK : 0;
        // Example: a KEY_PRESSED id falls in the key range, so the mask is KEY_EVENT_MASK. Once
        // that bit is cleared, the AND gives 0, and the key press is dropped.
        if(_filteringEnabled && (_eventFilter & mask) != mask) {
            return false;
        }
        return true;
    }

    //-------------------------------------------------
    public int getFocusIndex() {
        return _focusOrder;
    }

    public void setFocusIndex(int index) {
        _focusOrder = index;
    }
    //-------------------------------------------------

}
