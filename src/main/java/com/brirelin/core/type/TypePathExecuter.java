/*
 * Resolves path expressions against the tree of types instead of an XML instance, climbing parents
 * and matching children by name, attribute flag or text-content flag. getTypeForXPath walks one
 * step at a time through step, which looks first for a named child (findChild) and then for a
 * concrete type standing in for an abstract one (findConcrete). getTypesForXPath instead fans out
 * over sets of types, so a list contributes all its entries. Both see through anonymous model
 * groups and show only the chosen alternative of a choice or abstract type. Nothing is kept
 * between calls beyond the lazily created shared instance.
 */
package com.brirelin.core.type;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

/**
 * Resolves simple location paths between types of the model: steps by name ("a/b", "item[2]"),
 * "@attribute", "text()", "." and "..", ".//name" for any depth, "/" from the root. Nested model
 * groups are looked through; ".." goes to the enclosing element.
 */
public class TypePathExecuter {

    /**
     * Created on first use by getInstance; the executer holds no other state, so one instance
     * serves every caller.
     */
    private static TypePathExecuter _instance;

    /**
     * Synchronized so that concurrent first calls cannot create two instances.
     */
    public static synchronized TypePathExecuter getInstance() {
        if (_instance == null) {
            _instance = new TypePathExecuter();
        }
        return _instance;
    }

    /**
     * The type the path leads to from source, or null.
     *
     * @param buildRecursion build the children of a recursive composite on the way
     * @param useEditingType a step to a list without index continues at the list's editing type
     *        (otherwise at its first entry); a list at the end of the path is returned itself
     */
    public Type getTypeForXPath(Type source, String xpath, boolean buildRecursion, boolean useEditingType) {
        Type current = source;
        String path = xpath.trim();
        // For "/order[1]/item" the first step "order[1]" loses its "[1]", must equal the root's
        // name or the result is null, and the walk goes on with "item" from the root.
        if (path.startsWith("/")) {
            current = root(source);
            path = path.substring(1);
            int slash = path.indexOf('/');
            String first = slash < 0 ? path : path.substring(0, slash);
            if (first.endsWith("[1]")) {
                first = first.substring(0, first.length() - 3);
            }
            if (!first.equals(current.getName())) {
                return null;
            }
            path = slash < 0 ? "" : path.substring(slash + 1);
        }
        // StringTokenizer skips empty tokens, so "a//b" is read as "a/b" here; only
        // getTypesForXPath treats a leading ".//" as any depth.
        StringTokenizer steps = new StringTokenizer(path, "/");
        while (current != null && steps.hasMoreTokens()) {
            String step = steps.nextToken();
            current = step(current, step, buildRecursion);
            // A list reached before the last step cannot take the next step itself, so the walk
            // moves to an entry; an empty list has no first entry and falls back to its editing
            // type.
            if (current != null && current.isList() && steps.hasMoreTokens()) {
                ListType list = (ListType) current;
                current = useEditingType || list.size() == 0 ? list.getEditingType() : list.get(0);
            }
        }
        return current;
    }

    /**
     * All types the path selects from source, with every entry of a list (and for ".//name" every
     * descendant of that name); choices contribute only their chosen alternative.
     */
    public List getTypesForXPath(Type source, String xpath) {
        Vector current = new Vector();
        current.add(source);
        String path = xpath.trim();
        boolean anyDepth = false;
        // Only the first step may be searched at any depth; anyDepth is cleared after that step,
        // so ".//a/b" finds every a and then only direct b children.
        if (path.startsWith(".//")) {
            anyDepth = true;
            path = path.substring(3);
        } else if (path.startsWith("./")) {
            path = path.substring(2);
        }
        StringTokenizer steps = new StringTokenizer(path, "/");
        while (steps.hasMoreTokens()) {
            String step = steps.nextToken();
            Vector next = new Vector();
            for (int i = 0; i < current.size(); i++) {
                Type type = (Type) current.get(i);
                // "." keeps each current type; ".." is not handled here and would only match a
                // child literally named "..".
                if (step.equals(".")) {
                    next.add(type);
                } else if (anyDepth) {
                    collectDescendants(type, step, next);
                } else {
                    collectChildren(type, step, next);
                }
            }
            anyDepth = false;
            current = next;
        }
        return current;
    }

