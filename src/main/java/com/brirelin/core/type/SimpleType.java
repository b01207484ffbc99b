package com.brirelin.core.type;

import com.brirelin.core.dom.BrireLinPropertyChangeEvent;
import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.Document;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.schema.SchemaSimpleType;
import com.brirelin.core.schema.ValidationException;

import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSSimpleTypeDefinition;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A leaf type: an attribute, an element with a simple value, or the simple content of an element
 * with attributes. It holds one lexical value, checked against the facets of its schema type.
 */
public class SimpleType extends AbstractType {

    /**
     * Null means no value is set, and getValue then falls back to the fixed value; an empty string
     * is kept as a value.
     */
    private String _value;
    private String[] _codeSetValues;
    private boolean _textContent;
    private SchemaSimpleType _simpleType;

    public SimpleType(SchemaNode schemaElement, Type parent) {
        this(schemaElement, parent, false);
    }

    /**
     * With textContent true the value is written and read as the text of the holding element, not
     * as its own element or attribute.
     */
    SimpleType(SchemaNode schemaElement, Type parent, boolean textContent) {
        super(schemaElement, parent);
        _textContent = textContent;
        _value = getInitialValue();
    }

    /** A required value starts with the schema's fixed or default value, else empty. */
    private String getInitialValue() {
        // Only a required type gets a starting value; an optional one starts at null.
        if (_schemaElement != null && _schemaElement.getMinOccurs() > 0) {
            if (_schemaElement.getFixedValue() != null) {
                return _schemaElement.getFixedValue();
            }
            return _schemaElement.getDefaultValue() != null ? _schemaElement.getDefaultValue() : "";
        }
        return null;
    }

    void reset() {
        super.reset();
        // The value is reset directly, so no events, undo entry or serialization change follow.
        _value = getInitialValue();
    }

    /**
     * The text a combo shows for an entry: the default value marked with prefix and postfix when the
     * entry shows the default.
     */
    public static String createVisibleDefaultValue(String text, String defaultValue, String value, String prefix,
            String postfix) {
        // For example, default "EUR" with value "" or "EUR" gives prefix + "EUR" + postfix; value
        // "USD" returns text unchanged.
        if (defaultValue != null && defaultValue.length() > 0 && (value == null || value.length() == 0
                || value.equals(defaultValue))) {
            return (prefix == null ? "" : prefix) + defaultValue + (postfix == null ? "" : postfix);
        }
        return text;
    }

    public boolean isSimple() {
        return true;
    }

    boolean isTextContent() {
        return _textContent;
    }

    public int getTypeClassification() {
        return SIMPLE_TYPE;
    }

    public SchemaSimpleType getSchemaSimpleType() {
        // Cached once found; without a schema element it stays null.
        if (_simpleType == null && _schemaElement != null) {
            _simpleType = _schemaElement.getSimpleType();
        }
        return _simpleType;
    }

    // ---------------------------------------------------------------- value

    /** The value, or the schema's fixed value while none is set. */
    public String getValue() {
        // Only null falls back; an empty value stays empty.
        if (_value == null && _schemaElement != null) {
            return _schemaElement.getFixedValue();
        }
        return _value;
    }

    /** The value as set, without falling back to a fixed value. */
    public String getPlainValue() {
        return _value;
    }

    public String getDisplayValue() {
        String value = getValue();
        return value == null ? "" : value;
    }

    public void setValue(String value) {
        setValue(null, value, false);
    }

