package com.brirelin.core.type;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.schema.XMLSchema;

import java.util.List;
import java.util.Vector;

import org.apache.xerces.xs.XSAttributeUse;
import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSModelGroup;
import org.apache.xerces.xs.XSObjectList;
import org.apache.xerces.xs.XSParticle;
import org.apache.xerces.xs.XSTerm;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A type with child types: an element of complex type (attributes, simple content, the particles
 * of its sequence, all or choice) or a nested model group. For a choice the children are the
 * alternatives and only the chosen one is written; for an abstract element or type they are the
 * concrete types it can be. A composite whose type already encloses it is recursive and builds its
 * children only on demand.
 */
public abstract class CompositeType extends AbstractType {

    protected List _types = new Vector();
    private boolean _choice;
    private boolean _recursive;
    private boolean _built;

    public CompositeType(SchemaNode schemaElement, Type parent) {
        super(schemaElement, parent);
        // An abstract type is never a choice, even with choice content, because its children are
        // its derived types. A null node gives false.
        _choice = schemaElement != null && !isAbstract() && isChoiceContent(schemaElement);
    }

    /**
     * The declarations of the content of an element of complex type or of a model group:
     * attributes, then the particles with nested single sequences flattened; a choice gives its
     * alternatives. Null when the node has no complex content.
     */
    static List getContentNodes(SchemaNode node) {
        XMLSchema schema = node.getSchema();
        Vector result = new Vector();
        XSModelGroup group;
        if (node.isModelGroup()) {
            group = (XSModelGroup) node.getXSObject();
        } else {
            XSTypeDefinition type = node.getTypeDefinition();
            if (!node.isElement() || !(type instanceof XSComplexTypeDefinition)) {
                return null;
            }
            XSComplexTypeDefinition complex = (XSComplexTypeDefinition) type;
            XSObjectList uses = complex.getAttributeUses();
            for (int i = 0; i < uses.getLength(); i++) {
                XSAttributeUse use = (XSAttributeUse) uses.item(i);
                // A required attribute occurs 1..1 and an optional one 0..1.
                result.add(new SchemaNode(schema, use, use.getRequired() ? 1 : 0, 1));
            }
            XSParticle particle = complex.getParticle();
            if (particle == null) {
                return result;
            }
            // Only a group occurring exactly once is unwrapped. A repeated group or an element
            // particle becomes a single content node.
            if (!(particle.getTerm() instanceof XSModelGroup) || particle.getMaxOccursUnbounded()
                    || particle.getMaxOccurs() != 1) {
                addParticle(schema, particle, result, false);
                return result;
            }
            group = (XSModelGroup) particle.getTerm();
        }
        if (group.getCompositor() == XSModelGroup.COMPOSITOR_CHOICE) {
            XSObjectList particles = group.getParticles();
            for (int i = 0; i < particles.getLength(); i++) {
                addParticle(schema, (XSParticle) particles.item(i), result, false);
            }
        } else {
            addSequence(schema, group, result, false);
        }
        return result;
    }

    private static void addSequence(XMLSchema schema, XSModelGroup group, List result, boolean optional) {
        XSObjectList particles = group.getParticles();
        for (int i = 0; i < particles.getLength(); i++) {
            XSParticle particle = (XSParticle) particles.item(i);
            XSTerm term = particle.getTerm();
            // Non-choice groups occurring exactly once are flattened into the parent's list. An
            // optional group makes all its particles optional. For example, sequence(a, sequence
            // minOccurs=0 (b, c)) gives a, then b and c each with minOccurs 0.
            if (term instanceof XSModelGroup && ((XSModelGroup) term).getCompositor() != XSModelGroup.COMPOSITOR_CHOICE
                    && !particle.getMaxOccursUnbounded() && particle.getMaxOccurs() == 1) {
                addSequence(schema, (XSModelGroup) term, result, optional || particle.getMinOccurs() == 0);
            } else {
                addParticle(schema, particle, result, optional);
            }
        }
    }

