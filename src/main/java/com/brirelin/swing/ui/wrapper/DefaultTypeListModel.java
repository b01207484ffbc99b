/*
 * Mirrors the direct children of one ListType in a Swing list model, using the same filtering and
 * replay as the combo box model. The constructor fills the model and registers it with the list's
 * DOM. domChanged passes permanent node events from direct children to performEvent, which
 * inserts, removes, moves or refreshes the entry at the matching position. No method here
 * unregisters it, so it stays on the DOM's listener list.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;

import javax.swing.DefaultListModel;

public class DefaultTypeListModel extends DefaultListModel implements DOMChangeListener
{

    private ListType _listSource;


    public void domChanged(DOMChangeEvent event)
    {
        long eventType = event.getType();
        // Temporary events are ignored, so only permanent changes alter the model.
        if (!event.isTemporary())
        {
            if ( (eventType == DOMChangeEvent.NODE_ADDED ||
                  eventType == DOMChangeEvent.NODE_REMOVED ||
                  eventType == DOMChangeEvent.NODE_CHANGED ||
                  eventType == DOMChangeEvent.NODE_ADDED ||
                  eventType == DOMChangeEvent.NODE_MOVED ||
                  eventType == DOMChangeEvent.NODE_SWAPPED) &&
                (isRelevant(_listSource, (Type) event.getSource())))
            {
                performEvent(event);
            }
        }
    }

    public DefaultTypeListModel(ListType list)
    {
        _listSource = list;
        // The model's initial contents match the list's children in order.
        for (int i=0; i<list.getDirectChildren().size(); i++)
        {
            addElement(list.getDirectChildren().get(i));
        }
        list.getDOM().addDOMChangeListener(this);
    }

    public Type getListEntryHolder(Type type)
    {
        // Returns the ancestor of type (or type itself) whose parent is a list, or null if no
        // ancestor has a list parent.
        if (type.getParent() != null && type.getParent().isList())
        {
            return type;
        }
        else if (type.getParent() != null)
        {
            return getListEntryHolder(type.getParent());
        }
        return null;
    }

    public boolean isRelevant(ListType base, Type toBeChecked)
    {
        // Only a source whose parent is exactly _listSource counts. Sources nested deeper give
        // false, and so do sources with no parent.
        if (toBeChecked.getParent() != null && !toBeChecked.getParent().isList())
        {
            return false;
        }
        else
        {
            Type toBeCheckedListHolder = toBeChecked.getParent();
            if (toBeCheckedListHolder == _listSource)
            {
                return true;
            }
        }
        return false;
    }

    protected void performEvent(DOMChangeEvent event)
    {
        Type type = (Type) event.getSource();
        // indexOf yields -1 when the source is not found; the add branch then appends.
        int listIndex = type.getParentList().getList().indexOf(type);

        if (event.isChangingNode())
        {
            fireContentsChanged(this, listIndex, listIndex);
        }
        else if (event.isAddingNode())
        {
            if (listIndex >= 0)
            {
                add(listIndex, type);
            }
            else
            {
                addElement(type);
            }
        }
        else if (event.isRemovingNode())
        {
            // The event's own index selects the entry to remove.
            removeElementAt(event.getIndex());
        }
        else if (event.isMovingNode())
        {
            int from = event.getMovedFromIndex();
            int to = event.getMovedToIndex();
            // The moved entry is fetched before add shifts later positions, the old entry among
            // them when it is inserted before it.
            Object fromObj = get(from);
            add(to, fromObj);
            // Worked example on [A,B,C,D]: a move from 3 to 1 reads D, and add gives [A,D,B,C,D].
            // Since 1 < 3, index 4 is removed, giving [A,D,B,C].
            remove(to < from ? from + 1 : from);
        }
    }

}
