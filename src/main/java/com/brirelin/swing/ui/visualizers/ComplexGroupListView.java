package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.ComplexGroupList;
import com.brirelin.core.type.Type;

/**
 * View of a list of complex groups: a table of the items, each edited in its own view.
 */
public class ComplexGroupListView extends AbstractListTypeView {
    public ComplexGroupListView(ComplexGroupList list) {
        super(list);
        // Each constructor sets the list as model only after the base view has been built from it.
        setModel(list);
    }

    public ComplexGroupListView(ComplexGroupList list, Type context) {
        super(list, context);
        setModel(list);
    }
}
