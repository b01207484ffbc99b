package com.brirelin.core.util.undo;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.AbstractListType;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;

import java.io.PrintWriter;

import org.w3c.dom.Element;

/**
 * One undoable change of the model, found again through its type's XPath: a value, the
 * serialization state, the chosen alternative, a list entry added or removed, a swap, a sort or
 * pasted content. It can be written as one "step" element of a macro and read back.
 */
public class BrireLinUndoableEdit extends javax.swing.undo.AbstractUndoableEdit {

    public static final String VALUE = "value";
    public static final String SERIALIZE = "serialize";
    public static final String CHOICE = "choice";
    public static final String ADD = "add";
    public static final String REMOVE = "remove";
    public static final String SWAP = "swap";
    public static final String SORT = "sort";
    public static final String CONTENT = "content";

    private Document _dom;
    private String _kind;
    private String _xpath;
    private String _oldValue;
    private String _newValue;
    private int _index;
    private int _index2;

    /**
     * @param xpath the type changed (the list for list changes)
     * @param oldValue the value before (XML text for removed entries and content)
     * @param newValue the value after
     * @param index the list index, or the sort direction
     * @param index2 the second swapped index, or the inverse sort direction
     */
    public BrireLinUndoableEdit(Document dom, String kind, String xpath, String oldValue, String newValue, int index,
            int index2) {
        _dom = dom;
        _kind = kind;
        _xpath = xpath;
        _oldValue = oldValue;
        _newValue = newValue;
        _index = index;
        _index2 = index2;
    }

    /** Reads a step written by serialize. */
    public BrireLinUndoableEdit(Document dom, Element step) {
        // Both index attributes must be numbers, as serialize always writes them; a missing "old"
        // or "new" child reads as null, as serialize omits null values.
        this(dom, step.getAttribute("kind"), step.getAttribute("xpath"), childText(step, "old"),
                childText(step, "new"), Integer.parseInt(step.getAttribute("index")),
                Integer.parseInt(step.getAttribute("index2")));
    }

    private static String childText(Element step, String name) {
        java.util.List children = DOMHelper.getChildren(null, step, name);
        // The text content reverses the escaping done by serialize.
        return children.isEmpty() ? null : ((Element) children.get(0)).getTextContent();
    }

    /** A one-line description, e.g. "value /order/@id: 1 -> 2". */
    public String getInfo() {
        if (VALUE.equals(_kind) || SERIALIZE.equals(_kind) || CHOICE.equals(_kind)) {
            return _kind + " " + _xpath + ": " + _oldValue + " -> " + _newValue;
        } else if (SWAP.equals(_kind)) {
            // Indexes are shown counting from one.
            return _kind + " " + _xpath + ": " + (_index + 1) + " <-> " + (_index2 + 1);
        } else if (ADD.equals(_kind) || REMOVE.equals(_kind)) {
            return _kind + " " + _xpath + "[" + (_index + 1) + "]";
        }
        return _kind + " " + _xpath;
    }

    public void undo() {
        // The base class checks and flips the done state first and throws when undo is not
        // allowed.
        super.undo();
        apply(false);
    }

    public void redo() {
        super.redo();
        apply(true);
    }

    /**
     * Makes the change (forward) or takes it back, without the done/undone bookkeeping (so a
     * loaded macro can be played); the document's undo manager records nothing meanwhile.
     */
    public void apply(boolean forward) {
        BrireLinUndoManager manager = _dom.getUndoManager();
        // The previous blocked state is restored afterwards instead of unblocking, so a block set
        // by the caller survives.
        boolean wasBlocked = manager.isBlocked();
        manager.blockInput(true);
        try {
            Type type = _dom.getType(_xpath);
            String value = forward ? _newValue : _oldValue;
            if (VALUE.equals(_kind)) {
                ((SimpleType) type).setValue(null, value, false);
            } else if (SERIALIZE.equals(_kind)) {
                type.setSerializable(Boolean.valueOf(value).booleanValue());
            } else if (CHOICE.equals(_kind)) {
                Type alternative = null;
                if (value != null) {
                    alternative = type.isAbstract() ? ((AbstractType) type).getDerivedType(value)
                            : type.getDirectChild(value);
                }
                type.setChoosenType(alternative);
            } else if (ADD.equals(_kind) || REMOVE.equals(_kind)) {
                ListType list = (ListType) type;
                // Adding forward and removing backward both insert an entry; the other two cases
                // remove one.
                if (ADD.equals(_kind) == forward) {
                    // A macro ADD step read without a "new" child inserts an empty entry.
                    String xml = ADD.equals(_kind) ? _newValue : _oldValue;
                    Type entry = list.addNewChild(_index);
                    if (xml != null) {
                        AbstractType.readContent(entry, DOMHelper.createDocument(xml).getDocumentElement());
                    }
                } else {
                    Type entry = list.get(_index);
                    if (ADD.equals(_kind)) {
                        // The added entry's content is captured just before it goes, so a later
                        // redo restores it.
                        _newValue = DOMHelper.serialize(AbstractType.writeContent(entry));
                    }
                    ((AbstractListType) list).remove(entry);
                }
            } else if (SWAP.equals(_kind)) {
                ((ListType) type).swap(_index, _index2);
            } else if (SORT.equals(_kind)) {
                ((AbstractListType) type).sort(forward ? _index : _index2);
            } else if (CONTENT.equals(_kind)) {
                // The stored holder element is read back into the type, replacing its content.
                AbstractType.readContent(type, DOMHelper.createDocument(value).getDocumentElement());
            }
        } catch (org.xml.sax.SAXException ex) {
            // Parse errors of the stored XML surface as unchecked exceptions with only the message
            // kept.
            throw new IllegalStateException(ex.getMessage());
        } catch (java.io.IOException ex) {
            throw new IllegalStateException(ex.getMessage());
        } finally {
            manager.blockInput(wasBlocked);
        }
    }

    /** Writes the edit as one "step" element. */
    public void serialize(PrintWriter writer) {
        // Attributes are written in double quotes, so escaping double quotes is enough for them.
        writer.print("  <step kind=\"" + escape(_kind) + "\" xpath=\"" + escape(_xpath) + "\" index=\"" + _index
                + "\" index2=\"" + _index2 + "\">");
        if (_oldValue != null) {
            writer.print("<old>" + escape(_oldValue) + "</old>");
        }
        if (_newValue != null) {
            writer.print("<new>" + escape(_newValue) + "</new>");
        }
        writer.println("</step>");
        // Flushed per step so each written step reaches the file.
        writer.flush();
    }

    private static String escape(String text) {
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '<':
                    result.append("&lt;");
                    break;
                case '>':
                    result.append("&gt;");
                    break;
                case '&':
                    result.append("&amp;");
                    break;
                case '"':
                    result.append("&quot;");
                    break;
                default:
                    result.append(c);
            }
        }
        return result.toString();
    }
}
