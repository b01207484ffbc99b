package com.brirelin.core.ui;

import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.Type;

import java.util.List;

/**
 * One entry of a choice combo box: the name of an alternative type and the text shown for it.
 */
public class ChoiceName {
    private final String _typeName;
    private final String _label;

    public ChoiceName(String typeName, String label) {
        _typeName = typeName;
        _label = label;
    }

    /**
     * The alternatives of a choice, in schema order.
     */
    public static ChoiceName[] get(CompositeType type) {
        return get((Type) type);
    }

    /**
     * The alternatives of a choice type: one entry for each of its direct children.
     */
    public static ChoiceName[] get(Type type) {
        List alternatives = type.getDirectChildren();
        ChoiceName[] names = new ChoiceName[alternatives.size()];
        for (int i = 0; i < names.length; i++) {
            Type alternative = (Type) alternatives.get(i);
            names[i] = new ChoiceName(alternative.getName(), getLabel(alternative));
        }
        return names;
    }

    /**
     * The concrete types that may stand for an abstract type, held as its direct children.
     */
    public static ChoiceName[] getAbstract(Type type) {
        return get(type);
    }

    private static String getLabel(Type alternative) {
        String label = alternative.getStyle().getLabelChoiceText();
        if (label == null) {
            label = alternative.getStyle().getLabelText();
        }
        if (label == null) {
            label = alternative.getName();
        }
        return label;
    }

    public String getTypeName() {
        return _typeName;
    }

    /**
     * The text shown in the combo box.
     */
    public String toString() {
        return _label;
    }
}
