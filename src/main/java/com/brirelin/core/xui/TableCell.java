package com.brirelin.core.xui;

import java.awt.Color;

import org.w3c.dom.Element;

import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.Type;

/**
 * A "cell" entry of a form layout: what it shows and where; each getter reads the attribute of its own name.
 */
public class TableCell {

    private XUIAttributes _attributes;

    private Type _model;

    /**
     * @param cell  the entry
     * @param model the type its "xpath" and "formula" start from
     */
    public TableCell(Element cell, Type model) {
        _attributes = new XUIAttributes(cell);
        _model = model;
    }

    public String getCSSStyle() {
        return _attributes.get("cssStyle", null);
    }

    public String getDimension() {
        return _attributes.get("dimension", null);
    }

    public Integer getFocusIndex() {
        // Null when unset. A present but unparsable value gives -1, not null.
        return _attributes.has("focusIndex") ? new Integer(_attributes.getInt("focusIndex", -1)) : null;
    }

    public FormulaExpression getFormula() {
        // Builds a new expression on every call, rooted at the model type.
        return _attributes.getFormula("formula", _model);
    }

    public String getLabel() {
        return _attributes.get("label", null);
    }

    public Color getLabelFontColor() {
        return _attributes.getColor("labelFontColor", null);
    }

    public String getLabelHRef() {
        return _attributes.get("labelHRef", null);
    }

    public String getLabelType() {
        return _attributes.get("labelType", "label");
    }

    public String getRuleId() {
        return _attributes.get("ruleId", null);
    }

    public String getText() {
        return _attributes.get("text", null);
    }

    public String getToolTipText() {
        return _attributes.get("toolTipText", null);
    }

    /**
     * The type the "formula" selects.
     */
    public Type getType() {
        // Null when there is no "formula" or it fails. A failure is only logged.
        return (Type) _attributes.evaluate("formula", _model, true);
    }

    public String getURL() {
        return _attributes.get("url", null);
    }

    /**
     * The type the "xpath" selects.
     */
    public Type getXPathReferencedType() {
        // Null when there is no "xpath" or it fails. A failure is only logged.
        return (Type) _attributes.evaluate("xpath", _model, true);
    }

    public boolean hasFormula() {
        return _attributes.has("formula");
    }

    public boolean isButton() {
        return _attributes.getBoolean("button", false);
    }

    public void setDimension(String dimension) {
        // dimension must not be null, because the underlying Hashtable rejects null values.
        _attributes.put("dimension", dimension);
    }
}
