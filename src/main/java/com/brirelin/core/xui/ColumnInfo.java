package com.brirelin.core.xui;

import org.w3c.dom.Element;

import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.Type;

/**
 * The "column" entry of a table: the settings of one column (line) of a table list.
 */
public class ColumnInfo {

    private XUIAttributes _attributes;

    /**
     * @param column the entry, or null for all defaults
     */
    public ColumnInfo(Element column) {
        // A null entry yields all defaults.
        _attributes = new XUIAttributes(column);
    }

    /**
     * A column showing the given path of each entry, otherwise with the defaults.
     */
    public ColumnInfo(String xpath) {
        // An empty attribute set with only the path given.
        _attributes = new XUIAttributes(null);
        _attributes.put("xpath", xpath);
    }

    /**
     * The column's title, or null.
     */
    public String getLabel() {
        return _attributes.get("label", null);
    }

    /**
     * The path of the column's value, relative to each entry of the list ("." the entry itself).
     */
    public String getXPath() {
        // Without an "xpath" the column shows the entry itself.
        return _attributes.get("xpath", ".");
    }

    public boolean allowContextNavigation() {
        return _attributes.getBoolean("contextNavigation", true);
    }

    /**
     * The "contextFormula" describing a referenced entry, its source set when evaluated; or null.
     */
    public FormulaExpression getContextFormulaExpression() {
        return _attributes.getFormula("contextFormula", null);
    }

    public int getLineWidth() {
        // -1 when no "lineWidth" is given.
        return _attributes.getInt("lineWidth", -1);
    }

    /**
     * The "toolTip" formula evaluated for the row's type, or null.
     */
    public String getToolTip(Type type) {
        // The formula's result is returned as text; null when there is no "toolTip".
        return (String) _attributes.evaluate("toolTip", type, false);
    }

    public boolean isEditorAlwaysVisible() {
        return _attributes.getBoolean("editorAlwaysVisible", false);
    }
}
