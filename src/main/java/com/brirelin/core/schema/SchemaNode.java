package com.brirelin.core.schema;

import org.apache.xerces.xs.XSAnnotation;
import org.apache.xerces.xs.XSAttributeDeclaration;
import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObject;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * One declaration of the schema: an element (with the occurrence of its particle), an attribute
 * use, a model group (a nested sequence or choice) or a type definition.
 */
public class SchemaNode {

    protected XMLSchema _schema;
    protected XSObject _object;
    private int _minOccurs = 1;
    private int _maxOccurs = 1;
    /**
     * When set, replaces the declared type in getTypeDefinition and is carried over by withOccurs.
     */
    private XSTypeDefinition _typeOverride;

    public SchemaNode(XMLSchema schema, XSObject object, int minOccurs, int maxOccurs) {
        _schema = schema;
        _object = object;
        _minOccurs = minOccurs;
        _maxOccurs = maxOccurs;
    }

    /** A node of a particle of a content model: an element or a model group with its occurrence. */
    public static SchemaNode forParticle(XMLSchema schema, XSParticle particle) {
        // Unbounded is stored as -1, the value getMaxOccurs and isRepeated rely on.
        int max = particle.getMaxOccursUnbounded() ? -1 : particle.getMaxOccurs();
        return new SchemaNode(schema, particle.getTerm(), particle.getMinOccurs(), max);
    }

    /** The same declaration with another occurrence. */
    public SchemaNode withOccurs(int minOccurs, int maxOccurs) {
        SchemaNode node = new SchemaNode(_schema, _object, minOccurs, maxOccurs);
        // Only the occurrence changes; an xsi:type override is kept.
        node._typeOverride = _typeOverride;
        return node;
    }

    /** The same element with a derived type (written with xsi:type). */
    public SchemaNode withType(XSTypeDefinition type) {
        SchemaNode node = new SchemaNode(_schema, _object, _minOccurs, _maxOccurs);
        node._typeOverride = type;
        return node;
    }

    public boolean hasTypeOverride() {
        return _typeOverride != null;
    }

    public XSObject getXSObject() {
        return _object;
    }

    public XMLSchema getSchema() {
        return _schema;
    }

    public String getName() {
        // An attribute use has no name of its own; the name and namespace come from its
        // declaration.
        if (_object instanceof XSAttributeUse) {
            return ((XSAttributeUse) _object).getAttrDeclaration().getName();
        }
        return _object.getName();
    }

    public String getNamespace() {
        if (_object instanceof XSAttributeUse) {
            return ((XSAttributeUse) _object).getAttrDeclaration().getNamespace();
        }
        return _object.getNamespace();
    }

    public boolean isElement() {
        return _object instanceof XSElementDeclaration;
    }

    public boolean isAttribute() {
        return _object instanceof XSAttributeUse;
    }

    public boolean isModelGroup() {
        return _object.getType() == XSConstants.MODEL_GROUP;
    }

    /** "sequence", "choice" or "all" for a model group, else null. */
    public String getCompositorName() {
        if (!isModelGroup()) {
            return null;
        }
        // Anything other than choice or all is reported as "sequence".
        switch (((XSModelGroup) _object).getCompositor()) {
            case XSModelGroup.COMPOSITOR_CHOICE:
                return "choice";
            case XSModelGroup.COMPOSITOR_ALL:
                return "all";
            default:
                return "sequence";
        }
    }

    /** The node of the type definition (a SchemaSimpleType for simple types). */
    public SchemaNode getTypeNode() {
        XSTypeDefinition type = getTypeDefinition();
        if (type == null) {
            return null;
        }
        if (type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
            return new SchemaSimpleType(_schema, (XSSimpleTypeDefinition) type);
        }
        // A complex type node always has the occurrence 1..1.
        return new SchemaNode(_schema, type, 1, 1);
    }

    /** 0 for optional particles and attributes. */
    public int getMinOccurs() {
        return _minOccurs;
    }

    /** -1 for unbounded. */
    public int getMaxOccurs() {
        return _maxOccurs;
    }

    public boolean isRepeated() {
        // Any max other than 1 counts, so -1 (unbounded) is repeated.
        return _maxOccurs != 1;
    }

