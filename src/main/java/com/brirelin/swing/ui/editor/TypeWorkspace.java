package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TabbableView;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.tools.FocusHelper;
import com.brirelin.swing.ui.visualizers.AbstractView;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;

/**
 * Shows the view of the type selected in the navigation tree, in a scroll pane. A type whose view
 * lives inside its parent's form is shown within the form of its page (the nearest enclosing type
 * with a view of its own), brought into sight: lists select it, tab panes show its tab, and the
 * scroll pane scrolls to it.
 */
public class TypeWorkspace extends JPanel {

    private Document _dom;
    private JScrollPane _scrollPane;
    private JPanel _viewPanel;
    private Visualizer _view;
    private Type _lastVisualizedType;

    public TypeWorkspace(Document dom) {
        super(new BorderLayout());
        _dom = dom;
        _viewPanel = new JPanel(new BorderLayout());
        _scrollPane = new JScrollPane(_viewPanel);
        add(_scrollPane, BorderLayout.CENTER);
    }

    public Document getDOM() {
        return _dom;
    }

    public JScrollPane getScrollPane() {
        return _scrollPane;
    }

    /**
     * The type shown last, null after clear().
     */
    public Type getLastVisualizedType() {
        return _lastVisualizedType;
    }

    public void visualize(TreeNode node, boolean rebuild) {
        visualize(node.getType(), rebuild);
    }

    /**
     * Shows the type within its page. With rebuild, a page whose views were released (after a
     * paste, say) is built again from the model.
     */
    public void visualize(Type type, boolean rebuild) {
        // A released type has nothing to show; the current view stays.
        if (type.isReleased()) {
            return;
        }
        Type page = getPage(type);
        TypeVisualizerFactory factory = TypeVisualizerFactory.getInstance();
        // The cast picks the overload that takes a Type.
        Visualizer pageView = factory.getVisualizer(page, (Type) null);
        // The page is rebuilt only when its view was released or the type has no view at all;
        // releaseCache drops the cached views, so getVisualizer builds new ones.
        if (rebuild && pageView != null
                && (pageView.isViewReleased() || factory.getAllVisualizers(type).size() == 0)) {
            factory.releaseCache(page);
            pageView = factory.getVisualizer(page, (Type) null);
        }
        // On the same page the view and scroll position stay; a new page starts scrolled to the
        // top.
        if (pageView != _view) {
            removeView();
            _view = pageView;
            if (_view != null) {
                _viewPanel.add((Component) _view, BorderLayout.NORTH);
            }
            _scrollPane.getViewport().setViewPosition(new Point(0, 0));
        }
        // Recorded even when the page has no view.
        _lastVisualizedType = type;
        _viewPanel.revalidate();
        _viewPanel.repaint();
        bringIntoSight(page, type);
    }

    /**
     * Removes the shown view.
     */
    public void clear() {
        removeView();
        _lastVisualizedType = null;
        _viewPanel.revalidate();
        _viewPanel.repaint();
    }

    private void removeView() {
        if (_view != null) {
            _viewPanel.remove((Component) _view);
            _view = null;
        }
    }

    /**
     * The nearest type, the given one included, whose view is not part of its parent's form: the
     * root, a tree node holding its own view, or an entry of a list that shows its entries in a
     * table only (not in panel mode). The views of all types between it and the given one are part
     * of its form.
     */
    private static Type getPage(Type type) {
        Type page = type;
        // Stops at the root at the latest, since the root has no parent.
        while (page.getParent() != null
                && !(page.isRepresentedAsTreeNode() && page.getStyle().isSelfViewHolder())
                && !(page.getParent().isList() && !page.getParent().getStyle().isPanelMode())) {
            page = page.getParent();
        }
        return page;
    }

    /**
     * Walks from the page down to the type, selecting each step in the list and tab views on the
     * way, then scrolls the type's view into sight.
     */
    private void bringIntoSight(Type page, Type type) {
        List path = new Vector();
        // The path runs from the page down to the type. Page P, child A and type T give [P, A, T].
        for (Type t = type; t != page; t = t.getParent()) {
            path.add(0, t);
        }
        path.add(0, page);
        // Each step selects the next type in its parent's view; types with no shown view are
        // skipped.
        for (int i = 0; i < path.size() - 1; i++) {
            Type child = (Type) path.get(i + 1);
            Visualizer view = getShownVisualizer((Type) path.get(i));
            if (view == null) {
                continue;
            }
            if (view instanceof AbstractView) {
                FocusHelper.expandBorderPanel((AbstractView) view, true);
            }
            // A view may delegate to an implementation; that implementation is the one that
            // selects entries and tabs.
            Visualizer implementation = view.getImplementation() != null ? view.getImplementation() : view;
            if (implementation instanceof ListVisualizer) {
                ((ListVisualizer) implementation).selectType(child);
            } else if (implementation instanceof TabbableView) {
                ((TabbableView) implementation).showTab(child, null);
            }
        }
        // Lays the panel out first, so the view of the newly shown tab or entry has its size
        // before scrolling.
        _viewPanel.validate();
        Visualizer target = getShownVisualizer(type);
        if (type == page) {
            _scrollPane.getViewport().setViewPosition(new Point(0, 0));
        } else if (target instanceof JComponent) {
            // the top of the view, at most a viewport high
            JComponent component = (JComponent) target;
            // A view 1200 high in a viewport 400 high shows its top 400.
            int height = Math.min(component.getHeight(), _scrollPane.getViewport().getHeight());
            component.scrollRectToVisible(new Rectangle(0, 0, component.getWidth(), height));
        }
    }

    /**
     * The view of the type that is part of the shown page, or null.
     */
    private Visualizer getShownVisualizer(Type type) {
        List views = TypeVisualizerFactory.getInstance().getAllVisualizers(type);
        for (int i = 0; i < views.size(); i++) {
            Object view = views.get(i);
            // A type may have views on other pages too; only the one inside this panel counts.
            if (view instanceof Component && SwingUtilities.isDescendingFrom((Component) view, _viewPanel)) {
                return (Visualizer) view;
            }
        }
        return null;
    }
}
