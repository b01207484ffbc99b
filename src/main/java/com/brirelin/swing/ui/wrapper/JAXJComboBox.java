/*
 * A JComboBox that takes its font from FontFactory and lets its popup list scroll horizontally
 * when needed. For read-only display it builds and caches a label showing the selected type's
 * value, translated through a code table where the style asks for it. setEditable(boolean,
 * boolean) disables the box and detaches the mouse listeners of its first child, reattaching them
 * when made editable again. getSize reports at least the preferred width, except while doLayout is
 * running. release drops the cached label and listener snapshot.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.swing.ui.tools.FontFactory;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.plaf.basic.BasicComboPopup;

public class JAXJComboBox extends JComboBox implements JAXJWrapper
{

    //-------------------------------------------------
    // members for editable style
    long _eventFilter = Integer.MAX_VALUE;
    //-------------------------------------------------
    boolean _isEditable = true;

    /**
     * Label built on the first getNonEditableComponent call; later calls return it until release
     * clears it.
     */
    JComponent _nonEditableComponent;

    /**
     * Mouse listeners of the first child, captured on the first setEditable call, used to reattach
     * them later.
     */
    private MouseListener[] _mouseListeners;

    public JAXJComboBox(ComboBoxModel aModel)
    {
        super(aModel);
        setFont(FontFactory.getComboboxFontDefinition().createFont());
        setHorizontalScrollPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public JAXJComboBox(Object[] items)
    {
        super(items);
        setFont(FontFactory.getComboboxFontDefinition().createFont());
        setHorizontalScrollPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public JAXJComboBox(Vector items)
    {
        super(items);
        setFont(FontFactory.getComboboxFontDefinition().createFont());
        setHorizontalScrollPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public JAXJComboBox()
    {
        super();
        setFont(FontFactory.getComboboxFontDefinition().createFont());
        setHorizontalScrollPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }

    public JComponent getNonEditableComponent(Type selected)
    {
        // The selected argument only matters on the first call after construction or release;
        // later calls return the cached label whatever is passed.
        if (_nonEditableComponent == null)
        {
            _nonEditableComponent = createNonEditableEditorComponent(selected);
        }
        return _nonEditableComponent;
    }

    private JComponent createNonEditableEditorComponent(Type selected)
    {
        String value = null;
        // A simple type shows its value, which stays null when the type has none. A choice shows
        // the chosen type's label text. Anything else, including a choice with nothing chosen,
        // shows an empty string.
        if (selected.isSimple())
        {
            value = ((SimpleType) selected).getValue();
            String defaultValue = ((SimpleType) selected).getDefaultValue();

            if (value != null)
            {
                // With a code set in the style, the stored value is replaced by its code-table
                // text in the DOM's language; if the lookup returns null, the raw value stays.
                if (selected.getXUIDefinition().getStyle().isUsingCodeSet())
                {
                    String codeset = selected.getXUIDefinition().getStyle().getCodeSetName();
                    if (codeset != null && value != null)
                    {
                        String codeValue = selected.getDOM().getSchema().getCodeTables().getText(selected, codeset, value, selected.getDOM().getLanguage());
                        if (codeValue != null)
                        {
                            value = codeValue;
                        }
                    }
                }

                // The default check compares defaultValue with the value after any code-table
                // lookup, and marks a match with the global prefix and postfix.
                if (defaultValue != null && value.equals(defaultValue))
                {
                    String prefix = selected.getDOM().getGlobalDefinition().getDefaultValuePreFix();
                    String postfix = selected.getDOM().getGlobalDefinition().getDefaultValuePostFix();
                    value = prefix + value + postfix;
                }

            }
        }
        else if (selected.isChoice() && selected.getChoosenType() != null)
        {
            value = selected.getChoosenType().getXUIDefinition().getStyle().getLabelText();
        }
        else
        {
            value = "";
        }

        ImageIcon choiceImage = BrireLinProperties.getImageIcon("com/brirelin/core/images/files/radioButton_13x13.gif");
        JLabel editor = new JLabel(value, choiceImage, SwingConstants.LEFT);

        // The label copies the combo's preferred size as it is at creation time.
        editor.setPreferredSize(getPreferredSize());

        return editor;
    }

    public void setEditable(boolean editable, boolean allowCellEditing)
    {
        // Only with allowCellEditing does the JComboBox editable flag change; enabled state always
        // follows editable.
        if (allowCellEditing) super.setEditable(editable);
        setEnabled(editable);
        if (getComponent(0) != null)
        {
            // The first child stays enabled even when the box is disabled, while its focusability
            // follows editable.
            getComponent(0).setEnabled(true);
            getComponent(0).setFocusable(editable);
            // The snapshot is taken once, so later calls remove or restore that same set of
            // listeners.
            if (_mouseListeners == null)
            {
                _mouseListeners = getComponent(0).getMouseListeners();
            }
            if (!editable)
            {
                for (int i = 0 ; i < _mouseListeners.length; i++)
                {
                    getComponent(0).removeMouseListener(_mouseListeners[i]);
                }
            }
            else
            {
                // Listeners are reattached only when the child has none, so repeated calls with
                // true do not add duplicates.
                if (getComponent(0).getMouseListeners().length == 0)
                {
                    for (int i = 0 ; i < _mouseListeners.length; i++)
                    {
                        getComponent(0).addMouseListener(_mouseListeners[i]);
                    }
                }
            }
        }
    }

    public void release()
    {
        // After this, the next getNonEditableComponent builds a new label, and the next
        // setEditable recaptures listeners from the child's current state.
        _nonEditableComponent = null;
        _mouseListeners = null;
    }

    public void setHorizontalScrollPolicy(int policy)
    {
        //  find the popup and set the policy on its scroll pane
        BasicComboPopup popup = (BasicComboPopup)getUI().getAccessibleChild(this, 0);
        // The UI's first accessible child is cast to BasicComboPopup; its first component is
        // expected to be the scroll pane holding the list.
        if( popup != null )
        {
            Component comp = popup.getComponent(0);
            if( comp instanceof JScrollPane )
            {
                JScrollPane scrollpane = (JScrollPane)comp;
                scrollpane.setHorizontalScrollBarPolicy(policy);
            }
        }
    }

    //-------------------------------------------------
    public int getFocusIndex()
    {
        return _focusOrder;
    }

    public void setFocusIndex(int index)
    {
        _focusOrder = index;
    }
    //-------------------------------------------------

    private int _focusOrder = -1;


    /**
     * True only while doLayout runs, so the layout sees the real size rather than the widened one.
     */
    private boolean layingOut = false;

    public void doLayout()
    {
        try
        {
            // The finally block clears the flag even if layout throws, so getSize does not stay
            // unwidened.
            layingOut = true;
            super.doLayout();
        }
        finally
        {
            layingOut = false;
        }
    }

    // outside of layout, never report less than the preferred width
    public Dimension getSize()
    {
        Dimension dim = super.getSize();
        // Example: an actual width of 80 with a preferred width of 120 reports 120, except inside
        // doLayout, where it reports 80. super.getSize returns a new Dimension, so widening it
        // leaves the component's stored size untouched.
        if (!layingOut)
        {
            dim.width = Math.max(dim.width, getPreferredSize().width);
        }
        return dim;
    }
}