    /**
     * The type definition of an element or attribute, or the node itself when it is a type.
     */
    public XSTypeDefinition getTypeDefinition() {
        // An xsi:type override wins over the declared type.
        if (_typeOverride != null) {
            return _typeOverride;
        }
        if (_object instanceof XSElementDeclaration) {
            return ((XSElementDeclaration) _object).getTypeDefinition();
        } else if (_object instanceof XSAttributeUse) {
            return ((XSAttributeUse) _object).getAttrDeclaration().getTypeDefinition();
        } else if (_object instanceof XSTypeDefinition) {
            return (XSTypeDefinition) _object;
        }
        return null;
    }

    /**
     * True for a simple type definition and for elements and attributes with simple values (a
     * simple type, or simple content without attributes).
     */
    public boolean isSimple() {
        XSTypeDefinition type = getTypeDefinition();
        if (type == null) {
            return false;
        }
        if (type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
            return true;
        }
        if (_object instanceof XSElementDeclaration) {
            // The type is complex here, since simple types returned above.
            XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;
            // An element with attributes is never simple, even when its content is simple.
            return complex.getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE
                    && complex.getAttributeUses().getLength() == 0;
        }
        return false;
    }

    /**
     * The simple type of the value: of an attribute, a simple type, or simple content; null otherwise.
     */
    public SchemaSimpleType getSimpleType() {
        XSTypeDefinition type = getTypeDefinition();
        if (type == null) {
            return null;
        }
        if (type.getTypeCategory() == XSTypeDefinition.SIMPLE_TYPE) {
            return new SchemaSimpleType(_schema, (XSSimpleTypeDefinition) type);
        }
        // The type is complex here; an element with element-only content has no simple type and
        // gives null.
        XSSimpleTypeDefinition content = ((XSComplexTypeDefinition) type).getSimpleType();
        return content == null ? null : new SchemaSimpleType(_schema, content);
    }

    public boolean isAbstract() {
        if (_object instanceof XSElementDeclaration) {
            XSElementDeclaration element = (XSElementDeclaration) _object;
            // An element is abstract when declared so or when its complex type is abstract.
            if (element.getAbstract()) {
                return true;
            }
            XSTypeDefinition type = getTypeDefinition();
            return type instanceof XSComplexTypeDefinition && ((XSComplexTypeDefinition) type).getAbstract();
        }
        return false;
    }

    public String getDefaultValue() {
        return getConstraint(XSConstants.VC_DEFAULT);
    }

    public String getFixedValue() {
        return getConstraint(XSConstants.VC_FIXED);
    }

    /** The default of a default constraint, or the value of a fixed one. */
    private String getConstraint(short wanted) {
        if (_object instanceof XSElementDeclaration) {
            XSElementDeclaration element = (XSElementDeclaration) _object;
            // Only the wanted kind is returned, so asking a fixed element for its default gives
            // null.
            return element.getConstraintType() == wanted ? element.getConstraintValue() : null;
        } else if (_object instanceof XSAttributeUse) {
            XSAttributeUse use = (XSAttributeUse) _object;
            // A constraint on the attribute use takes precedence; the declaration's constraint is
            // looked at only when the use has none.
            if (use.getConstraintType() != XSConstants.VC_NONE) {
                return use.getConstraintType() == wanted ? use.getConstraintValue() : null;
            }
            XSAttributeDeclaration declaration = use.getAttrDeclaration();
            return declaration.getConstraintType() == wanted ? declaration.getConstraintValue() : null;
        }
        return null;
    }

    /**
     * The text of the declaration's documentation, or null.
     */
    public String getAnnotation() {
        XSObjectList annotations = null;
        if (_object instanceof XSElementDeclaration) {
            annotations = ((XSElementDeclaration) _object).getAnnotations();
        } else if (_object instanceof XSAttributeUse) {
            annotations = ((XSAttributeUse) _object).getAttrDeclaration().getAnnotations();
        }
        if (annotations == null || annotations.getLength() == 0) {
            return null;
        }
        // Only the first annotation is read, and its text is the raw XML of the annotation.
        String text = ((XSAnnotation) annotations.item(0)).getAnnotationString();
        int start = text.indexOf("documentation");
        if (start < 0) {
            return null;
        }
        // The text runs from the first '>' after "documentation" to the next '<';
        // "<xs:documentation>Order id</xs:documentation>" gives "Order id", and markup inside the
        // documentation cuts it at its first tag.
        start = text.indexOf('>', start) + 1;
        int end = text.indexOf('<', start);
        // start is 0 when no '>' follows, since indexOf gives -1.
        if (start <= 0 || end < start) {
            return null;
        }
        return text.substring(start, end).trim();
    }
}
