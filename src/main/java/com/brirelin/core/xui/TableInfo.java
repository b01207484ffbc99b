/*
 * Holds a table's attributes and an ordered list of column settings taken from its "column"
 * entries. Columns are fetched by index, and an index with no entry gets default settings. When
 * the XUI gives no columns, updateLineInfos derives them from the list's entry type. The width of
 * a column comes from the column itself or from the table's default width.
 */
package com.brirelin.core.xui;

import java.awt.Dimension;
import java.awt.Point;
import java.util.List;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;

/**
 * The "table" entry of a list style: its columns ("column" entries, the line infos), buttons,
 * selection and dialog.
 */
public class TableInfo {

    private XUIAttributes _attributes;

    /**
     * Column settings in document order. getLineInfos hands out this same Vector, so a caller's
     * changes alter the table.
     */
    private Vector _lineInfos = new Vector();

    /**
     * A table with all defaults.
     */
    public TableInfo() {
        // With no element, every getter returns its default and there are no columns until
        // updateLineInfos adds some.
        _attributes = new XUIAttributes(null);
    }

    public TableInfo(Element table) {
        _attributes = new XUIAttributes(table);
        // getElementsByTagName finds every descendant "column" element in document order, not only
        // the direct children.
        NodeList columns = table.getElementsByTagName("column");
        for (int i = 0; i < columns.getLength(); i++) {
            _lineInfos.add(new ColumnInfo((Element) columns.item(i)));
        }
    }

    public boolean allowAutoColFit() {
        return _attributes.getBoolean("autoColFit", true);
    }

    public boolean allowFlippingOnTheFly() {
        return _attributes.getBoolean("flippingOnTheFly", false);
    }

    public boolean allowReOrdering() {
        return _attributes.getBoolean("reOrdering", true);
    }

    public boolean allowSorting() {
        return _attributes.getBoolean("sorting", true);
    }

    public String getCancelButtonAlignment() {
        return _attributes.get("cancelButtonAlignment", "right");
    }

    public int getDefaultWidth() {
        return _attributes.getInt("defaultWidth", 75);
    }

    public Point getDialogLocation() {
        return _attributes.getPoint("dialogLocation");
    }

    public Dimension getDialogSize() {
        return _attributes.getDimension("dialogSize");
    }

    /**
     * The settings of a column; a column without a "column" entry has the defaults.
     */
    public ColumnInfo getLineInfo(int index) {
        // An index out of range gets a new default ColumnInfo that is not stored, so each call
        // returns a different object.
        if (index >= 0 && index < _lineInfos.size()) {
            return (ColumnInfo) _lineInfos.get(index);
        }
        return new ColumnInfo((Element) null);
    }

    public List getLineInfos() {
        return _lineInfos;
    }

    public String getOkButtonAlignment() {
        return _attributes.get("okButtonAlignment", "left");
    }

    public int getOkButtonSeqPos() {
        return _attributes.getInt("okButtonSeqPos", -1);
    }

    public String getSelectionMode() {
        return _attributes.get("selectionMode", "single");
    }

    /**
     * The column's "lineWidth", or the default width when it has none.
     */
    public int getWidthForLine(int index) {
        int width = getLineInfo(index).getLineWidth();
        // A negative width counts as none. For example, -1 gives the defaultWidth attribute, or 75
        // without it, while 0 is kept.
        return width >= 0 ? width : getDefaultWidth();
    }

    public boolean isAltColFitMethod() {
        return _attributes.getBoolean("altColFitMethod", false);
    }

    public boolean isDialogEditMode() {
        return _attributes.getBoolean("dialogEditMode", false);
    }

    public boolean isSelectionOnly() {
        return _attributes.getBoolean("selectionOnly", false);
    }

    public boolean isShowingButtons() {
        return _attributes.getBoolean("showingButtons", true);
    }

    public boolean isShowingDeleteButton() {
        return _attributes.getBoolean("showingDeleteButton", true);
    }

    public boolean isShowingNewButton() {
        return _attributes.getBoolean("showingNewButton", true);
    }

    public boolean isUsingDefaultRendering() {
        return _attributes.getBoolean("usingDefaultRendering", true);
    }

    /**
     * Without "column" entries, makes one column per simple child of the list's entry type (its
     * path relative to the entry as "xpath"), or one column "." for a list of simple values.
     */
    public void updateLineInfos(ListType listType) {
        // Columns from the XUI or from an earlier call are kept, so calling this again adds no
        // duplicates.
        if (!_lineInfos.isEmpty()) {
            return;
        }
        Type editingType = listType.getEditingType();
        // A simple editing type has no children, so the loop is skipped and only the "." column is
        // added.
        List children = editingType.isSimple() ? null : editingType.getDirectChildren();
        String prefix = editingType.getXPathLocation() + "/";
        for (int i = 0; children != null && i < children.size(); i++) {
            Type child = (Type) children.get(i);
            if (!child.isSimple()) {
                continue;
            }
            String path = child.getXPathLocation();
            // Makes the path relative to the entry type. For a prefix "/order/item/" and a child
            // at "/order/item/price[1]", the result is "price[1]". A path not under the prefix
            // falls back to the child's name.
            path = (path != null && path.startsWith(prefix)) ? path.substring(prefix.length()) : child.getName();
            // Removes every bracketed predicate, so "price[1]" becomes "price" and "a[2]/b[@x]"
            // becomes "a/b".
            _lineInfos.add(new ColumnInfo(path.replaceAll("\\[[^\\]]*\\]", "")));
        }
        // When no simple child was found, a single "." column stands for the entry value itself.
        if (_lineInfos.isEmpty()) {
            _lineInfos.add(new ColumnInfo("."));
        }
    }

    public boolean useZebraLook() {
        return _attributes.getBoolean("zebraLook", true);
    }
}
