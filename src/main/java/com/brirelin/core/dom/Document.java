package com.brirelin.core.dom;

import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.schema.XMLSchema;
import com.brirelin.core.type.IdentityConstraints;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypeController;
import com.brirelin.core.type.TypePathExecuter;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.undo.BrireLinUndoManager;
import com.brirelin.core.xui.GlobalDefinition;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;

import java.awt.Color;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringWriter;
import java.io.Writer;
import java.util.Hashtable;
import java.util.Vector;

import javax.xml.transform.TransformerException;

import org.w3c.dom.Attr;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;

/**
 * An open document: the type tree of its root element, its schema, XUI settings, controller,
 * undo manager and clipboard. It tells its DOMChangeListeners of structural changes and writes
 * the types back to XML.
 */
public class Document {

    private static final String XUI_VERSION_NO = "1.0";
    private static final String BUILD_VERSION = "1.0.0-1";
    /**
     * Attributes on the instance root in these two namespaces are kept by bind and written back by
     * write.
     */
    private static final String XMLNS = "http://www.w3.org/2000/xmlns/";
    private static final String XSI = "http://www.w3.org/2001/XMLSchema-instance";

    /**
     * Defaults used when the XUI sets no color of the matching name.
     */
    private static final Color APPLICATION_FIELD_COLOR = new Color(255, 255, 204);
    private static final Color SCHEMA_REQUIRED_FIELD_COLOR = new Color(255, 240, 200);
    private static final Color OPTIONAL_FIELD_COLOR = Color.white;
    private static final Color ERROR_MARKING_COLOR = Color.red;

    private XMLSchema _schema;
    private FingerPrint _fingerPrint;
    private org.w3c.dom.Document _xui;
    private Type _rootType;
    private GlobalDefinition _globalDefinition;
    private TypeController _controller;
    private BrireLinUndoManager _undoManager;
    private ClipBoard _clipBoard;
    private IdentityConstraints _identityConstraints;
    private AbstractEditorPanel _editor;
    /**
     * The events' source is this document.
     */
    private PropertyChangeSupport _propertyChangeSupport = new PropertyChangeSupport(this);
    /**
     * fireDOMChanged works on a copy, so listeners may add or remove themselves while being told.
     */
    private Vector _domChangeListeners = new Vector();
    /**
     * Null while caching is off.
     */
    private Hashtable _xpathCache;
    /**
     * Each entry is {namespace URI, qualified name, value}, in the order of the instance root's
     * attributes.
     */
    private Vector _rootAttributes = new Vector();
    /**
     * True inside bind, or between a caller's setBinding(true) and setBinding(false).
     */
    private boolean _binding;
    private boolean _pasteMode;

    /**
     * @param xui the parsed XUI file, or null for all defaults
     */
    public Document(XMLSchema schema, FingerPrint fingerPrint, org.w3c.dom.Document xui) {
        _schema = schema;
        _fingerPrint = fingerPrint;
        _xui = xui;
    }

    public static String getXUIVersionNo() {
        return XUI_VERSION_NO;
    }

    public static String getBuildVersion() {
        return BUILD_VERSION;
    }

    // ---------------------------------------------------------------- parts

    public Type getRootType() {
        return _rootType;
    }

    void setRootType(Type rootType) {
        _rootType = rootType;
    }

    /**
     * Fills the root type from an instance's root element; its namespace declarations and xsi
     * attributes are written again on serialization.
     */
    void bind(Element root) {
        NamedNodeMap attributes = root.getAttributes();
        // Only xmlns declarations and xsi attributes are kept here; bindRoot gets the whole root
        // element.
        for (int i = 0; i < attributes.getLength(); i++) {
            Attr attribute = (Attr) attributes.item(i);
            if (XMLNS.equals(attribute.getNamespaceURI()) || XSI.equals(attribute.getNamespaceURI())) {
                // The qualified name keeps its prefix (such as "xsi:schemaLocation"), so
                // setAttributeNS writes it back under that prefix.
                _rootAttributes.add(new String[] {attribute.getNamespaceURI(), attribute.getName(),
                        attribute.getValue()});
            }
        }
        // The flag is reset in finally, so a failing bind does not leave the document binding.
        _binding = true;
        try {
            com.brirelin.core.type.AbstractType.bindRoot(_rootType, root);
        } finally {
            _binding = false;
        }
    }

    public XMLSchema getSchema() {
        return _schema;
    }

    public FingerPrint getFingerPrint() {
        return _fingerPrint;
    }

    public GlobalDefinition getGlobalDefinition() {
        // Made on first use; a null XUI still gives a definition, with all defaults.
        if (_globalDefinition == null) {
            _globalDefinition = new GlobalDefinition(_xui);
        }
        return _globalDefinition;
    }

    public String getLanguage() {
        // Read from the application properties on every call, so all documents share one language.
        return BrireLinProperties.getInstance().getLanguage();
    }

    public AbstractEditorPanel getEditor() {
        return _editor;
    }

    public void setEditor(AbstractEditorPanel editor) {
        _editor = editor;
    }

    public TypeController getController() {
        // Controller, undo manager, clipboard and identity constraints are made on first use; none
        // of these getters is synchronized.
        if (_controller == null) {
            _controller = new TypeController(this);
        }
        return _controller;
    }

    public BrireLinUndoManager getUndoManager() {
        if (_undoManager == null) {
            _undoManager = new BrireLinUndoManager(this);
        }
        return _undoManager;
    }

    public ClipBoard getClipBoard() {
        if (_clipBoard == null) {
            _clipBoard = new ClipBoard(this);
        }
        return _clipBoard;
    }

