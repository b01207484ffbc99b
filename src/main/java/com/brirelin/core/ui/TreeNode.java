package com.brirelin.core.ui;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinProperties;

import java.util.List;

import javax.swing.ImageIcon;
import javax.swing.tree.DefaultMutableTreeNode;

/**
 * A node of the navigation tree for one type: its name, icon, tooltip and check box.
 */
public class TreeNode extends DefaultMutableTreeNode {

    private ImageIcon _icon;
    /**
     * Set once the style icon has been looked up, so a missing icon is not searched for again on
     * every call.
     */
    private boolean _isIconRead;

    public TreeNode(Type type) {
        super(type);
    }

    public Type getType() {
        return (Type) getUserObject();
    }

    /**
     * The child nodes in their order; null before the first child is added.
     */
    public List getChildren() {
        // This is the inherited field itself, not a copy, so changing the returned list changes
        // the tree.
        return children;
    }

    /**
     * The label of the type's style (its name when the style sets none); a list entry adds its
     * position, e.g. "item 2".
     */
    public String getVisualName() {
        Type type = getType();
        String name = type.getStyle().getLabelText();
        if (type.getParent() != null && type.getParent().isList()) {
            // indexOf counts from 0 and the label counts from 1, so the entry at index 1 gets the
            // number 2.
            name = name + " " + (((ListType) type.getParent()).indexOf(type) + 1);
        }
        return name;
    }

    /**
     * The style's label tooltip, else the schema annotation when the document uses annotations
     * as help, else null.
     */
    public String getToolTip() {
        Type type = getType();
        String toolTip = type.getStyle().getLabelToolTip();
        if (toolTip == null && type.getDOM() != null
                && type.getDOM().getGlobalDefinition().isUsingAnnotationHelpInTooltip()) {
            toolTip = DOMHelper.getAnnotation(type);
        }
        return toolTip;
    }

    /**
     * The icon set last, else the style's tree icon (looked up beside the XUI file first); null
     * when there is none.
     */
    public ImageIcon getIcon() {
        // The lookup runs at most once, even when it finds no icon.
        if (_icon == null && !_isIconRead) {
            _isIconRead = true;
            Type type = getType();
            if (type.getDOM() != null) {
                _icon = BrireLinProperties.getImageIcon(type.getDOM().getFingerPrint().getXUIURL(),
                        type.getStyle().getTreeIcon());
            }
        }
        return _icon;
    }

    public void setIcon(ImageIcon icon) {
        _icon = icon;
        // Marks the icon as read so that getIcon never replaces the given icon, even a null one,
        // with the style's.
        _isIconRead = true;
    }

    /**
     * An optional part (not required, inside a parent with undefined children) gets a check box
     * when the document uses optional check boxes, as its view does; lists and the alternatives
     * of a choice do not.
     */
    public boolean showCheckBox() {
        Type type = getType();
        // A type without a document never gets a check box.
        return type.getDOM() != null && type.getDOM().useOptionalCheckBox()
                && !type.isRequired() && !type.isList() && type.getParent() != null
                && !type.getParent().isChoice() && type.getParent().hasUndefinedChildren();
    }

    /**
     * Checked while the type is written to the document.
     */
    public boolean isCheckBoxSelected() {
        return getType().isSerializable();
    }

    public void setIsCheckBoxSelected(boolean selected) {
        // Only the serializable flag changes; the node stays in the tree.
        getType().setSerializable(selected);
    }

    public String toString() {
        return getVisualName();
    }
}
