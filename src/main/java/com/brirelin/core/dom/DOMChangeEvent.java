/*
 * Carries one structural change of a document, named by a kind code and an optional position or
 * positions. The constructor used decides which fields are filled; the rest keep -1 or null.
 * Listeners read the kind through getType or the is* tests, which compare it exactly.
 */
package com.brirelin.core.dom;

import com.brirelin.core.type.ListType;

/**
 * One change of the document's structure. The source is the type concerned (for sorting, moving
 * and swapping the list); the kind is one of the codes below.
 */
public class DOMChangeEvent extends java.util.EventObject {

    /**
     * Each kind is a distinct power of two, but the is* tests use ==, so a combined value such as
     * NODE_ADDED | NODE_REMOVED (4098) matches none of them.
     */
    public static final long NODE_ADDED = 2L;
    public static final long NODE_CHANGED = 256L;
    public static final long NODE_MOVED = 512L;
    public static final long NODE_SWAPPED = 1024L;
    public static final long NODE_REMOVED = 4096L;
    public static final long NODES_SORTED = 8192L;
    public static final long ABOUT_TO_SAVE = 16384L;
    public static final long SAVED = 32768L;
    public static final long ABOUT_TO_VALIDATE = 65536L;
    public static final long CANCELLED = 131072L;
    public static final long FINISHED_BINDING = 262144L;

    private long _type;
    /**
     * -1 marks an index that was not given; only the three-argument constructor sets it.
     */
    private int _index = -1;
    /**
     * Set only through DOM_SORTED, so it stays null for every other kind.
     */
    private int[] _indexes;
    /**
     * Both moved indexes are set only by the four-argument constructor; a swap or move event made
     * another way reports -1 for each.
     */
    private int _movedFromIndex = -1;
    private int _movedToIndex = -1;

    public DOMChangeEvent(Object source, long type) {
        super(source);
        _type = type;
    }

    public DOMChangeEvent(Object source, long type, int index) {
        this(source, type);
        _index = index;
    }

    public DOMChangeEvent(Object source, long type, int movedFromIndex, int movedToIndex) {
        this(source, type);
        _movedFromIndex = movedFromIndex;
        _movedToIndex = movedToIndex;
    }

    /**
     * The list was sorted; indexes gives the former positions in their new order (null: use the
     * list's own order).
     */
    public static DOMChangeEvent DOM_SORTED(ListType list, int[] indexes) {
        // With indexes {2, 0, 1}, the new first entry came from position 2 and the new last one
        // from position 1.
        DOMChangeEvent event = new DOMChangeEvent(list, NODES_SORTED);
        event._indexes = indexes;
        return event;
    }

    public long getType() {
        return _type;
    }

    public int getIndex() {
        return _index;
    }

    public int[] getIndexes() {
        return _indexes;
    }

    public int getMovedFromIndex() {
        return _movedFromIndex;
    }

    public int getMovedToIndex() {
        return _movedToIndex;
    }

    /** No change of the model is temporary. */
    public boolean isTemporary() {
        return false;
    }

    public boolean isAddingNode() {
        return _type == NODE_ADDED;
    }

    public boolean isChangingNode() {
        return _type == NODE_CHANGED;
    }

    public boolean isRemovingNode() {
        return _type == NODE_REMOVED;
    }

    public boolean isMovingNode() {
        return _type == NODE_MOVED;
    }

    public boolean isSwappingNode() {
        return _type == NODE_SWAPPED;
    }

    public boolean isSorted() {
        return _type == NODES_SORTED;
    }

    public boolean isAboutToSave() {
        return _type == ABOUT_TO_SAVE;
    }

    public boolean isSaved() {
        return _type == SAVED;
    }

    public boolean isAboutToValidate() {
        return _type == ABOUT_TO_VALIDATE;
    }

    public boolean isCancelled() {
        return _type == CANCELLED;
    }

    public boolean isFinishedBinding() {
        return _type == FINISHED_BINDING;
    }
}
