package com.brirelin.core.type;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.error.Error;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.schema.XMLSchema;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.core.xui.XUIDefinition;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeSupport;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.xerces.xs.XSComplexTypeDefinition;
import org.apache.xerces.xs.XSElementDeclaration;
import org.apache.xerces.xs.XSTypeDefinition;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * State and behaviour shared by every model type: schema node, parent, document, serialization
 * state, client properties, messages, the chosen alternative of a choice or abstract type, and
 * the reading and writing of its XML.
 */
public abstract class AbstractType implements Type {

    public static final int SIMPLE_TYPE = 1;
    public static final int EMPTY_TYPE = 2;
    public static final int VIRTUAL_TYPE = 3;
    public static final int COMPLEX_GROUP = 64;
    public static final int SIMPLE_GROUP = 65;
    public static final int SIMPLE_TYPE_LIST = 128;
    public static final int SIMPLE_GROUP_LIST = 129;
    public static final int COMPLEX_GROUP_LIST = 130;

    /** The name the views repopulate on (SimpleTypeDateView reads exactly this one). */
    public static final String PROPERTY_VALUE = "propertyChange";
    public static final String PROPERTY_CHOOSEN_TYPE = "propertyChangeChoosenType";
    public static final String PROPERTY_SERIALIZABLE = "propertyChangeSerializable";

    /**
     * The namespace of xsi:type: createElement writes it and chooseFor reads it.
     */
    static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    protected XUIDefinition _uiDefinition;
    protected SchemaNode _schemaElement;
    protected Type _parent;
    protected Document _dom;
    protected boolean _serializable;
    private boolean _released;
    protected Type _choosenType;
    private Vector _derivedTypes;
    private boolean _removedFromTree;
    private PropertyChangeSupport _propertyChangeSupport;
    private Hashtable _clientProperties;

    protected AbstractType(SchemaNode schemaElement, Type parent) {
        _schemaElement = schemaElement;
        _parent = parent;
        // Only a declaration with minOccurs above 0 starts serializable. A type without a schema
        // node never does.
        _serializable = schemaElement != null && schemaElement.getMinOccurs() > 0;
    }

    // ---------------------------------------------------------------- creation from the schema

    /**
     * Creates the type of a declaration: a list for a repeated particle, otherwise a single type.
     */
    static AbstractType createType(SchemaNode node, Type parent) {
        if (node.isRepeated()) {
            // The list kind is decided by the shape of a single entry. Model groups and simple
            // particles are checked first on the particle itself.
            SchemaNode entry = node.withOccurs(1, 1);
            AbstractListType list;
            if (node.isModelGroup()) {
                list = isSimpleGroup(node) ? (AbstractListType) new SimpleGroupList(node, parent)
                        : new ComplexGroupList(node, parent);
            } else if (node.isSimple() || isEmpty(node)) {
                list = new SimpleTypeList(node, parent);
            } else if (isSimpleGroup(entry) && !entry.isAbstract()) {
                list = new SimpleGroupList(node, parent);
            } else {
                list = new ComplexGroupList(node, parent);
            }
            // Required entries are created only once the list exists, since each takes the list as
            // its parent.
            list.createRequiredEntries();
            return list;
        }
        return createSingle(node, parent);
    }

    static AbstractType createSingle(SchemaNode node, Type parent) {
        if (node.isAttribute() || node.isSimple()) {
            return new SimpleType(node, parent);
        }
        // An abstract empty element is not an EmptyType and becomes a ComplexGroup.
        if (isEmpty(node) && !node.isAbstract()) {
            return new EmptyType(node, parent);
        }
        CompositeType composite;
        if (isSimpleGroup(node) && !node.isAbstract()) {
            composite = new SimpleGroup(node, parent);
        } else {
            composite = new ComplexGroup(node, parent);
        }
        // buildContent runs after construction, so the children are created with a finished
        // parent.
        composite.buildContent();
        return composite;
    }

