/*
 * Chooses and builds the Swing view for each model type from its class and style, and caches every
 * view in an identity map keyed by type, with one entry per context object. Callers go through
 * getVisualizer; on a cache miss, createAndCache builds the view through an ordered chain of
 * rules, gives it its model, stores it, runs its post-initialization and shows any existing
 * errors. While creating a view for a type that has a document, the factory registers itself with
 * that document's error controller, so validationChanged can later mark or clear errors on the
 * cached views. releaseCache and removeVisualizerStructure walk a type's subtree to drop its
 * views, so they are built again on the next request. PagingView is a paging composite that asks
 * the same singleton for each page's child view.
 */
package com.brirelin.core.ui;

import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.ComplexGroup;
import com.brirelin.core.type.ComplexGroupList;
import com.brirelin.core.type.ErrorController;
import com.brirelin.core.type.Recursion;
import com.brirelin.core.type.SimpleGroup;
import com.brirelin.core.type.SimpleGroupList;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.ValidationChangeEvent;
import com.brirelin.core.type.ValidationChangeListener;
import com.brirelin.core.type.VirtualType;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.ui.visualizers.AbstractPagingView;
import com.brirelin.swing.ui.visualizers.CodeSetMultiColumComboBox;
import com.brirelin.swing.ui.visualizers.ComplexGroupListView;
import com.brirelin.swing.ui.visualizers.ComplexGroupView;
import com.brirelin.swing.ui.visualizers.FormulaVisualizerView;
import com.brirelin.swing.ui.visualizers.SimpleGroupListView;
import com.brirelin.swing.ui.visualizers.SimpleGroupView;
import com.brirelin.swing.ui.visualizers.SimpleTypeBooleanView;
import com.brirelin.swing.ui.visualizers.SimpleTypeColorView;
import com.brirelin.swing.ui.visualizers.SimpleTypeComboView;
import com.brirelin.swing.ui.visualizers.SimpleTypeDateTimeView;
import com.brirelin.swing.ui.visualizers.SimpleTypeDateView;
import com.brirelin.swing.ui.visualizers.SimpleTypeDurationView;
import com.brirelin.swing.ui.visualizers.SimpleTypeListView;
import com.brirelin.swing.ui.visualizers.SimpleTypeNumericSpinnerView;
import com.brirelin.swing.ui.visualizers.SimpleTypeNumericView;
import com.brirelin.swing.ui.visualizers.SimpleTypeRadioView;
import com.brirelin.swing.ui.visualizers.SimpleTypeStringView;
import com.brirelin.swing.ui.visualizers.SimpleTypeTableListView;
import com.brirelin.swing.ui.visualizers.SimpleTypeTimeView;
import com.brirelin.swing.ui.wrapper.RecursionWrapper;
import com.brirelin.swing.ui.wrapper.SwingViewWrapper;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.event.ActionEvent;

import java.util.IdentityHashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.xerces.xs.XSConstants;

/**
 * Creates the view that fits a type and its style, and caches the views per type and context.
 * It also marks the views of the types that have validation errors.
 */
public class TypeVisualizerFactory implements ValidationChangeListener {
    /**
     * Created by the first getInstance call; every caller then shares this one cache.
     */
    private static TypeVisualizerFactory _instance;

    /**
     * Type (by identity) to a Vector of Entry, one per context.
     */
    private final Map _cache = new IdentityHashMap();

    /**
     * A cached visualizer with the context it was made for.
     */
    private static class Entry {
        /**
         * Compared by identity, and a null context is a key of its own, so the same type can hold
         * one view without context and others for specific contexts.
         */
        final Type _context;
        final Visualizer _visualizer;

        Entry(Type context, Visualizer visualizer) {
            _context = context;
            _visualizer = visualizer;
        }
    }

    private TypeVisualizerFactory() {
    }

    /**
     * Synchronized so that concurrent first calls still produce a single instance.
     */
    public static synchronized TypeVisualizerFactory getInstance() {
        if (_instance == null) {
            _instance = new TypeVisualizerFactory();
        }
        return _instance;
    }

    /**
     * The first cached visualizer of the type, whatever its context; a new one without context
     * when none is cached.
     */
    public Visualizer getVisualizer(Type type) {
        return getVisualizer(type, true);
    }

    /**
     * Like getVisualizer(Type), but returns null instead of creating a visualizer when create is
     * false and none is cached.
     */
    public Visualizer getVisualizer(Type type, boolean create) {
        // Entries are appended, so index 0 is the earliest cached view of the type that is still
        // held.
        Visualizer visualizer = getFirstCachedVisualizer(type);
        if (visualizer == null && create) {
            // Cached under a null context, so a later getVisualizer(type, null) returns this same
            // view.
            visualizer = createAndCache(type, null);
        }
        return visualizer;
    }

