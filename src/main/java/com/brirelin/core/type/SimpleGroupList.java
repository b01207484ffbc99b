package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

/**
 * A list whose entries are simple groups.
 */
public class SimpleGroupList extends AbstractListType {

    public SimpleGroupList(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /**
     * Classification constant marking a list of simple group entries.
     */
    public int getTypeClassification() {
        return SIMPLE_GROUP_LIST;
    }
}