    private static boolean isEmpty(SchemaNode node) {
        XSTypeDefinition type = node.getTypeDefinition();
        // An element with empty content but with attributes is not counted as empty here.
        return node.isElement() && type instanceof XSComplexTypeDefinition
                && ((XSComplexTypeDefinition) type).getContentType() == XSComplexTypeDefinition.CONTENTTYPE_EMPTY
                && ((XSComplexTypeDefinition) type).getAttributeUses().getLength() == 0;
    }

    /**
     * A group whose content is only single simple values and attributes, in a sequence or all.
     */
    static boolean isSimpleGroup(SchemaNode node) {
        List children = CompositeType.getContentNodes(node);
        // A choice is never a simple group.
        if (children == null || CompositeType.isChoiceContent(node)) {
            return false;
        }
        for (int i = 0; i < children.size(); i++) {
            SchemaNode child = (SchemaNode) children.get(i);
            if (child.isModelGroup() || child.isRepeated() || !(child.isSimple() || child.isAttribute())
                    || child.isAbstract()) {
                return false;
            }
        }
        // This is also true when there are no content nodes at all.
        return true;
    }

    // ---------------------------------------------------------------- identity and place

    public String getName() {
        if (_schemaElement == null) {
            return "";
        }
        if (_schemaElement.isModelGroup()) {
            // A model group is named by its compositor.
            return _schemaElement.getCompositorName();
        }
        return _schemaElement.getName();
    }

    /** The label of the type's style, else its name. */
    public String getShortCaption() {
        String label = getStyle().getLabelText();
        // getStyle creates the XUI definition when there is none yet.
        return label != null && label.length() > 0 ? label : getName();
    }

    public String getDisplayValue() {
        return "";
    }

    public String getXPathLocation() {
        Hashtable cache = getDOM() == null ? null : getDOM().getXPathCache();
        // Once cached, a path is returned until its entry leaves the cache, even after the type
        // has moved.
        if (cache != null && cache.get(this) != null) {
            return (String) cache.get(this);
        }
        // Only the root builds its own step; every other path comes from its parent.
        String xpath = _parent == null ? "/" + getName() : ((AbstractType) _parent).getXPathOf(this);
        if (cache != null) {
            cache.put(this, xpath);
        }
        return xpath;
    }

    /** The location of a child of this type. */
    protected String getXPathOf(AbstractType child) {
        String base = getXPathLocation();
        if (isAbstract() && !isList()) {
            // a concrete type stands in the place of the abstract one, under its own element name
            int slash = base.lastIndexOf('/');
            String step = base.substring(slash + 1);
            // Outside a list, the predicate of the step is kept: a base of ".../x[2]" gives
            // ".../child[2]".
            String index = step.indexOf('[') < 0 ? "" : step.substring(step.indexOf('['));
            if (_parent instanceof ListType) {
                ListType list = (ListType) _parent;
                int count = 0;
                // Counts the entries up to and including this one whose choice has the child's
                // name. With choices b, c, b, the third entry's child gets "b[2]".
                for (int i = 0; i <= list.indexOf(this); i++) {
                    Type chosen = list.get(i).getChoosenType();
                    if (chosen != null && chosen.getName().equals(child.getName())) {
                        count++;
                    }
                }
                // At least [1]. This also covers a type not in the list, where indexOf is -1 and
                // the loop does not run.
                index = "[" + Math.max(count, 1) + "]";
            }
            return base.substring(0, slash + 1) + child.getName() + index;
        }
        if (child.isAnonymous()) {
            // A group has no element, so its child sits at the group's location.
            return base;
        }
        if (isAnonymous() && _parent instanceof ListType && !child._schemaElement.isAttribute()
                && !child.isTextContent()) {
            ListType list = (ListType) _parent;
            // an entry of a repeated group: count the elements of that name in the entries so far
            int count = 0;
            for (int i = 0; i <= list.indexOf(this); i++) {
                // Entries whose choice wrote another child are not counted, so positions follow
                // the elements actually written.
                if (((AbstractType) list.get(i)).getWrittenChild(child.getName()) != null) {
                    count++;
                }
            }
            return base + "/" + child.getName() + "[" + Math.max(count, 1) + "]";
        }
        if (child.isTextContent()) {
            return base + "/text()";
        }
        if (child._schemaElement != null && child._schemaElement.isAttribute()) {
            return base + "/@" + child.getName();
        }
        return base + "/" + child.getName();
    }

