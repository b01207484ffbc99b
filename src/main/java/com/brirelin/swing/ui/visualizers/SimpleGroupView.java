package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleGroup;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;

/**
 * View of a simple group: the views of its simple children in one form.
 */
public class SimpleGroupView extends AbstractCompositeView {
    public SimpleGroupView(SimpleGroup group, Type context) {
        super(context);
        setModel(group);
    }

    /**
     * Focuses the first component of the given child's view.
     */
    public void focus(Type child) {
        // Looks up the child's view in this view's context. Nothing is focused when there is no
        // view or it is not an AbstractView.
        Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(child, _context, false);
        if (view != null && view.getImplementation() instanceof AbstractView) {
            ((AbstractView) view.getImplementation()).focusFirstComponent(true);
        }
    }

    /**
     * A group has no editor of its own; its fields show their own required state.
     */
    public void setRequired(boolean required) {
    }
}
