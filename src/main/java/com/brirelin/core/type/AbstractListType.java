package com.brirelin.core.type;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.Document;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.schema.ValidationException;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * The entries of a repeated particle (maxOccurs above 1). The list has no element of its own;
 * each entry is written in turn. Every change reaches the document's DOMChangeListeners and its
 * undo manager.
 */
public abstract class AbstractListType extends CompositeType implements ListType {

    private AbstractType _editingType;
    private int[] _sortIndexes;

    public AbstractListType(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /** Adds the entries that minOccurs asks for, unless the entries would enclose themselves. */
    void createRequiredEntries() {
        // Without this check, an entry that holds the same list again would create required
        // entries without end.
        if (isEnclosedBySameType(_schemaElement, _parent)) {
            return;
        }
        for (int i = 0; i < _schemaElement.getMinOccurs(); i++) {
            _types.add(createEntry());
        }
    }

    private AbstractType createEntry() {
        // Each entry is one occurrence of the particle, and createSingle never returns a list, so
        // an entry is never a list itself.
        return createSingle(_schemaElement.withOccurs(1, 1), this);
    }

    public boolean isList() {
        return true;
    }

    public boolean isChoice() {
        return false;
    }

    public boolean isAbstract() {
        return false;
    }

    public boolean isRecursive() {
        return false;
    }

    public boolean hasRecursionBeenBuilt() {
        return true;
    }

    public boolean isRequired() {
        // Unlike a single type, a list below a choice is still required when minOccurs is above 0.
        return _schemaElement.getMinOccurs() > 0;
    }

    public boolean isSerializable() {
        // Depends on the entries only, not on the serializable flag: an empty list is never
        // written.
        return !_types.isEmpty();
    }

    public List getList() {
        // The live list: changes made through it fire no events and record no undo.
        return _types;
    }

    public int size() {
        return _types.size();
    }

    public Type get(int index) {
        return (Type) _types.get(index);
    }

    public int indexOf(Type type) {
        return _types.indexOf(type);
    }

    public boolean contains(Type type) {
        return _types.contains(type);
    }

    /** An entry that is not in the list: the template for labels, styles and new entries. */
    public Type getEditingType() {
        if (_editingType == null) {
            // Has this list as its parent but is never added to it, so it is not attached and its
            // changes record no undo.
            _editingType = createEntry();
        }
        return _editingType;
    }

    protected String getXPathOf(AbstractType child) {
        // An anonymous list has no element, so its entries take its location unchanged.
        if (isAnonymous()) {
            return getXPathLocation();
        }
        int index = indexOf(child);
        // Positions are 1-based, so the third entry gets "[3]". A type not in the list gets no
        // predicate.
        return index < 0 ? getXPathLocation() : getXPathLocation() + "[" + (index + 1) + "]";
    }

    // ---------------------------------------------------------------- changes

    public void add(Type type) {
        insert(type, _types.size());
    }

    public Type addNewChild() {
        return addNewChild(_types.size());
    }

    public Type addNewChild(int index) {
        Type entry = createEntry();
        insert(entry, index);
        return entry;
    }

    /**
     * Adds a copy of the given entry (with its content) right after it; null adds a new entry at
     * the end.
     */
    public Type addNewChild(Type template) {
        if (template == null) {
            return addNewChild();
        }
        Type copy;
        try {
            // A template without a schema node makes deepClone throw, and this method then returns
            // null instead of an entry.
            copy = template.deepClone(getDOM(), true, false);
        } catch (CloneNotSupportedException ex) {
            return null;
        }
        int index = indexOf(template);
        insert(copy, index < 0 ? _types.size() : index + 1);
        return copy;
    }

    private void insert(Type entry, int index) {
        entry.setParent(this);
        addVirtualTypes(entry);
        // The entry is in the list before it is made serializable and before the event, so both
        // see it at its index.
        _types.add(index, entry);
        entry.setSerializable(true);
        fireDOMChanged(new DOMChangeEvent(entry, DOMChangeEvent.NODE_ADDED, index));
        Document dom = getDOM();
        // Only a list in the document tree records undo and dirty state; lists of editing types
        // and copies change silently.
        if (isAttached()) {
            dom.getUndoManager().addListEdit(this, entry, index, true);
            dom.getController().fireDirtyChange();
        }
    }

    /**
     * @throws ListModificationException when the list would get fewer entries than minOccurs, or
     *         when a keyref refers to the entry's key
     */
    public void isListItemRemoveable(Type type) throws ListModificationException {
        // Counts as if the entry were already gone: with minOccurs 2 and two entries, 1 < 2
        // refuses.
        if (_types.size() - 1 < _schemaElement.getMinOccurs()) {
            throw new ListModificationException("'" + getName() + "' needs at least "
                    + _schemaElement.getMinOccurs() + " entries");
        }
        if (getDOM().getIdentityConstraints().isReferenced(type)) {
            throw new ListModificationException("the key of '" + type.getXPathLocation() + "' is referenced");
        }
    }

    public void removeChild(Type type) throws ListModificationException {
        isListItemRemoveable(type);
        remove(type);
    }

    /** Removes an entry without the checks of removeChild (for undo and binding). */
    public void remove(Type type) {
        // The type must be an entry. Otherwise indexOf gives -1 and Vector.remove throws.
        int index = indexOf(type);
        _types.remove(index);
        fireDOMChanged(new DOMChangeEvent(type, DOMChangeEvent.NODE_REMOVED, index));
        ((AbstractType) type).release();
        Document dom = getDOM();
        if (isAttached()) {
            dom.getUndoManager().addListEdit(this, type, index, false);
            dom.getController().fireDirtyChange();
        }
    }

    void reset() {
        // Removing from the end keeps the index of every removal event valid.
        while (!_types.isEmpty()) {
            remove((Type) _types.get(_types.size() - 1));
        }
    }

    public void swap(int from, int to) {
        Collections.swap(_types, from, to);
        fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.NODE_SWAPPED, from, to));
        Document dom = getDOM();
        if (isAttached()) {
            dom.getUndoManager().addSwapEdit(this, from, to);
            dom.getController().fireDirtyChange();
        }
    }

    /**
     * Sorts the entries by their text: a simple entry by its value, a group by the first value
     * found in it.
     *
     * @param direction 0 ascending, 1 descending
     */
    public void sort(final int direction) {
        List sorted = new Vector(_types);
        // Collections.sort is stable, so entries with equal keys keep their order. Keys compare by
        // character code, so "10" comes before "9" and "B" before "a". Any direction other than 1
        // sorts ascending.
        Collections.sort(sorted, new Comparator() {
            public int compare(Object one, Object two) {
                int result = getSortKey((Type) one).compareTo(getSortKey((Type) two));
                return direction == 1 ? -result : result;
            }
        });
        // each entry in sorted order moves to the end: a move event per entry (the new index is
        // where it is inserted before being removed from its old place), then the sorted event
        for (int i = 0; i < sorted.size(); i++) {
            // With [c, a, b] the moves give [c, b, a], then [c, a, b], then [a, b, c]. Unlike
            // swap, sorting records no undo edit and no dirty change.
            Type entry = (Type) sorted.get(i);
            int from = _types.indexOf(entry);
            _types.remove(from);
            _types.add(entry);
            fireDOMChanged(new DOMChangeEvent(entry, DOMChangeEvent.NODE_MOVED, from, _types.size()));
        }
        fireDOMChanged(DOMChangeEvent.DOM_SORTED(this, null));
    }

    private static String getSortKey(Type type) {
        if (type.isSimple()) {
            String value = ((SimpleType) type).getValue();
            // An entry without a value gets an empty key and so comes first when ascending.
            return value == null ? "" : value;
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            String key = getSortKey((Type) children.get(i));
            if (key.length() > 0) {
                return key;
            }
        }
        return "";
    }

    /** The order (former indexes) in which a sorted table shows the entries. */
    public void setSortIndexes(int[] indexes) {
        _sortIndexes = indexes;
    }

    /**
     * @throws ValidationException when that many more entries would exceed maxOccurs, or a
     *         removal (negative count) would go below minOccurs
     */
    public void checkCardinality(int additional) throws ValidationException {
        int max = _schemaElement.getMaxOccurs();
        // A negative maxOccurs means no upper bound. With maxOccurs 3 and three entries,
        // additional 1 gives 4 > 3 and is refused.
        if (max >= 0 && _types.size() + additional > max) {
            throw new ValidationException("'" + getName() + "' allows at most " + max + " entries");
        }
        int min = _schemaElement.getMinOccurs();
        // Checked only for removals, so a list already below minOccurs may still grow.
        if (additional < 0 && _types.size() + additional < min) {
            throw new ValidationException("'" + getName() + "' needs at least " + min + " entries");
        }
    }

    // ---------------------------------------------------------------- XML

    void appendTo(Node parent, org.w3c.dom.Document doc, boolean force) {
        // The list writes no element of its own and ignores force. Each entry is written forced,
        // serializable or not.
        for (int i = 0; i < _types.size(); i++) {
            ((AbstractType) _types.get(i)).appendTo(parent, doc, true);
        }
    }

    boolean accepts(Element element) {
        // Builds the editing type on the first call, and every element is matched against it.
        return ((AbstractType) getEditingType()).accepts(element);
    }

    void bindHolder(Element holder) {
        bindElements(getChildElements(holder), 0);
    }

    /** Replaces the entries by one per matching element. */
    int bindElements(List elements, int pos) {
        reset();
        while (pos < elements.size() && accepts((Element) elements.get(pos))) {
            AbstractType entry = createEntry();
            // Inserted before binding, so during binding the entry reaches the document through
            // this list.
            insert(entry, _types.size());
            int next = entry.bindElements(elements, pos);
            // An entry that took no element is dropped and the loop ends. Otherwise pos would
            // never advance past an element the list accepts.
            if (next == pos) {
                remove(entry);
                break;
            }
            pos = next;
        }
        // With elements [a, a, b] from pos 0, two entries bind and 2 is returned.
        return pos;
    }
}
