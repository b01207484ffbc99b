/*
 * Moves the editor's focus to a given type, usually one with an error, by revealing every view
 * along the type's path from the root. The focus entry points either schedule focusNew on the
 * Swing event thread or, in focusSync, call it directly. focusNew finds the target view, selects
 * tree nodes, tabs, group members and list rows along the path, and may open list edit dialogs. It
 * then expands border panels up the parent chain and scrolls the workspace to the view. The
 * editor's isSelectingTreeNode flag is set for the whole sequence.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.SimpleGroup;
import com.brirelin.core.type.SimpleGroupList;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TabbableView;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;
import com.brirelin.swing.ui.editor.TypeWorkspace;
import com.brirelin.swing.ui.visualizers.AbstractView;
import com.brirelin.swing.ui.visualizers.ComplexGroupView;
import com.brirelin.swing.ui.visualizers.SimpleGroupView;

import java.awt.Component;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JViewport;
import javax.swing.SwingUtilities;

public class FocusHelper
{
    /**
     * Uses no context and allows list edit dialogs to open.
     */
    public static void focus(Type source)
    {
        focus(source, null);
    }
    
    public static void focus(Type source, Type context)
    {
        focus(source, context, true);
    }

    /**
     * The path must hold at least two types, because the last entry is the target and the one
     * before it is its parent; a shorter path throws IndexOutOfBoundsException.
     */
    public static Visualizer getErrorVisualizer(List path)
    {
        Type currentType = (Type) path.get(path.size() - 1);
        Type parentType = (Type) path.get(path.size() - 2);
        return evaluteBestMatchingVisualizer(parentType, currentType);
    }

    /**
     * Returns the first visualizer of aType whose context equals parentType, or else the first one
     * in the list. For example, with visualizers A, B and C where only B's context is the parent,
     * the loop stops at B. With no match, each pass resets to A, so A is returned.
     */
    public static Visualizer evaluteBestMatchingVisualizer(Type parentType, Type aType)
    {
        Visualizer visualizer = null;
        Object possibleContext = null;
        if (parentType != null) {
            possibleContext = parentType;
        }
        
        List vis = TypeVisualizerFactory.getInstance().getAllVisualizers(aType);
        
        // With no registered visualizers, the factory's default one for the type is added so the
        // loop has at least one entry.
        if (vis.size() == 0) {
            vis.add(TypeVisualizerFactory.getInstance().getVisualizer(aType));
        }
        
        for (int v = 0; v < vis.size(); v++) {
            visualizer = (Visualizer) vis.get(v);
            Object visContext = visualizer.getContext();
            
            if (possibleContext != null && possibleContext.equals(visContext)) {
                break;
            }
            //no matching context, fall back to the default, which is
            //the first view in the list vis
            visualizer = (Visualizer) vis.get(0);
        }

        return visualizer;
    }

    /**
     * Walks the whole path and keeps the last type that is shown as a tree node and has a node in
     * the navigation tree, so the deepest visible ancestor wins. Returns null if tree mode is off,
     * the editor has no tree, or no type qualifies.
     */
    public static Type getLastVisibleTreeNode(List path, AbstractEditorPanel editor)
    {
        Type lastVisibleTreeType = null;
        for (int i = 0; i < path.size(); i++) {
            Type currentType = (Type) path.get(i);
            if (currentType.getDOM().getGlobalDefinition()
                        .isShowingTree() && editor.getNavigationTree() != null && currentType.isRepresentedAsTreeNode()) {
                TreeNode currentNode = editor.getNavigationTree().getNode(currentType);

                if (currentNode != null) {
                    lastVisibleTreeType = currentType;
                }
            }
        }
        return lastVisibleTreeType;
    }

    /**
     * For each type on the path, with the next type as its child, this expands the type's view and
     * selects the child in the way the type's style requires. The child may be selected through a
     * tab, a simple group member or a list row, or edited in a dialog. errorView must not be null
     * when a dialog is opened, because its first focusable component is requested.
     */
    public static void selectViewPathTypes(List path, AbstractEditorPanel editor, AbstractView errorView, boolean openDialog)
    {   
        //if in tree mode select the last visible tree node
        Type lastVisibleTreeType = getLastVisibleTreeNode(path, editor);
        
        Vector dialogsToSetModal = new Vector();
        
        for (int i = 0; i < path.size(); i++) {
            Type currentType = (Type) path.get(i);
            Type childType = null;
            
            if (i + 1 < path.size()) {
                childType = (Type) path.get(i + 1);
            }

            Visualizer visualizer = null;
       
            List vis = TypeVisualizerFactory.getInstance().getAllVisualizers(currentType);
            
            if (vis.size() == 0) {
                vis.add(TypeVisualizerFactory.getInstance().getVisualizer(currentType));
            }

            for (int v = 0; v < vis.size(); v++) {
                // The expand is applied to the first visualizer of the type.
                visualizer = (Visualizer) vis.get(0);
                expandBorderPanel((AbstractView)visualizer, true);
            }

            // Only the deepest visible tree type is selected in the tree, so the selection ends on
            // the node closest to the target.
            if (lastVisibleTreeType == currentType) {
                TreeNode currentNode = editor.getNavigationTree().getNode(currentType);
                if (currentNode != null) {
                    editor.selectNode(currentNode);
                }
            }

            if (childType != null) {
                StyleDefinition currentStyle = currentType.getXUIDefinition().getStyle();
                // Tabbed types switch every visualizer to the child's tab. ComplexGroupView
                // selects it directly, while other TabbableView implementations are given the
                // child's default visualizer as the tab component.
                if (currentStyle.isUsingTab()) {
                    List alVis = TypeVisualizerFactory.getInstance().getAllVisualizers(currentType);
                    if (alVis.size() == 0) {
                        alVis.add(TypeVisualizerFactory.getInstance().getVisualizer(currentType));
                    }
                    
                    for (int vJ = 0; vJ < alVis.size(); vJ++) {
                        Visualizer aTabVis = ((Visualizer) alVis.get(vJ)).getImplementation();
                        
                        if (aTabVis instanceof ComplexGroupView) {
                            ComplexGroupView acView = (ComplexGroupView) aTabVis;
                            acView.setSelectedTab(childType);
                        } else if (aTabVis instanceof TabbableView) {
                            TabbableView acView = (TabbableView) aTabVis;
                            JComponent tabComponent = (JComponent) TypeVisualizerFactory.getInstance().getVisualizer(childType);
                            acView.showTab(childType, tabComponent);
                        }
                    }
                    
                }
                else if (currentType.getTypeClassification() == AbstractType.SIMPLE_GROUP) {
                    Visualizer aView = TypeVisualizerFactory.getInstance().getVisualizer(currentType).getImplementation();
                    
                    if (aView instanceof SimpleGroupView) {
                        ((SimpleGroupView)aView).focus(childType);
                    }
                }
                else if (currentType.isList() && currentType.getTypeClassification() != AbstractType.SIMPLE_TYPE_LIST) {
                    List allVisualizers = TypeVisualizerFactory.getInstance().getAllVisualizers(currentType);
                    
                    ListVisualizer listItemView = null;
                    if (allVisualizers.size() == 0) {
                        allVisualizers.add(TypeVisualizerFactory.getInstance().getVisualizer(currentType));
                    }
                    listItemView = (ListVisualizer) allVisualizers.get(0);
                    
                    if (currentType.getXUIDefinition(false) != null
                            && currentType.getXUIDefinition().getStyle().isUsingTableList()) {
                        //select the child type in every table list visualizer
                        for (int av = 0; av < allVisualizers.size(); av++) {
                            listItemView = (ListVisualizer) allVisualizers.get(av);
                            listItemView.selectType(childType, true);
                        }
                    }
                     
                    if(currentStyle.hasHeader()
                                && currentStyle.getTableInfo().isDialogEditMode()) {
                        if (currentType.getDOM().getGlobalDefinition().isShowingTree()
                                    && editor.getNavigationTree() != null
                                    && currentType.isRepresentedAsTreeNode() 
                                    && currentStyle.isSelfViewHolder()) {
                            // When the list already shows itself as a tree node, no dialog is
                            // opened. The parameter stays false for the rest of the path, so
                            // deeper list types open no dialogs either.
                            openDialog = false;
                        }

                        if (openDialog) {
                            // listItemView is the list's first visualizer, or its last one when the
                            // table-list branch above ran.
                            JDialog dialog = listItemView.getEditDialog(childType, childType);
                            Component focusableComponent = errorView.getFirstFocusableComponent();
                            if (focusableComponent != null) {
                                focusableComponent.requestFocus();
                            }
                            

                            // A modal dialog would block here until closed, so it is made
                            // non-modal to let the loop continue into deeper path entries. Each
                            // such dialog is recorded so its modality can be restored afterwards.
                            if (dialog.isModal()) {
                                //collect the modal dialogs, then show them modal again in the reverse order
                                dialogsToSetModal.add(dialog);
                                dialog.setModal(false);
                            }

                            dialog.setVisible(true);
                        }
                    }
                }
            }
        }

        //show the collected dialogs modal again, the innermost one last
        for (int dis = dialogsToSetModal.size()-1; dis >= 0; dis--) {
            JDialog adialog = (JDialog) dialogsToSetModal.get(dis);
            // Hiding first is needed because modality is applied when a dialog is shown; changing
            // it on a visible dialog would not make the call block.
            adialog.setVisible(false);
            adialog.setModal(true);
            adialog.setVisible(true);
            
        }
    }
   
    /**
     * Focuses the view's first component, then scrolls the workspace only if the view's
     * frame-relative bounds are outside the viewport's visible area. A null view or an invisible
     * view is not scrolled.
     */
    public static void scrollTo(AbstractView errorView, TypeWorkspace workspace)
    {   
        if (errorView != null) {
            errorView.focusFirstComponent(false);
            if (errorView.isVisible()) {
                Rectangle compRect = GUITools.getComponentPositionRelativeToFrame(errorView);
              
                if (compRect != null) {
                    //Scroll to the view if it outside the visible area only
                    JViewport view = workspace.getScrollPane().getViewport();
                    if (!Scrolling.isVisible(view, compRect)) {
                        // A y of 0 is replaced by the negated current view offset; with the view
                        // scrolled to 300, y becomes -300 before scrollRectToVisible is called.
                        if (compRect.y == 0) {
                            compRect.y = -view.getViewPosition().y;
                        }
                        view.scrollRectToVisible(compRect);
                    }
                }

                errorView.focusComponent(errorView);
            }
        }
    }

    /**
     * Sets the expand state on the view's own border panel and on its implementation's border
     * panel, since either may carry the panel. A null view is ignored.
     */
    public static void expandBorderPanel(AbstractView view, boolean expanded)
    {
        if (view != null) {
            AbstractView viewImplementation = (AbstractView) view.getImplementation();
            if (view.getBorderPanel() != null) {
                view.getBorderPanel().setExpandState(expanded);
            }

            if (view.getImplementation() != null && (viewImplementation instanceof AbstractView)) {
                FunctionalPanel borderPanel = viewImplementation.getBorderPanel();

                if (borderPanel != null) {
                    borderPanel.setExpandState(expanded);
                }
            }
        }
    }

    /**
     * Picks the view to focus, in this order: the source's first registered visualizer; then, if
     * the source has none, the first cached visualizer; and finally the factory's default
     * visualizer. The undo manager's input is blocked during the lookup and unblocked afterwards
     * only if it was not blocked on entry, so a caller's block stays in force.
     */
    public static AbstractView evaluateErrorView(Type source, Type context)
    {
        boolean wasBlocked = source.getDOM().getUndoManager().isBlocked();
        source.getDOM().getUndoManager().blockInput(true);

        AbstractView errorView = null;

        List visualizers = TypeVisualizerFactory.getInstance().getAllVisualizers(source);

        if(visualizers.size() > 0) {
            errorView = (AbstractView) visualizers.get(0);
        }
        else {
            // Because && binds tighter than ||, the parent is used either for a SimpleGroup inside
            // a SimpleGroupList or for any source whose parent is a SimpleTypeList.
            if (source instanceof SimpleGroup && source.getParent() != null
                                && source.getParent() instanceof SimpleGroupList 
                            || source.getParent() instanceof SimpleTypeList) {
                                source = source.getParent();
                            }
            errorView = (AbstractView) TypeVisualizerFactory.getInstance().getFirstCachedVisualizer(source);
        }
        
        if(errorView == null) {
            errorView = (AbstractView) TypeVisualizerFactory.getInstance().getVisualizer(source);
        }
        
        if(!wasBlocked) {
            source.getDOM().getUndoManager().blockInput(false);
        }
        
        return errorView;
    }

    /**
     * A released source is skipped. The work is deferred with invokeLater so it runs on the event
     * thread after pending events, such as layout of newly created views; the final copies let the
     * anonymous Runnable read the arguments.
     */
    public static void focus(Type source, Type context, boolean openDialog)
    {
        if (!(source.isReleased())) {
            final Type aSourceF = source;
            final Type aContextF = context;
            final boolean openDialogF = openDialog;
            
            
            SwingUtilities.invokeLater(
                        new Runnable() {
                            public void run()
                            {
                                focusNew(aSourceF, aContextF, openDialogF);
                                
                            }
                        });
        }
    }
    /**
     * Same as focus but runs on the calling thread immediately, so the caller must already be on
     * the event thread.
     */
    public static void focusSync(Type source, Type context, boolean openDialog) {
        if (!(source.isReleased())) {
            focusNew(source, context, openDialog);
                            
            }
    }
     
    /**
     * The type must still be live and its DOM must have an editor with a workspace; otherwise
     * nothing happens. The order matters: the path is selected first so that dialogs and tabs
     * exist, then panels are expanded, then the view is scrolled to.
     */
    public static void focusNew(Type source, Type context, boolean openDialog)
    {
       if (!source.isReleased()) {
           AbstractEditorPanel editor = source.getDOM().getEditor();
                TypeWorkspace workspace = null;
                if (editor != null) {
                    workspace = editor.getWorkspace();
                }

                if (workspace == null) {
                     return;
                }

                workspace = editor.getWorkspace();
                List path = DOMHelper.vizualizerSelectorTypePathForFocus(source);

                AbstractView errorView = evaluateErrorView(source, context);
                // The flag is set around the selection and cleared after scrolling, so the editor
                // can tell selections made here from user selections. It is not cleared if an
                // exception is thrown in between.
                editor.setIsSelectingTreeNode(true);

                selectViewPathTypes(path, editor, errorView, openDialog );
                //setting expand states after 
                setBorderPanelStates(errorView, true);

                scrollTo(errorView, workspace);
                editor.setIsSelectingTreeNode(false);
            }
       
    }

    //expands the border panels of the error view and of all its parent views
    public static void setBorderPanelStates(AbstractView errorView, boolean expanded)
    {
        if (errorView != null) {
            Visualizer viewImplementation = errorView.getImplementation();
            if (errorView.getBorderPanel() != null) {
                errorView.getBorderPanel().setExpandState(expanded);
            }

            if (errorView.getImplementation() != null && (viewImplementation instanceof AbstractView)) {
                FunctionalPanel borderPanel = ((AbstractView)viewImplementation).getBorderPanel();

                if (borderPanel != null) {
                    borderPanel.setExpandState(expanded);
                }
            }

            // The recursion stops at a view with no implementation or model, or with a released
            // model.
            if (viewImplementation == null || viewImplementation.getModel() == null || viewImplementation.getModel().isReleased()) {
                return;
            }
            // A view context type, such as the table that shows a row, takes precedence over the
            // model's structural parent. This makes the walk climb through the view that actually
            // displays the type.
            Type tableViewType = viewImplementation.getModel().getViewContextType();
            Type parent = null;

            if(tableViewType != null) {
                parent = tableViewType;
            }
            else {
                parent = viewImplementation.getModel().getParent();
            }

            // Every visualizer of the parent is expanded, and each one recurses upwards until a
            // type has no parent.
            if(parent != null) {
                List visualizers = TypeVisualizerFactory.getInstance().getAllVisualizers(parent);
                for (int v = 0; v < visualizers.size(); v++) {
                    Visualizer parentVisualizer = (Visualizer) visualizers.get(v);
                    if (parentVisualizer != null) {
                        setBorderPanelStates((AbstractView)parentVisualizer, expanded);
                    }
                }
            }
        }
    }

}
