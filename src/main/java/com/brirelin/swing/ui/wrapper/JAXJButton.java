/*
 * A JButton that takes its font from FontFactory. It can be made non-editable by discarding its
 * mouse and key events, and it can limit keyboard accelerators to the list that holds the focus.
 * setEditable(false) turns filtering on and clears the mouse and key bits in _eventFilter;
 * processEvent then asks isEventEnabled and drops filtered events before Swing handles them. With
 * accelerator filtering on, processKeyBinding compares the nearest list ancestor of the focus
 * owner with the button's own. A focus index, -1 until set, is held for callers.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.swing.ui.tools.FontFactory;
import com.brirelin.swing.ui.tools.GUITools;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;

import javax.swing.Action;
import javax.swing.FocusManager;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.KeyStroke;

public class JAXJButton extends JButton implements JAXJWrapper {
    //-------------------------------------------------
	// members for editable style
    long _eventFilter = Integer.MAX_VALUE;
    //-------------------------------------------------
    boolean _filteringEnabled = false;

    /**
     * When true, key bindings are checked against the focus owner's list ancestor before being
     * handled.
     */
    private boolean _filterAccelerators = false;
    /**
     * -1 means no focus index has been assigned.
     */
    private int _focusOrder = -1;

    public static final String HOLDER_TYPE = "holderType";

    public JAXJButton() {
        super();
        setFont(FontFactory.getButtonFontDefinition().createFont());
    }

    public JAXJButton(Icon icon) {
        super(icon);
        setFont(FontFactory.getButtonFontDefinition().createFont());
    }

    public JAXJButton(String text) {
        super(text);
        setFont(FontFactory.getButtonFontDefinition().createFont());
    }

    public JAXJButton(Action a) {
        super(a);
        setFont(FontFactory.getButtonFontDefinition().createFont());
    }

    public JAXJButton(String text, Icon icon) {
        super(text, icon);
        setFont(FontFactory.getButtonFontDefinition().createFont());
    }




    protected void processEvent(AWTEvent e) {
        if(!isEventEnabled(e.getID())) {
            return;
        }
        super.processEvent(e);
    }

    protected boolean processKeyBinding(KeyStroke ks, KeyEvent e, int condition, boolean pressed) {

        boolean processed = true;
        // The button handles the binding in three cases: the focus owner has no list ancestor, the
        // button has none, or both share the same first list ancestor. Otherwise it returns false,
        // so this button does not consume the binding.
        if (isFilterAccelerators())
        {
            Component comp = FocusManager.getCurrentManager().getFocusOwner();

            Component firstList = GUITools.getFirstListParent(comp);
            if (firstList != null)
            {
                Component firstThisList = GUITools.getFirstListParent(this);
                if (firstThisList != null)
                {
                    if (firstThisList == firstList)
                    {
                        processed = super.processKeyBinding(ks, e, condition, pressed);
                    }
                    else
                    {
                        processed = false;
                    }
                }
                else
                {
                    processed = super.processKeyBinding(ks, e, condition, pressed);
                }
            }
            else
            {
                processed = super.processKeyBinding(ks, e, condition, pressed);
            }
        }
        else
        {
            processed = super.processKeyBinding(ks, e, condition, pressed);
        }

        return processed;
    }

    public void setEditable(boolean editable) {
        // Passing true turns filtering off, so every event passes again. Bits cleared earlier stay
        // cleared and take effect again if filtering is switched back on.
        _filteringEnabled = !editable;
        if(!editable) {
            //-------------------------------------------------
            // Disable the mouse events and the key events
            setEventFilters(AWTEvent.MOUSE_EVENT_MASK | AWTEvent.KEY_EVENT_MASK);
            //-------------------------------------------------
        }
    }

    public final void setEventFilters(long eventFilter) {
        // Only clears bits; no method sets them back.
        _eventFilter &= ~eventFilter;
    }

    boolean isEventEnabled(int type) {
        // While filtering is enabled, a mouse or key event is dropped once its kind's mask bit is
        // cleared from _eventFilter. Other events always pass.
        long mask = (type >= MouseEvent.MOUSE_FIRST && type <= MouseEvent.MOUSE_LAST) ? AWTEvent.MOUSE_EVENT_MASK
                : (type >= KeyEvent.KEY_FIRST && type <= KeyEvent.KEY_LAST) ? AWTEvent.KEY_EVENT_MASK : 0;
        // Mouse move, drag and wheel ids lie between MOUSE_FIRST and MOUSE_LAST, so they are
        // dropped together with clicks and presses. For a press after setEditable(false), the mask
        // bit is clear, the AND gives 0, which differs from the mask, and the event is discarded.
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

    public void setFilterAccelerators(boolean _filterAccelerators)
    {
        this._filterAccelerators = _filterAccelerators;
    }

    public boolean isFilterAccelerators()
    {
        return _filterAccelerators;
    }
    //-------------------------------------------------

}
