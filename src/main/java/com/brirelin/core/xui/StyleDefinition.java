/*
 * Gathers the attributes of a type's matching "style" entries into one map, where a name in a
 * later entry replaces the same name from an earlier one, and keeps the last "table", "list" and
 * "layout" child entry found. XUIDefinition builds it on first use from the document's style
 * entries for the type. Each getter reads its attribute from that map and falls back to a default
 * when the attribute is absent or unreadable. Some defaults come from other getters or from the
 * type itself, such as its name or its enumeration. The setters write into the same map, so later
 * getter calls return what they stored.
 */
package com.brirelin.core.xui;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.List;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

/**
 * The look and behaviour an XUI file sets for one type: each getter reads the attribute of its
 * own name from the style entries matching the type, with a default when it is absent.
 */
public class StyleDefinition {

    /**
     * The styled type: its name is the default for several labels, and it is the starting point of
     * the tree formulas and of the enumeration default.
     */
    private Type _type;

    /**
     * Starts empty because a null element adds nothing. Each style entry is then added in order,
     * and the setters write here too.
     */
    private XUIAttributes _attributes = new XUIAttributes(null);

    /**
     * Comes from the last entry that has a "table" child. A later entry without one keeps the
     * earlier object, and a later one with one replaces it whole rather than merging attributes.
     */
    private TableInfo _tableInfo;

    private ListInfo _listInfo;

    private FormLayoutInfo _formLayoutInfo;

    /**
     * @param type    the type styled
     * @param entries its matching "style" entries; later ones override earlier ones
     */
    StyleDefinition(Type type, List entries) {
        _type = type;
        // Entries are applied in list order, so both attribute overrides and the last-wins choice
        // of table, list and layout depend on the caller's ordering.
        for (int i = 0; i < entries.size(); i++) {
            Element entry = (Element) entries.get(i);
            _attributes.add(entry);
            // Only a direct child of the style entry counts; a "table" nested deeper is not found.
            Element table = child(entry, "table");
            if (table != null) {
                _tableInfo = new TableInfo(table);
            }
            Element list = child(entry, "list");
            if (list != null) {
                _listInfo = new ListInfo(list);
            }
            Element layout = child(entry, "layout");
            if (layout != null) {
                // The layout gets the type as well, unlike table and list.
                _formLayoutInfo = new FormLayoutInfo(layout, type);
            }
        }
    }

    /**
     * Scans child nodes only, skipping text and comment nodes, and returns the first element with
     * the exact name, or null when there is none.
     */
    private static Element child(Element entry, String name) {
        NodeList children = entry.getChildNodes();
        for (int i = 0; i < children.getLength(); i++) {
            Node node = children.item(i);
            if (node instanceof Element && name.equals(node.getNodeName())) {
                return (Element) node;
            }
        }
        return null;
    }

    private String name() {
        return _type.getName();
    }

    public Color getBackgroundColor() {
        return _attributes.getColor("backgroundColor", null);
    }

    public Color getForegroundColor() {
        return _attributes.getColor("foregroundColor", null);
    }

    public Color getLabelColor() {
        return _attributes.getColor("labelColor", null);
    }

    /**
     * An absent value and a value that does not parse as a float both give the default.
     */
    public float getCaptionIndentValue() {
        return _attributes.getFloat("captionIndentValue", 0f);
    }

    /**
     * Defaults to the type's name, so an unstyled type is labelled with its own name.
     */
    public String getCaptionTitleLabel() {
        return _attributes.get("captionTitleLabel", name());
    }

    public String getCaptionTitleToolTip() {
        return _attributes.get("captionTitleToolTip", null);
    }

    public String getCaptionType() {
        return _attributes.get("captionType", "border");
    }

    public String getChildrenView() {
        return _attributes.get("childrenView", null);
    }

    public String getChoiceLabel() {
        return _attributes.get("choiceLabel", name());
    }

    public String getCodeSetName() {
        return _attributes.get("codeSetName", null);
    }

    public float getComponentColumnWidth() {
        return _attributes.getFloat("componentColumnWidth", 0.7f);
    }

    public float getComponentIndent() {
        return _attributes.getFloat("componentIndent", 0f);
    }

    /**
     * A result of -1 means no size was set.
     */
    public float getComponentSize() {
        return _attributes.getFloat("componentSize", -1f);
    }

    public String getContextDialogButtonSequence() {
        return _attributes.get("contextDialogButtonSequence", null);
    }

