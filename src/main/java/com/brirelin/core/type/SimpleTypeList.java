package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

/**
 * A list whose entries are simple values.
 */
public class SimpleTypeList extends AbstractListType {

    public SimpleTypeList(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /**
     * Classification constant marking a list of simple value entries.
     */
    public int getTypeClassification() {
        return SIMPLE_TYPE_LIST;
    }
}
