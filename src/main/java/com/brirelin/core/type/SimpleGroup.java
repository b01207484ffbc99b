package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

/**
 * A composite type whose content is only single simple values and attributes.
 */
public class SimpleGroup extends CompositeType {

    public SimpleGroup(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    /**
     * Classification constant marking a composite of simple values only.
     */
    public int getTypeClassification() {
        return SIMPLE_GROUP;
    }
}
