/*
 * Opens an order document, records each DOMChangeEvent in arrival order, and checks one list
 * operation after another: add, remove, swap, sort, a value change, and silence once the listener
 * is removed.
 */
package com.brirelin.core.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.type.AbstractListType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Models;
import com.brirelin.core.type.Type;

import java.util.Vector;

import org.junit.Test;

/**
 * The kinds and indexes of the DOMChangeEvents that list changes fire, in order.
 */
public class DOMChangeEventTest {

    /**
     * Keeps the events in arrival order so each step can index them from 0.
     */
    private static class Recorder implements DOMChangeListener {
        Vector events = new Vector();

        public void domChanged(DOMChangeEvent event) {
            events.add(event);
        }

        DOMChangeEvent get(int i) {
            return (DOMChangeEvent) events.get(i);
        }
    }

    @Test
    public void listChangesFireTheirKindsAndIndexes() throws Exception {
        Document dom = Models.open("order", true);
        ListType items = (ListType) dom.getType("/order/items/item");
        Recorder recorder = new Recorder();
        dom.addDOMChangeListener(recorder);

        // Adding at index 1 must fire exactly one event, with the new child as source and that
        // index.
        Type added = items.addNewChild(1);
        assertEquals(1, recorder.events.size());
        assertTrue(recorder.get(0).isAddingNode());
        assertSame(added, recorder.get(0).getSource());
        assertEquals(1, recorder.get(0).getIndex());
        assertEquals(2L, recorder.get(0).getType());

        // Clearing between steps makes each step's first event sit at index 0.
        recorder.events.clear();
        Type removed = items.get(1);
        items.removeChild(removed);
        assertTrue(recorder.get(0).isRemovingNode());
        assertSame(removed, recorder.get(0).getSource());
        // The removed child still names the list as its parent, even though it is already
        // released.
        assertSame(items, removed.getParent());
        assertEquals(1, recorder.get(0).getIndex());
        assertTrue(removed.isReleased());

        recorder.events.clear();
        items.swap(0, 1);
        assertTrue(recorder.get(0).isSwappingNode());
        assertSame(items, recorder.get(0).getSource());
        assertEquals(0, recorder.get(0).getMovedFromIndex());
        assertEquals(1, recorder.get(0).getMovedToIndex());

        recorder.events.clear();
        ((AbstractListType) items).sort(0);
        // Sorting ends with one sorted event, so the loop below checks only the events before it.
        DOMChangeEvent last = recorder.get(recorder.events.size() - 1);
        assertTrue(last.isSorted());
        assertSame(items, last.getSource());
        for (int i = 0; i < recorder.events.size() - 1; i++) {
            assertTrue(recorder.get(i).isMovingNode());
            // Each moving event during the sort reports the list size as its target index.
            assertEquals(items.size(), recorder.get(i).getMovedToIndex());
        }

        recorder.events.clear();
        com.brirelin.core.type.Models.simple(dom, "/order/items/item[1]/name").setValue("x");
        assertTrue(recorder.get(0).isChangingNode());
        // A leaf value change fires a changing event whose index is -1, unlike the list events
        // above.
        assertEquals(-1, recorder.get(0).getIndex());

        recorder.events.clear();
        // After removal the recorder must get nothing, even for a list addition.
        dom.removeDOMChangeListener(recorder);
        items.addNewChild();
        assertEquals(0, recorder.events.size());
    }
}
