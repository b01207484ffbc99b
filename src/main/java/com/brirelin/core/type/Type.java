/*
 * Declares the node contract shared by the model's leaves, groups and lists; callers walk the tree
 * through getParent and getDirectChildren and reach the schema through getSchemaElement.
 */
package com.brirelin.core.type;

import com.brirelin.core.dom.Document;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.core.xui.XUIDefinition;

import java.beans.PropertyChangeSupport;
import java.util.List;

/**
 * One node of the document model: an element or attribute of the schema with its value or children.
 */
public interface Type {

    String getName();

    String getShortCaption();

    String getDisplayValue();

    String getXPathLocation();

    Document getDOM();

    void setDOM(Document dom);

    Type getParent();

    void setParent(Type parent);

    ListType getParentList();

    Type getRepresentedTreeNodeParent();

    /**
     * IdentityConstraints recurses over this list to find the holders of identity constraints and
     * calls size on it, so returning null would fail there; an empty list ends the descent.
     */
    List getDirectChildren();

    Type getDirectChild(String name);

    String getDirectChildValue(String name);

    Type getChild(String name);

    /**
     * SimpleType.isWritten counts a value under a choice or abstract ancestor as written only when
     * this returns the child on the value's path.
     */
    Type getChoosenType();

    void setChoosenType(Type choosenType);

    /**
     * Can be null; IdentityConstraints and SimpleType test for that before reading the
     * declaration.
     */
    SchemaNode getSchemaElement();

    SchemaNode getSchemaType();

    int getTypeClassification();

    XUIDefinition getXUIDefinition();

    XUIDefinition getXUIDefinition(boolean lazyInit);

    StyleDefinition getStyle();

    PropertyChangeSupport getPropertyChangeSupport();

    Object getClientProperty(String key);

    void putClientProperty(String key, Object value);

    void removeClientProperty(String key);

    Type deepClone(Document dom, boolean withContent, boolean keepParent) throws CloneNotSupportedException;

    boolean isSimple();

    boolean isComposite();

    boolean isList();

    boolean isChoice();

    boolean isAbstract();

    boolean isAnonymous();

    boolean isRecursive();

    boolean hasRecursionBeenBuilt();

    boolean isEmpty();

    /**
     * When either is true, SimpleType.setValue rechecks the document's keyref integrity after each
     * value change of an attached type.
     */
    boolean isKey();

    boolean isKeyRef();

    boolean isDerivedFrom(Type type);

    boolean isReleased();

    boolean isRenderable();

    boolean isRepresentedAsTreeNode();

    boolean isRequired();

    /**
     * SimpleType.isWritten requires this on every non-list node from the value up to the root.
     */
    boolean isSerializable();

    void setSerializable(boolean serializable);

    void setApplicationRequired(boolean required);

    void setVisible(boolean visible);

    void setTreeIcon(String gifName);

    void addTreeNode(boolean shouldBeSerialized);

    void removeTreeNode(boolean shouldBeSerialized);

    void setCodeSetValues(String url, String codeSetName, String[] values, String defaultSelection);

    void showMessage(String message, String classification, boolean showDialog, boolean needsUserAcceptance);

    void removeMessage();

    boolean isRoot();

    boolean hasUndefinedChildren();

    Type getViewContextType();

    String[] getDerivedTypeNames();
}
