package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleGroup;
import com.brirelin.core.type.Type;

/**
 * View of a list of simple groups: a table with one row per group and one column per field.
 */
public class SimpleGroupListView extends AbstractListTypeView {
    public SimpleGroupListView(Type list) {
        super(list);
        // Accepts any Type as the list, unlike the complex group list view.
        setModel(list);
    }

    public SimpleGroupListView(Type list, Type context) {
        super(list, context);
        setModel(list);
    }

    /**
     * Selects the row of the given group.
     */
    public void selectModel(SimpleGroup group) {
        // A typed entry point only; the base list view does the selecting.
        selectType(group);
    }
}
