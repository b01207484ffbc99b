package com.brirelin.core.type;

import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.visualizers.ComplexGroupView;
import com.brirelin.swing.ui.visualizers.SimpleGroupView;
import com.brirelin.swing.ui.wrapper.RecursionWrapper;

import java.util.List;

/**
 * Builds and removes the content of a recursive composite on demand, for its RecursionWrapper.
 */
public class Recursion {

    /**
     * Builds the children of the wrapper's composite and returns a view of it (made directly, as
     * the factory gives the wrapper for a recursive composite).
     */
    public static Visualizer createRecursionVisualizer(RecursionWrapper wrapper) {
        CompositeType type = (CompositeType) wrapper.getModel();
        // The children are built before the view is made, so the view finds them.
        type.buildRecursion();
        // Any composite that is not a SimpleGroup is cast to ComplexGroup; another subclass would
        // throw ClassCastException.
        if (type instanceof SimpleGroup) {
            return new SimpleGroupView((SimpleGroup) type, wrapper.getContext());
        }
        return new ComplexGroupView((ComplexGroup) type, wrapper.getContext());
    }

    /** Removes the children of the wrapper's composite and their views. */
    public static void deleteRecursion(RecursionWrapper wrapper) {
        CompositeType type = (CompositeType) wrapper.getModel();
        List children = type.getDirectChildren();
        // Views are removed while the children are still listed; deleteRecursion then drops the
        // children.
        for (int i = 0; i < children.size(); i++) {
            TypeVisualizerFactory.getInstance().removeVisualizerStructure((Type) children.get(i), true);
        }
        type.deleteRecursion();
    }
}
