/*
 * Shows a document's type hierarchy as a Swing tree, keeps the nodes in step with DOM change
 * events, and runs popup-menu and keyboard commands that add, copy, remove, sort, paste and
 * reorder list entries. The constructor builds a TreeModel from the given top-level types,
 * wrapping several of them in a synthetic root. It also registers the tree as a DOM change
 * listener and as a property change listener, and installs the renderer, cell editor and key
 * bindings. Menu items reach actionPerformed, which dispatches on the action command; every
 * command works on the current selection path and delegates to list types, to visualizers from
 * TypeVisualizerFactory and to the DOM undo manager. Multi-step changes are grouped into compound
 * edits. release() must be called to undo the listener registrations before the tree is dropped.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.type.AbstractListType;
import com.brirelin.core.type.ComplexGroup;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.RecursionVisualizer;
import com.brirelin.core.ui.TreeModel;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.EventUtil;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.VectorHelper;
import com.brirelin.core.xui.ListInfo;
import com.brirelin.core.xui.XUIDefinition;
import com.brirelin.swing.ui.tools.OverlayListener;
import com.brirelin.swing.ui.tools.TreeUtil;
import com.brirelin.swing.ui.visualizers.AbstractListTypeView;
import com.brirelin.swing.ui.wrapper.RecursionWrapper;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.List;
import java.util.Stack;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.ImageIcon;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTree;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.TreeCellRenderer;
import javax.swing.tree.TreePath;

/**
 * Acts as four listeners at once: DOM changes rebuild or patch tree nodes, property changes
 * refresh the selected node and the icons, menu actions run the edit commands, and a canceled
 * popup disables the list move buttons.
 */
public class NavigationTree extends JTree implements DOMChangeListener, PropertyChangeListener, ActionListener, PopupMenuListener {


    /**
     * Action commands are matched by string value in actionPerformed, not by constant name; for
     * example ADD_NODE_BEFORE has the value "ADD_BEFORE_NODE", so menus must set the constant
     * itself as their action command.
     */
    public static final String ADD_NODE = "ADD_NODE";

    public static final String ADD_NODE_BEFORE = "ADD_BEFORE_NODE";

    public static final String ADD_NODE_AFTER = "ADD_AFTER_NODE";

    public static final String COPY_NODE = "COPY_NODE";

    public static final String COPY_NODES = "COPY_NODES";

    public static final String SORT_ASC = "SORT_ASC";

    public static final String SORT_DES = "SORT_DES";

    public static final String ADD_RECURSIVE_NODE = "ADD_RECURSIVE_NODE";

    public static final String REMOVE_NODE = "REMOVE_NODE";

    public static final String REMOVE_NODES = "REMOVE_NODES";

    public static final String COLLAPSE_NODE = "COLLAPSE_NODE";

    public static final String EXPAND_COLLAPSE_NODE = "EXP_COL_NODE";

    public static final String COPY_CONTENT = "COPY_CONTENT";

    public static final String PASTE_CONTENT = "PASTE_CONTENT";
    /**
     * Client property key on a JMenuItem that holds the element name passed to addNode or
     * addRecursiveNode; the value may be absent, giving null.
     */
    public static final String NODE_NAME_PROPERTY = "NODE_NAME_PROPERTY";

    /**
     * Created at the end of initialize and released in release.
     */
    private OverlayListener _olListener = null;
    protected AbstractEditorPanel _editor;
    /**
     * Top-level types shown by the tree; the first entry supplies the DOM for the whole tree
     * through getDOM. It is set to null by release, after which getDOM returns null.
     */
    private List _treeTypes;
    /**
     * Created lazily by getTreeCellRenderer; the cell editor gets its own separate renderer
     * instance.
     */
    protected TreeCellRenderer _treeCellRenderer;
    /**
     * True only while removeNodes or copyNodes is running, so that other code can ask
     * isMultiSelectOperation during those batch changes.
     */
    private boolean _isMultiSelectOperation;

    /**
     * The fields are assigned before initialize runs, because getDOM reads _treeTypes and
     * initTreeModel registers the editor as a model listener.
     */
    public NavigationTree(AbstractEditorPanel editor, List treeTypes) {
        _treeTypes = treeTypes;
        _editor = editor;
        setFocusable(false);
        // XPath caching on the DOM is switched on only for the duration of initialize and switched
        // off again afterwards; with no DOM both steps are skipped.
        if (getDOM() != null) {
            getDOM().setXPathCached(true);
        }
        initialize();
        if (getDOM() != null) {
            getDOM().setXPathCached(false);
        }
    }

    public void actionPerformed(ActionEvent e) {
        // Only menu-item events are handled, and only while a node is selected; every branch below
        // relies on getSelectionPath being non-null.
        if (e.getSource() instanceof JMenuItem && getSelectionPath() != null) {
            JMenuItem item = (JMenuItem) e.getSource();
            if (e.getActionCommand().equals(ADD_NODE)) {
                // The element name comes from the item's NODE_NAME_PROPERTY client property and
                // may be null, in which case addNode takes the non-choice path.
                addNode((String) item.getClientProperty(NODE_NAME_PROPERTY));
            } else if (e.getActionCommand().equals(ADD_NODE_AFTER)) {
                addNodeAfter();
            } else if (e.getActionCommand().equals(ADD_NODE_BEFORE)) {
                addNodeBefore();
            } else if (e.getActionCommand().equals(REMOVE_NODE)) {
                TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                removeNode(selectedNode);
            } else if (e.getActionCommand().equals(REMOVE_NODES)) {
                removeNodes();
            } else if (e.getActionCommand().equals(COPY_NODE)) {
                copyNode();
            } else if (e.getActionCommand().equals(COPY_NODES)) {
                copyNodes();
            } else if (e.getActionCommand().equals(SORT_ASC)) {
                TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                if (selectedNode != null) {
                    // Direction 0 is ascending and 1 is descending; sortListElements records the
                    // opposite value for undo.
                    sortListElements(selectedNode, 0);
                }
            } else if (e.getActionCommand().equals(SORT_DES)) {
                TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                if (selectedNode != null) {
                    sortListElements(selectedNode, 1);
                }
            } else if (e.getActionCommand().equals(COLLAPSE_NODE)) {
                collapseNode();
            } else if (e.getActionCommand().equals(EXPAND_COLLAPSE_NODE)) {
                expCollapseNode(item);
            } else if (e.getActionCommand().equals(ADD_RECURSIVE_NODE)) {
                addRecursiveNode((String) item.getClientProperty(NODE_NAME_PROPERTY));
                // The item is disabled after the recursion has been requested, so the same menu
                // cannot trigger it a second time.
                item.setEnabled(false);
            } else if (e.getActionCommand().equals(COPY_CONTENT)) {
                // Cell editing in all list views is ended before the type is copied, so the
                // clipboard receives the type after any open edit has finished.
                stopAllCellEditing();
                TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                if (selectedNode != null) {
                    getDOM().getClipBoard().copy(selectedNode.getType());
                }
            } else if (e.getActionCommand().equals(PASTE_CONTENT)) {
                doPaste();
            }
        }
    }

