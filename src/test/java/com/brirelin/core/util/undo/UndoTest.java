/*
 * Each test opens its own order document and compares its compact serialization before and after
 * edits, proving that undo restores the document exactly. Edits made through the types are
 * recorded by the document's BrireLinUndoManager; undo walks them back newest first and redo
 * replays them, and the tests also cover compound edits, blocked input and explicitly recorded
 * events. The macro test writes the recorded edits to a file and plays them by index on a second
 * document through a manager of its own.
 */
package com.brirelin.core.util.undo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.AbstractListType;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Models;
import com.brirelin.core.type.SimpleType;

import java.io.File;
import java.util.Vector;

import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.junit.Test;

/**
 * Value and list edits are recorded as undoable edits and undone and redone in order; the steps
 * are written to a macro file and read back.
 */
public class UndoTest {

    private static String xml(Document dom) throws Exception {
        // The compact serialization serves as the whole-document comparison.
        return dom.serialize(false).toString();
    }

    @Test
    public void undoesAndRedoesInOrder() throws Exception {
        Document dom = Models.open("order", true);
        BrireLinUndoManager undo = dom.getUndoManager();
        String original = xml(dom);
        SimpleType customer = Models.simple(dom, "/order/customer");
        customer.setValue("One");
        customer.setValue("Two");
        ListType tags = (ListType) dom.getType("/order/tag");
        ((SimpleType) tags.addNewChild(0)).setValue("new");
        tags.removeChild(tags.get(2));
        tags.swap(0, 1);
        String changed = xml(dom);

        // The first undo reverts the swap, putting "new" back before "office"; the second restores
        // the removed tag.
        undo.undo();
        assertTrue(xml(dom).indexOf("<tag>new</tag><tag>office</tag>") != -1);
        undo.undo();
        assertTrue(xml(dom).indexOf("<tag>urgent</tag>") != -1);
        undo.undo();
        // These take back the value "new" and then the insert, so the tag is gone.
        undo.undo();
        assertTrue(xml(dom).indexOf("<tag>new</tag>") == -1);
        undo.undo();
        assertEquals("One", customer.getValue());
        undo.undo();
        assertEquals(original, xml(dom));
        // Six undos match the six steps, leaving nothing to undo.
        assertFalse(undo.canUndo());

        while (undo.canRedo()) {
            undo.redo();
        }
        assertEquals(changed, xml(dom));
        // Redo works on the same type object rather than a new one.
        assertSame(customer, dom.getType("/order/customer"));
        assertEquals("Two", customer.getValue());
    }

    @Test
    public void compoundEditsUndoAsOne() throws Exception {
        Document dom = Models.open("order", true);
        BrireLinUndoManager undo = dom.getUndoManager();
        String original = xml(dom);
        // Both values set between start and stop form one edit, so a single undo reverts both.
        undo.startCompoundEdit();
        assertTrue(undo.isInCompoundEditState());
        Models.simple(dom, "/order/customer").setValue("A");
        Models.simple(dom, "/order/note").setValue("B");
        undo.stopCompoundEdit();
        undo.undo();
        assertEquals(original, xml(dom));
        undo.redo();
        assertEquals("B", Models.simple(dom, "/order/note").getValue());
    }

    @Test
    public void choiceSerializationSortAndPasteAreUndoable() throws Exception {
        Document dom = Models.open("order", true);
        BrireLinUndoManager undo = dom.getUndoManager();
        String original = xml(dom);
        ((CompositeType) dom.getType("/order/payment")).createChoiceType("cash");
        // The serialization change is recorded through this call, and the sort through
        // addListSortEvent after it, so the loop below can undo both.
        undo.addChangeSerializationUndoableEditEvent(dom.getType("/order/address"), dom.getType("/order/address"), false, true);
        dom.getType("/order/address").setSerializable(false);
        AbstractListType items = (AbstractListType) dom.getType("/order/items/item");
        items.sort(1);
        undo.addListSortEvent(getClass(), items, 1, 0, "sort");
        dom.getClipBoard().copy(dom.getType("/order/items/item[2]"));
        // A copied item can be pasted onto another item, but not onto the address.
        assertTrue(dom.getClipBoard().canPaste(dom.getType("/order/items/item[1]")));
        assertFalse(dom.getClipBoard().canPaste(dom.getType("/order/address")));
        dom.getClipBoard().paste(dom.getType("/order/items/item[1]"));
        assertEquals("Pencil", Models.simple(dom, "/order/items/item[1]/name").getValue());
        assertTrue(xml(dom).indexOf("<payment><cash/></payment>") != -1);
        // Undoing every recorded step, including choice creation and paste, must give back the
        // original document.
        while (undo.canUndo()) {
            undo.undo();
        }
        assertEquals(original, xml(dom));
    }

    @Test
    public void blockedInputIsNotRecorded() throws Exception {
        Document dom = Models.open("order", true);
        BrireLinUndoManager undo = dom.getUndoManager();
        // Edits made while blocked are not recorded; blocking is lifted again so later edits would
        // count.
        undo.blockInput(true);
        Models.simple(dom, "/order/customer").setValue("quiet");
        undo.blockInput(false);
        assertFalse(undo.canUndo());
    }

    @Test
    public void macroStepsAreWrittenAndPlayedBack() throws Exception {
        Document dom = Models.open("order", true);
        final Vector steps = new Vector();
        dom.getUndoManager().addUndoableEditListener(new UndoableEditListener() {
            public void undoableEditHappened(UndoableEditEvent e) {
                steps.add(e.getEdit());
            }
        });
        // XML special characters in the value must survive writing to and reading from the macro
        // file.
        Models.simple(dom, "/order/customer").setValue("Eve <&> \"quoted\"");
        ListType items = (ListType) dom.getType("/order/items/item");
        items.addNewChild();
        Models.simple(dom, "/order/items/item[3]/name").setValue("Ink");
        // Three steps: the customer value, the new entry and its name.
        assertEquals(3, steps.size());
        assertTrue(((BrireLinUndoableEdit) steps.get(0)).getInfo().indexOf("/order/customer") != -1);

        File file = File.createTempFile("macro", ".xml");
        file.deleteOnExit();
        dom.getUndoManager().serializeUndoManager(file, steps);

        Document other = Models.open("order", true);
        // A separate manager on the second document loads the three steps with the next index at
        // 0, so nothing can be macro-undone yet.
        BrireLinUndoManager player = new BrireLinUndoManager(other);
        player.createFromSerialize(DOMHelper.createDocument(file));
        assertEquals(3, player.getMaxEditIndex());
        assertEquals(0, player.getNextEditIndex());
        assertFalse(player.canMacroUndo());
        while (player.canMacroRedo()) {
            player.macroRedo();
        }
        assertEquals(xml(dom), xml(other));
        // Two macro undos take back the name and the new entry, leaving the next index at 1, two
        // items and the customer value from step 0.
        player.macroUndo();
        player.macroUndo();
        assertEquals(1, player.getNextEditIndex());
        assertEquals(2, ((ListType) other.getType("/order/items/item")).size());
        assertEquals("Eve <&> \"quoted\"", Models.simple(other, "/order/customer").getValue());
        // Discarding the edits resets the maximum index to 0.
        player.discardAllEdits();
        assertEquals(0, player.getMaxEditIndex());
    }
}
