package com.brirelin.swing.ui.editor;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * Base of the navigation tree's context menus; it holds the paste item whose state the tree sets
 * before showing the menu. A style's treePopUpClass names a subclass with a public constructor
 * (NavigationTree, TreeNode).
 */
public abstract class AbstractPopUpMenu extends JPopupMenu {

    protected JMenuItem _pasteContentItem;

    /**
     * Callers must only call this once a subclass has set _pasteContentItem; DefaultPopUpMenu sets
     * it only when at most one node is selected.
     */
    public void setPasteContentEnabled(boolean enabled) {
        _pasteContentItem.setEnabled(enabled);
    }

    /**
     * True when the menu holds no item, so there is nothing to show.
     */
    public boolean isEmpty() {
        return getComponentCount() == 0;
    }
}
