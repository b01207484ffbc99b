package com.brirelin.core.util.undo;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.event.UndoableEditListener;
import javax.swing.undo.CompoundEdit;
import javax.swing.undo.UndoableEdit;
import javax.swing.undo.UndoableEditSupport;

import org.w3c.dom.Element;

/**
 * The undo manager of a document: records the model's edits (grouped while a compound edit is
 * open), passes each to its UndoableEditListeners, and plays a recorded macro step by step.
 */
public class BrireLinUndoManager extends javax.swing.undo.UndoManager {

    private Document _dom;
    /**
     * Edits posted to listeners carry this manager as their source.
     */
    private UndoableEditSupport _support = new UndoableEditSupport(this);
    private CompoundEdit _compoundEdit;
    private boolean _blocked;
    private Vector _macroEdits = new Vector();
    private int _nextEditIndex;

    public BrireLinUndoManager(Document dom) {
        _dom = dom;
    }

    public void addUndoableEditListener(UndoableEditListener listener) {
        _support.addUndoableEditListener(listener);
    }

    public boolean isInCompoundEditState() {
        return _compoundEdit != null;
    }

    /** Following edits are undone and redone as one, until stopCompoundEdit. */
    public void startCompoundEdit() {
        // A second start while one is open is ignored, so the first stop closes the group.
        if (_compoundEdit == null) {
            _compoundEdit = new CompoundEdit();
        }
    }

    public void stopCompoundEdit() {
        if (_compoundEdit != null) {
            CompoundEdit edit = _compoundEdit;
            // Cleared before the group is ended and stored, so the manager already reports no open
            // compound edit.
            _compoundEdit = null;
            edit.end();
            // A group without significant edits is dropped rather than stored as an empty undo
            // step.
            if (edit.isSignificant()) {
                addEdit(edit);
            }
        }
    }

    public boolean isBlocked() {
        return _blocked;
    }

    /** While blocked, changes are not recorded. */
    public void blockInput(boolean block) {
        _blocked = block;
    }

    /** Not blocked and not filling types from XML. */
    private boolean isRecording() {
        // Loading types from XML fires the same change calls; they must not become undo steps.
        return !_blocked && !_dom.isBinding();
    }

    private void record(BrireLinUndoableEdit edit) {
        if (!isRecording()) {
            return;
        }
        if (_compoundEdit != null) {
            _compoundEdit.addEdit(edit);
        } else {
            addEdit(edit);
        }
        // Listeners get each edit on its own, even while it is also grouped in an open compound
        // edit.
        _support.postEdit(edit);
    }

