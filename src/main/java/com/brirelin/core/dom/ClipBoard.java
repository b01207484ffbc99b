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
            _content = type.deepClone(_dom, true, false);
        } catch (CloneNotSupportedException ex) {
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
        if (_content == null || target == null || target.getSchemaElement() == null) {
            return false;
        }
        boolean same = target.getSchemaElement().getXSObject() == _content.getSchemaElement().getXSObject();
        return target.isList() ? intoList && same : same;
    }

    public void paste(Type target) {
        paste(target, null, true, false);
    }

    /**
     * @param content the type whose content is pasted, or null for the copied one
     * @param validate check the values and keyrefs afterwards
     * @param asNewEntry for an entry of a list, add the content as a new entry after it
     */
    public void paste(Type target, Type content, boolean validate, boolean asNewEntry) {
        Type source = content != null ? content : _content;
        if (source == null) {
            return;
        }
        _dom.setPasteMode(true);
        try {
            if (target.isList()) {
                ((ListType) target).addNewChild(source);
            } else if (asNewEntry && target.getParent() instanceof ListType) {
                ListType list = (ListType) target.getParent();
                Type entry = list.addNewChild(list.indexOf(target) + 1);
                fill(entry, source);
            } else {
                fill(target, source);
            }
        } finally {
            _dom.setPasteMode(false);
        }
        if (validate) {
            TypeController.handleDynamicRequiredState(target, true);
            _dom.validateKeyRefIntegrity(true);
        }
    }

    private void fill(Type target, Type source) {
        Element holder = AbstractType.writeContent(source);
        _dom.getUndoManager().addContentEdit(target, AbstractType.writeContent(target), holder);
        AbstractType.readContent(target, holder);
        target.setSerializable(true);
    }
}
