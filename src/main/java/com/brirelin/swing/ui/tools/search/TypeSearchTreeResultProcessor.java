/*
 * Moves a JTree to each search result it is given, first collapsing the tree around the node
 * reached by the previous result. A result that is already a tree node is used directly. A Type is
 * looked up through the NavigationTree only when the wrapped tree is one.
 */
package com.brirelin.swing.ui.tools.search;

import com.brirelin.core.type.Type;
import com.brirelin.core.util.search.AbstractResultProcessor;
import com.brirelin.swing.ui.editor.NavigationTree;
import com.brirelin.swing.ui.tools.TreeUtil;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.TreePath;

public class TypeSearchTreeResultProcessor extends AbstractResultProcessor {

    private JTree _tree = null;
    /**
     * Node reached by the previous call to process. It is null until a result has been handled.
     */
    private DefaultMutableTreeNode _oldNode = null;

    public TypeSearchTreeResultProcessor(JTree aTree) {
        super();

        _tree = aTree;
    }

    public void process(Object aResult) {
        if (aResult != null) {
            DefaultMutableTreeNode currentNode = null;
            TreePath path = null;

            if (aResult instanceof DefaultMutableTreeNode) {
                currentNode = (DefaultMutableTreeNode) aResult;
                path = new TreePath(currentNode.getPath());

            } else if (aResult instanceof Type &&
                    _tree instanceof NavigationTree) {

                currentNode = ((NavigationTree) _tree).getTreeNode((Type) aResult);
                path = new TreePath(currentNode.getPath());
            }

            // Collapsing runs before the jump, so the old branch folds even when the new result
            // gives no path.
            if (_oldNode != null) {
                TreeUtil.collapseJTreeNodeUp(_tree, _oldNode, -1);
            }

            if (path != null) {
                TreeUtil.jumpTo(_tree, path);
            }

            // This is stored even when null, so a result of any other kind clears the memory and
            // the next call collapses nothing.
            _oldNode = currentNode;
        }
    }
}