    /**
     * The visualizer of the type within the given context, created and cached on first request.
     */
    public Visualizer getVisualizer(Type type, Type context) {
        return getVisualizer(type, context, true);
    }

    /**
     * Both type and context are matched by identity, so two equal but distinct context objects get
     * separate views. A null type returns null without touching the cache.
     */
    public Visualizer getVisualizer(Type type, Type context, boolean create) {
        if (type == null) {
            return null;
        }
        Vector entries = (Vector) _cache.get(type);
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                Entry entry = (Entry) entries.get(i);
                // The scan runs from index 0, so if one context holds several entries, the
                // earliest one wins.
                if (entry._context == context) {
                    return entry._visualizer;
                }
            }
        }
        if (create) {
            return createAndCache(type, context);
        }
        return null;
    }

    /**
     * A copy of the list of the type's cached visualizers; empty when none is cached.
     */
    public List getAllVisualizers(Type type) {
        // A new list is returned, so callers can iterate it while the cache changes.
        Vector result = new Vector();
        Vector entries = (Vector) _cache.get(type);
        if (entries != null) {
            for (int i = 0; i < entries.size(); i++) {
                result.add(((Entry) entries.get(i))._visualizer);
            }
        }
        return result;
    }

    /**
     * All cached visualizers of the types of a document.
     */
    public List getAllVisualizers(Document dom) {
        Vector result = new Vector();
        // Scans every cached type and matches the document by identity, so the cost grows with the
        // size of the whole cache.
        for (Iterator it = _cache.entrySet().iterator(); it.hasNext();) {
            Map.Entry entry = (Map.Entry) it.next();
            Type type = (Type) entry.getKey();
            if (type.getDOM() == dom) {
                result.addAll(getAllVisualizers(type));
            }
        }
        return result;
    }

    public Visualizer getFirstCachedVisualizer(Type type) {
        if (type == null) {
            return null;
        }
        Vector entries = (Vector) _cache.get(type);
        if (entries != null && entries.size() > 0) {
            return ((Entry) entries.get(0))._visualizer;
        }
        return null;
    }

    /**
     * Caches the visualizer for the type under the visualizer's own context.
     */
    public void cacheVisualizer(Type type, Visualizer visualizer) {
        // No existing entry for the same context is replaced; the new one is appended and is found
        // only when no earlier entry matches.
        cacheVisualizer(type, visualizer.getContext(), visualizer);
    }

    private void cacheVisualizer(Type type, Type context, Visualizer visualizer) {
        Vector entries = (Vector) _cache.get(type);
        if (entries == null) {
            // The per-type entry list is created lazily, on the first view cached for the type.
            entries = new Vector(1);
            _cache.put(type, entries);
        }
        entries.add(new Entry(context, visualizer));
    }

    /**
     * Drops and releases the visualizers of the type and of all types below it, so that they are
     * built again from the model on the next request.
     */
    public void releaseCache(Type type) {
        removeVisualizerStructure(type, true);
    }

    /**
     * Removes the visualizers of the type and of all types below it from the cache, releasing them
     * when release is true.
     */
    public void removeVisualizerStructure(Type type, boolean release) {
        if (type == null) {
            return;
        }
        // The type leaves the map whatever release is; with release false, the views stay alive
        // but the factory no longer knows them.
        Vector entries = (Vector) _cache.remove(type);
        if (entries != null && release) {
            for (int i = 0; i < entries.size(); i++) {
                Visualizer visualizer = ((Entry) entries.get(i))._visualizer;
                // Views already released are skipped, so release is not called on them again.
                if (!visualizer.isViewReleased()) {
                    visualizer.release();
                }
            }
        }
        // A released type's children are not read, so the walk stops at that type.
        List children = type.isReleased() ? null : type.getDirectChildren();
        if (children != null) {
            for (int i = 0; i < children.size(); i++) {
                removeVisualizerStructure((Type) children.get(i), release);
            }
        }
    }

    private Visualizer createAndCache(Type type, Type context) {
        if (type == null) {
            return null;
        }
        // A null result caches nothing and is returned as is, so the next request tries to build
        // the view again.
        Visualizer visualizer = createVisualizer(type, context);
        if (visualizer != null) {
            // Views that only take the model later (e.g. SimpleTypeTableListView) get it here.
            if (visualizer.getModel() == null) {
                visualizer.setModel(type);
            }
            // Cached before postInitialization, so any lookup of this type and context made during
            // it gets this instance instead of building another.
            cacheVisualizer(type, context, visualizer);
            visualizer.postInitialization();
            visualizer.setRequired(type.isRequired());
            Document dom = type.getDOM();
            if (dom != null) {
                ErrorController errors = dom.getController().getErrorController();
                // Registered each time a view is built for a type that has a document.
                errors.addValidationChangeListener(this);
                // A view built after an error was found must show it at once, because no later
                // event would mark it.
                if (errors.hasErrors(type)) {
                    visualizer.markError();
                }
            }
        }
        return visualizer;
    }

    /**
     * Marks the views of a type that got an error and clears those whose errors are resolved; a
     * whole-document event updates every view of the document.
     */
    public void validationChanged(ValidationChangeEvent event) {
        // Only Type and Document sources are handled; events with any other source change nothing.
        Object source = event.getSource();
        if (source instanceof Type) {
            updateErrorMarking((Type) source);
        } else if (source instanceof Document) {
            // Loops over a copy of the keys, so changes to the cache during marking do not disturb
            // the loop.
            for (Iterator it = new Vector(_cache.keySet()).iterator(); it.hasNext();) {
                Type type = (Type) it.next();
                if (type.getDOM() == source) {
                    updateErrorMarking(type);
                }
            }
        }
    }

    private void updateErrorMarking(Type type) {
        // Released types and types without a document are left as they are, since they have no
        // error controller to ask.
        if (type.isReleased() || type.getDOM() == null) {
            return;
        }
        boolean hasErrors = type.getDOM().getController().getErrorController().hasErrors(type);
        List visualizers = getAllVisualizers(type);
        for (int i = 0; i < visualizers.size(); i++) {
            Visualizer visualizer = (Visualizer) visualizers.get(i);
            // Released views are skipped, so markError and resetError are never called on them.
            if (visualizer.isViewReleased()) {
                continue;
            }
            if (hasErrors) {
                visualizer.markError();
            } else {
                visualizer.resetError();
            }
        }
    }

    /**
     * Picks the view for the type; the first matching rule wins.
     */
    private Visualizer createVisualizer(Type type, Type context) {
        // The rules are tried in order. A VirtualType always gets a FormulaVisualizerView whatever
        // its style, and a recursive composite gets a RecursionWrapper before paging is
        // considered.
        StyleDefinition style = type.getStyle();
        if (type instanceof VirtualType) {
            return new FormulaVisualizerView((VirtualType) type, context);
        }
        if (type.isComposite() && type.isRecursive()) {
            RecursionWrapper wrapper = new RecursionWrapper(type, context);
            // Without a built recursion, the wrapper is returned with an empty recursion panel.
            if (type.hasRecursionBeenBuilt()) { // e.g. read from the instance
                wrapper.addToRecursionPanel(Recursion.createRecursionVisualizer(wrapper));
            }
            return wrapper;
        }
        // Lists are never paged, even when their style asks for paging.
        if (type.isComposite() && !type.isList() && style.isUsingPaging()) {
            return new PagingView(type, context);
        }
        if (type instanceof ComplexGroup) {
            return new ComplexGroupView((ComplexGroup) type, context);
        }
        if (type instanceof SimpleGroup) {
            return new SimpleGroupView((SimpleGroup) type, context);
        }
        // Lists of simple types are handled before the plug-in rule, so they never use a plug-in
        // view; a table list also needs list info in the style.
        if (type instanceof SimpleTypeList) {
            if (style.isUsingTableList() && style.getListInfo() != null) {
                return new SimpleTypeTableListView(type, context);
            }
            return new SimpleTypeListView((SimpleTypeList) type, context);
        }
        // When the plug-in cannot be created, the remaining rules are tried as if no plug-in were
        // set.
        if (style.isUsingPlugIn()) {
            Visualizer plugIn = createPlugIn(type, style.getPlugInClassName());
            if (plugIn != null) {
                return plugIn;
            }
        }
        if (type instanceof SimpleGroupList) {
            return new SimpleGroupListView(type, context);
        }
        if (type instanceof ComplexGroupList) {
            return new ComplexGroupListView((ComplexGroupList) type, context);
        }
        if (type instanceof SimpleType) {
            return createSimpleTypeVisualizer((SimpleType) type, context, style);
        }
        // The warning is logged only when warnings are on; null is returned either way, and
        // createAndCache passes it on uncached.
        if (LogRegistry.getInstance().logWarnings()) {
            LogRegistry.getInstance().warn(getClass(), "no visualizer for type " + type.getName());
        }
        return null;
    }

    /**
     * The plug-in view named by the style (a Visualizer component with a no-argument
     * constructor), wrapped for the form; null when it cannot be created.
     */
    private Visualizer createPlugIn(Type type, String className) {
        try {
            // Any exception, such as an unknown class, a class that is not a Visualizer, or a
            // failing constructor, is caught below, logged and turned into null.
            Visualizer plugIn = (Visualizer) Class.forName(className).newInstance();
            // The plug-in gets its model before it is wrapped, and no context is passed to it.
            plugIn.setModel(type);
            return new SwingViewWrapper(plugIn);
        } catch (Exception e) {
            LogRegistry.getInstance().warn(getClass(), "plug-in view " + className + " could not be created: " + e);
            return null;
        }
    }

    /**
     * Order matters: an abstract type gets a combo before its boolean or date kind is checked, and
     * an enumeration of dates without radio style gets a combo, not a date view.
     */
    private Visualizer createSimpleTypeVisualizer(SimpleType type, Type context, StyleDefinition style) {
        if (type.isAbstract()) {
            return new SimpleTypeComboView(type, context);
        }
        if (type.isBoolean()) {
            return new SimpleTypeBooleanView(type, context);
        }
        boolean isEnumeration = style.isEnumeration();
        if (isEnumeration && style.isEnumerationAsRadioButton()) {
            return new SimpleTypeRadioView(type, context);
        }
        if (style.isUsingCodeSet() && style.isComponentMulti()) {
            // Built with its no-argument constructor; the context is set before the model.
            CodeSetMultiColumComboBox codeSetView = new CodeSetMultiColumComboBox();
            codeSetView.setContext(context);
            codeSetView.setModel(type);
            return codeSetView;
        }
        if (isEnumeration || style.isUsingCodeSet()) {
            return new SimpleTypeComboView(type, context);
        }
        if (type.isColor()) {
            return new SimpleTypeColorView(type, context);
        }
        // Date, date-time, time and duration types get their own views before the number check;
        // other kinds fall through.
        switch (type.getPrimitiveDataType()) {
        case XSConstants.DATE_DT:
            return new SimpleTypeDateView(type, context);
        case XSConstants.DATETIME_DT:
            return new SimpleTypeDateTimeView(type, context);
        case XSConstants.TIME_DT:
            return new SimpleTypeTimeView(type, context);
        case XSConstants.DURATION_DT:
            return new SimpleTypeDurationView(type, context);
        default:
            break;
        }
        if (type.isNumber()) {
            int kind = type.getPrimitiveDataType();
            // The spinner applies only to kinds whose Xerces constant lies between INTEGER_DT and
            // POSITIVEINTEGER_DT; any other number gets the plain numeric view, even when the
            // style asks for a spinner.
            if (style.isUsingSpinner() && kind >= XSConstants.INTEGER_DT && kind <= XSConstants.POSITIVEINTEGER_DT) {
                return new SimpleTypeNumericSpinnerView(type, context);
            }
            return new SimpleTypeNumericView(type, context);
        }
        // Fallback for every simple type that no earlier rule caught.
        return new SimpleTypeStringView(type, context);
    }

    /**
     * A composite shown one child per page, with buttons to page forward and back.
     */
    private static class PagingView extends AbstractPagingView {
        /**
         * The superclass receives only the context, so the model is set afterwards.
         */
        PagingView(Type type, Type context) {
            super(context);
            setModel(type);
        }

        /**
         * Rebuilt on every call, so the page count follows the model's current children and which
         * of them are shown inline.
         */
        private List getPages() {
            Vector pages = new Vector();
            List children = getModel().getDirectChildren();
            for (int i = 0; i < children.size(); i++) {
                Type child = (Type) children.get(i);
                if (isShownInline(child)) {
                    pages.add(child);
                }
            }
            return pages;
        }

        protected int getTotalPageSize() {
            return getPages().size();
        }

        /**
         * Shows the view of the selected page's child.
         */
        protected boolean drawPage() {
            // Clears the previous page's view before the selected one is added.
            _pageContentPanel.removeAll();
            List pages = getPages();
            boolean drawn = false;
            // An index outside the pages leaves the panel empty and returns false; with no pages,
            // index 0 is such a case.
            if (_selectedPageIndex >= 0 && _selectedPageIndex < pages.size()) {
                // Fetched through the cache with this view's context, so switching back to a page
                // reuses the same child view.
                Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(
                        (Type) pages.get(_selectedPageIndex), _context);
                if (view != null) {
                    _pageContentPanel.add((Component) view, BorderLayout.CENTER);
                    drawn = true;
                }
            }
            // Updated only when the previous button exists. With three pages and index 2, next is
            // disabled and previous is enabled.
            if (_previousButton != null) {
                _previousButton.setEnabled(_selectedPageIndex > 0);
                _nextButton.setEnabled(_selectedPageIndex < pages.size() - 1);
            }
            revalidate();
            repaint();
            return drawn;
        }

        public void actionPerformed(ActionEvent e) {
            // A click on next at the last page leaves the index as it is, but the navigation and
            // the page are still redrawn.
            if (e.getSource() == _nextButton && _selectedPageIndex < getTotalPageSize() - 1) {
                _selectedPageIndex++;
            } else if (e.getSource() == _previousButton && _selectedPageIndex > 0) {
                _selectedPageIndex--;
            }
            updatePagingNavigationPanel();
            drawPage();
        }
    }
}
