/*
 * A JList that takes its font from FontFactory and can be made non-editable by discarding its
 * mouse and key events. setEditable(false) turns filtering on and clears the mouse and key mask
 * bits in _eventFilter. processEvent drops any event that isEventEnabled rejects before JList
 * handles it. Unlike the button wrappers, it keeps no focus index.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.swing.ui.tools.FontFactory;

import java.awt.AWTEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Vector;

import javax.swing.JList;
import javax.swing.ListModel;

public class JAXJList extends JList {

    //-------------------------------------------------
    // members for editable style
    long _eventFilter = Integer.MAX_VALUE;
    //-------------------------------------------------
    boolean _filteringEnabled = false;

    public JAXJList(ListModel dataModel) {
        super(dataModel);
        setFont(FontFactory.getListFontDefinition().createFont());
    }

    public JAXJList(Object[] listData) {
        super(listData);
        setFont(FontFactory.getListFontDefinition().createFont());
    }


    public JAXJList(Vector listData) {
        super(listData);
        setFont(FontFactory.getListFontDefinition().createFont());
    }

    public JAXJList() {
        super();
        setFont(FontFactory.getListFontDefinition().createFont());
    }

    protected void processEvent(AWTEvent e) {
        if(!isEventEnabled(e.getID())) {
            return;
        }
        super.processEvent(e);
    }

    public void setEditable(boolean editable) {
        // true turns filtering off; the earlier cleared bits stay cleared and apply again if
        // filtering is turned back on.
        _filteringEnabled = !editable;
        if(!editable) {
            //-------------------------------------------------
            // Disable the mouse events and the key events
            setEventFilters(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            //-------------------------------------------------
        }
    }

    public final void setEventFilters(long eventFilter) {
        // Bits are only ever cleared, so the filter can narrow but never widen.
        _eventFilter &= ~eventFilter;
    }

    boolean isEventEnabled(int type) {
        // While filtering is enabled, a mouse or key event is dropped once its kind's mask bit is
        // cleared from _eventFilter. Other events always pass.
        long mask = (type >= MouseEvent.MOUSE_FIRST && type <= MouseEvent.MOUSE_LAST) ? AWTEvent.MOUSE_EVENT_MASK
                : (type >= KeyEvent.KEY_FIRST && type <= KeyEvent.KEY_LAST) ? AWTEvent.KEY_EVENT_MASK : 0;
        // Example: a MOUSE_CLICKED id lies in the mouse range, so the mask is MOUSE_EVENT_MASK.
        // With that bit cleared the click is dropped, which stops the selection from changing by
        // mouse.
        if(_filteringEnabled && (_eventFilter & mask) != mask) {
            return false;
        }
        return true;
    }
}
