package com.brirelin.core.schema;

import org.apache.xerces.impl.dv.InvalidDatatypeValueException;
import org.apache.xerces.impl.dv.ValidatedInfo;
import org.apache.xerces.impl.dv.XSSimpleType;
import org.apache.xerces.impl.validation.ValidationState;
import org.apache.xerces.util.NamespaceSupport;
import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSSimpleTypeDefinition;

/**
 * A simple type of the schema: its built-in kind and facets, and the check of a value against them.
 */
public class SchemaSimpleType extends SchemaNode {

    public SchemaSimpleType(XMLSchema schema, XSSimpleTypeDefinition type) {
        // A simple type node always has the occurrence 1..1.
        super(schema, type, 1, 1);
    }

    public XSSimpleTypeDefinition getDefinition() {
        return (XSSimpleTypeDefinition) _object;
    }

    /** Xerces' built-in kind (XSConstants.*_DT); a list or union type gives its own kind. */
    public short getBuiltInKind() {
        return getDefinition().getBuiltInKind();
    }

    /** XSSimpleTypeDefinition.WS_PRESERVE, WS_REPLACE or WS_COLLAPSE. */
    public short getWhitespace() {
        String value = getDefinition().getLexicalFacetValue(XSSimpleTypeDefinition.FACET_WHITESPACE);
        // Any other value, including a missing facet, counts as preserve.
        if ("collapse".equals(value)) {
            return XSSimpleType.WS_COLLAPSE;
        } else if ("replace".equals(value)) {
            return XSSimpleType.WS_REPLACE;
        }
        return XSSimpleType.WS_PRESERVE;
    }

    public boolean hasRegularExpression() {
        return getDefinition().isDefinedFacet(XSSimpleTypeDefinition.FACET_PATTERN);
    }

    public String[] getEnumeration() {
        StringList values = getDefinition().getLexicalEnumeration();
        if (values == null || values.getLength() == 0) {
            // null, not an empty array, when the type has no enumeration.
            return null;
        }
        String[] result = new String[values.getLength()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.item(i);
        }
        return result;
    }

    /** The lexical value of a facet (XSSimpleTypeDefinition.FACET_*), or null when not defined. */
    public String getFacet(short facet) {
        if (!getDefinition().isDefinedFacet(facet)) {
            return null;
        }
        return getDefinition().getLexicalFacetValue(facet);
    }

    /**
     * Checks a lexical value against the type and all its facets.
     */
    public void validate(String value) throws ValidationException {
        // A fresh state per call, so nothing carries over from one checked value to the next.
        ValidationState state = new ValidationState();
        state.setExtraChecking(false);
        // Facet checking makes patterns, lengths, ranges and enumerations take effect, not only
        // the built-in kind.
        state.setFacetChecking(true);
        state.setNamespaceSupport(new NamespaceSupport());
        try {
            ((XSSimpleType) getDefinition()).validate(value == null ? "" : value, state, new ValidatedInfo());
        } catch (InvalidDatatypeValueException ex) {
            // Only Xerces' message is kept; the exception itself is not passed on.
            throw new ValidationException(ex.getMessage());
        }
    }
}
