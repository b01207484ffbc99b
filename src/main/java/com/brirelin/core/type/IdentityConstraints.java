package com.brirelin.core.type;

import com.brirelin.core.dom.Document;
import com.brirelin.core.schema.SchemaNode;

import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.Vector;

import org.apache.xerces.xs.StringList;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSIDCDefinition;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObject;

/**
 * The xs:key and xs:keyref constraints of a document's schema: which lists hold keys, which
 * values are keys or keyrefs, and whether every keyref value has its key.
 */
public class IdentityConstraints {

    private Document _dom;
    private Vector _keySelections;
    private Set _keyFields;
    private Set _keyRefFields;
    private Vector _reported = new Vector();

    public IdentityConstraints(Document dom) {
        _dom = dom;
    }

    /** A list whose entries a key selects, or a value that is a field of a key. */
    public boolean isKey(Type type) {
        init();
        if (type.getSchemaElement() == null) {
            return false;
        }
        XSObject declaration = type.getSchemaElement().getXSObject();
        return type.isList() ? _keySelections.contains(declaration) : _keyFields.contains(declaration);
    }

    /** A value that is a field of a keyref. */
    public boolean isKeyRef(Type type) {
        init();
        return type.getSchemaElement() != null && _keyRefFields.contains(type.getSchemaElement().getXSObject());
    }

    /** Collects, from the root's declaration down, what the keys and keyrefs select. */
    private void init() {
        if (_keySelections != null) {
            return;
        }
        _keySelections = new Vector();
        _keyFields = new HashSet();
        _keyRefFields = new HashSet();
        Vector nodes = new Vector();
        nodes.add(_dom.getSchema().getRootElement());
        Set visited = new HashSet();
        for (int n = 0; n < nodes.size(); n++) {
            SchemaNode node = (SchemaNode) nodes.get(n);
            if (!visited.add(node.getXSObject())) {
                continue;
            }
            List content = CompositeType.getContentNodes(node);
            for (int i = 0; content != null && i < content.size(); i++) {
                nodes.add(content.get(i));
            }
            if (!node.isElement()) {
                continue;
            }
            XSNamedMap constraints = ((XSElementDeclaration) node.getXSObject()).getIdentityConstraints();
            for (int c = 0; c < constraints.getLength(); c++) {
                XSIDCDefinition constraint = (XSIDCDefinition) constraints.item(c);
                List selected = selectNodes(node, constraint.getSelectorStr());
                Set fields = constraint.getCategory() == XSIDCDefinition.IC_KEYREF ? _keyRefFields : _keyFields;
                for (int s = 0; s < selected.size(); s++) {
                    SchemaNode selection = (SchemaNode) selected.get(s);
                    if (constraint.getCategory() == XSIDCDefinition.IC_KEY) {
                        _keySelections.add(selection.getXSObject());
                    }
                    StringList fieldPaths = constraint.getFieldStrs();
                    for (int f = 0; f < fieldPaths.getLength(); f++) {
                        List found = selectNodes(selection, fieldPaths.item(f));
                        for (int k = 0; k < found.size(); k++) {
                            fields.add(((SchemaNode) found.get(k)).getXSObject());
                        }
                    }
                }
            }
        }
    }

    /** The declarations a selector or field path reaches from a declaration. */
    private List selectNodes(SchemaNode from, String paths) {
        Vector result = new Vector();
        StringTokenizer alternatives = new StringTokenizer(paths, "|");
        while (alternatives.hasMoreTokens()) {
            String path = alternatives.nextToken().trim();
            boolean anyDepth = path.startsWith(".//");
            path = anyDepth ? path.substring(3) : path.startsWith("./") ? path.substring(2) : path;
            Vector current = new Vector();
            current.add(from);
            StringTokenizer steps = new StringTokenizer(path, "/");
            while (steps.hasMoreTokens()) {
                String step = steps.nextToken();
                Vector next = new Vector();
                for (int i = 0; i < current.size(); i++) {
                    if (step.equals(".")) {
                        next.add(current.get(i));
                    } else {
                        collect((SchemaNode) current.get(i), step, anyDepth, next, new HashSet());
                    }
                }
                anyDepth = false;
                current = next;
            }
            result.addAll(current);
        }
        return result;
    }

    private void collect(SchemaNode node, String step, boolean anyDepth, List result, Set visited) {
        if (!visited.add(node.getXSObject())) {
            return;
        }
        List content = CompositeType.getContentNodes(node);
        for (int i = 0; content != null && i < content.size(); i++) {
            SchemaNode child = (SchemaNode) content.get(i);
            if (child.isModelGroup()) {
                collect(child, step, anyDepth, result, visited);
                continue;
            }
            boolean attribute = step.startsWith("@");
            String name = attribute ? step.substring(1) : step;
            if (child.isAttribute() == attribute && name.equals(child.getName())) {
                result.add(child);
            }
            if (anyDepth && child.isElement()) {
                collect(child, step, true, result, visited);
            }
        }
    }

