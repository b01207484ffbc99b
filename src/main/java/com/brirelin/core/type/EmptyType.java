/*
 * Represents an element with empty content. It writes a bare element when forced or marked
 * serializable, and binding an element only marks it serializable, since there is no value or
 * child to read.
 */
package com.brirelin.core.type;

import com.brirelin.core.schema.SchemaNode;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * An element declared with empty content: present or absent, without value or children.
 */
public class EmptyType extends AbstractType {

    public EmptyType(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
    }

    public boolean isEmpty() {
        return true;
    }

    public int getTypeClassification() {
        return EMPTY_TYPE;
    }

    /**
     * Without force, an instance not marked serializable writes nothing, so an absent element
     * stays absent.
     */
    void appendTo(Node parent, org.w3c.dom.Document doc, boolean force) {
        if (force || isSerializable()) {
            createElement(parent, doc);
        }
    }

    void bindHolder(Element holder) {
        bindElements(getChildElements(holder), 0);
    }

    void bind(Element element) {
        setSerializable(true);
    }
}
