package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.xui.ListInfo;
import com.brirelin.swing.ui.visualizers.AbstractListTypeView;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JMenuItem;

/**
 * The navigation tree's context menu for a node when its style names no other. A list offers to
 * add entries (one item per alternative of a choice or abstract entry) and to sort; a list entry
 * to insert before or after, duplicate, delete and, where the list's XUI allows reordering, move up
 * and down; every node to expand or collapse and to copy and paste its content. The tree runs the
 * commands.
 */
public class DefaultPopUpMenu extends AbstractPopUpMenu {

    private NavigationTree _tree;
    private TreeNode _treeNode;

    public DefaultPopUpMenu(NavigationTree tree, TreeNode treeNode) {
        _tree = tree;
        _treeNode = treeNode;
        // The tree hears this menu's popup events.
        addPopupMenuListener(tree);
        Type type = treeNode.getType();
        if (type.isList()) {
            addListItems((ListType) type);
        }
        // A node whose type is an entry of a list gets the entry items; a list that is itself an
        // entry gets both the list and the entry items.
        if (type.getParent() != null && type.getParent().isList()) {
            addEntryItems(type, (ListType) type.getParent());
        }
        // Offered only until the recursion has been built, so the item goes away once it has been
        // built.
        if (type.isComposite() && type.isRecursive() && !type.hasRecursionBeenBuilt()) {
            addItem(getText("menu_tree_recursion", "Build") + " " + type.getStyle().getLabelText(),
                    NavigationTree.ADD_RECURSIVE_NODE, tree);
        }
        // The separator only follows items already added, so the menu never starts with one.
        if (getComponentCount() > 0) {
            addSeparator();
        }
        if (treeNode.getChildCount() > 0) {
            addItem(getText("menu_tree_expand_collapse", "Expand / Collapse All"), NavigationTree.EXPAND_COLLAPSE_NODE, tree);
        }
        // With several nodes selected there is no copy or paste item, and _pasteContentItem stays
        // null.
        if (tree.getSelectionCount() <= 1) {
            addItem(getText("menu_tree_copy_content", "Copy Content"), NavigationTree.COPY_CONTENT, tree);
            _pasteContentItem = addItem(getText("menu_tree_paste_content", "Paste Content"), NavigationTree.PASTE_CONTENT, tree);
        }
    }

    public Type getType() {
        return _treeNode.getType();
    }

    /**
     * Adds an item that sends the command to the listener (the tree runs the tree commands).
     */
    private JMenuItem addItem(String text, String command, ActionListener listener) {
        JMenuItem item = new JMenuItem(text);
        item.setActionCommand(command);
        item.addActionListener(listener);
        add(item);
        return item;
    }

    private String getText(String key, String defaultText) {
        Document dom = getType().getDOM();
        return GUIComponentNLS.getInstance().getNLSText(dom, key, defaultText);
    }

    /**
     * Add items (one per alternative of a choice or abstract entry type) while the list may grow,
     * and the sort items for a list of two or more entries.
     */
    private void addListItems(ListType list) {
        // checkCardinality(1) asks whether one more entry still fits the list; every add item
        // shares this state.
        boolean canAdd = list.getStyle().isEditable() && isCardinalityAllowing(list, 1);
        Type editingType = list.getEditingType();
        String[] names = null;
        // Each alternative gets its own item, which carries its name under NODE_NAME_PROPERTY so
        // the tree knows which one to add.
        if (editingType != null && editingType.isAbstract()) {
            names = ((AbstractType) editingType).getDerivedTypeNames();
        } else if (editingType instanceof CompositeType && editingType.isChoice()) {
            names = ((CompositeType) editingType).getChoiceNames();
        }
        String addText = getText("menu_tree_add", "Add");
        if (names == null) {
            // Without an editing type the item is labelled with the list's name.
            String label = editingType != null ? editingType.getStyle().getLabelText() : list.getName();
            addItem(addText + " " + label, NavigationTree.ADD_NODE, _tree).setEnabled(canAdd);
        } else {
            for (int i = 0; i < names.length; i++) {
                JMenuItem item = addItem(addText + " " + names[i], NavigationTree.ADD_NODE, _tree);
                item.putClientProperty(NavigationTree.NODE_NAME_PROPERTY, names[i]);
                item.setEnabled(canAdd);
            }
        }
        // Sorting is only offered with two or more entries.
        if (list.size() > 1) {
            addItem(getText("menu_tree_sort_ascending", "Sort Ascending"), NavigationTree.SORT_ASC, _tree);
            addItem(getText("menu_tree_sort_descending", "Sort Descending"), NavigationTree.SORT_DES, _tree);
        }
    }