    public IdentityConstraints getIdentityConstraints() {
        if (_identityConstraints == null) {
            _identityConstraints = new IdentityConstraints(this);
        }
        return _identityConstraints;
    }

    /** Tells of value changes of all types of the document. */
    public PropertyChangeSupport getPropertyChangeSupport() {
        return _propertyChangeSupport;
    }

    /** Type to Vector of the initialization rules that could not fire yet. */
    public Hashtable getNotFiredInitializationRules() {
        return getGlobalDefinition().getNotFiredInitializationRules();
    }

    /** The type at an absolute location path such as "/order/item[2]/@id", or null. */
    public Type getType(String xpath) {
        // The path is resolved from the root type.
        return TypePathExecuter.getInstance().getTypeForXPath(_rootType, xpath, true, false);
    }

    // ---------------------------------------------------------------- changes

    public void addDOMChangeListener(DOMChangeListener listener) {
        // Adding a listener twice has no effect, so each listener is told once per event.
        if (!_domChangeListeners.contains(listener)) {
            _domChangeListeners.add(listener);
        }
    }

    public void removeDOMChangeListener(DOMChangeListener listener) {
        _domChangeListeners.remove(listener);
    }

    public void fireDOMChanged(DOMChangeEvent event) {
        // Copied first, so a listener may add or remove listeners while being told without
        // upsetting this loop.
        Vector listeners = new Vector(_domChangeListeners);
        for (int i = 0; i < listeners.size(); i++) {
            ((DOMChangeListener) listeners.get(i)).domChanged(event);
        }
    }

    /** True while types are filled from XML (loading, pasting, undo of removals). */
    public boolean isBinding() {
        return _binding;
    }

    public void setBinding(boolean binding) {
        _binding = binding;
    }

    public boolean isPasteMode() {
        return _pasteMode;
    }

    void setPasteMode(boolean pasteMode) {
        _pasteMode = pasteMode;
    }

    /** While cached, each type's XPath is computed once (for building large trees). */
    public void setXPathCached(boolean cached) {
        // Turning caching on starts with an empty cache; turning it off drops it, so no path
        // survives into a later run.
        _xpathCache = cached ? new Hashtable() : null;
    }

    /** The XPath cache while caching is on, else null. */
    public Hashtable getXPathCache() {
        return _xpathCache;
    }

    /**
     * Checks every keyref value against its key.
     *
     * @param showErrors report each keyref without key to the error controller
     * @return true when every keyref has its key
     */
    public boolean validateKeyRefIntegrity(boolean showErrors) {
        return getIdentityConstraints().validate(showErrors);
    }

    // ---------------------------------------------------------------- XML

    /**
     * The document as XML text.
     *
     * @param indent indent nested elements
     * @throws ValidationException when the types cannot be written
     */
    public StringBuffer serialize(boolean indent) throws ValidationException {
        StringWriter writer = new StringWriter();
        // UTF-8 only names the declared encoding; the text is a Java string.
        write(writer, indent, "UTF-8");
        return writer.getBuffer();
    }

    private void write(Writer writer, boolean indent, String encoding) throws ValidationException {
        org.w3c.dom.Document xml = DOMHelper.createDocument();
        // writeContent gives a holder whose first child is the root element. It belongs to another
        // DOM document, so it must be imported before appending.
        Element holder = com.brirelin.core.type.AbstractType.writeContent(_rootType);
        Element root = (Element) xml.importNode(holder.getFirstChild(), true);
        xml.appendChild(root);
        for (int i = 0; i < _rootAttributes.size(); i++) {
            String[] attribute = (String[]) _rootAttributes.get(i);
            // The namespace declarations and xsi attributes of the loaded instance go back on the
            // root.
            root.setAttributeNS(attribute[0], attribute[1], attribute[2]);
        }
        try {
            DOMHelper.write(xml, writer, indent, encoding);
        } catch (TransformerException ex) {
            throw new ValidationException(ex.getMessage());
        }
    }

    /**
     * Writes the document to a file (in the default XML file encoding) and marks it as saved.
     */
    public void saveAs(File file) throws ValidationException, IOException {
        // Listeners hear ABOUT_TO_SAVE before anything is written.
        fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.ABOUT_TO_SAVE));
        String encoding = BrireLinProperties.getDefaultXMLFileEncoding();
        // The writer and the XML declaration use the same encoding value, so the declaration
        // matches the bytes.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file), encoding);
        try {
            write(writer, true, encoding);
        } finally {
            writer.close();
        }
        // The dirty state is reset and SAVED fired only after a successful write; an exception
        // skips both.
        getController().resetDirty();
        fireDOMChanged(new DOMChangeEvent(this, DOMChangeEvent.SAVED));
    }

    // ---------------------------------------------------------------- settings

    public boolean useOptionalCheckBox() {
        return getGlobalDefinition().isUsingOptionalCheckBox();
    }

    public boolean isShowingTreeListContainer() {
        return getGlobalDefinition().isShowingTreeListContainer();
    }

    public Color getApplicationFieldColor() {
        return getGlobalDefinition().getColor("applicationFieldColor", APPLICATION_FIELD_COLOR);
    }

    public Color getSchemaRequiredFieldColor() {
        return getGlobalDefinition().getColor("schemaRequiredFieldColor", SCHEMA_REQUIRED_FIELD_COLOR);
    }

    public Color getOptionalFieldColor() {
        return getGlobalDefinition().getColor("optionalFieldColor", OPTIONAL_FIELD_COLOR);
    }

    public Color getErrorMarkingColor() {
        return getGlobalDefinition().getColor("errorMarkingColor", ERROR_MARKING_COLOR);
    }
}
