/*
 * Wraps a Xerces XSModel. On construction it indexes every global element by name and picks a
 * default root, then answers the lookups the type model needs. The root can be changed only to a
 * name from that index. Code tables are created on first request and shared after that.
 * Substitution groups and derived types are computed from the model on each call, with abstract
 * declarations left out.
 */
package com.brirelin.core.schema;

import com.brirelin.core.dom.CodeTables;

import java.net.URL;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSConstants;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModel;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSNamedMap;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;

/**
 * A loaded XML schema: its global elements, the chosen root element and the lookups the type
 * model needs (substitution groups, derived types).
 */
public class XMLSchema {

    private XSModel _model;
    private URL _url;
    private String _rootName;
    /**
     * Insertion order follows the model's component order, which decides both the default root and
     * the fallback when every element is referenced.
     */
    private Map _globalElements = new LinkedHashMap();
    private CodeTables _codeTables;

    public XMLSchema(XSModel model, URL url) {
        _model = model;
        _url = url;
        XSNamedMap elements = model.getComponents(XSConstants.ELEMENT_DECLARATION);
        for (int i = 0; i < elements.getLength(); i++) {
            XSElementDeclaration element = (XSElementDeclaration) elements.item(i);
            // Occurrence is 1..1 because a global declaration carries none of its own.
            _globalElements.put(element.getName(), new SchemaNode(this, element, 1, 1));
        }
        // This must run after the map is filled, since the default is chosen from it.
        _rootName = getDefaultRootName();
    }

    /** Name to SchemaNode of every global element. */
    public Map getGlobalElements() {
        return _globalElements;
    }

    public String getRootName() {
        return _rootName;
    }

    /**
     * @throws SchemaCreationException when the name is not a global element
     */
    public void setRootName(String rootName) {
        // Names are matched exactly against the local names used as keys, with no namespace.
        if (!_globalElements.containsKey(rootName)) {
            throw new SchemaCreationException("Specified root name '" + rootName
                    + "' is not a global element of " + _url);
        }
        _rootName = rootName;
    }

    public SchemaNode getRootElement() {
        return (SchemaNode) _globalElements.get(_rootName);
    }

    public CodeTables getCodeTables() {
        if (_codeTables == null) {
            _codeTables = new CodeTables();
        }
        return _codeTables;
    }

    /** The elements that may stand for the given one (its substitution group), abstract ones left out. */
    public Vector getSubstitutes(XSElementDeclaration element) {
        Vector result = new Vector();
        XSObjectList members = _model.getSubstitutionGroup(element);
        // The loop also ends at once when the model returns no list.
        for (int i = 0; members != null && i < members.getLength(); i++) {
            XSElementDeclaration member = (XSElementDeclaration) members.item(i);
            if (!member.getAbstract()) {
                result.add(member);
            }
        }
        return result;
    }

    /** The named complex types derived from the given one, abstract ones left out. */
    public Vector getDerivedTypes(XSTypeDefinition base) {
        Vector result = new Vector();
        XSNamedMap types = _model.getComponents(XSConstants.TYPE_DEFINITION);
        for (int i = 0; i < types.getLength(); i++) {
            XSTypeDefinition type = (XSTypeDefinition) types.item(i);
            // Both extension and restriction count, and the base itself is skipped. Only named
            // types from the model are considered. Example: with B extending A and C restricting
            // B, asking for A can give B and C.
            if (type != base && type instanceof XSComplexTypeDefinition
                    && !((XSComplexTypeDefinition) type).getAbstract()
                    && type.derivedFromType(base, (short) (XSConstants.DERIVATION_EXTENSION
                            | XSConstants.DERIVATION_RESTRICTION))) {
                result.add(type);
            }
        }
        return result;
    }

    /**
     * The first global element that no other declaration refers to, else the first global element.
     */
    private String getDefaultRootName() {
        // Collects the global elements that any content model refers to; only these are ruled out
        // as root candidates.
        Set referenced = new HashSet();
        XSNamedMap types = _model.getComponents(XSConstants.TYPE_DEFINITION);
        for (int i = 0; i < types.getLength(); i++) {
            collectReferences((XSTypeDefinition) types.item(i), referenced);
        }
        Iterator it = _globalElements.values().iterator();
        while (it.hasNext()) {
            // Anonymous types of global elements are reached only through this pass, because the
            // loop above sees named types alone.
            collectReferences(((XSElementDeclaration) ((SchemaNode) it.next()).getXSObject()).getTypeDefinition(),
                    referenced);
        }
        String first = null;
        it = _globalElements.values().iterator();
        while (it.hasNext()) {
            SchemaNode node = (SchemaNode) it.next();
            if (first == null) {
                first = node.getName();
            }
            // Example: with globals "item" then "order", where order's content refers to item,
            // "item" is referenced and "order" is returned.
            if (!referenced.contains(node.getXSObject())) {
                return node.getName();
            }
        }
        // Reached when every global element is referenced, for example two elements that refer to
        // each other.
        return first;
    }

    private void collectReferences(XSTypeDefinition type, Set referenced) {
        if (type instanceof XSComplexTypeDefinition && ((XSComplexTypeDefinition) type).getParticle() != null) {
            collectReferences(((XSComplexTypeDefinition) type).getParticle().getTerm(), referenced);
        }
    }

    private void collectReferences(XSTerm term, Set referenced) {
        if (term instanceof XSElementDeclaration) {
            XSElementDeclaration element = (XSElementDeclaration) term;
            // A reference to a global element is recorded but not followed, which also stops
            // recursion through elements that refer to themselves.
            if (element.getScope() == XSConstants.SCOPE_GLOBAL) {
                referenced.add(element);
            } else if (element.getTypeDefinition().getAnonymous()) {
                collectReferences(element.getTypeDefinition(), referenced);
            }
        } else if (term instanceof XSModelGroup) {
            XSObjectList particles = ((XSModelGroup) term).getParticles();
            for (int i = 0; i < particles.getLength(); i++) {
                collectReferences(((XSParticle) particles.item(i)).getTerm(), referenced);
            }
        }
    }
}
