package com.brirelin.core.ui;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.Type;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.Enumeration;
import java.util.List;
import java.util.Vector;

import javax.swing.tree.DefaultTreeModel;

/**
 * Tree model of the navigation tree: one TreeNode for each type shown as a tree node, below the
 * node of its nearest ancestor that is one; a choice shows only its chosen alternative.
 */
public class TreeModel extends DefaultTreeModel implements PropertyChangeListener {

    public TreeModel(Type rootType) {
        super(new TreeNode(rootType));
        // The whole node tree is built at once. The listener added below stays until release.
        addChildNodes((TreeNode) getRoot(), rootType);
        if (rootType.getDOM() != null) {
            rootType.getDOM().getPropertyChangeSupport().addPropertyChangeListener(this);
        }
    }

    /**
     * The types below the given one that get a node directly under its node, in document order.
     */
    private static List getTreeChildren(Type type) {
        Vector result = new Vector();
        addTreeChildren(type, result);
        return result;
    }

    private static void addTreeChildren(Type type, List result) {
        List children;
        // A choice or abstract type contributes only its chosen alternative, or nothing while none
        // is chosen.
        if (!type.isList() && (type.isChoice() || type.isAbstract())) {
            children = new Vector();
            if (type.getChoosenType() != null) {
                children.add(type.getChoosenType());
            }
        } else {
            children = type.getDirectChildren();
        }
        for (int i = 0; children != null && i < children.size(); i++) {
            Type child = (Type) children.get(i);
            // Types without a node of their own are looked through, so their node children hang
            // under the nearest ancestor that has a node.
            if (child.isRepresentedAsTreeNode()) {
                result.add(child);
            } else {
                addTreeChildren(child, result);
            }
        }
    }

    private void addChildNodes(TreeNode node, Type type) {
        List children = getTreeChildren(type);
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            TreeNode childNode = new TreeNode(child);
            node.add(childNode);
            addChildNodes(childNode, child);
        }
    }

    /**
     * The node of the type (by identity), or null when the type has none.
     */
    public TreeNode getNode(Type type) {
        // A depth-first search over the whole tree, comparing by identity, on every call.
        Enumeration nodes = ((TreeNode) getRoot()).depthFirstEnumeration();
        while (nodes.hasMoreElements()) {
            TreeNode node = (TreeNode) nodes.nextElement();
            if (node.getType() == type) {
                return node;
            }
        }
        return null;
    }

    /**
     * Adds a node (with the nodes below it) for a type new in the document, at its place among
     * its siblings.
     */
    public void insertNode(Type type) {
        // A type that already has a node is not added twice.
        if (getNode(type) != null) {
            return;
        }
        TreeNode parentNode = null;
        Type parent = type.getParent();
        // Uses the nearest ancestor with a node. When there is none, nothing is added.
        while (parent != null && parentNode == null) {
            parentNode = getNode(parent);
            parent = parent.getParent();
        }
        if (parentNode == null) {
            return;
        }
        List order = getTreeChildren(parentNode.getType());
        int position = indexOf(order, type);
        // A type that is not a tree child there, such as an unchosen alternative, gets no node.
        if (position < 0) {
            return;
        }
        // The index is the number of existing sibling nodes before the type in document order.
        // With order [a, b, c] and nodes [a, c], b goes to index 1.
        int index = 0;
        for (int i = 0; i < parentNode.getChildCount(); i++) {
            int childPosition = indexOf(order, ((TreeNode) parentNode.getChildAt(i)).getType());
            if (childPosition >= 0 && childPosition < position) {
                index++;
            }
        }
        TreeNode node = new TreeNode(type);
        addChildNodes(node, type);
        insertNodeInto(node, parentNode, index);
    }

    private static int indexOf(List types, Type type) {
        for (int i = 0; i < types.size(); i++) {
            if (types.get(i) == type) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Removes the node of a type (with the nodes below it); the root stays.
     */
    public void removeNode(Type type) {
        TreeNode node = getNode(type);
        // The root has no parent, so it is never removed.
        if (node != null && node.getParent() != null) {
            removeNodeFromParent(node);
        }
    }

    /**
     * A new chosen alternative rebuilds the nodes below its choice; a changed serialization state
     * repaints the type's node (its check box).
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (!(evt.getSource() instanceof Type)) {
            return;
        }
        Type type = (Type) evt.getSource();
        if (AbstractType.PROPERTY_CHOOSEN_TYPE.equals(evt.getPropertyName())) {
            // The alternative's nodes hang under the nearest ancestor shown as a node, so all
            // nodes below it are rebuilt.
            TreeNode node = getNode(type.getRepresentedTreeNodeParent());
            if (node != null) {
                node.removeAllChildren();
                addChildNodes(node, node.getType());
                nodeStructureChanged(node);
            }
        } else if (AbstractType.PROPERTY_SERIALIZABLE.equals(evt.getPropertyName())) {
            TreeNode node = getNode(type);
            if (node != null) {
                nodeChanged(node);
            }
        }
    }

    /**
     * Stops listening to the document.
     */
    public void release() {
        Type rootType = ((TreeNode) getRoot()).getType();
        if (rootType.getDOM() != null) {
            rootType.getDOM().getPropertyChangeSupport().removePropertyChangeListener(this);
        }
    }
}