    public void addValueEdit(SimpleType type, String oldValue, String newValue) {
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.VALUE, type.getXPathLocation(), oldValue, newValue,
                -1, -1));
    }

    /**
     * @param added true when the entry was added at index, false when it was removed from there
     */
    public void addListEdit(ListType list, Type entry, int index, boolean added) {
        // Checked before serializing, so no XML is built for an edit that would not be recorded.
        if (!isRecording()) {
            return;
        }
        // A removed entry's content is kept as XML so undo can rebuild it; an added entry's
        // content is captured only when the add is undone.
        String xml = added ? null : DOMHelper.serialize(AbstractType.writeContent(entry));
        record(new BrireLinUndoableEdit(_dom, added ? BrireLinUndoableEdit.ADD : BrireLinUndoableEdit.REMOVE,
                list.getXPathLocation(), xml, null, index, -1));
    }

    public void addSwapEdit(ListType list, int from, int to) {
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.SWAP, list.getXPathLocation(), null, null, from, to));
    }

    public void addChoiceEdit(Type type, Type oldChoice, Type newChoice) {
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.CHOICE, type.getXPathLocation(),
                oldChoice == null ? null : ((AbstractType) oldChoice).getAlternativeName(),
                newChoice == null ? null : ((AbstractType) newChoice).getAlternativeName(), -1, -1));
    }

    /** The pasted content of a type, both as holder elements of AbstractType.writeContent. */
    public void addContentEdit(Type type, Element oldContent, Element newContent) {
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.CONTENT, type.getXPathLocation(),
                DOMHelper.serialize(oldContent), DOMHelper.serialize(newContent), -1, -1));
    }

    /**
     * The user switched the serialization of a type.
     *
     * @param source the type whose view made the change
     */
    public void addChangeSerializationUndoableEditEvent(Type source, Type type, boolean serialize,
            boolean wasSerializable) {
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.SERIALIZE, type.getXPathLocation(),
                String.valueOf(wasSerializable), String.valueOf(serialize), -1, -1));
    }

    /**
     * A list was sorted; undo sorts it in the inverse direction.
     *
     * @param source the class that sorted
     * @param name the name of the step (kept as its kind's description)
     */
    public void addListSortEvent(Class source, ListType list, int direction, int inverseDirection, String name) {
        // The name is stored in the new-value slot, the directions in the two index slots.
        record(new BrireLinUndoableEdit(_dom, BrireLinUndoableEdit.SORT, list.getXPathLocation(), null, name,
                direction, inverseDirection));
    }

    // ---------------------------------------------------------------- macros

    /** Writes the given edits as a macro file. */
    public void serializeUndoManager(File file, List edits) throws IOException {
        // The writer encodes UTF-8 to match the declaration written below.
        PrintWriter writer = new PrintWriter(new OutputStreamWriter(new FileOutputStream(file), "UTF-8"));
        try {
            writer.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
            writer.println("<macro>");
            for (int i = 0; i < edits.size(); i++) {
                ((BrireLinUndoableEdit) edits.get(i)).serialize(writer);
            }
            writer.println("</macro>");
        } finally {
            writer.close();
        }
    }

    /** Replaces the macro steps by those of a macro file; none of them is applied yet. */
    public void createFromSerialize(org.w3c.dom.Document steps) {
        _macroEdits.clear();
        List elements = DOMHelper.getChildren(null, steps.getDocumentElement(), "step");
        for (int i = 0; i < elements.size(); i++) {
            _macroEdits.add(new BrireLinUndoableEdit(_dom, (Element) elements.get(i)));
        }
        // Zero steps applied: the loaded macro is played from its first step.
        _nextEditIndex = 0;
    }

    /** Appends a step that has just been made. */
    public void addMacroEdit(UndoableEdit edit) {
        _macroEdits.add(edit);
        // A step just made counts as applied.
        _nextEditIndex = _macroEdits.size();
    }

    public List getEditSteps() {
        return _macroEdits;
    }

    /** The number of steps applied. */
    public int getNextEditIndex() {
        return _nextEditIndex;
    }

    public int getMaxEditIndex() {
        return _macroEdits.size();
    }

    public boolean canMacroUndo() {
        return _nextEditIndex > 0;
    }

    public boolean canMacroRedo() {
        return _nextEditIndex < _macroEdits.size();
    }

    public void macroUndo() {
        // Call only when canMacroUndo is true. The index counts applied steps, so the step to undo
        // is at index minus one.
        stopCellEditing();
        _nextEditIndex--;
        ((BrireLinUndoableEdit) _macroEdits.get(_nextEditIndex)).apply(false);
    }

    public void macroRedo() {
        stopCellEditing();
        ((BrireLinUndoableEdit) _macroEdits.get(_nextEditIndex)).apply(true);
        // Advanced only after the step applied without an exception.
        _nextEditIndex++;
    }

    /** A running table cell edit is committed while its row still holds the entry it edits. */
    private void stopCellEditing() {
        // There may be no editor or no navigation tree, for example while no view is open.
        if (_dom.getEditor() != null && _dom.getEditor().getNavigationTree() != null) {
            _dom.getEditor().getNavigationTree().stopAllCellEditing();
        }
    }

    public synchronized void discardAllEdits() {
        super.discardAllEdits();
        // Macro steps go as well, and the count of applied steps restarts at zero.
        _macroEdits.clear();
        _nextEditIndex = 0;
    }
}