    /**
     * Toggles the whole subtree: an expanded node is collapsed and a collapsed one expanded, with
     * TreeUtil given -1 as depth in both directions.
     */
    private void expCollapseNode(JMenuItem item) {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        if (TreeUtil.isExpandend(this, selectedNode)) {
            TreeUtil.collapseJTreeNode(this, selectedNode, -1);
        } else {
            TreeUtil.expandJTreeNode(this, selectedNode, -1);
        }
    }

    /**
     * Requires a selection. The order matters: editing stops and the workbench clears, the
     * subtree's expansion states are recorded, the clipboard is pasted onto the type, cached
     * visualizers are released, the states are restored, key references are revalidated, the icon
     * is refreshed, the node is visualized again and the saved path is reselected.
     */
    public void doPaste() {
        stopAllCellEditing();
        getEditor().clearWorkbench();
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        TreePath treePath = getSelectionPath();
        if (selectedNode != null) {
            ((AbstractEditorPanel) getDOM().getEditor()).setIsSelectingTreeNode(true);
            Vector states = new Vector();
            // The expansion states are captured before the paste, so that
            // TreeUtil.setTreeNodeStates can reopen the same branches once the paste has changed
            // the children.
            TreeUtil.getTreeNodeStates(this, selectedNode, states, new Stack());
            getDOM().getClipBoard().paste(selectedNode.getType());
            // Releasing the cache for the target type makes the workspace build fresh visualizers
            // for the pasted content instead of reusing ones made for the old content.
            TypeVisualizerFactory.getInstance().releaseCache(selectedNode.getType());
            TreeUtil.setTreeNodeStates(this, selectedNode, states, 0);
            getDOM().validateKeyRefIntegrity(true);
            String iconName = selectedNode.getType().getStyle().getTreeIcon();
            // A released type gets no new icon; only a live type has its tree icon looked up from
            // the document's XUI location.
            if (!selectedNode.getType().isReleased()) {
                ImageIcon icon = BrireLinProperties.getImageIcon(selectedNode.getType().getDOM().getFingerPrint().getXUIURL(), iconName);
                selectedNode.setIcon(icon);
            }
            getEditor().getWorkspace().visualize(selectedNode, true);
            // The path saved before the paste is applied again, because the paste and visualize
            // steps may change the selection.
            setSelectionPath(treePath);
            ((AbstractEditorPanel) getDOM().getEditor()).setIsSelectingTreeNode(false);
            repaint();
        }
    }

    /**
     * The node's type is cast to ListType, so this must only be called for list nodes.
     */
    public void sortListElements(TreeNode selectedNode, int direction) {
        ListType selectedList = (ListType) selectedNode.getType();
        sortListElements(selectedList, direction);
    }

    /**
     * Sorts in place and compares the result with a copy taken beforehand. For example, [b, a]
     * sorted ascending becomes [a, b], so same is false and a dirty change is fired; [a, b] sorted
     * ascending leaves same true, so the undo entry is still recorded but no dirty change is
     * fired.
     */
    public void sortListElements(ListType selectedList, int direction) {
        List backup = VectorHelper.copy(selectedList);
        ((AbstractListType) selectedList).sort(direction);
        boolean same = VectorHelper.isSame(selectedList, backup);
        // Every visualizer of the list resets its view, so all open views show the new order, not
        // just the one in the workspace.
        List vis = TypeVisualizerFactory.getInstance().getAllVisualizers(selectedList);
        for (int v = 0; v < vis.size(); v++) {
            ((ListVisualizer) vis.get(v)).resetView();
        }

        // direction of the opposite sort, recorded for undo
        int inverse = -1;

        // Swaps 0 and 1 to build the undo direction; any other direction leaves inverse at -1 and
        // still passes the original direction on to the sort.
        switch (direction) {
            case 0:
                inverse = 1;
                break;
            case 1:
                inverse = 0;
                break;
            default:
                break;
        }
        getDOM().getUndoManager().addListSortEvent(getClass(), selectedList, direction, inverse, "sort");
        // The list node is expanded one level so the reordered children are visible after the
        // sort.
        TreeUtil.expandJTreeNode(this, getNode(selectedList), 1);
        if (!same) {
            getDOM().getController().fireDirtyChange();
        }
    }

    /**
     * Highlight mode is on for the duration of the collapse and is switched off afterwards.
     */
    public void collapsePath(TreePath path) {
        getEditor().setHighLightMode(true);
        super.collapsePath(path);
        getEditor().setHighLightMode(false);
    }

