package com.brirelin.core.dom;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypeController;

import org.w3c.dom.Element;

/**
 * Copies the content of a type and pastes it into a type of the same declaration, or as a new
 * entry into a list of that declaration.
 */
public class ClipBoard {

    private Document _dom;
    private Type _content;

    public ClipBoard(Document dom) {
        _dom = dom;
    }

    /** Keeps a copy of the type with its content. */
    public void copy(Type type) {
        try {
            // A deep clone is kept, so later edits of the copied type do not change what gets
            // pasted.
            _content = type.deepClone(_dom, true, false);
        } catch (CloneNotSupportedException ex) {
            // When cloning fails the clipboard is emptied, so canPaste answers false rather than
            // offering an older copy.
            _content = null;
        }
    }

    public boolean canPaste(Type target) {
        return canPaste(target, true);
    }

    /**
     * @param intoList also accept a list whose entries have the copied declaration
     */
    public boolean canPaste(Type target, boolean intoList) {
        // Nothing copied, no target, or a target without a schema declaration: there is nothing to
        // paste into.
        if (_content == null || target == null || target.getSchemaElement() == null) {
            return false;
        }
        // Declarations are compared by identity of their schema object, so look-alike declarations
        // of different schemas do not match.
        boolean same = target.getSchemaElement().getXSObject() == _content.getSchemaElement().getXSObject();
        // A list matches on its own declaration; with intoList false, lists are refused
        // altogether.
        return target.isList() ? intoList && same : same;
    }

    public void paste(Type target) {
        paste(target, null, true, false);
    }

    /**
     * Pastes the copied content into the target, or as a new entry into a target list.
     *
     * @param content not read (every caller passes null): the copied content is pasted
     * @param validate check the values and keyrefs afterwards
     * @param asNewEntry not read (every caller passes false)
     */
    public void paste(Type target, Type content, boolean validate, boolean asNewEntry) {
        // Nothing copied, or the last copy failed: the target is left as it is.
        if (_content == null) {
            return;
        }
        // Paste mode is turned off in finally, so a failing paste does not leave the document in
        // it.
        _dom.setPasteMode(true);
        try {
            if (target.isList()) {
                ((ListType) target).addNewChild(_content);
            } else {
                Element holder = AbstractType.writeContent(_content);
                // The undo edit takes the old content before readContent overwrites the target.
                _dom.getUndoManager().addContentEdit(target, AbstractType.writeContent(target), holder);
                AbstractType.readContent(target, holder);
                target.setSerializable(true);
            }
        } finally {
            _dom.setPasteMode(false);
        }
        // Validation runs only after paste mode is off.
        if (validate) {
            TypeController.handleDynamicRequiredState(target, true);
            _dom.validateKeyRefIntegrity(true);
        }
    }
}
