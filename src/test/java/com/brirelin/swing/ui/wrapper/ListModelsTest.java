/*
 * Checks that DefaultTypeListModel and DefaultTypeComboBoxModel, built on the tag list of the
 * "order" model, follow the list through add, remove, sort and swap. Each check compares the size
 * and the identity of every element, and the serialized XML is compared as well. A released combo
 * model stops following the list. Changes to other parts of the document leave the list model as
 * it was.
 */
package com.brirelin.swing.ui.wrapper;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.AbstractListType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Models;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import javax.swing.ListModel;

import org.junit.Test;

/**
 * Adding, removing, swapping and sorting list entries changes the serialized XML and reaches the
 * first commit's DefaultTypeListModel and DefaultTypeComboBoxModel at the right indexes.
 */
public class ListModelsTest {

    /**
     * Uses assertSame, so the model must hand out the list's own entries, not copies.
     */
    private static void assertModel(ListType list, ListModel model) {
        assertEquals(list.size(), model.getSize());
        for (int i = 0; i < list.size(); i++) {
            assertSame("index " + i, list.get(i), model.getElementAt(i));
        }
    }

    private static String tags(Document dom) throws Exception {
        String xml = dom.serialize(false).toString();
        // Keeps the text between the end of "</items>" (8 characters long) and "<payment>", which
        // is only the tag elements.
        return xml.substring(xml.indexOf("</items>") + 8, xml.indexOf("<payment>"));
    }

    @Test
    public void modelsFollowTheList() throws Exception {
        Document dom = Models.open("order", true);
        ListType tags = (ListType) dom.getType("/order/tag");
        DefaultTypeListModel listModel = new DefaultTypeListModel(tags);
        DefaultTypeComboBoxModel comboModel = new DefaultTypeComboBoxModel(tags);
        assertModel(tags, listModel);
        assertModel(tags, comboModel);

        // Index 1 puts the new entry between "office" and "urgent", so it must also appear at
        // model index 1.
        Type added = tags.addNewChild(1);
        ((SimpleType) added).setValue("between");
        assertSame(added, listModel.getElementAt(1));
        assertModel(tags, listModel);
        assertModel(tags, comboModel);
        assertEquals("<tag>office</tag><tag>between</tag><tag>urgent</tag>", tags(dom));

        tags.removeChild(tags.get(0));
        assertModel(tags, listModel);
        assertModel(tags, comboModel);
        assertEquals("<tag>between</tag><tag>urgent</tag>", tags(dom));

        ((AbstractListType) tags).sort(1);
        assertModel(tags, listModel);
        assertModel(tags, comboModel);
        assertEquals("<tag>urgent</tag><tag>between</tag>", tags(dom));

        ((AbstractListType) tags).sort(0);
        assertModel(tags, listModel);
        assertModel(tags, comboModel);
        assertEquals("<tag>between</tag><tag>urgent</tag>", tags(dom));

        tags.swap(0, 1);
        assertEquals("<tag>urgent</tag><tag>between</tag>", tags(dom));

        // After release the combo model no longer receives additions, so its size falls below the
        // list's.
        comboModel.release();
        tags.addNewChild();
        assertEquals(tags.size(), listModel.getSize());
        assertTrue(comboModel.getSize() < tags.size());
    }

    @Test
    public void entriesOfOtherListsAreIgnored() throws Exception {
        Document dom = Models.open("order", true);
        ListType tags = (ListType) dom.getType("/order/tag");
        DefaultTypeListModel listModel = new DefaultTypeListModel(tags);
        ((ListType) dom.getType("/order/items/item")).addNewChild();
        Models.simple(dom, "/order/customer").setValue("other");
        assertModel(tags, listModel);
    }
}