    public Point getContextDialogLocation() {
        // Never null: an absent or malformed value, or one with fewer than two numbers, gives
        // (-1,-1).
        return _attributes.getPoint("contextDialogLocation");
    }

    public Dimension getContextDialogSize() {
        return _attributes.getDimension("contextDialogSize");
    }

    public String getDeletionConfirmationMessageText() {
        return _attributes.get("deletionConfirmationMessageText", null);
    }

    public String getDisplayValue() {
        return _attributes.get("displayValue", null);
    }

    /**
     * The form layout of a "layout" entry inside the style, or null.
     */
    public FormLayoutInfo getFormLayoutInfo() {
        return _formLayoutInfo;
    }

    public String getHeaderImageURL() {
        return _attributes.get("headerImageURL", null);
    }

    public String getHelpText() {
        return _attributes.get("helpText", null);
    }

    public String getKeyContextDialogLabel() {
        return _attributes.get("keyContextDialogLabel", null);
    }

    public String getKeyContextLocation() {
        return _attributes.get("keyContextLocation", null);
    }

    public String getLabelChoiceText() {
        // Falls back along a chain of defaults: labelChoiceText, then choiceLabel, then the type
        // name. With no attributes and a type named "address", the result is "address".
        return _attributes.get("labelChoiceText", getChoiceLabel());
    }

    public float getLabelColumnWidth() {
        return _attributes.getFloat("labelColumnWidth", 0.3f);
    }

    public String getLabelIcon() {
        return _attributes.get("labelIcon", null);
    }

    public float getLabelIndent() {
        return _attributes.getFloat("labelIndent", 0f);
    }

    public String getLabelText() {
        return _attributes.get("labelText", name());
    }

    public String getLabelToolTip() {
        return _attributes.get("labelToolTip", null);
    }

    public String getLeafDefaultValue() {
        return _attributes.get("leafDefaultValue", null);
    }

    public String getLeafEnumerationDefaultSelection() {
        // Without its own attribute this follows leafDefaultValue, which may itself be null.
        return _attributes.get("leafEnumerationDefaultSelection", getLeafDefaultValue());
    }

    public String getLeafEnumerationOrientation() {
        return _attributes.get("leafEnumerationOrientation", "horizontal");
    }

    public String getLeafLabelHRef() {
        return _attributes.get("leafLabelHRef", null);
    }

    public String getLeafMask() {
        return _attributes.get("leafMask", null);
    }

    public boolean getLeafMaskAllowInvalid() {
        // As with every flag here, only "true" in any case, after trimming, is true; any other set
        // value, such as "yes", reads as false.
        return _attributes.getBoolean("leafMaskAllowInvalid", false);
    }

    public boolean getLeafMaskCommitOnValidEnd() {
        return _attributes.getBoolean("leafMaskCommitOnValidEnd", false);
    }

    public String getLeafMaskInvalidChars() {
        return _attributes.get("leafMaskInvalidChars", null);
    }

    public boolean getLeafMaskOverwriteMode() {
        return _attributes.getBoolean("leafMaskOverwriteMode", true);
    }

    public String getLeafMaskPlaceHolder() {
        return _attributes.get("leafMaskPlaceHolder", null);
    }

    public String getLeafMaskValidChars() {
        return _attributes.get("leafMaskValidChars", null);
    }

    /**
     * The settings of a "list" entry inside the style, or null.
     */
    public ListInfo getListInfo() {
        return _listInfo;
    }

    public int getMultiLineNumberComponent() {
        // A value that is not an integer gives -1, the same as an absent one.
        return _attributes.getInt("multiLineNumberComponent", -1);
    }

    /**
     * The "pageTitle" followed by the page number, e.g. "Page 2" for index 1.
     */
    public String getPageTitle(Type type, int index) {
        // The index is zero-based. With pageTitle "Sheet" and index 0 the result is "Sheet 1";
        // without the attribute it is "Page 1".
        return _attributes.get("pageTitle", "Page") + " " + (index + 1);
    }

    /**
     * The class of the plug-in view, or null.
     */
    public String getPlugInClassName() {
        return _attributes.get("plugInClassName", null);
    }

    /**
     * The settings of a "table" entry inside the style, or null.
     */
    public TableInfo getTableInfo() {
        return _tableInfo;
    }

    public String getTimeFormat() {
        return _attributes.get("timeFormat", null);
    }