    private void collectChildren(Type type, String name, List result) {
        List children = visibleChildren(type);
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            // Anonymous groups are searched in place of the group itself, so their members count
            // as children of type.
            if (((AbstractType) child).isAnonymous()) {
                collectChildren(child, name, result);
            } else if (matches(child, name)) {
                // A matching list adds its entries, not the list, so "item" selects every item.
                if (child.isList()) {
                    result.addAll(((ListType) child).getList());
                } else {
                    result.add(child);
                }
            }
        }
    }

    private void collectDescendants(Type type, String name, List result) {
        List children = visibleChildren(type);
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            // Lists are never added here, but the recursion goes on into them, so their entries
            // can match at the next level down.
            if (matches(child, name) && !child.isList()) {
                result.add(child);
            }
            collectDescendants(child, name, result);
        }
    }

    private List visibleChildren(Type type) {
        // An unchosen choice or abstract type yields an empty list, so nothing below it is
        // selected.
        if ((type.isChoice() || type.isAbstract()) && !type.isList()) {
            Vector chosen = new Vector();
            if (type.getChoosenType() != null) {
                chosen.add(type.getChoosenType());
            }
            return chosen;
        }
        return type.getDirectChildren();
    }

    private boolean matches(Type type, String step) {
        if (step.startsWith("@")) {
            // "@name" matches only types whose schema element is an attribute, and a plain name
            // never matches an attribute, so "@id" and "id" can refer to different children.
            return type.getSchemaElement() != null && type.getSchemaElement().isAttribute()
                    && type.getName().equals(step.substring(1));
        }
        if (step.equals("text()")) {
            return ((AbstractType) type).isTextContent();
        }
        // a virtual type has no schema element
        return (type.getSchemaElement() == null || !type.getSchemaElement().isAttribute())
                && !((AbstractType) type).isTextContent() && type.getName().equals(step);
    }

    private Type step(Type current, String step, boolean buildRecursion) {
        if (step.equals(".")) {
            return current;
        }
        if (step.equals("..")) {
            Type parent = current.getParent();
            // Lists and anonymous groups are not elements, so ".." climbs past them; from an item
            // inside a list it lands on the element holding the list.
            while (parent != null && (parent.isList() || ((AbstractType) parent).isAnonymous())) {
                parent = parent.getParent();
            }
            return parent;
        }
        int index = -1;
        String name = step;
        // "item[2]" gives name "item" and index 2; a step like "[2]" with nothing before the
        // bracket is kept whole as a name, and a non-numeric index makes the step fail with null.
        if (step.endsWith("]") && step.indexOf('[') > 0) {
            name = step.substring(0, step.indexOf('['));
            try {
                index = Integer.parseInt(step.substring(step.indexOf('[') + 1, step.length() - 1).trim());
            } catch (NumberFormatException ex) {
                return null;
            }
        }
        // Children of a recursive composite exist only once built, so without this the lookup
        // below could not find them.
        if (buildRecursion && current instanceof CompositeType && !current.hasRecursionBeenBuilt()) {
            ((CompositeType) current).buildRecursion();
        }
        Type child = findChild(current, name);
        if (child == null) {
            return findConcrete(current, name, index);
        }
        // Index 1 on a single child selects it and a higher one fails; on a list "[3]" returns
        // entry get(2), null past the end. Without an index, or with "[0]", the child itself (even
        // a list) is returned.
        if (index > 0) {
            if (!child.isList()) {
                return index == 1 ? child : null;
            }
            ListType list = (ListType) child;
            return index <= list.size() ? list.get(index - 1) : null;
        }
        return child;
    }

    /**
     * A concrete type standing (under its own element name) in the place of an abstract child or
     * list entry; the index counts the entries of that name.
     */
    private Type findConcrete(Type type, String name, int index) {
        // An abstract type's concrete children live below its chosen type, so the search continues
        // there.
        if (type.isAbstract() && !type.isList() && type.getChoosenType() != null) {
            return findConcrete(type.getChoosenType(), name, index);
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            if (child.isList() && ((AbstractType) child).isAnonymous()) {
                ListType list = (ListType) child;
                int count = 0;
                for (int e = 0; e < list.size(); e++) {
                    Type written = ((AbstractType) list.get(e)).getWrittenChild(name);
                    // The count includes only entries that wrote a child of that name; Math.max
                    // makes a missing index (-1) or 0 pick the first one.
                    if (written != null && ++count == Math.max(index, 1)) {
                        return written;
                    }
                }
            } else if (child.isList() && ((ListType) child).getEditingType().isAbstract()) {
                ListType list = (ListType) child;
                int count = 0;
                for (int e = 0; e < list.size(); e++) {
                    // In a list of abstract entries, each entry's chosen type is compared by its
                    // own name, so "circle[2]" is the second entry whose chosen type is named
                    // circle.
                    Type chosen = list.get(e).getChoosenType();
                    if (chosen != null && chosen.getName().equals(name) && ++count == Math.max(index, 1)) {
                        return chosen;
                    }
                }
            } else if (child.isAbstract() && !child.isList() && child.getChoosenType() != null
                    && child.getChoosenType().getName().equals(name) && index <= 1) {
                return child.getChoosenType();
            }
        }
        return null;
    }

    private Type findChild(Type type, String name) {
        if (type.isAbstract() && !type.isList() && type.getChoosenType() != null) {
            return findChild(type.getChoosenType(), name);
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            // Direct children are tried first, so a child of the same name inside an anonymous
            // group is used only when no direct one exists.
            if (matches(child, name)) {
                return child;
            }
        }
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            // Anonymous lists are skipped here; findConcrete handles them through their entries'
            // written children.
            if (((AbstractType) child).isAnonymous() && !child.isList()) {
                Type found = findChild(child, name);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private Type root(Type type) {
        // Climbs to the type that has no parent, which absolute paths start from.
        while (type.getParent() != null) {
            type = type.getParent();
        }
        return type;
    }
}