    public Document getDOM() {
        if (_dom == null && _parent != null) {
            // Only the root and copies hold a document. Every other type reaches it through its
            // parent.
            return _parent.getDOM();
        }
        return _dom;
    }

    public void setDOM(Document dom) {
        _dom = dom;
    }

    public Type getParent() {
        return _parent;
    }

    public void setParent(Type parent) {
        _parent = parent;
    }

    /** The nearest enclosing list: the one whose entry is this type or holds it; null when none. */
    public ListType getParentList() {
        // Starts at the parent, so a list never returns itself.
        for (Type type = _parent; type != null; type = type.getParent()) {
            if (type instanceof ListType) {
                return (ListType) type;
            }
        }
        return null;
    }

    public boolean isRoot() {
        return _parent == null;
    }

    /**
     * True when the type is part of its document's tree: every list on the way up holds it, and
     * the way ends at the document's root (editing types and fresh copies are not attached).
     */
    public boolean isAttached() {
        Type type = this;
        while (type.getParent() != null) {
            // An editing type stops here, because its parent list does not contain it.
            if (type.getParent() instanceof ListType && !((ListType) type.getParent()).contains(type)) {
                return false;
            }
            type = type.getParent();
        }
        return getDOM() != null && getDOM().getRootType() == type;
    }

    public Type getRepresentedTreeNodeParent() {
        Type type = this;
        // This type itself counts. The result is null when no type on the way is a tree node.
        while (type != null && !type.isRepresentedAsTreeNode()) {
            type = type.getParent();
        }
        return type;
    }

    public Type getViewContextType() {
        return (Type) getClientProperty("VIEW_HOLDER_TYPE");
    }

    public List getDirectChildren() {
        return new Vector();
    }

    /** The value of the direct simple child of the given name, or null. */
    public String getDirectChildValue(String name) {
        Type child = getDirectChild(name);
        // Also null when the child exists but is not simple.
        return child != null && child.isSimple() ? ((SimpleType) child).getValue() : null;
    }

    /** The direct child of that name that is written (the chosen one in a choice), or null. */
    Type getWrittenChild(String name) {
        Type child = getDirectChild(name);
        // In a choice or abstract type, only the chosen child is written.
        if (child == null || ((isChoice() || isAbstract()) && getChoosenType() != child)) {
            return null;
        }
        return child;
    }