    private static void addParticle(XMLSchema schema, XSParticle particle, List result, boolean optional) {
        // Terms that are neither elements nor groups, such as wildcards, add no node.
        if (particle.getTerm() instanceof XSElementDeclaration || particle.getTerm() instanceof XSModelGroup) {
            SchemaNode node = SchemaNode.forParticle(schema, particle);
            // Only minOccurs is lowered; maxOccurs is kept.
            result.add(optional ? node.withOccurs(0, node.getMaxOccurs()) : node);
        }
    }

    static boolean isChoiceContent(SchemaNode node) {
        if (node.isModelGroup()) {
            return ((XSModelGroup) node.getXSObject()).getCompositor() == XSModelGroup.COMPOSITOR_CHOICE;
        }
        XSTypeDefinition type = node.getTypeDefinition();
        if (node.isElement() && type instanceof XSComplexTypeDefinition) {
            XSParticle particle = ((XSComplexTypeDefinition) type).getParticle();
            // Uses the same rule as getContentNodes: a choice that can repeat is one child, not
            // the alternatives of this composite.
            return particle != null && particle.getTerm() instanceof XSModelGroup
                    && ((XSModelGroup) particle.getTerm()).getCompositor() == XSModelGroup.COMPOSITOR_CHOICE
                    && !particle.getMaxOccursUnbounded() && particle.getMaxOccurs() == 1;
        }
        return false;
    }

    /**
     * Creates the children, unless an enclosing type has the same type definition (then the
     * composite is recursive and waits for buildRecursion).
     */
    void buildContent() {
        // Building eagerly here would keep creating children of the same type without end. A
        // recursive composite is therefore left empty and is not written until its recursion is
        // built.
        if (!(_parent instanceof ListType) && isEnclosedBySameType(_schemaElement, _parent)) {
            _recursive = true;
            _serializable = false;
            return;
        }
        buildChildren();
    }

    /** True when an element of the node's type encloses parent (lists and groups aside). */
    static boolean isEnclosedBySameType(SchemaNode node, Type parent) {
        if (node == null || !node.isElement()) {
            return false;
        }
        for (Type t = parent; t != null; t = t.getParent()) {
            // Type definitions are compared by identity, and list types are passed over.
            if (!t.isList() && t.getSchemaElement() != null && t.getSchemaElement().isElement()
                    && t.getSchemaElement().getTypeDefinition() == node.getTypeDefinition()) {
                return true;
            }
        }
        return false;
    }

    private void buildChildren() {
        _types = new Vector();
        if (isAbstract()) {
            _types.addAll(getDerivedTypes());
        } else {
            List nodes = getContentNodes(_schemaElement);
            for (int i = 0; nodes != null && i < nodes.size(); i++) {
                _types.add(createType((SchemaNode) nodes.get(i), this));
            }
            XSTypeDefinition type = _schemaElement.getTypeDefinition();
            if (_schemaElement.isElement() && type instanceof XSComplexTypeDefinition
                    && ((XSComplexTypeDefinition) type).getContentType() == XSComplexTypeDefinition.CONTENTTYPE_SIMPLE) {
                // The simple content value goes last, after the attributes, as a text child
                // occurring 1..1.
                _types.add(new SimpleType(_schemaElement.withOccurs(1, 1), this, true));
            }
        }
        // Must be set before addVirtualTypes, which returns early on an unbuilt group.
        _built = true;
        addVirtualTypes();
    }

    /**
     * Adds, once, the formula virtual types that the document's XUI defines for this group; they
     * are shown but never written.
     */
    private void addVirtualTypes() {
        // Lists, choices, abstract and anonymous groups get no virtual types. The name check below
        // keeps repeated calls from adding a name twice.
        if (!_built || getDOM() == null || isList() || isChoice() || isAbstract() || isAnonymous()) {
            return;
        }
        List entries = getDOM().getGlobalDefinition().getVirtualEntries(this);
        for (int i = 0; i < entries.size(); i++) {
            Element entry = (Element) entries.get(i);
            if (getDirectChild(entry.getAttribute("name")) == null) {
                _types.add(new VirtualType(this, entry.getAttribute("name"), entry.getAttribute("formula")));
            }
        }
    }