    /**
     * Sets the value, checks it (and the keyrefs when it is a key or keyref field), and tells the
     * listeners (a BrireLinPropertyChangeEvent naming the view it came from), the document's
     * DOMChangeListeners and the undo manager.
     *
     * @param viewSource the view the value came from, or null
     * @param keepSerialization leave the serialization state as it is; otherwise a value makes the
     *        type (and its parents) serializable, and no value takes an optional type out
     */
    public void setValue(Object viewSource, String value, boolean keepSerialization) {
        String old = _value;
        // An unchanged value returns here, with no validation, event or undo entry.
        if (old == null ? value == null : old.equals(value)) {
            return;
        }
        _value = value;
        if (!keepSerialization) {
            // An empty string counts as no value; a required type keeps its serialization state.
            if (value != null && value.length() > 0) {
                setSerializable(true);
            } else if (!isRequired()) {
                setSerializable(false);
            }
        }
        // Errors are updated before listeners hear of the change.
        validateValue();
        firePropertyChange(new BrireLinPropertyChangeEvent(this, PROPERTY_VALUE, old, value, viewSource));
        // A detached type only validates and tells property listeners.
        if (isAttached()) {
            // A key or keyref change can make keyref values elsewhere valid or invalid, so the
            // document check reruns.
            if (isKey() || isKeyRef()) {
                getDOM().validateKeyRefIntegrity(true);
            }
            fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.NODE_CHANGED, indexInParentList()));
            getDOM().getUndoManager().addValueEdit(this, old, value);
            getDOM().getController().fireDirtyChange();
        }
    }

    /** Takes a value read from the instance. */
    private void bindValue(String value) {
        // Bypasses setValue: reading the instance makes no events or undo entries, and even an
        // empty value will be written back.
        _value = value;
        setSerializable(true);
    }

    public void setCodeSetValues(String url, String codeSetName, String[] values, String defaultSelection) {
        _codeSetValues = values;
        firePropertyChange("propertyChangeCodeSet", null, values);
        // A fixed value counts as set here, so the default selection never replaces it.
        if (getValue() == null && defaultSelection != null) {
            setValue(null, defaultSelection, false);
        }
    }

    // ---------------------------------------------------------------- validation

    /**
     * The message for the current value, or null when it is valid or not written: a type required
     * by the schema or the application without value, or a value that breaks the type's facets.
     */
    public String getValidationMessage() {
        // An unwritten type reports nothing, so a left-out optional value is never flagged as
        // empty.
        if (!isWritten() || getSchemaSimpleType() == null) {
            return null;
        }
        String value = getValue();
        if ((value == null || value.length() == 0) && (isRequired() || getStyle().isApplicationRequired())) {
            return "'" + getName() + "' requires a value";
        }
        // An empty string still goes through the facet check below.
        if (value == null) {
            return null;
        }
        try {
            getSchemaSimpleType().validate(value);
        } catch (ValidationException ex) {
            return ex.getMessage();
        }
        return null;
    }

    /**
     * True when the value would be written: the type is attached and it and all its holders are
     * serializable (and chosen where they are alternatives).
     */
    boolean isWritten() {
        if (!isAttached()) {
            return false;
        }
        Type child = null;
        for (Type type = this; type != null; child = type, type = type.getParent()) {
            // A list need not be serializable itself; its entries are checked.
            if (!type.isList() && !type.isSerializable()) {
                return false;
            }
            // Under a choice or abstract holder, only the chosen branch is written.
            if (child != null && (type.isChoice() || type.isAbstract()) && type.getChoosenType() != child) {
                return false;
            }
        }
        return true;
    }

    /** Reports the current value's problem to the error controller, or clears it. */
    public void validateValue() {
        if (getDOM() == null) {
            return;
        }
        String message = getValidationMessage();
        // The old message is always removed, so a valid value clears it.
        removeMessage();
        if (message != null) {
            showMessage(message, "error", false, false);
        }
    }

    public boolean hasValidationError() {
        return getDOM() != null && getDOM().getController().getErrorController().hasErrors(this);
    }

    // ---------------------------------------------------------------- facets

    public String getDefaultValue() {
        return _schemaElement == null ? null : _schemaElement.getDefaultValue();
    }

    public String getFixedValue() {
        return _schemaElement == null ? null : _schemaElement.getFixedValue();
    }

    /**
     * The code set values given by a rule, else the schema's enumeration, else the texts of the code
     * set the style names (null when none).
     */
    public String[] getEnumeration() {
        if (_codeSetValues != null) {
            return _codeSetValues;
        }
        String[] values = getSchemaSimpleType() == null ? null : getSchemaSimpleType().getEnumeration();
        if (values == null && getDOM() != null && getStyle().getCodeSetName() != null) {
            String[][] items = getSchema().getCodeTables().getCodeItems(this, getStyle().getCodeSetName());
            if (items != null) {
                values = new String[items.length];
                for (int i = 0; i < items.length; i++) {
                    // Column 1 of each code item is taken as the value.
                    values[i] = items[i][1];
                }
            }
        }
        return values;
    }

    /** Xerces' built-in kind of the value's type (XSConstants.*_DT), 0 without a schema type. */
    public int getPrimitiveDataType() {
        return getSchemaSimpleType() == null ? 0 : getSchemaSimpleType().getBuiltInKind();
    }

    /** The length or maxLength facet, -1 when there is none. */
    public int getMaxLength() {
        String value = getFacet(XSSimpleTypeDefinition.FACET_MAXLENGTH);
        if (value == null) {
            value = getFacet(XSSimpleTypeDefinition.FACET_LENGTH);
        }
        // maxLength wins over length; a facet text that is not an integer throws
        // NumberFormatException.
        return value == null ? -1 : Integer.parseInt(value);
    }

    /** The totalDigits facet, -1 when there is none. */
    public int getTotalDigit() {
        String value = getFacet(XSSimpleTypeDefinition.FACET_TOTALDIGITS);
        return value == null ? -1 : Integer.parseInt(value);
    }

    public double getMaxInclValue() {
        return getBound(XSSimpleTypeDefinition.FACET_MAXINCLUSIVE);
    }

    public double getMaxExclValue() {
        return getBound(XSSimpleTypeDefinition.FACET_MAXEXCLUSIVE);
    }

    public double getMinInclValue() {
        return getBound(XSSimpleTypeDefinition.FACET_MININCLUSIVE);
    }

    public double getMinExclValue() {
        return getBound(XSSimpleTypeDefinition.FACET_MINEXCLUSIVE);
    }

    /** A numeric bound facet, NaN when there is none or it is not a number. */
    private double getBound(short facet) {
        // Every comparison with NaN is false, so callers test absence with Double.isNaN.
        String value = getFacet(facet);
        if (value == null) {
            return Double.NaN;
        }
        try {
            return Double.parseDouble(value);
        } catch (NumberFormatException ex) {
            return Double.NaN;
        }
    }

    private String getFacet(short facet) {
        return getSchemaSimpleType() == null ? null : getSchemaSimpleType().getFacet(facet);
    }

    public boolean isBoolean() {
        return getPrimitiveDataType() == XSConstants.BOOLEAN_DT;
    }

    public boolean isDate() {
        int kind = getPrimitiveDataType();
        return kind == XSConstants.DATE_DT || kind == XSConstants.DATETIME_DT || kind == XSConstants.TIME_DT;
    }

    public boolean isNumber() {
        int kind = getPrimitiveDataType();
        // The range test depends on the order of Xerces' integer kind constants.
        return isFloatingNumber() || (kind >= XSConstants.INTEGER_DT && kind <= XSConstants.POSITIVEINTEGER_DT);
    }

    public boolean isFloatingNumber() {
        int kind = getPrimitiveDataType();
        return kind == XSConstants.DECIMAL_DT || kind == XSConstants.FLOAT_DT || kind == XSConstants.DOUBLE_DT;
    }

    public boolean isString() {
        int kind = getPrimitiveDataType();
        // The range test depends on the order of Xerces' string-derived kind constants.
        return kind == XSConstants.STRING_DT || (kind >= XSConstants.NORMALIZEDSTRING_DT && kind <= XSConstants.ENTITY_DT);
    }

    /** A value of a schema type named "color" (or derived from one). */
    public boolean isColor() {
        XSTypeDefinition type = getSchemaSimpleType() == null ? null : getSchemaSimpleType().getDefinition();
        while (type != null) {
            String name = type.getName();
            if (name != null && name.equalsIgnoreCase("color")) {
                return true;
            }
            // Stops at anySimpleType or at a type that is its own base, ending the walk at the
            // top.
            if ("anySimpleType".equals(name) || type.getBaseType() == type) {
                break;
            }
            type = type.getBaseType();
        }
        return false;
    }

    // ---------------------------------------------------------------- XML

    void appendTo(Node parent, org.w3c.dom.Document doc, boolean force) {
        // force writes the value even when the type is not serializable.
        if (!force && !isSerializable()) {
            return;
        }
        // A chosen alternative writes itself instead; an abstract type without one writes nothing,
        // unless it is text content.
        if (appendChoosenAlternative(parent, doc, force) || (isAbstract() && !_textContent)) {
            return;
        }
        // Null is written as empty text.
        String value = getValue() == null ? "" : getValue();
        if (_textContent) {
            parent.appendChild(doc.createTextNode(value));
        } else if (_schemaElement.isAttribute()) {
            String namespace = _schemaElement.getNamespace();
            ((Element) parent).setAttributeNS(namespace, _schemaElement.getName(), value);
        } else {
            createElement(parent, doc).appendChild(doc.createTextNode(value));
        }
    }

    void bindHolder(Element holder) {
        if (_textContent) {
            bindValue(getText(holder));
        } else if (_schemaElement.isAttribute()) {
            String namespace = _schemaElement.getNamespace();
            // An absent attribute leaves the value as it is and the type not serializable.
            if (holder.hasAttributeNS(namespace, _schemaElement.getName())) {
                bindValue(holder.getAttributeNS(namespace, _schemaElement.getName()));
            }
        } else {
            bindElements(getChildElements(holder), 0);
        }
    }

    void bind(Element element) {
        AbstractType target = chooseFor(element);
        // Another type chosen for the element binds it, and this one is marked serializable so the
        // path to it is written.
        if (target != this) {
            _serializable = true;
            target.bind(element);
            return;
        }
        bindValue(getText(element));
    }
}