    public Type getDirectChild(String name) {
        List children = getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            if (child.getName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    /**
     * A descendant of the given name, looked for breadth first (anonymous groups and lists are
     * looked through).
     */
    public Type getChild(String name) {
        List level = getDirectChildren();
        // Breadth first, so the shallowest match wins. This type itself is never matched, and name
        // must not be null.
        while (!level.isEmpty()) {
            Vector next = new Vector();
            for (int i = 0; i < level.size(); i++) {
                Type child = (Type) level.get(i);
                if (name.equals(child.getName())) {
                    return child;
                }
                next.addAll(child.getDirectChildren());
            }
            level = next;
        }
        return null;
    }

    public boolean isDerivedFrom(Type type) {
        // True for this type itself and for any of its ancestors.
        for (Type t = this; t != null; t = t.getParent()) {
            if (t == type) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- schema

    public SchemaNode getSchemaElement() {
        return _schemaElement;
    }

    public SchemaNode getSchemaType() {
        if (_schemaElement == null) {
            return null;
        }
        SchemaNode simple = _schemaElement.getSimpleType();
        // The simple type node is taken only for a simple type or a simple declaration.
        if (simple != null && (isSimple() || _schemaElement.isSimple())) {
            return simple;
        }
        return _schemaElement.getTypeNode();
    }

    protected XMLSchema getSchema() {
        return _schemaElement == null ? null : _schemaElement.getSchema();
    }

    public boolean isSimple() {
        return false;
    }

    public boolean isComposite() {
        return false;
    }

    public boolean isList() {
        return false;
    }

    public boolean isChoice() {
        return false;
    }

    public boolean isEmpty() {
        return false;
    }

    public boolean isAbstract() {
        return _schemaElement != null && _schemaElement.isAbstract();
    }

    /** Unnamed: a nested model group, which has no element of its own. */
    public boolean isAnonymous() {
        return _schemaElement != null && _schemaElement.isModelGroup();
    }

    /** The simple content of an element that also has attributes. */
    boolean isTextContent() {
        return false;
    }

    public boolean isRecursive() {
        return false;
    }

    public boolean hasRecursionBeenBuilt() {
        return true;
    }

    public boolean isKey() {
        return getDOM() != null && getDOM().getIdentityConstraints().isKey(this);
    }

    public boolean isKeyRef() {
        return getDOM() != null && getDOM().getIdentityConstraints().isKeyRef(this);
    }

    public boolean isRequired() {
        if (_schemaElement == null || _schemaElement.getMinOccurs() == 0) {
            return false;
        }
        // Below a choice or a non-list abstract type only one alternative is written, so none of
        // them is required.
        return _parent == null || !(_parent.isChoice() || (_parent.isAbstract() && !_parent.isList()));
    }

    public boolean hasUndefinedChildren() {
        List children = getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            // True as soon as one direct child is optional.
            if (!((Type) children.get(i)).isRequired()) {
                return true;
            }
        }
        return false;
    }

    // ---------------------------------------------------------------- XUI

    public XUIDefinition getXUIDefinition() {
        return getXUIDefinition(true);
    }

    /**
     * @param lazyInit create the definition when there is none yet; without it, null may be returned
     */
    public XUIDefinition getXUIDefinition(boolean lazyInit) {
        if (_uiDefinition == null && lazyInit) {
            _uiDefinition = new XUIDefinition(this, null);
        }
        return _uiDefinition;
    }

    public StyleDefinition getStyle() {
        return getXUIDefinition().getStyle();
    }

    public boolean isRenderable() {
        // A released type never renders, whatever its style says.
        return !_released && getStyle().isVisible();
    }

    public void setVisible(boolean visible) {
        getStyle().setVisible(visible);
    }

    /** Makes a value required by the application (beyond the schema) and checks it again. */
    public void setApplicationRequired(boolean required) {
        getStyle().setApplicationRequired(required);
        TypeController.handleDynamicRequiredState(this, false);
    }

    public void setTreeIcon(String gifName) {
        getStyle().setTreeIcon(gifName);
        firePropertyChange("propertyChangeTreeIcon", null, gifName);
    }

    public boolean isRepresentedAsTreeNode() {
        return !_removedFromTree && (isComposite() || isList()) && !isAnonymous();
    }

    /** Shows this type in the navigation tree again. */
    public void addTreeNode(boolean shouldBeSerialized) {
        // The flag is cleared before the added event and set only after the removed event, so
        // listeners see a tree node in both events.
        _removedFromTree = false;
        setSerializable(shouldBeSerialized);
        fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.NODE_ADDED, indexInParentList()));
    }

    /** Takes this type out of the navigation tree. */
    public void removeTreeNode(boolean shouldBeSerialized) {
        setSerializable(shouldBeSerialized);
        fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.NODE_REMOVED, indexInParentList()));
        _removedFromTree = true;
    }

    int indexInParentList() {
        // The result is -1 when the parent is not a list.
        return _parent instanceof ListType ? ((ListType) _parent).indexOf(this) : -1;
    }

    public void setCodeSetValues(String url, String codeSetName, String[] values, String defaultSelection) {
    }

    // ---------------------------------------------------------------- state

    public boolean isSerializable() {
        return _serializable;
    }

    public void setSerializable(boolean serializable) {
        // The event fires only on a real change; its old value is the opposite of the new one.
        if (_serializable != serializable) {
            _serializable = serializable;
            firePropertyChange(PROPERTY_SERIALIZABLE, Boolean.valueOf(!serializable), Boolean.valueOf(serializable));
        }
        // Every true value is passed up, even when unchanged, so all ancestors up to the root
        // become serializable. False is never passed up.
        if (serializable && _parent instanceof AbstractType) {
            ((AbstractType) _parent).childSerialized(this);
        }
    }

    /** A child got content: this type is written too, and a choice chooses that child. */
    void childSerialized(AbstractType child) {
        setSerializable(true);
    }

    public boolean isReleased() {
        return _released;
    }

    /** Marks this type and its descendants as removed from the document, without messages. */
    void release() {
        // Removes the messages of the whole subtree. The flag makes isRenderable false for each
        // type in it.
        _released = true;
        removeMessage();
        List children = getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            ((AbstractType) children.get(i)).release();
        }
    }

    public PropertyChangeSupport getPropertyChangeSupport() {
        if (_propertyChangeSupport == null) {
            _propertyChangeSupport = new PropertyChangeSupport(this);
        }
        return _propertyChangeSupport;
    }

    /**
     * Tells the type's own listeners, the document's and the controller's.
     */
    protected void firePropertyChange(PropertyChangeEvent event) {
        // The type's own listeners come first, then the document's, then the controller's.
        // PropertyChangeSupport skips an event whose old and new values are equal and not null.
        getPropertyChangeSupport().firePropertyChange(event);
        Document dom = getDOM();
        if (dom != null) {
            dom.getPropertyChangeSupport().firePropertyChange(event);
            dom.getController().firePropertyChange(event);
        }
    }

    protected void firePropertyChange(String name, Object oldValue, Object newValue) {
        firePropertyChange(new PropertyChangeEvent(this, name, oldValue, newValue));
    }

    protected void fireDOMChanged(DOMChangeEvent event) {
        if (getDOM() != null) {
            getDOM().fireDOMChanged(event);
        }
    }

    public Object getClientProperty(String key) {
        return _clientProperties == null ? null : _clientProperties.get(key);
    }

    public void putClientProperty(String key, Object value) {
        if (_clientProperties == null) {
            _clientProperties = new Hashtable();
        }
        // A null value removes the key, so no property is stored as null.
        if (value == null) {
            _clientProperties.remove(key);
        } else {
            _clientProperties.put(key, value);
        }
    }

    public void removeClientProperty(String key) {
        if (_clientProperties != null) {
            _clientProperties.remove(key);
        }
    }

    /**
     * True when nothing below this type would be written: no simple value and no list entry.
     *
     * @param serializeCheck count only types that are serializable
     * @param deep look below direct children
     */
    public boolean hasEmptyContent(boolean serializeCheck, boolean deep) {
        List children = getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            AbstractType child = (AbstractType) children.get(i);
            if (serializeCheck && !child.isSerializable()) {
                continue;
            }
            if (child.isSimple()) {
                String value = ((SimpleType) child).getValue();
                if (value != null && value.length() > 0) {
                    return false;
                }
            } else if (child.isList() && ((ListType) child).size() > 0) {
                return false;
            } else if (deep && !child.hasEmptyContent(serializeCheck, deep)) {
                return false;
            }
        }
        return true;
    }

    /**
     * The type was made serializable by the user: the keyrefs are checked again.
     */
    public void notifyKeyRefChildsForCreation(Type type) {
        // The argument is not read; all keyrefs of the document are checked.
        if (getDOM() != null) {
            getDOM().validateKeyRefIntegrity(true);
        }
    }

    // ---------------------------------------------------------------- messages

    public void showMessage(String message, String classification, boolean showDialog, boolean needsUserAcceptance) {
        if (getDOM() != null) {
            getDOM().getController().getErrorController().addError(
                    new Error(this, message, classification, needsUserAcceptance), showDialog);
        }
    }

    public void removeMessage() {
        if (getDOM() != null) {
            getDOM().getController().getErrorController().removeValidationError(this);
        }
    }

    // ---------------------------------------------------------------- choices and abstract types

    public Type getChoosenType() {
        return _choosenType;
    }

    public void setChoosenType(Type choosenType) {
        Type old = _choosenType;
        if (old != choosenType) {
            _choosenType = choosenType;
            // Choosing an alternative makes the type serializable. Choosing null leaves the flag
            // as it is.
            if (choosenType != null) {
                setSerializable(true);
            }
            firePropertyChange(PROPERTY_CHOOSEN_TYPE, old, choosenType);
            // Undo is recorded only for attached types, as with list edits.
            if (isAttached()) {
                getDOM().getUndoManager().addChoiceEdit(this, old, choosenType);
            }
        }
    }

    /**
     * The concrete types an abstract type can be: the members of an abstract element's substitution
     * group, or the types derived from an abstract type. Built on first use.
     */
    public List getDerivedTypes() {
        // Built once, so a type that is not abstract on the first call keeps an empty list.
        if (_derivedTypes == null) {
            _derivedTypes = new Vector();
            if (isAbstract()) {
                XSElementDeclaration element = (XSElementDeclaration) _schemaElement.getXSObject();
                List alternatives = new Vector();
                // An abstract element offers its substitution group. An element of an abstract
                // type instead offers the types derived from it, each as a type override on the
                // same declaration.
                if (element.getAbstract()) {
                    List substitutes = getSchema().getSubstitutes(element);
                    for (int i = 0; i < substitutes.size(); i++) {
                        alternatives.add(new SchemaNode(getSchema(), (XSElementDeclaration) substitutes.get(i), 1, 1));
                    }
                } else {
                    List types = getSchema().getDerivedTypes(element.getTypeDefinition());
                    for (int i = 0; i < types.size(); i++) {
                        alternatives.add(_schemaElement.withOccurs(1, 1).withType((XSTypeDefinition) types.get(i)));
                    }
                }
                for (int i = 0; i < alternatives.size(); i++) {
                    // Each alternative is created with this type as its parent.
                    _derivedTypes.add(createSingle((SchemaNode) alternatives.get(i), this));
                }
            }
        }
        return _derivedTypes;
    }

    /** The names of the derived types: substitute element names, or derived type names. */
    public String[] getDerivedTypeNames() {
        List derived = getDerivedTypes();
        String[] names = new String[derived.size()];
        for (int i = 0; i < names.length; i++) {
            names[i] = ((AbstractType) derived.get(i)).getAlternativeName();
        }
        return names;
    }

    /** The name under which this type is offered as an alternative of its parent. */
    public String getAlternativeName() {
        if (_schemaElement != null && _schemaElement.hasTypeOverride()) {
            // Derived types are named by their type, substitutes by their element name; chooseFor
            // depends on this split.
            return _schemaElement.getTypeDefinition().getName();
        }
        return getName();
    }

    /** The derived type of the given name (see getDerivedTypeNames), or null. */
    public Type getDerivedType(String name) {
        List derived = getDerivedTypes();
        for (int i = 0; i < derived.size(); i++) {
            if (((AbstractType) derived.get(i)).getAlternativeName().equals(name)) {
                return (Type) derived.get(i);
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- copies

    /**
     * A new type of the same declaration, without parent.
     *
     * @param dom the document of the copy
     * @param withContent copy values, choices and list entries too
     * @param keepParent not read (every caller passes false)
     */
    public Type deepClone(Document dom, boolean withContent, boolean keepParent) throws CloneNotSupportedException {
        if (_schemaElement == null) {
            throw new CloneNotSupportedException(getClass().getName());
        }
        // The copy is a single occurrence without a parent until it is inserted somewhere.
        AbstractType copy = createSingle(_schemaElement.withOccurs(1, 1), null);
        // The document must be set before copyContentOf, because readContent reads and sets the
        // binding flag on it.
        copy.setDOM(dom);
        if (withContent) {
            copy.copyContentOf(this);
        }
        return copy;
    }

    /** Takes over the content of a type of the same declaration, through its XML. */
    void copyContentOf(AbstractType source) {
        readContent(this, writeContent(source));
        // This runs after binding, so the source's flag overrides whatever binding set.
        setSerializable(source.isSerializable());
    }

    /**
     * The XML of a type (written even when it is not serializable) inside a "holder" element.
     */
    public static Element writeContent(Type type) {
        // Each call uses a fresh scratch document. The holder element only wraps the content.
        org.w3c.dom.Document scratch = DOMHelper.createDocument();
        Element holder = scratch.createElement("holder");
        scratch.appendChild(holder);
        ((AbstractType) type).appendTo(holder, scratch, true);
        return holder;
    }

    /**
     * Replaces the content of a type by the XML of a holder element made by writeContent, and
     * checks the values read.
     */
    public static void readContent(Type type, Element holder) {
        AbstractType target = (AbstractType) type;
        Document dom = target.getDOM();
        // The old flag is restored in the finally, even after an exception, so a nested call
        // leaves an outer binding on.
        boolean wasBinding = dom.isBinding();
        dom.setBinding(true);
        try {
            target.reset();
            target.bindHolder(holder);
        } finally {
            dom.setBinding(wasBinding);
        }
        // Required state, shown values and the finished event all come after binding has ended.
        TypeController.handleDynamicRequiredState(type, true);
        showValues(target);
        dom.fireDOMChanged(new DOMChangeEvent(type, DOMChangeEvent.FINISHED_BINDING));
    }

    /** Binding sets values silently: the views of the simple types below the type show them again. */
    private static void showValues(AbstractType type) {
        if (type.isSimple()) {
            // The old value is null, so PropertyChangeSupport fires even when the value is
            // unchanged.
            type.getPropertyChangeSupport().firePropertyChange(PROPERTY_VALUE, null, ((SimpleType) type).getValue());
        }
        List children = type.getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            showValues((AbstractType) children.get(i));
        }
    }

    /**
     * Fills a new document's root type from its instance's root element.
     */
    public static void bindRoot(Type root, Element element) {
        ((AbstractType) root).bind(element);
    }

    /** Creates the root type of a document for the schema's root element. */
    public static Type createRoot(SchemaNode rootElement, Document dom) {
        AbstractType root = createSingle(rootElement, null);
        // Content is built before the document is set, so fireDOMChanged does nothing while
        // building.
        root.setDOM(dom);
        return root;
    }

    /** Back to the state of a new type: no values, no entries, nothing chosen. */
    void reset() {
        // Fields are set directly, so no property event fires and no undo is recorded for the
        // cleared choice.
        _serializable = _schemaElement != null && _schemaElement.getMinOccurs() > 0;
        _choosenType = null;
        List children = getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            ((AbstractType) children.get(i)).reset();
        }
    }

    // ---------------------------------------------------------------- reading and writing XML

    /**
     * Writes this type below the given node (an element, or the document for the root).
     *
     * @param force write even when the type is not serializable
     */
    abstract void appendTo(Node parent, org.w3c.dom.Document doc, boolean force);

    /** Fills this type from the element that holds it (or from its own element for the root). */
    abstract void bindHolder(Element holder);

    /**
     * Fills this type from the child elements of its holder, starting at pos.
     *
     * @return the position after the elements taken
     */
    int bindElements(List elements, int pos) {
        // Takes at most one element. pos comes back unchanged when the element does not match,
        // which ends a list's binding.
        if (pos < elements.size() && accepts((Element) elements.get(pos))) {
            bind((Element) elements.get(pos));
            return pos + 1;
        }
        return pos;
    }

    /** Fills this type from its own element. */
    void bind(Element element) {
    }

    /** True when the element is (one of the names of) this type. */
    boolean accepts(Element element) {
        // Attributes and model groups never match an element here.
        if (_schemaElement == null || !_schemaElement.isElement()) {
            return false;
        }
        // Matches by local name only, not by namespace. getLocalName is null for DOM Level 1
        // nodes, so elements must come from createElementNS or a namespace-aware parser.
        String name = element.getLocalName();
        if (name.equals(_schemaElement.getName())) {
            return true;
        }
        // Each alternative is asked in turn, so a substitute's element name is accepted too.
        if (isAbstract()) {
            List derived = getDerivedTypes();
            for (int i = 0; i < derived.size(); i++) {
                if (((AbstractType) derived.get(i)).accepts(element)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * For an abstract type, the alternative the element stands for (by element name or xsi:type),
     * chosen; otherwise this type.
     */
    AbstractType chooseFor(Element element) {
        if (!isAbstract()) {
            return this;
        }
        // getAttributeNS gives "" when the attribute is missing.
        String xsiType = element.getAttributeNS(XSI, "type");
        if (xsiType != null && xsiType.length() > 0) {
            // The prefix is dropped, so "p:Car" gives "Car". Without a colon, indexOf is -1 and
            // the whole value is kept.
            String local = xsiType.substring(xsiType.indexOf(':') + 1);
            Type alternative = getDerivedType(local);
            if (alternative != null) {
                setChoosenType(alternative);
                return (AbstractType) alternative;
            }
        }
        String name = element.getLocalName();
        List derived = getDerivedTypes();
        for (int i = 0; i < derived.size(); i++) {
            AbstractType alternative = (AbstractType) derived.get(i);
            // Only substitutes are found by element name; derived types are found through xsi:type
            // alone.
            if (!alternative._schemaElement.hasTypeOverride() && alternative.getName().equals(name)) {
                setChoosenType(alternative);
                return alternative;
            }
        }
        // When nothing matched, the choice stays as it was.
        return this;
    }

    /** Creates this type's element (in its namespace) below parent. */
    Element createElement(Node parent, org.w3c.dom.Document doc) {
        Element element = doc.createElementNS(_schemaElement.getNamespace(), _schemaElement.getName());
        parent.appendChild(element);
        if (_schemaElement.hasTypeOverride()) {
            // Only an alternative with a type override writes xsi:type, which is the name
            // chooseFor reads back.
            element.setAttributeNS(XSI, "xsi:type", _schemaElement.getTypeDefinition().getName());
        }
        return element;
    }

    /** For an abstract type, the chosen alternative writes instead of it. */
    boolean appendChoosenAlternative(Node parent, org.w3c.dom.Document doc, boolean force) {
        if (isAbstract() && _choosenType != null) {
            if (force || isSerializable()) {
                ((AbstractType) _choosenType).appendTo(parent, doc, true);
            }
            // Returns true even when nothing was written, so the caller writes nothing of its own
            // for this type. The alternative itself is always written forced.
            return true;
        }
        return false;
    }

    static String getText(Element element) {
        StringBuffer text = new StringBuffer();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Only direct text and CDATA children count; text inside child elements is left out.
            if (node.getNodeType() == Node.TEXT_NODE || node.getNodeType() == Node.CDATA_SECTION_NODE) {
                text.append(node.getNodeValue());
            }
        }
        return text.toString();
    }

    static List getChildElements(Element element) {
        Vector elements = new Vector();
        for (Node node = element.getFirstChild(); node != null; node = node.getNextSibling()) {
            // Direct element children only, in document order.
            if (node.getNodeType() == Node.ELEMENT_NODE) {
                elements.add(node);
            }
        }
        return elements;
    }

    public String toString() {
        return getName();
    }
}
