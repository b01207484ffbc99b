/*
 * Walks a JTree's model depth first from the root, parent before children, and collects every node
 * that the comparator set by setComparator finds equal to the search text; setComparator must be
 * called before search.
 */
package com.brirelin.core.util.search;

import java.util.List;
import java.util.Vector;

import javax.swing.JTree;
import javax.swing.tree.TreeModel;

/**
 * Searches the nodes of a tree, depth first from the root, and returns the matching nodes.
 */
public class DefaultTreeSearcher extends Search {

    private JTree _tree;

    public DefaultTreeSearcher(JTree tree) {
        _tree = tree;
    }

    public List search(String searchText) {
        Vector result = new Vector();
        TreeModel model = _tree.getModel();
        collect(model, model.getRoot(), searchText, result);
        return result;
    }

    private void collect(TreeModel model, Object node, String searchText, List result) {
        // The node goes first and the text second, so with TypeNameComparator a node matches when
        // its name contains the text.
        if (getComparator().compare(node, searchText) == 0) {
            result.add(node);
        }
        for (int i = 0; i < model.getChildCount(node); i++) {
            collect(model, model.getChild(node, i), searchText, result);
        }
    }
}
