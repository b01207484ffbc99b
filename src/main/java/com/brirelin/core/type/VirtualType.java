package com.brirelin.core.type;

import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;

import org.w3c.dom.Node;

/**
 * A simple type whose value a formula computes from the type it hangs below; it is shown but not
 * written to the instance.
 */
public class VirtualType extends SimpleType {

    private String _name;
    private String _formula;

    public VirtualType(Type parent, String name, String formula) {
        // There is no schema element, so path matching treats this type as an element, never as an
        // attribute.
        super(null, parent);
        _name = name;
        _formula = formula;
    }

    public String getName() {
        return _name;
    }

    public int getTypeClassification() {
        return VIRTUAL_TYPE;
    }

    /** The formula's result for the current document, null when it cannot be evaluated. */
    public String getValue() {
        try {
            // The formula is evaluated anew on every call, so the value follows the document
            // without being stored.
            return new FormulaExpression(this, _formula).evaluate();
        } catch (FormulaException ex) {
            return null;
        }
    }

    /**
     * Left empty, so a virtual type is never written to the instance.
     */
    void appendTo(Node parent, org.w3c.dom.Document doc, boolean force) {
    }
}