    /**
     * The icon name: the result of "treeIconFormula" when set, otherwise "treeIcon".
     */
    public String getTreeIcon() {
        // While a formula is present, treeIcon is ignored. A formula that fails to evaluate gives
        // null (logged) rather than falling back to treeIcon.
        if (hasTreeIconFormula()) {
            return (String) _attributes.evaluate("treeIconFormula", _type, false);
        }
        return _attributes.get("treeIcon", null);
    }

    /**
     * The type the "treeLabelFormula" selects, or null.
     */
    public Object getTreeLabelFormulaResult() {
        // Evaluated as a type selection from this style's type; null when the attribute is absent
        // or evaluation fails.
        return _attributes.evaluate("treeLabelFormula", _type, true);
    }

    public String getTreePopUpClass() {
        return _attributes.get("treePopUpClass", null);
    }

    public boolean hasCaption() {
        return _attributes.getBoolean("caption", true);
    }

    public boolean hasDisplayValue() {
        return getDisplayValue() != null;
    }

    public boolean hasHeader() {
        // Without its own attribute, a header is shown exactly when the style has a "table" entry.
        return _attributes.getBoolean("header", getTableInfo() != null);
    }

    public boolean hasHeaderImageURL() {
        return getHeaderImageURL() != null;
    }

    public boolean hasTreeIconFormula() {
        return _attributes.has("treeIconFormula");
    }

    public boolean isApplicationRequired() {
        return _attributes.getBoolean("applicationRequired", false);
    }

    public boolean isBoolean3StateButton() {
        return _attributes.getBoolean("boolean3StateButton", false);
    }

    public boolean isBooleanViewCheckBox() {
        return _attributes.getBoolean("booleanViewCheckBox", true);
    }

    public boolean isBooleanViewRadioButtonUnselected() {
        return _attributes.getBoolean("booleanViewRadioButtonUnselected", false);
    }

    public boolean isCaptionTypeBorder() {
        // True for the default captionType, so captions use a border unless another type is set.
        return "border".equals(getCaptionType());
    }

    public boolean isChoiceAsComboBox() {
        return _attributes.getBoolean("choiceAsComboBox", false);
    }

    public boolean isComponentMulti() {
        return _attributes.getBoolean("componentMulti", false);
    }

    public boolean isDialogMode() {
        return _attributes.getBoolean("dialogMode", false);
    }

    public boolean isEditable() {
        return _attributes.getBoolean("editable", true);
    }

    public boolean isEditorComponentVisible() {
        return _attributes.getBoolean("editorComponentVisible", true);
    }

    /**
     * By default whether the type is a simple type with an enumeration.
     */
    public boolean isEnumeration() {
        boolean enumeration = false;
        // The default is true only for a simple type with at least one enumeration value. An
        // explicit "enumeration" attribute overrides this either way.
        if (_type instanceof SimpleType) {
            String[] values = ((SimpleType) _type).getEnumeration();
            enumeration = values != null && values.length > 0;
        }
        return _attributes.getBoolean("enumeration", enumeration);
    }

    public boolean isEnumerationAllowingInvalidCodes() {
        return _attributes.getBoolean("enumerationAllowingInvalidCodes", false);
    }

    public boolean isEnumerationAsRadioButton() {
        return _attributes.getBoolean("enumerationAsRadioButton", false);
    }

    public boolean isEnumerationOrientationHorizontal() {
        // Defaults to horizontal unless the orientation is exactly "vertical"; the comparison is
        // case-sensitive, so "Vertical" still gives true.
        return _attributes.getBoolean("enumerationOrientationHorizontal",
                !"vertical".equals(getLeafEnumerationOrientation()));
    }

    /**
     * Whether the type and all its parents are editable.
     */
    public boolean isHierarchyEnabled(Type type) {
        // Checks the style each type in the chain returns through getStyle, not this object's
        // attributes. It walks up the parents until one is not editable or none is left.
        if (!type.getStyle().isEditable()) {
            return false;
        }
        return type.getParent() == null || isHierarchyEnabled(type.getParent());
    }

    public boolean isInitiallyCollapsed() {
        return _attributes.getBoolean("initiallyCollapsed", false);
    }

    public boolean isLabelIconPositionBottom() {
        return _attributes.getBoolean("labelIconPositionBottom", false);
    }

    public boolean isLabelIconPositionLeft() {
        return _attributes.getBoolean("labelIconPositionLeft", true);
    }

