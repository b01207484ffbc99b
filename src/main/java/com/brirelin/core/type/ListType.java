/*
 * Declares the entry operations of a list node, which is itself a Type, so the model can hold it
 * wherever a node goes.
 */
package com.brirelin.core.type;

import com.brirelin.core.schema.ValidationException;

import java.util.List;

/**
 * A repeated element (maxOccurs above 1): its entries and the operations on them.
 */
public interface ListType extends Type {

    List getList();

    int size();

    Type get(int index);

    int indexOf(Type type);

    boolean contains(Type type);

    Type getEditingType();

    void add(Type type);

    Type addNewChild();

    Type addNewChild(int index);

    Type addNewChild(Type template);

    void removeChild(Type type) throws ListModificationException;

    void swap(int from, int to);

    void setSortIndexes(int[] indexes);

    void checkCardinality(int additional) throws ValidationException;

    /**
     * Returns nothing, so a caller learns that removal is allowed only from the absence of a
     * ListModificationException.
     */
    void isListItemRemoveable(Type type) throws ListModificationException;
}
