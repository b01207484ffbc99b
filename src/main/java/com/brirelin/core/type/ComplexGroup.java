package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

/**
 * A composite type whose content includes composites, lists, choices or abstract types.
 */
public class ComplexGroup extends CompositeType {

    public ComplexGroup(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /**
     * Reports COMPLEX_GROUP, so callers can tell this composite from the other composite kinds.
     */
    public int getTypeClassification() {
        return COMPLEX_GROUP;
    }
}