    /**
     * The items for the selected entries of a list; with several entries selected only copy and
     * delete, which act on all of them.
     */
    private void addEntryItems(final Type type, final ListType list) {
        if (getComponentCount() > 0) {
            addSeparator();
        }
        boolean editable = list.getStyle().isEditable();
        // No selection counts as one entry, the clicked one. With 3 selected, duplicating checks a
        // change of +3 and deleting a change of -3.
        int selected = Math.max(1, _tree.getSelectionCount());
        boolean canAdd = editable && isCardinalityAllowing(list, selected);
        boolean canDelete = editable && isCardinalityAllowing(list, -selected);
        if (selected > 1) {
            addItem(getText("menu_tree_copy_nodes", "Duplicate Selected Entries"), NavigationTree.COPY_NODES, _tree).setEnabled(canAdd);
            addItem(getText("menu_tree_remove_nodes", "Delete Selected Entries"), NavigationTree.REMOVE_NODES, _tree).setEnabled(canDelete);
            return;
        }
        addItem(getText("menu_tree_add_before", "Insert Before"), NavigationTree.ADD_NODE_BEFORE, _tree).setEnabled(canAdd);
        addItem(getText("menu_tree_add_after", "Insert After"), NavigationTree.ADD_NODE_AFTER, _tree).setEnabled(canAdd);
        addItem(getText("menu_tree_copy_node", "Duplicate"), NavigationTree.COPY_NODE, _tree).setEnabled(canAdd);
        addItem(getText("menu_tree_remove_node", "Delete"), NavigationTree.REMOVE_NODE, _tree).setEnabled(canDelete);

        ListInfo info = list.getStyle().getListInfo();
        if (info != null && info.allowReOrdering()) {
            // indexOf gives -1 when the entry is not found; then both move items stay disabled.
            int index = list.indexOf(type);
            // This listener moves the entry itself; the tree does not receive the "MOVE_UP" and
            // "MOVE_DOWN" commands.
            JMenuItem up = addItem(getText("menu_tree_move_up", "Move Up"), "MOVE_UP", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    move(type, list, true);
                }
            });
            up.setEnabled(editable && index > 0);
            JMenuItem down = addItem(getText("menu_tree_move_down", "Move Down"), "MOVE_DOWN", new ActionListener() {
                public void actionPerformed(ActionEvent e) {
                    move(type, list, false);
                }
            });
            // Enabled only for the indexes 0 to size - 2, so the last entry cannot move down.
            down.setEnabled(editable && index >= 0 && index < list.size() - 1);
        }
    }

    /**
     * Moves the entry through the list's view, as the tree's move keys do, and selects it again.
     */
    private void move(Type type, ListType list, boolean up) {
        Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(list);
        // Only an AbstractListTypeView can move entries; with any other view the command does
        // nothing.
        if (view != null && view.getImplementation() instanceof AbstractListTypeView) {
            AbstractListTypeView listView = (AbstractListTypeView) view.getImplementation();
            if (up) {
                listView.doMoveUpAction(type);
            } else {
                listView.doMoveDownAction(type);
            }
            // The tree selects the moved entry again, then the view updates its buttons for the
            // entry's new place.
            _tree.getEditor().selectNode(type);
            listView.handleButtonEnabling();
        }
    }

    /**
     * checkCardinality throws ValidationException when the change would take the size out of the
     * list's bounds; a negative change counts removals.
     */
    private static boolean isCardinalityAllowing(ListType list, int change) {
        try {
            list.checkCardinality(change);
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }
}
