package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;

/**
 * Cell editor view of a key value in a table.
 */
public class KeyRefRelationView extends SimpleTypeStringView {
    public KeyRefRelationView(SimpleType type) {
        // All behaviour comes from the string view of the given simple type.
        super(type);
    }
}
