/*
 * Keeps a Swing combo box model in step with the direct children of one ListType. The constructor
 * copies the list's current children and registers the model on the list's DOM. domChanged keeps
 * only permanent node events whose source sits directly in that list. performEvent replays each
 * one as an insert, removal, move or contents-changed notice at the matching position. release
 * unregisters the model; until then the DOM keeps calling it.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;

import javax.swing.DefaultComboBoxModel;

public class DefaultTypeComboBoxModel extends DefaultComboBoxModel implements DOMChangeListener
{

    /**
     * The list whose direct children are mirrored; the constructor dereferences it, so it is
     * non-null afterwards.
     */
    private ListType _listSource;


    public void domChanged(DOMChangeEvent event)
    {
        long eventType = event.getType();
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

    public DefaultTypeComboBoxModel(ListType list)
    {
        _listSource = list;
        // The model starts as a snapshot in list order; every later change arrives through
        // domChanged.
        for (int i=0; i<list.getDirectChildren().size(); i++)
        {
            addElement(list.getDirectChildren().get(i));
        }
        list.getDOM().addDOMChangeListener(this);
    }

    public Type getListEntryHolder(Type type)
    {
        // Walks up the ancestors to the first one whose own parent is a list. With list L holding
        // B and B holding C, a call on C sees that parent B is not a list, so it recurses on B.
        // B's parent L is a list, so the call returns B. It returns null once the root is passed.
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
        // True only when the source's direct parent is _listSource itself. A parentless source
        // reaches the comparison with null and gives false, because _listSource is non-null.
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
        // The source's position in its parent list, or -1 if indexOf misses; change and add events
        // use it.
        int listIndex = type.getParentList().getList().indexOf(type);

        if (event.isChangingNode())
        {
            fireContentsChanged(this, listIndex, listIndex);
        }
        else if (event.isAddingNode())
        {
            // Inserting at the list's own index keeps the model in list order; -1 falls back to
            // appending.
            if (listIndex >= 0)
            {
                insertElementAt(type, listIndex);
            }
            else
            {
                addElement(type);
            }
        }
        else if (event.isRemovingNode())
        {
            // Removal uses the index carried by the event, not listIndex.
            removeElementAt(event.getIndex());
        }
        else if (event.isMovingNode())
        {
            int from = event.getMovedFromIndex();
            int to = event.getMovedToIndex();
            // The moved entry is read before the insertion shifts positions; an insertion before
            // it moves the old entry one place on.
            Object fromObj = getElementAt(from);
            insertElementAt(fromObj, to);
            // Worked example on [A,B,C,D]: moving from 1 to 3 reads B, gives [A,B,C,B,D], then
            // removes index 1, leaving [A,C,B,D]. Moving from 2 to 0 reads C, gives [C,A,B,C,D],
            // then removes index 3, leaving [C,A,B,D].
            removeElementAt(to < from ? from + 1 : from);
        }
    }


    public void release()
    {
        // After this call the model keeps its current entries but no longer follows the DOM.
        if (_listSource != null)
            _listSource.getDOM().removeDOMChangeListener(this);
    }
}