    /**
     * Adds the formula virtual types to the groups of a tree built before it knew its document.
     */
    public static void addVirtualTypes(Type tree) {
        // Each composite adds its own entries. Names already present are skipped, so walking a
        // tree twice adds nothing.
        if (tree instanceof CompositeType) {
            ((CompositeType) tree).addVirtualTypes();
        }
        List children = tree.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            addVirtualTypes((Type) children.get(i));
        }
    }

    /**
     * Builds the children of a recursive composite and tells the document's listeners of them.
     */
    public void buildRecursion() {
        // Does nothing once built. Otherwise it builds and marks the composite to be written, then
        // fires one NODE_ADDED per child.
        if (!_built) {
            buildChildren();
            setSerializable(true);
            for (int i = 0; i < _types.size(); i++) {
                fireDOMChanged(new DOMChangeEvent(_types.get(i), DOMChangeEvent.NODE_ADDED, -1));
            }
        }
    }

    /**
     * Removes the children of a recursive composite again.
     */
    public void deleteRecursion() {
        // Only a recursive composite is torn down. Listeners hear of each child before it is
        // released. Clearing _built lets buildRecursion build it again.
        if (_recursive && _built) {
            List removed = _types;
            for (int i = 0; i < removed.size(); i++) {
                fireDOMChanged(new DOMChangeEvent(removed.get(i), DOMChangeEvent.NODE_REMOVED, -1));
                ((AbstractType) removed.get(i)).release();
            }
            _types = new Vector();
            _built = false;
            setSerializable(false);
        }
    }

    public boolean isComposite() {
        return true;
    }

    public boolean isChoice() {
        return _choice;
    }

    public boolean isRecursive() {
        return _recursive;
    }

    public boolean hasRecursionBeenBuilt() {
        return _built;
    }

    public List getDirectChildren() {
        return _types;
    }

    /** The names of the alternatives of a choice or of the concrete types of an abstract type. */
    public String[] getChoiceNames() {
        // An abstract type lists its derived type names, not _types.
        if (isAbstract()) {
            return getDerivedTypeNames();
        }
        String[] names = new String[_types.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((Type) _types.get(i)).getName();
        }
        return names;
    }

    /**
     * Makes the alternative of the given name the chosen one and returns it (null when there is none).
     */
    public Type createChoiceType(String name) {
        Type alternative = isAbstract() ? getDerivedType(name) : getDirectChild(name);
        if (alternative != null) {
            setChoosenType(alternative);
        }
        return alternative;
    }

    void childSerialized(AbstractType child) {
        // Writing a child of a choice or abstract type makes it the chosen one, so only that
        // alternative is written.
        if ((isChoice() || isAbstract()) && _types.contains(child) && _choosenType != child) {
            setChoosenType(child);
        }
        super.childSerialized(child);
    }

    // ---------------------------------------------------------------- XML

    void appendTo(Node parent, org.w3c.dom.Document doc, boolean force) {
        // force comes from a parent choice writing its chosen alternative, which is written even
        // when not marked serializable.
        if (!force && !isSerializable()) {
            return;
        }
        if (isAbstract()) {
            appendChoosenAlternative(parent, doc, true);
            return;
        }
        // An anonymous group has no element of its own; its children go straight into the parent's
        // element.
        Node target = isAnonymous() ? parent : createElement(parent, doc);
        if (isChoice()) {
            if (_choosenType != null) {
                ((AbstractType) _choosenType).appendTo(target, doc, true);
            }
        } else {
            for (int i = 0; i < _types.size(); i++) {
                ((AbstractType) _types.get(i)).appendTo(target, doc, false);
            }
        }
    }

    void bindHolder(Element holder) {
        if (isAnonymous()) {
            // An anonymous group binds the holder's children directly to its content.
            bindContent(getChildElements(holder), 0);
        } else {
            bindElements(getChildElements(holder), 0);
        }
    }

    boolean accepts(Element element) {
        // Having no element of its own, an anonymous group accepts an element whenever one of its
        // children does.
        if (isAnonymous()) {
            for (int i = 0; i < _types.size(); i++) {
                if (((AbstractType) _types.get(i)).accepts(element)) {
                    return true;
                }
            }
            return false;
        }
        return super.accepts(element);
    }

    int bindElements(List elements, int pos) {
        if (isAnonymous()) {
            int next = bindContent(elements, pos);
            // Becomes serializable only when at least one element was consumed.
            if (next > pos) {
                setSerializable(true);
            }
            return next;
        }
        return super.bindElements(elements, pos);
    }

    void bind(Element element) {
        // When another type is chosen for the element, that type binds it and this one is still
        // marked to be written.
        AbstractType target = chooseFor(element);
        if (target != this) {
            setSerializable(true);
            target.bind(element);
            return;
        }
        // A recursive composite is built on demand when a document element reaches it.
        if (!_built) {
            buildChildren();
        }
        setSerializable(true);
        for (int i = 0; i < _types.size(); i++) {
            AbstractType child = (AbstractType) _types.get(i);
            // Attributes and text content are read from the element itself, before its element
            // children.
            if (child.isTextContent() || (child.getSchemaElement() != null && child.getSchemaElement().isAttribute())) {
                child.bindHolder(element);
            }
        }
        bindContent(getChildElements(element), 0);
    }

    /**
     * Fills the element children: a choice takes the first alternative that accepts the next
     * element; otherwise the children take elements in order. An all group takes them in any
     * order and moves the children it filled to the end, in that order, so they are written so.
     */
    int bindContent(List elements, int pos) {
        if (isChoice()) {
            // The first alternative that accepts wins, so order matters. When no alternative
            // accepts or no elements remain, pos comes back unchanged.
            for (int i = 0; pos < elements.size() && i < _types.size(); i++) {
                AbstractType alternative = (AbstractType) _types.get(i);
                if (alternative.accepts((Element) elements.get(pos))) {
                    setChoosenType(alternative);
                    return alternative.bindElements(elements, pos);
                }
            }
            return pos;
        }
        // Each child takes elements from pos on, in order. The result is the position after the
        // last element consumed.
        if (!"all".equals(getAllCompositor())) {
            for (int i = 0; i < _types.size(); i++) {
                pos = ((AbstractType) _types.get(i)).bindElements(elements, pos);
            }
            return pos;
        }
        Vector filled = new Vector();
        // Passes repeat until one consumes nothing, and each pass stops at the first child that
        // consumed. For children a, b, c and elements c, a, the passes fill c, then a, then
        // nothing, so _types becomes b, c, a.
        for (int before = -1; before != pos;) {
            before = pos;
            for (int i = 0; i < _types.size() && pos == before; i++) {
                pos = ((AbstractType) _types.get(i)).bindElements(elements, pos);
                if (pos != before) {
                    filled.add(_types.get(i));
                }
            }
        }
        _types.removeAll(filled);
        _types.addAll(filled);
        return pos;
    }

    private String getAllCompositor() {
        // A model group gives its compositor name. An element looks at the top group of its
        // complex type.
        if (_schemaElement.isModelGroup()) {
            return _schemaElement.getCompositorName();
        }
        XSTypeDefinition type = _schemaElement.getTypeDefinition();
        if (type instanceof XSComplexTypeDefinition && ((XSComplexTypeDefinition) type).getParticle() != null
                && ((XSComplexTypeDefinition) type).getParticle().getTerm() instanceof XSModelGroup) {
            return ((XSModelGroup) ((XSComplexTypeDefinition) type).getParticle().getTerm()).getCompositor()
                    == XSModelGroup.COMPOSITOR_ALL ? "all" : null;
        }
        return null;
    }
}
