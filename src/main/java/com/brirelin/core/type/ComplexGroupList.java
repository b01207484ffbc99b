package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

/**
 * A list whose entries are complex groups.
 */
public class ComplexGroupList extends AbstractListType {

    public ComplexGroupList(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /**
     * Reports COMPLEX_GROUP_LIST for a list whose entries are complex groups.
     */
    public int getTypeClassification() {
        return COMPLEX_GROUP_LIST;
    }
}