    /**
     * Adds one entry to the selected list node. A compound edit is started here and closed only if
     * none was already open, so a caller that already holds a compound edit keeps it. For a
     * non-list selection, the compound edit is opened and closed with no change made.
     */
    private void addNode(String nodeName) {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        Type selectedType = selectedNode.getType();
        if (selectedType != null) {
            boolean wascompoundEdit = getDOM().getUndoManager().isInCompoundEditState();
            getDOM().getUndoManager().startCompoundEdit();

            // The list's current style visibility is saved, then forced to true while the entry is
            // added, and restored at the end of the list branch.
            boolean isListVisible = selectedType.getXUIDefinition().getStyle().isVisible();

            if (selectedType.isList()) {
                ListType listType = (ListType) selectedType;
                Type editingType = listType.getEditingType();
                Type addedType = null;

                try {
                    // A ValidationException means one more entry would break the list's
                    // cardinality; the add is abandoned, and the compound edit is closed first if
                    // this method opened it.
                    listType.checkCardinality(1);
                } catch (ValidationException ve) {
                    if (!wascompoundEdit) {
                        getDOM().getUndoManager().stopCompoundEdit();
                    }
                    return;
                }
                selectedType.getXUIDefinition().getStyle().setVisible(true);
                // For an abstract editing type, nodeName selects a derived type, which is
                // deep-cloned and added. If there is no such derived type or the clone fails,
                // addedType stays null and the failure is only logged as a warning.
                if (listType.getEditingType().isAbstract()) {
                    Type derivatType = DOMHelper.getDerivedType(listType.getEditingType(), nodeName, false);
                    if (derivatType != null) {
                        try {
                            Type newType = derivatType.deepClone(getDOM(), false, false);
                            listType.add(newType);
                            addedType = newType;
                        } catch (CloneNotSupportedException ex) {
                            LogRegistry.getInstance().warn(getModel().getClass(), "Not able to create deepClone from " + derivatType.getXPathLocation());
                        }
                    }
                } else {
                    addedType = listType.addNewChild();
                }

                // For a concrete choice editing type, the named branch is reused if it is already
                // a direct child, or created through createChoiceType otherwise, and is then set
                // as the chosen type of the new entry.
                if (!editingType.isAbstract() && editingType.isChoice() && nodeName != null) {
                    Type choosenType = addedType.getDirectChild(nodeName);
                    if (choosenType == null) {
                        choosenType = ((CompositeType) addedType).createChoiceType(nodeName);
                    }
                    if (choosenType != null) {
                        addedType.setChoosenType(choosenType);
                    }
                }
                // The new entry is selected and expanded one level only if it is shown as a tree
                // node and its node can be found.
                if (addedType != null && addedType.isRepresentedAsTreeNode()) {
                    TreeNode node = getNode(addedType);
                    if (node != null) {
                        TreePath treePath = new TreePath(node.getPath());
                        setSelectionPath(treePath);
                        TreeUtil.expandJTreeNode(this, node, 1);
                    }
                }
                selectedType.getXUIDefinition().getStyle().setVisible(isListVisible);
            }

            if (!wascompoundEdit) {
                getDOM().getUndoManager().stopCompoundEdit();
            }
        }
    }