    public boolean isLabelIconPositionRight() {
        return _attributes.getBoolean("labelIconPositionRight", false);
    }

    public boolean isLabelIconPositionTop() {
        return _attributes.getBoolean("labelIconPositionTop", false);
    }

    public boolean isLabelMulti() {
        return _attributes.getBoolean("labelMulti", false);
    }

    public boolean isLabelUnderlined() {
        return _attributes.getBoolean("labelUnderlined", false);
    }

    public boolean isLabelVisible() {
        return _attributes.getBoolean("labelVisible", true);
    }

    public boolean isLeafComponentHRef() {
        return _attributes.getBoolean("leafComponentHRef", false);
    }

    public boolean isListTableVisible() {
        return _attributes.getBoolean("listTableVisible", true);
    }

    public boolean isPanelMode() {
        return _attributes.getBoolean("panelMode", false);
    }

    public boolean isRepresentedAsTab() {
        return _attributes.getBoolean("representedAsTab", false);
    }

    public boolean isSelfViewHolder() {
        return _attributes.getBoolean("selfViewHolder", false);
    }

    public boolean isUserModifiedSerializationCollapsed() {
        return _attributes.getBoolean("userModifiedSerializationCollapsed", false);
    }

    public boolean isUsingCodeSet() {
        // Defaults to true whenever a codeSetName is set.
        return _attributes.getBoolean("usingCodeSet", getCodeSetName() != null);
    }

    public boolean isUsingGroupingDelimiters() {
        return _attributes.getBoolean("usingGroupingDelimiters", false);
    }

    public boolean isUsingPaging() {
        return _attributes.getBoolean("usingPaging", false);
    }

    public boolean isUsingPlugIn() {
        // Defaults to true whenever a plugInClassName is set.
        return _attributes.getBoolean("usingPlugIn", getPlugInClassName() != null);
    }

    public boolean isUsingSpinner() {
        return _attributes.getBoolean("usingSpinner", false);
    }

    public boolean isUsingTab() {
        return _attributes.getBoolean("usingTab", false);
    }

    public boolean isUsingTabList() {
        return _attributes.getBoolean("usingTabList", false);
    }

    public boolean isUsingTableList() {
        return _attributes.getBoolean("usingTableList", false);
    }

    public boolean isVisible() {
        return _attributes.getBoolean("visible", true);
    }

    public boolean isVisibleAtRuntime() {
        // Defaults to the value of isVisible, including a visibility set through setVisible.
        return _attributes.getBoolean("visibleAtRuntime", isVisible());
    }

    public boolean showAsLabel() {
        return _attributes.getBoolean("showAsLabel", false);
    }

    /**
     * The text of a code in the style's code set; the value itself without a code set.
     */
    public String translateToCodeSetValue(Type type, String value) {
        // A null value, or a style without a code set, returns the value unchanged. Otherwise the
        // text is looked up in the code tables of the type's document schema, in the document's
        // language.
        if (value == null || !isUsingCodeSet()) {
            return value;
        }
        return type.getDOM().getSchema().getCodeTables().getText(type, getCodeSetName(), value,
                type.getDOM().getLanguage());
    }

    public boolean useUserModifiedSerialization() {
        return _attributes.getBoolean("userModifiedSerialization", false);
    }

    public void setApplicationRequired(boolean applicationRequired) {
        // Flags are stored as "true" or "false", so getBoolean reads back exactly what was set.
        _attributes.put("applicationRequired", String.valueOf(applicationRequired));
    }

    public void setCaptionOccurrence(boolean hasCaption, String captionType) {
        // Sets both attributes together, so isCaptionTypeBorder reflects the new captionType at
        // once.
        _attributes.put("caption", String.valueOf(hasCaption));
        _attributes.put("captionType", captionType);
    }

    public void setComponentColumnWidth(float width) {
        // Stored as text, such as "0.7", and parsed again by getFloat on each read.
        _attributes.put("componentColumnWidth", String.valueOf(width));
    }

    public void setLabelColumnWidth(float width) {
        _attributes.put("labelColumnWidth", String.valueOf(width));
    }

    public void setTreeIcon(String gifName) {
        // Has no visible effect on getTreeIcon while a treeIconFormula is present.
        _attributes.put("treeIcon", gifName);
    }

    public void setVisible(boolean visible) {
        _attributes.put("visible", String.valueOf(visible));
    }
}