    // ---------------------------------------------------------------- instance checks

    /** The types of the document holding identity constraints. */
    private List getHolders() {
        Vector holders = new Vector();
        collectHolders(_dom.getRootType(), holders);
        return holders;
    }

    private void collectHolders(Type type, List holders) {
        if (type.getSchemaElement() != null && type.getSchemaElement().isElement() && !type.isList()
                && ((XSElementDeclaration) type.getSchemaElement().getXSObject()).getIdentityConstraints().getLength() > 0) {
            holders.add(type);
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            collectHolders((Type) children.get(i), holders);
        }
    }

    /** One value per field, each found below the selected type; null when a field has no value. */
    private String getTuple(Type selected, XSIDCDefinition constraint) {
        StringBuffer tuple = new StringBuffer();
        StringList fields = constraint.getFieldStrs();
        for (int f = 0; f < fields.getLength(); f++) {
            List found = TypePathExecuter.getInstance().getTypesForXPath(selected, fields.item(f));
            if (found.isEmpty() || !((Type) found.get(0)).isSimple()) {
                return null;
            }
            SimpleType field = (SimpleType) found.get(0);
            if (!field.isWritten() || field.getValue() == null || field.getValue().length() == 0) {
                return null;
            }
            tuple.append(field.getValue()).append('\u0000');
        }
        return tuple.toString();
    }

    private Set getKeyTuples(Type holder, XSIDCDefinition key) {
        Set tuples = new HashSet();
        List selected = TypePathExecuter.getInstance().getTypesForXPath(holder, key.getSelectorStr());
        for (int i = 0; i < selected.size(); i++) {
            String tuple = getTuple((Type) selected.get(i), key);
            if (tuple != null) {
                tuples.add(tuple);
            }
        }
        return tuples;
    }

    /**
     * True when the given list entry's key is used by a keyref value of the document.
     */
    public boolean isReferenced(Type entry) {
        List holders = getHolders();
        for (int h = 0; h < holders.size(); h++) {
            Type holder = (Type) holders.get(h);
            if (!entry.isDerivedFrom(holder)) {
                continue;
            }
            XSNamedMap constraints = ((XSElementDeclaration) holder.getSchemaElement().getXSObject()).getIdentityConstraints();
            for (int c = 0; c < constraints.getLength(); c++) {
                XSIDCDefinition keyRef = (XSIDCDefinition) constraints.item(c);
                if (keyRef.getCategory() != XSIDCDefinition.IC_KEYREF) {
                    continue;
                }
                XSIDCDefinition key = keyRef.getRefKey();
                if (!TypePathExecuter.getInstance().getTypesForXPath(holder, key.getSelectorStr()).contains(entry)) {
                    continue;
                }
                String tuple = getTuple(entry, key);
                List references = TypePathExecuter.getInstance().getTypesForXPath(holder, keyRef.getSelectorStr());
                for (int r = 0; tuple != null && r < references.size(); r++) {
                    if (tuple.equals(getTuple((Type) references.get(r), keyRef))) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Checks that each keyref value has its key.
     *
     * @param report give every keyref without key an error (and clear the errors of those fixed)
     * @return true when every keyref has its key
     */
    public boolean validate(boolean report) {
        Vector failing = new Vector();
        List holders = getHolders();
        for (int h = 0; h < holders.size(); h++) {
            Type holder = (Type) holders.get(h);
            XSNamedMap constraints = ((XSElementDeclaration) holder.getSchemaElement().getXSObject()).getIdentityConstraints();
            for (int c = 0; c < constraints.getLength(); c++) {
                XSIDCDefinition keyRef = (XSIDCDefinition) constraints.item(c);
                if (keyRef.getCategory() != XSIDCDefinition.IC_KEYREF) {
                    continue;
                }
                Set keys = getKeyTuples(holder, keyRef.getRefKey());
                List references = TypePathExecuter.getInstance().getTypesForXPath(holder, keyRef.getSelectorStr());
                for (int r = 0; r < references.size(); r++) {
                    Type reference = (Type) references.get(r);
                    String tuple = getTuple(reference, keyRef);
                    if (tuple != null && !keys.contains(tuple)) {
                        List field = TypePathExecuter.getInstance().getTypesForXPath(reference,
                                keyRef.getFieldStrs().item(0));
                        failing.add(new Object[] {field.get(0), "'" + tuple.replace('\u0000', ' ').trim()
                                + "' has no key '" + keyRef.getRefKey().getName() + "'"});
                    }
                }
            }
        }
        if (report) {
            for (int i = 0; i < _reported.size(); i++) {
                ((SimpleType) _reported.get(i)).validateValue();
            }
            _reported.clear();
            for (int i = 0; i < failing.size(); i++) {
                Object[] failure = (Object[]) failing.get(i);
                SimpleType field = (SimpleType) failure[0];
                field.showMessage((String) failure[1], "error", false, false);
                _reported.add(field);
            }
        }
        return failing.isEmpty();
    }
}