    /**
     * Requires a non-null selection path; returns the type of the selected node.
     */
    private Type getSelectedType() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        if (selectedNode != null) {
            return selectedNode.getType();
        }
        return null;
    }

    /**
     * Only a composite whose recursion has not yet been built is handled; the recursion is created
     * only when its visualizer is a RecursionVisualizer, and otherwise nothing happens.
     */
    private void addRecursiveNode(String nodeName) {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        Type selectedType = selectedNode.getType();
        if ((selectedType != null) && (selectedType.isComposite())) {
            CompositeType composite = (CompositeType) selectedNode.getType();
            if (!composite.hasRecursionBeenBuilt()) {
                RecursionWrapper recVis = null;
                Visualizer vis = TypeVisualizerFactory.getInstance().getVisualizer(composite);
                if (vis instanceof RecursionVisualizer) {
                    recVis = (RecursionWrapper) vis;
                }
                if (recVis != null) {
                    recVis.createRecursion();
                }
            }
        }
    }

    /**
     * Acts on a popup trigger with a selection. For an AbstractPopUpMenu, the paste item is
     * enabled according to the clipboard's canPaste for the selected type, and an empty menu is
     * not shown; any other popup type is always shown.
     */
    private void checkPopUp(MouseEvent e) {
        if ((getSelectionPath() != null) && (e.isPopupTrigger()) && (getSelectionPath().getLastPathComponent() != null)) {
            boolean canShow = true;
            JPopupMenu popUp = getPopUp((TreeNode) getSelectionPath().getLastPathComponent());
            if (popUp != null && AbstractPopUpMenu.class.isAssignableFrom(popUp.getClass())) {
                if (((AbstractPopUpMenu) popUp)._pasteContentItem != null) {
                    Type selection = getSelectedType();
                    boolean canPaste = getDOM().getClipBoard().canPaste(selection, false);
                    ((AbstractPopUpMenu) popUp).setPasteContentEnabled(canPaste);
                }
                canShow = !((AbstractPopUpMenu) popUp).isEmpty();
            }

            if (canShow) {
                popUp.show(this, e.getX(), e.getY());
            }
        }
    }

    /**
     * The tooltip comes from the node under the mouse position, not from the selection; the result
     * is null when no row lies under the pointer.
     */
    public String getToolTipText(MouseEvent e) {
        TreePath selPath = getPathForLocation(e.getX(), e.getY());
        if (selPath != null) {
            return ((TreeNode) selPath.getLastPathComponent()).getToolTip();
        }
        return null;
    }

    /**
     * Collapses each direct child of the selection, then the selected node itself; deeper
     * descendants are only collapsed as far as collapsePath affects them.
     */
    private void collapseNode() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        Enumeration children = selectedNode.children();
        while (children.hasMoreElements()) {
            TreeNode childNode = (TreeNode) children.nextElement();

            TreePath childPath = getSelectionPath().pathByAddingChild(childNode);
            collapsePath(childPath);
        }
        collapsePath(getSelectionPath());
    }

    /**
     * The selected node is read before the event is handled, so that after a sort the list
     * visualizer can select the same type again.
     */
    public void domChanged(DOMChangeEvent event) {
        boolean relevantEvent = false;

        TreeNode selectedNode = null;
        if (getSelectionPath() != null) {
            selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        }

        if (event.isAddingNode()) {
            // performAddNode always reports the event as relevant, so the icons are refreshed
            // after every add, even when the type gets no tree node.
            relevantEvent = performAddNode((Type) event.getSource());
        } else if (event.isRemovingNode()) {
            relevantEvent = true;
            Type type = (Type) event.getSource();
            performRemoveNode(type);
            // If the removed type is the one currently shown in the workspace, the workbench is
            // cleared, so it does not keep showing a type that has left the DOM.
            if (getEditor().getWorkspace().getLastVisualizedType() == type) {
                getEditor().clearWorkbench();
                getEditor().repaint();
            }
        } else if (event.isSwappingNode()) {
            relevantEvent = true;
            ListType listType = (ListType) event.getSource();

            Type fromType = null;
            Type toType = null;

            // Both move indexes are checked against the list's current size; the swap is applied
            // to the tree only when both are in range and both types are shown as tree nodes.
            if (event.getMovedFromIndex() >= 0 && event.getMovedFromIndex() < listType.getList().size()) {
                fromType = (Type) listType.getList().get(event.getMovedFromIndex());
            }
            if (event.getMovedToIndex() >= 0 && event.getMovedToIndex() < listType.getList().size()) {
                toType = (Type) listType.getList().get(event.getMovedToIndex());
            }

            if (fromType != null && toType != null && fromType.isRepresentedAsTreeNode() && toType.isRepresentedAsTreeNode()) {
                TreeNode listTreeNode = getNode(listType);

                // The existing child nodes are kept aside, all children are removed, and then they
                // are added back in the list's current order by identity lookup, so each node
                // object and its subtree are reused rather than rebuilt.
                List listEntries = new Vector();
                listEntries.addAll(listTreeNode.getChildren());

                TreeNode treeNode = null;
                listTreeNode.removeAllChildren();
                for (int i = 0; i < listType.size(); i++) {
                    Type child = (Type) listType.getList().get(i);
                    treeNode = getTreeNode(child, listEntries);
                    listTreeNode.add(treeNode);
                }
                ((TreeModel) getModel()).nodeStructureChanged(listTreeNode);

                repaint();
            }
        } else if (event.isSorted()) {
            relevantEvent = true;
            // When indexes is given, it lists list positions in the new display order: for [2, 0,
            // 1], the nodes for list entries 2, 0 and 1 are added in that order. When it is null,
            // the list's own order is used.
            int[] indexes = event.getIndexes();
            ListType listType = (ListType) event.getSource();
            TreeNode listTreeNode = getNode(listType);
            List listEntries = new Vector();
            // The tree is rebuilt only when the list has a node with children, but the visualizer
            // update below runs in every case.
            if ((listTreeNode != null) && (listTreeNode.getChildren() != null) && (listTreeNode.getChildCount() > 0)) {
                listEntries.addAll(listTreeNode.getChildren());

                TreeNode treeNode = null;
                TreePath selectionPath = getSelectionPath();
                listTreeNode.removeAllChildren();
                if (indexes != null) {
                    for (int i = 0; i < indexes.length; i++) {
                        Type child = (Type) listType.getList().get(indexes[i]);
                        treeNode = getTreeNode(child, listEntries);
                        listTreeNode.add(treeNode);
                    }
                } else {
                    for (int i = 0; i < listType.size(); i++) {
                        Type child = (Type) listType.getList().get(i);
                        treeNode = getTreeNode(child, listEntries);
                        listTreeNode.add(treeNode);
                    }
                }
                ((TreeModel) getModel()).nodeStructureChanged(listTreeNode);
                // treeNode holds the last node added back, which is expanded; then the selection
                // captured before the rebuild is restored.
                if (treeNode != null) {
                    expandPath(new TreePath(treeNode.getPath()));
                }
                if (selectionPath != null) {
                    setSelectionPath(selectionPath);
                }
            }
            // The list's visualizer hides its up and down buttons, and selects the previously
            // selected type again if that type belongs to this list.
            ListVisualizer listVisualizer = (ListVisualizer) TypeVisualizerFactory.getInstance().getVisualizer(listType);
            listVisualizer.showUpDownButtons(false);
            if (selectedNode != null && listType.contains(selectedNode.getType())) {
                listVisualizer.selectType(selectedNode.getType());
            }
        }


        // Icons are recomputed across the whole tree after any add, remove, swap or sort, because
        // icon formulas may depend on data outside the changed node.
        if (relevantEvent) {
            maintainIcons((TreeNode) getModel().getRoot());
        }
    }

    /**
     * Editing stops before the node is removed. Highlight mode is forced on for the removal and
     * switched off afterwards only if it was off before, so a caller that is already in highlight
     * mode keeps it.
     */
    private void performRemoveNode(Type type) {
        stopEditing();
        boolean wasHighlightMode = getEditor()._isOnlyHighLightMode;
        getEditor().setHighLightMode(true);
        ((TreeModel) getModel()).removeNode(type);
        if (!wasHighlightMode) {
            getEditor().setHighLightMode(false);
        }
        repaint();
    }

    /**
     * Only types shown as tree nodes are inserted into the model; the method returns true either
     * way.
     */
    private boolean performAddNode(Type type) {
        boolean relevantEvent = true;
        if (type.isRepresentedAsTreeNode()) {
            ((TreeModel) getModel()).insertNode(type);
            repaint();
        }
        return relevantEvent;
    }

    /**
     * Walks the tree depth-first and recomputes the icon of every type that has a tree icon
     * formula; a null icon leaves the old one in place. A node with no type, or whose DOM is in
     * paste or binding mode, is skipped together with its whole subtree.
     */
    private void maintainIcons(TreeNode node) {
        if (node != null && node.getType() != null && !node.getType().getDOM().isPasteMode() && !node.getType().getDOM().isBinding()) {
            if (node.getType().getStyle().hasTreeIconFormula()) {
                ImageIcon icon = BrireLinProperties.getImageIcon(node.getType().getDOM().getFingerPrint().getXUIURL(), node.getType().getStyle()
                   .getTreeIcon());
                if (icon != null) {
                    node.setIcon(icon);
                }
            }
            for (int i = 0; i < node.getChildCount(); i++) {
                maintainIcons((TreeNode) node.getChildren().get(i));
            }
        }
    }

    /**
     * Finds a node by identity of its type within the given list, returning null if none matches.
     */
    private TreeNode getTreeNode(Type type, List treeNodes) {
        for (Iterator iterator = treeNodes.iterator(); iterator.hasNext(); ) {
            TreeNode treeNode = (TreeNode) iterator.next();
            if (treeNode.getType() == type) {
                return treeNode;
            }
        }
        return null;
    }

    /**
     * Searches the whole tree from the model root through TreeUtil, passing -1 as the depth.
     */
    public DefaultMutableTreeNode getTreeNode(Type type) {
        return TreeUtil.searchTypeTreeNode((DefaultMutableTreeNode) getModel().getRoot(), -1, type);
    }

    /**
     * All tree types are expected to share one DOM, and the first one's DOM is used. Returns null
     * when there are no types or after release.
     */
    public Document getDOM() {
        if (_treeTypes != null && _treeTypes.size() > 0) {
            return ((Type) _treeTypes.get(0)).getDOM();
        }
        return null;
    }

    /**
     * Depth-first identity search from the root; returns null when the type has no node.
     */
    public TreeNode getNode(Type type) {
        TreeNode rootNode = (TreeNode) getModel().getRoot();
        return getNode(rootNode, type);
    }

    /**
     * The loop stops at the first match, so a type that appears twice resolves to the first node
     * found in child order.
     */
    private TreeNode getNode(TreeNode node, Type type) {
        if (node.getType() == type) {
            return node;
        } else {
            Enumeration children = node.children();
            TreeNode child;

            TreeNode found = null;
            while (children.hasMoreElements() && found == null) {
                child = (TreeNode) children.nextElement();
                found = getNode(child, type);
            }
            return found;
        }
    }

    /**
     * A popup class named in the type's XUI style is used only if the type already has an XUI
     * definition and that class can be built. In every other case a DefaultPopUpMenu is created.
     */
    private JPopupMenu getPopUp(TreeNode treeNode) {
        Type type = treeNode.getType();
        JPopupMenu popUp = null;
        XUIDefinition xuiDef = type.getXUIDefinition(false);
        if (xuiDef != null) {
            String popUpImpl = type.getXUIDefinition().getStyle().getTreePopUpClass();
            if (popUpImpl != null) {
                popUp = getPopUpImpl(popUpImpl, treeNode);
            }
        }
        if (popUp == null) {
            popUp = new DefaultPopUpMenu(this, treeNode);
        }
        return popUp;
    }

    /**
     * Builds the named popup class by reflection through a two-argument constructor.
     * getConstructor matches the exact runtime classes of this tree and the node, so when the tree
     * is a subclass of NavigationTree, the popup class needs a constructor declared with that
     * subclass type. Each failure returns null and is logged only when logging is enabled.
     */
    private AbstractPopUpMenu getPopUpImpl(String className, TreeNode treeNode) {
        try {
            Class implClass = Class.forName(className);
            if (implClass == null) {
                return null;
            }

            // Only subclasses of AbstractPopUpMenu are accepted; any other class is rejected with
            // a log entry and null.
            if (AbstractPopUpMenu.class.isAssignableFrom(implClass)) {
                Class[] parameterClasses = new Class[2];
                parameterClasses[0] = getClass();
                parameterClasses[1] = treeNode.getClass();

                Constructor constructor = implClass.getConstructor(parameterClasses);
                if (constructor != null) {
                    Object[] parameters = new Object[2];
                    parameters[0] = this;
                    parameters[1] = treeNode;
                    return (AbstractPopUpMenu) constructor.newInstance(parameters);
                } else {
                    return null;
                }
            } else {
                if (LogRegistry.getInstance().logLogs()) {
                    LogRegistry.getInstance().log(getClass(), "Class: " + className + " not derived from JPopupMenu");
                }
                return null;
            }
        } catch (ClassNotFoundException ex) {
            if (LogRegistry.getInstance().logLogs()) {
                LogRegistry.getInstance().log(getClass(), "Class: " + className + " can not be found");
            }
            return null;
        } catch (InstantiationException ie) {
            if (LogRegistry.getInstance().logLogs()) {
                LogRegistry.getInstance().log(getClass(), "Error while creating instance of " + className);
            }
            return null;
        } catch (IllegalAccessException ia) {
            if (LogRegistry.getInstance().logLogs()) {
                LogRegistry.getInstance().log(getClass(), "Error while creating instance of " + className);
            }
            return null;
        } catch (NoSuchMethodException nm) {
            if (LogRegistry.getInstance().logLogs()) {
                LogRegistry.getInstance().log(getClass(), "Error while creating constructor of " + className);
            }
            return null;
        } catch (InvocationTargetException it) {
            if (LogRegistry.getInstance().logLogs()) {
                LogRegistry.getInstance().log(getClass(), "Error while invoking constructuor of " + className);
            }
            return null;
        }
    }

    /**
     * @return Returns the root.
     */
    private Type getRoot(List treeTypes) {
        // A single top-level type becomes the root itself. Any other count, including zero, is
        // wrapped in a synthetic RootType that carries the tree's DOM, which is null when there
        // are no types.
        if (treeTypes.size() == 1) {
            return (Type) treeTypes.get(0);
        } else {
            Type rootType = new RootType(treeTypes);
            rootType.setDOM(getDOM());
            return rootType;
        }
    }

    /**
     * return the rootType in this navigation tree
     */
    public Type getRootType() {
        // Returns the type of the model root, which is the synthetic RootType when the tree was
        // built from several types.
        TreeNode rootNode = (TreeNode) getModel().getRoot();
        return rootNode.getType();
    }

    /**
     * Returns the direct parent if it is shown as a tree node; otherwise it continues the search
     * from the parent upward.
     */
    private Type getTreeParentType(Type type) {
        if (type.getParent().isRepresentedAsTreeNode()) {
            return type.getParent();
        } else {
            Type found = null;
            while (type.getParent() != null && found == null) {
                found = getTreeParentType(type.getParent());
            }
            return found;
        }
    }

    protected TreeCellRenderer getTreeCellRenderer() {
        // The renderer is created on first use and kept until release clears the field.
        if (_treeCellRenderer == null) {
            _treeCellRenderer = new NavigationTreeCellRenderer(new DefaultTreeCellRenderer());
        }
        return _treeCellRenderer;
    }

    /**
     * Setup order: renderer and editor first, then the root type, listener registration, root
     * visibility, model, initial expansion, editing, key bindings and finally the overlay
     * listener, which takes the fully set-up tree. The root row is hidden when the root has no
     * DOM, when there are several top-level types, or when the root is a list and the DOM hides
     * tree list containers.
     */
    protected void initialize() {
        setCellRenderer(getTreeCellRenderer());

        NavigationTreeCellEditor editor = new NavigationTreeCellEditor(new NavigationTreeCellRenderer(new DefaultTreeCellRenderer()));
        setCellEditor(editor);

        Type rootType = getRoot(_treeTypes);

        if (rootType.getDOM() != null) {
            // Listens to property changes of the root type's DOM, which propertyChange handles by
            // refreshing the selected node and the icons.
            rootType.getDOM().getPropertyChangeSupport().addPropertyChangeListener(this);
        } else {
            setRootVisible(false);
        }

        boolean showTreeListContainer = true;
        if (getDOM() != null) {
            showTreeListContainer = getDOM().isShowingTreeListContainer();
        }

        if (_treeTypes.size() > 1) {
            setRootVisible(false);
        } else if (!showTreeListContainer && rootType.isList()) {
            setRootVisible(false);
        }

        TreeModel treeModel = initTreeModel(rootType);
        setModel(treeModel);

        // Expands from the root to the configured depth; getInitialTreeExpandDepth falls back to 3
        // without a DOM.
        TreeUtil.expandJTreeNode(this, (DefaultMutableTreeNode) treeModel.getRoot(), getInitialTreeExpandDepth());

        setEditable(true);
        initKeyBindings();
        _olListener = new OverlayListener(this);
    }

    /**
     * Uses the DOM's global definition when a DOM exists, and the default of 3 otherwise.
     */
    protected int getInitialTreeExpandDepth() {
        int expandDepth = 3;
        if (getDOM() != null) {
            expandDepth = getDOM().getGlobalDefinition().getInitialTreeExpandDepth();
        }
        return expandDepth;
    }

    /**
     * Binds two window-wide keys that move the selected entry up or down within its parent list. A
     * move happens only when the parent is a list whose ListInfo allows reordering; it goes
     * through the list view, then reselects the entry and updates the view's buttons.
     */
    private void initKeyBindings() {
        AbstractAction moveUpAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectionPath() != null) {
                    TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                    Type selType = selectedNode.getType();

                    if (selType.getParent() != null && selType.getParent().isList()) {
                        ListInfo info = selType.getParent().getStyle().getListInfo();

                        if (info != null && info.allowReOrdering()) {
                            AbstractListTypeView listView = (AbstractListTypeView) TypeVisualizerFactory.getInstance().getVisualizer(selType.getParentList())
                               .getImplementation();
                            if (listView != null) {
                                listView.doMoveUpAction(selType);
                                getEditor().selectNode(selType);
                                listView.handleButtonEnabling();
                            }
                        }
                    }

                }
            }
        };

        AbstractAction moveDownAction = new AbstractAction() {
            public void actionPerformed(ActionEvent e) {
                if (getSelectionPath() != null) {
                    TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
                    Type selType = selectedNode.getType();

                    if (selType.getParent() != null && selType.getParent().isList()) {
                        ListInfo info = selType.getParent().getStyle().getListInfo();

                        if (info != null && info.allowReOrdering()) {
                            AbstractListTypeView listView = (AbstractListTypeView) TypeVisualizerFactory.getInstance().getVisualizer(selType.getParentList())
                               .getImplementation();
                            if (listView != null) {
                                listView.doMoveDownAction(selType);
                                getEditor().selectNode(selType);
                                listView.handleButtonEnabling();
                            }
                        }
                    }
                }
            }
        };

        String language = "en";

        if (getDOM() != null) {
            language = getDOM().getLanguage();
        }

        // The keystroke comes from the localized button text, with a default containing
        // accelerator markup; element 1 of the parsed accelerator definitions is used as the
        // binding.
        String moveUpText = GUIComponentNLS.getInstance().getNLSText(getDOM(), "button_list_up", "Up" + "${ALT+U}");
        EventUtil.addKeyboardBinding(this, moveUpAction, EventUtil.parseAccelDefinitions(moveUpText)[1], WHEN_IN_FOCUSED_WINDOW);

        String moveDownText = GUIComponentNLS.getInstance().getNLSText(getDOM(), "button_list_down", "Down" + "${ALT+W}");
        EventUtil.addKeyboardBinding(this, moveDownAction, EventUtil.parseAccelDefinitions(moveDownText)[1], WHEN_IN_FOCUSED_WINDOW);

    }

    /**
     * Registers the editor as a listener on the new model, and registers this tree with the DOM
     * for change events and with the controller for property changes; release removes these
     * registrations from the DOM.
     */
    protected TreeModel initTreeModel(Type rootType) {
        TreeModel model = new TreeModel(rootType);
        model.addTreeModelListener(getEditor());
        if (getDOM() != null) {
            getDOM().addDOMChangeListener(this);
            getDOM().getController().addPropertyChangeListener(this);
        }
        return model;
    }

    /*
     * (non-Javadoc)
     *
     * @see javax.swing.event.PopupMenuListener#popupMenuCanceled(javax.swing.event.PopupMenuEvent)
     */
    public void popupMenuCanceled(PopupMenuEvent e) {
        // When a DefaultPopUpMenu for an entry of a list is canceled, that list view's move-up and
        // move-down actions are disabled; popups for any other type are ignored.
        Object source = e.getSource();
        if (source instanceof DefaultPopUpMenu) {
            DefaultPopUpMenu popup = (DefaultPopUpMenu) source;
            if (popup == null || popup.getType() == null || popup.getType().getParent() == null || !popup.getType().getParent().isList()) {
                return;
            }

            ListType parList = popup.getType().getParentList();
            AbstractListTypeView listView = (AbstractListTypeView) TypeVisualizerFactory.getInstance().getVisualizer(parList).getImplementation();
            if (listView != null) {
                listView.getMoveUpAction().setEnabled(false);
                listView.getMoveDownAction().setEnabled(false);
            }
        }
    }

    public void popupMenuWillBecomeInvisible(PopupMenuEvent e) {
    }

    public void popupMenuWillBecomeVisible(PopupMenuEvent e) {
    }

    /**
     * Only events whose source is exactly a NavigationTree are intercepted; for subclass instances
     * every event goes straight to JTree. A popup trigger opens the menu. A right click reaches
     * the default handling only when at most one node is selected, so a multi-selection is left as
     * it is. Other events are wrapped in the editor's selecting flag, and are dropped when there
     * is no editor.
     */
    public void processMouseEvent(MouseEvent e) {
        if (e.getSource().getClass() != NavigationTree.class) {
            super.processMouseEvent(e);
        } else if (e.isPopupTrigger()) {
            checkPopUp(e);
        } else if (e.getButton() == MouseEvent.BUTTON3) {
            if (getSelectionCount() <= 1) {
                super.processMouseEvent(e);
            }
        } else if (getEditor() != null) {
            getEditor().setIsSelectingTreeNode(true);
            super.processMouseEvent(e);
            getEditor().setIsSelectingTreeNode(false);
        }
    }

    /**
     * The listeners are removed while _treeTypes is still set, because getDOM needs it. Afterwards
     * the editor and types are cleared, so the tree must not be used again.
     */
    public void release() {
        _treeCellRenderer = null;
        if (getDOM() != null) {
            getDOM().removeDOMChangeListener(this);
            getDOM().getPropertyChangeSupport().removePropertyChangeListener(this);
            getDOM().getController().removePropertyChangeListener(this);
        }
        if (getModel() != null) {
            ((TreeModel) getModel()).release();
        }
        removeAll();
        if (_olListener != null) {
            _olListener.release();
        }
        _editor = null;
        _treeTypes = null;
    }

    /**
     * A single removal goes through the same batch path as a multi-selection, wrapped in a
     * one-element vector.
     */
    private void removeNode(TreeNode selectedNode) {
        if (selectedNode != null && selectedNode.getType() != null) {
            Vector typesToDelete = new Vector(1);
            typesToDelete.add(selectedNode.getType());
            removeNodes(typesToDelete);
        }
    }

    /**
     * Collects the types of all selected paths; actionPerformed ensures a selection exists.
     */
    private void removeNodes() {
        TreePath[] paths = getSelectionPaths();
        Vector typesToDelete = new Vector(paths.length);
        for (int i = 0; i < paths.length; i++) {
            TreeNode aSNode = (TreeNode) paths[i].getLastPathComponent();
            typesToDelete.add(aSNode.getType());
        }
        removeNodes(typesToDelete);
    }

    /**
     * Deletes through the list view of the first type's parent list, which assumes all the types
     * are siblings, as addSelectionPath enforces. Afterwards the list node is visualized if the
     * list is now empty, or else its first remaining entry.
     */
    private void removeNodes(Vector typesToDelete) {
        setMultiSelectOperation(true);
        boolean wasCompoundEdit = getDOM().getUndoManager().isInCompoundEditState();
        getDOM().getUndoManager().startCompoundEdit();
        ListType parentList = typesToDelete.size() > 0 ? ((Type) typesToDelete.get(0)).getParentList() : null;
        if (parentList != null) {
            ((AbstractListTypeView) TypeVisualizerFactory.getInstance().getVisualizer(parentList).getImplementation()).delete(typesToDelete);
        }
        if (!wasCompoundEdit) {
            getDOM().getUndoManager().stopCompoundEdit();
        }
        setMultiSelectOperation(false);

        if (parentList != null && parentList.size() == 0) {
            getEditor().clearWorkbench();
            TreeNode nodeToVisualize = getNode(parentList);
            if (nodeToVisualize != null) {
                getEditor().getWorkspace().visualize(getNode(parentList), true);
            }
        } else if (parentList != null) {
            TreeNode nodeToVisualize = getNode((Type) parentList.get(0));
            if (nodeToVisualize != null) {
                getEditor().getWorkspace().visualize(nodeToVisualize, true);
            }
        }
    }

    private void copyNode() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        copyNode(selectedNode);
    }

    /**
     * Inserts right after the selected entry: an entry at index 2 gets the new entry at index 3.
     * The new entry is selected in the editor, and the list visualizer is refreshed if it already
     * exists.
     */
    private void addNodeAfter() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        if (selectedNode.getType().getParent().isList()) {
            int currentPos = selectedNode.getType().getParentList().indexOf(selectedNode.getType());
            Type newType = ((ListType) selectedNode.getType().getParent()).addNewChild(currentPos + 1);
            getEditor().selectNode(newType);
            ListVisualizer listVisualizer = (ListVisualizer) TypeVisualizerFactory.getInstance().getVisualizer(selectedNode.getType().getParentList(), false);
            if (listVisualizer != null) {
                listVisualizer.refresh();
            }
        }
    }

    /**
     * Inserts at the selected entry's own index: for an entry at index 2, the new entry takes
     * index 2 and the selected one moves to 3.
     */
    private void addNodeBefore() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        if (selectedNode.getType().getParent().isList()) {
            int currentPos = selectedNode.getType().getParentList().indexOf(selectedNode.getType());
            Type newType = ((ListType) selectedNode.getType().getParent()).addNewChild(currentPos);
            getEditor().selectNode(newType);
            ListVisualizer listVisualizer = (ListVisualizer) TypeVisualizerFactory.getInstance().getVisualizer(selectedNode.getType().getParentList(), false);
            if (listVisualizer != null) {
                listVisualizer.refresh();
            }
        }
    }

    /**
     * Copies only entries whose parent is a list, through addNewChild with the source type; the
     * copy is then selected in the editor.
     */
    private void copyNode(TreeNode selectedNode) {
        if (selectedNode != null && selectedNode.getType().getParent().isList()) {
            Type newType = ((ListType) selectedNode.getType().getParent()).addNewChild(selectedNode.getType());
            getEditor().selectNode(newType);
        }
    }

    /**
     * All copies form one compound edit, so a single undo removes the whole batch, and the
     * multi-select flag is set while they are made.
     */
    private void copyNodes() {
        setMultiSelectOperation(true);
        TreePath[] paths = getSelectionPaths();
        boolean wasCompoundEdit = getDOM().getUndoManager().isInCompoundEditState();
        getDOM().getUndoManager().startCompoundEdit();
        for (int i = 0; i < paths.length; i++) {
            TreeNode aSNode = (TreeNode) paths[i].getLastPathComponent();
            copyNode(aSNode);
        }
        if (!wasCompoundEdit) {
            getDOM().getUndoManager().stopCompoundEdit();
        }
        setMultiSelectOperation(false);
    }

    /**
     * Adds a new child to the selected list, or a sibling to the selected entry when its parent is
     * a list.
     */
    private void addNode() {
        TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
        if (selectedNode != null) {
            if (selectedNode.getType().isList()) {
                ((ListType) selectedNode.getType()).addNewChild();
            } else if (selectedNode.getType().getParent().isList()) {
                ((ListType) selectedNode.getType().getParent()).addNewChild();
            }
        }
    }

    public TreeCellRenderer getRenderer() {
        return _treeCellRenderer;
    }

    /**
     * A node the user is not currently selecting is refreshed to show changed data, its expanded
     * rows kept. Its selection is removed and re-added around the refresh in highlight mode so no
     * selection event reaches the editor.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        if (getSelectionPath() != null) {
            TreeNode selectedNode = (TreeNode) getSelectionPath().getLastPathComponent();
            if (selectedNode != null && getEditor() != null && !getEditor().isSelectingTreeNode() && selectedNode.getType().isRenderable()) {
                getEditor().setHighLightMode(true);
                TreePath treePath = new TreePath(selectedNode.getPath());
                getSelectionModel().removeSelectionPath(treePath);
                ((DefaultTreeModel) getModel()).nodeChanged(selectedNode);
                getSelectionModel().setSelectionPath(treePath);
                getEditor().setHighLightMode(false);
            }
        }
        // Icons are recomputed for the whole tree on every property change, whether or not a node
        // is selected.
        maintainIcons((TreeNode) getModel().getRoot());
    }

    /**
     * The path is dropped without notice if any already-selected node has a different parent,
     * compared by identity; the first node of a selection is always accepted.
     */
    public void addSelectionPath(TreePath path) {
        TreeNode node = (TreeNode) path.getLastPathComponent();
        Type aType = node.getType();
        TreePath[] paths = getSelectionPaths();
        Type cParent = aType.getParent();
        // multi selection is only allowed among siblings
        if (paths != null) {
            for (int i = 0; i < paths.length; i++) {
                TreeNode aSNode = (TreeNode) paths[i].getLastPathComponent();
                Type aSType = aSNode.getType();
                if (aSType.getParent() != cParent) {
                    return;
                }
            }
        }
        super.addSelectionPath(path);
    }

    /**
     * Read by other code to tell batch removals and copies apart from single edits.
     */
    public boolean isMultiSelectOperation() {
        return _isMultiSelectOperation;
    }

    public void setMultiSelectOperation(boolean multi) {
        _isMultiSelectOperation = multi;
    }

    /**
     * Ends cell editing in every list-type view of this tree's DOM, not only in the view currently
     * shown.
     */
    public void stopAllCellEditing() {
        List allVisualizers = TypeVisualizerFactory.getInstance().getAllVisualizers(getDOM());
        for (int i = 0; i < allVisualizers.size(); i++) {
            Visualizer vis = ((Visualizer) allVisualizers.get(i)).getImplementation();
            if (vis instanceof AbstractListTypeView) {
                ((AbstractListTypeView) vis).stopCellEditing();
            }
        }
    }

    public AbstractEditorPanel getEditor() {
        return _editor;
    }

    /**
     * Requires a lead selection; returns TreePath.toString, the bracketed list of the path's node
     * labels.
     */
    public String getSelectedXPath() {
        return getLeadSelectionPath().toString();
    }

    /**
     * A synthetic group with no parent that holds several top-level types, always named "root" and
     * never a choice. Its XUI definition is created on first request, whatever the lazyInit flag
     * says.
     */
    private class RootType extends ComplexGroup {

        public RootType(List types) {
            super(null, null);
            // The types are stored in the inherited _types field, so the group's children are the
            // caller's list itself.
            _types = types;
        }

        public String getName() {
            return "root";
        }

        public boolean isChoice() {
            return false;
        }

        public XUIDefinition getXUIDefinition() {
            return getXUIDefinition(false);
        }

        public XUIDefinition getXUIDefinition(boolean lazyInit) {
            if (_uiDefinition == null) {
                _uiDefinition = new XUIDefinition(this, null);
            }
            return _uiDefinition;
        }

    }
}
