package com.brirelin.core.ui;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.Type;

import java.util.List;

/**
 * One entry of a choice combo box: the name of an alternative type and the text shown for it.
 */
public class ChoiceName {
    private final String _typeName;
    private final String _label;
    private Type _type;

    private ChoiceName(String typeName, String label) {
        _typeName = typeName;
        _label = label;
    }

    /**
     * The entry of an alternative of an abstract type, under its alternative name; an alternative
     * by xsi:type shares its element's style, so it shows its type name.
     */
    public static ChoiceName forType(AbstractType alternative) {
        String typeName = alternative.getAlternativeName();
        ChoiceName name = new ChoiceName(typeName,
                typeName.equals(alternative.getName()) ? alternative.getStyle().getLabelChoiceText() : typeName);
        name._type = alternative;
        return name;
    }

    /**
     * The alternatives of a choice type: one entry for each of its direct children.
     */
    public static ChoiceName[] get(Type type) {
        List alternatives = type.getDirectChildren();
        ChoiceName[] names = new ChoiceName[alternatives.size()];
        for (int i = 0; i < names.length; i++) {
            Type alternative = (Type) alternatives.get(i);
            // Entries made here carry no type, so getType returns null for them.
            names[i] = new ChoiceName(alternative.getName(), alternative.getStyle().getLabelChoiceText());
        }
        return names;
    }

    /**
     * The concrete types that may stand for an abstract type.
     */
    public static ChoiceName[] getAbstract(Type type) {
        List derived = ((AbstractType) type).getDerivedTypes();
        ChoiceName[] names = new ChoiceName[derived.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = forType((AbstractType) derived.get(i));
        }
        return names;
    }

    public String getTypeName() {
        return _typeName;
    }

    /**
     * The alternative itself (entries made by forType and getAbstract), else null.
     */
    public Type getType() {
        return _type;
    }

    /**
     * Entries naming the same alternative are equal, so a combo box selects an entry made anew.
     */
    public boolean equals(Object other) {
        // Only the type name counts. Entries with different labels but the same name are equal and
        // share a hash code, as equals requires.
        return other instanceof ChoiceName && ((ChoiceName) other)._typeName.equals(_typeName);
    }

    public int hashCode() {
        return _typeName.hashCode();
    }

    /**
     * The text shown in the combo box.
     */
    public String toString() {
        return _label;
    }
}
