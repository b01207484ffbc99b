/*
 * Shows a W3C DOM document as a Swing tree in which each tree node carries an XPath-style path to
 * the DOM node it stands for. DOMTree is the component and the nested Model holds the content.
 * Every way of loading content (a Document, a DOM NodeList or a java.util.List) ends in
 * Model.setDocument, which clears the tree and the tree-to-DOM map and rebuilds both by recursive
 * descent. During that descent, path segments are pushed onto one shared Stack and popped on
 * return. Node lists are first copied under a new "Result" element so they can be shown as a
 * single document. A lazily built title border offers collapse, expand, search and save actions,
 * each bound by method name to this tree.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.io.FileHelper;
import com.brirelin.core.util.io.FileSelector;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Stack;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.FactoryConfigurationError;
import javax.xml.parsers.ParserConfigurationException;

import org.apache.xerces.xni.parser.XMLParseException;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * Each constructor installs a fresh Model before loading content and then adds the border actions,
 * so the border exists once the tree is usable.
 */
public class DOMTree extends JTree {

  /**
   * Created on first use by getFunctionalBorder; other code should go through that getter rather
   * than read the field.
   */
  private FunctionalTitleBorder _functionalBorder;

  /******************************************************************************/
  public DOMTree() {
    // The cast picks the Document constructor, since a bare null would be ambiguous among the
    // Document, List and NodeList overloads.
    this((Document) null, false);
  }

  /******************************************************************************/
  public DOMTree(boolean generateSequenceNumbers) {
    this((Document) null, generateSequenceNumbers);
  }

  /******************************************************************************/
  public void release() {
    if (getFunctionalBorder() != null)
      getFunctionalBorder().release();
    // Dropping the model releases the tree's hold on the Model, and with it the document and the
    // node map.
    setModel(null);
  }

  /******************************************************************************/
  public void serialize() {
    // Saving does nothing when no document is loaded.
    if ((getDocument() != null)) {
      FileSelector selector = new FileSelector("Save XPath result");
      // The save dialog opens in the folder most recently used, as recorded in the shared
      // properties.
      selector.setRootDir(new java.io.File(BrireLinProperties.getInstance().getLastOpenedFolder().getFile()));
      selector.showSaveDialog(this);
      File selectedFile = selector.getSelectedFile();
      // A cancelled dialog yields no file, and the method returns without writing anything.
      if (selectedFile == null) {
        return;
      }
      FileHelper xmlFile = null;
      try {
        xmlFile = new FileHelper(selectedFile);
        xmlFile.writeIntoFile(DOMHelper.serialize(getDocument()));
        xmlFile.closeFileEntry();
      } catch (IOException e) {
        LogRegistry.getInstance().error(getClass(), e);
      } finally {
        // The finally block closes the file whether or not writing failed; any error from this
        // close is ignored.
        try {
          if (xmlFile != null)
            xmlFile.closeFileEntry();
        } catch (IOException e) {

        }
      }
    }
  }

  /******************************************************************************/
  public DOMTree(Document document, boolean generateSequenceNumbers) {
    super(new Model(generateSequenceNumbers));
    // With the model root hidden, the document's top-level nodes appear as the visible roots.
    setRootVisible(false);
    setDocument(document);
    initBorder();

  }

  /******************************************************************************/
  public DOMTree(List nodes, boolean generateSequenceNumbers) {
    super(new Model(generateSequenceNumbers));
    setRootVisible(false);
    setNodeList(nodes);
    initBorder();
  }

  /******************************************************************************/
  public DOMTree(NodeList nodes, boolean generateSequenceNumbers) {
    super(new Model(generateSequenceNumbers));
    setNodeList(nodes);
    initBorder();
  }

  /******************************************************************************/
  private void initBorder() {
    // The actions are added in the order collapse, expand, separator, search, separator, save.
    // Each action names a public method of this tree that it invokes.
    getFunctionalBorder().addBorderAction("collapse", new GenericAction("collapseAllNodes", this, "collapseAllNodes"), BrireLinProperties.getImageIcon("com/brirelin/core/images/files/collapse_16x16.gif").getImage(), "collapse all Reports beneath selection", 1);
    getFunctionalBorder().addBorderAction("expand", new GenericAction("expandAllNodes", this, "expandAllNodes"), BrireLinProperties.getImageIcon("com/brirelin/core/images/files/expand_16x16.gif").getImage(), "expand all Reports beneath selection", 1);
    getFunctionalBorder().addBorderActionSeparator(1);
    getFunctionalBorder().addBorderAction("search", new GenericAction("searchForNodes", this, "searchForNodes"), BrireLinProperties.getImageIcon("com/brirelin/core/images/files/search_16x16.gif").getImage(), "search all Reports for text", 1);
    getFunctionalBorder().addBorderActionSeparator(1);
    getFunctionalBorder().addBorderAction("save", new GenericAction("serialize", this, "serialize"), BrireLinProperties.getImageIcon("com/brirelin/core/images/files/saveFile_16x16.gif").getImage(), "save Result", 1);
  }

  /******************************************************************************/
  public void collapseAllNodes() {
    // Works only on the current selection; with nothing selected, it does nothing.
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
    if (node != null)
      com.brirelin.swing.ui.tools.TreeUtil.collapseJTreeNode(this, node, -1);
  }

  /******************************************************************************/
  public void setBorderActionRootComponent(JComponent borderActionRoot) {
    // The border is drawn on the given container rather than on the tree, and that container is
    // recorded as the border's root component.
    borderActionRoot.setBorder(getFunctionalBorder());
    getFunctionalBorder().setRootComponent(borderActionRoot);
  }

  /******************************************************************************/
  public void expandAllNodes() {
    DefaultMutableTreeNode node = (DefaultMutableTreeNode) getLastSelectedPathComponent();
    if (node != null)
      com.brirelin.swing.ui.tools.TreeUtil.expandJTreeNode(this, node, -1);
  }

  /******************************************************************************/
  public void searchForNodes() {
    com.brirelin.swing.ui.tools.TreeUtil.searchForNodes(this, this, "Search Node:", "Found Nodes:");
  }

  /******************************************************************************/
  public void setDocument(Document document) {
    ((Model) getModel()).setDocument(document);
    // With the root hidden, row 0 is the first top-level node, so only that node is opened.
    expandRow(0);
  }

  /******************************************************************************/
  public void setNodeList(NodeList nodes) {
    // If no document builder can be made, doc stays null; setDocument(null) then leaves the tree
    // empty.
    Document doc = null;

    try {
      doc = DocumentBuilderFactory.newInstance().newDocumentBuilder().newDocument();
      Element element = doc.createElement("Result");
      doc.appendChild(element);
      if (nodes != null)
        for (int i = 0; i < nodes.getLength(); i++) {
          // importNode makes a deep copy owned by the new document; appending a node that belongs
          // to another document would raise a DOM wrong-document error.
          Node aResultNode = doc.importNode(nodes.item(i), true);
          insertResultNode(element, aResultNode);
        }
    } catch (ParserConfigurationException e) {
      //ignore
    } catch (FactoryConfigurationError e) {
      //ignore
    }

    ((Model) getModel()).setDocument(doc);
    expandRow(0);
  }

  /******************************************************************************/
  private void insertResultNode(Element where, Node what) {

    // Only elements and attributes are kept. Text, comments and any other node types in the list
    // are dropped silently.
    switch (what.getNodeType()) {

      case Node.ELEMENT_NODE:
        where.appendChild(what);
        break;

      case Node.ATTRIBUTE_NODE:
        where.setAttributeNode((Attr) what);
        break;

      default:
        break;
    }

  }

  /******************************************************************************/
  public void setNodeList(List nodes) {
    Document doc = null;

    try {
      // Parsing this literal yields a document whose root element is an empty Result.
      doc = DOMHelper.createDocument("<?xml version=\"1.0\" encoding=\"UTF-8\"?><Result/>");
    } catch (XMLParseException e1) {
      e1.printStackTrace();
    } catch (SAXException e1) {
      e1.printStackTrace();
    } catch (IOException e1) {
      e1.printStackTrace();
    }
    Element element = doc.getDocumentElement();
    if (nodes != null)
      for (int i = 0; i < nodes.size(); i++)

        if (nodes.get(i) instanceof Node) {
          // Node entries are deep-copied into the new document, just as in the NodeList overload.
          Node aResultNode = doc.importNode((Node) nodes.get(i), true);
          insertResultNode(element, aResultNode);
        } else {
          // Each non-Node entry becomes an empty element named by its toString(). A string that is
          // not a legal XML name makes createElement throw.
          insertResultNode(element, doc.createElement(nodes.get(i).toString()));
        }
    ((Model) getModel()).setDocument(doc);
    expandRow(0);
  }

  /******************************************************************************/
  public static String buildPath(Stack xpathStack) {

    // Concatenates the stack from bottom to top with no separator, because "/" is pushed as its
    // own entry. For example, ["/","Result","/","item[2]"] gives "/Result/item[2]".
    StringBuffer result = new StringBuffer();

    for (int i = 0; i < xpathStack.size(); i++) {
      result.append(xpathStack.get(i));
    }

    return result.toString();
  }

  /******************************************************************************/
  private static String[] buildChildNodeNameIndexes(NodeList childs) {

    // Two passes run here. The first counts each node name and records each child's 1-based
    // position among siblings of the same name. The second emits "[n]" only for names seen more
    // than once. For children a, b, a: counts are a=2 and b=1, positions are 1, 1, 2, and the
    // result is "[1]", "", "[2]".
    String result[] = new String[childs.getLength()];
    Hashtable names = new Hashtable(childs.getLength());
    int[] resultIndex = new int[childs.getLength()];

    for (int i = 0; i < childs.getLength(); i++) {
      Node aChild = childs.item(i);
      String nodeName = new StringBuffer().append(aChild.getNodeName()).append("").toString();

      // The key built above equals aChild.getNodeName(), so the lookup and the put use the same
      // key.
      if (names.get(nodeName) != null) {
        Integer index = (Integer) names.get(aChild.getNodeName());
        names.put(aChild.getNodeName(), new Integer(index.intValue() + 1));
        resultIndex[i] = index.intValue() + 1;
      } else {
        names.put(aChild.getNodeName(), new Integer(1));
        resultIndex[i] = 1;
      }
    }

    for (int col = 0; col < childs.getLength(); col++) {
      // At this point the table holds each name's final count, so the first "a" also gets "[1]"
      // once a second "a" has been seen.
      if (((Integer) names.get(childs.item(col).getNodeName())).intValue() > 1)
        result[col] = new StringBuffer().append("[").append(resultIndex[col]).append("]").toString();
      else result[col] = "";
    }

    return result;

  }

  /******************************************************************************/
  public Document getDocument() {
    // Returns whatever the model last received, or null if nothing is loaded or the NodeList
    // builder failed.
    return ((Model) getModel()).getDocument();
  }

  /******************************************************************************/
  public Node getNode(Object treeNode) {
    // Returns null for the hidden root and for any object not created by the model.
    return ((Model) getModel()).getNode(treeNode);
  }

  /******************************************************************************/
  public FunctionalTitleBorder getFunctionalBorder() {
    if (_functionalBorder == null)
      _functionalBorder = new FunctionalTitleBorder(BorderFactory.createEmptyBorder(), " ");
    // The border starts empty with a single-space title and is built only once.
    return _functionalBorder;
  }

  /******************************************************************************/
  public static class Model extends DefaultTreeModel implements Serializable {

    /***************************************************************/
    private boolean _indexingEnabled = false;
    /**
     * The document being shown; null means the tree has no children under the root.
     */
    private Document document;

    /***************************************************************/
    public class XpathUserObject {
      /**
       * Holds the label parts and the full path for one tree node. The tree displays its
       * toString().
       */
      private String _visualName, _value, _xPath;
      private boolean showValue = true;

      public XpathUserObject(String visualName, String value, String xpath) {
        setVisualName(visualName);
        setValue(value);
        setXPath(xpath);
      }

      public String toString() {
        if (isShowValue() && getValue() != null)
          return new StringBuffer().append(getVisualName()).append(" : ").append(getValue()).toString();
        else
          return getVisualName();
      }

      public void setValue(String value) {
        _value = value;
      }

      public String getValue() {
        return _value;
      }

      public void setVisualName(String visualName) {
        _visualName = visualName;
      }

      public String getVisualName() {
        return _visualName;
      }

      public void setXPath(String _xPath) {
        this._xPath = _xPath;
      }

      public String getXPath() {
        return _xPath;
      }

      void setShowValue(boolean showValue) {
        this.showValue = showValue;
      }

      private boolean isShowValue() {
        return showValue;
      }
    }

    /**
     * Maps each tree node to its DOM node. DefaultMutableTreeNode keeps identity equality, so each
     * entry is found only through the exact node object.
     */
    private Hashtable nodeMap = new Hashtable();

    /***************************************************************/
    public Model(boolean generateSequenceNumbers) {
      this(null, generateSequenceNumbers);

    }

    /***************************************************************/
    public Model(Document document, boolean generateSequenceNumbers) {
      // The root has no user object and no DOM node. It only parents the top-level entries.
      super(new DefaultMutableTreeNode());
      setIndexingEnabled(generateSequenceNumbers);
      setDocument(document);
    }

    /***************************************************************/
    public synchronized void setDocument(Document document) {
      // Clearing the children and the map before rebuilding keeps entries from an earlier document
      // from surviving. The structure-changed event from the root then lets views reload the whole
      // tree.
      this.document = document;
      ((DefaultMutableTreeNode) getRoot()).removeAllChildren();
      nodeMap.clear();
      buildTree();
      fireTreeStructureChanged(this, new Object[]{getRoot()}, new int[0], new Object[0]);
    }

    /***************************************************************/
    public Document getDocument() {
      return document;
    }

    /***************************************************************/
    public Node getNode(Object treeNode) {
      return (Node) nodeMap.get(treeNode);
    }

    /***************************************************************/
    private void buildTree() {
      // A null document leaves the cleared root empty.
      if (document == null)
        return;

      Stack xpath = new Stack();

      NodeList nodes = document.getChildNodes();

      int len = nodes != null ? nodes.getLength() : 0;
      MutableTreeNode root = (MutableTreeNode) getRoot();

      // Top-level siblings get the same repeat-name indexes that element children get.
      String[] possibleChildListIndexes = buildChildNodeNameIndexes(nodes);

      for (int i = 0; i < len; i++) {
        Node node = nodes.item(i);

        // Each pass pushes exactly two entries, "/" and the name, and pops both at the end so the
        // stack is empty for the next sibling.
        xpath.push("/");

        // The "[n]" suffix is added only when indexing is on and the name repeats among siblings;
        // otherwise the plain name is used.
        if (isIndexingEnabled() && possibleChildListIndexes[i] != null && !possibleChildListIndexes[i].equals(""))
          xpath.push(new StringBuffer().append(node.getNodeName()).append(possibleChildListIndexes[i]).toString());
        else
          xpath.push(node.getNodeName());

        switch (node.getNodeType()) {

          case Node.DOCUMENT_NODE:
            // A document node becomes the new parent, so later top-level siblings are inserted
            // beneath it.
            root = insertDocumentNode(node, root, xpath);
            break;

          case Node.ELEMENT_NODE:
            insertElementNode(node, root, xpath);
            break;

          default:
            break;

        }
        xpath.pop();
        xpath.pop();
      }

    }

    /**
     * Indexing is fixed by the constructor flag, but it can be changed later; the change takes
     * effect on the next setDocument.
     */
    public boolean isIndexingEnabled() {
      return _indexingEnabled;
    }

    public void setIndexingEnabled(boolean enabled) {
      _indexingEnabled = enabled;
    }

    /***************************************************************/
    private MutableTreeNode insertNode(String what, MutableTreeNode where, Stack xpath, String value) {
      MutableTreeNode node = new DefaultMutableTreeNode(what);
      // The label comes from this user object, which replaces the string passed in. Its visual
      // name is the top stack entry, and its path is the whole stack.
      node.setUserObject(new XpathUserObject(xpath.peek().toString(), value, buildPath(xpath)));

      // Appends as the last child, so tree order follows DOM order; insertNodeInto also fires an
      // insertion event.
      insertNodeInto(node, where, where.getChildCount());
      return node;
    }

    /***************************************************************/
    private MutableTreeNode insertDocumentNode(Node what, MutableTreeNode where, Stack xpath) {
      // The label has an empty value, so it displays as the visual name followed by " : ".
      MutableTreeNode treeNode = insertNode(new StringBuffer().append("<").append(what.getNodeName()).append('>').toString(), where, xpath, "");
      xpath.push(what.getNodeName());
      nodeMap.put(treeNode, what);
      xpath.pop();

      return treeNode;
    }

    /***************************************************************/
    private MutableTreeNode insertElementNode(Node what, MutableTreeNode where, Stack xpath) {

      String name = what.getNodeName();
      // For an element, getNodeValue is null under DOM rules, so its label is only its path
      // segment.
      MutableTreeNode element = insertNode(name.toString(), where, xpath, what.getNodeValue());
      nodeMap.put(element, what);

      NamedNodeMap attrs = what.getAttributes();
      int attrCount = attrs != null ? attrs.getLength() : 0;
      // Attributes are inserted before child elements, each under the segment "/@name". The two
      // pushed entries are popped right after each one.
      for (int i = 0; i < attrCount; i++) {
        Node attr = attrs.item(i);
        xpath.push("/");
        xpath.push(new StringBuffer().append("@").append(attr.getNodeName()).toString());
        insertAttributeNode(attr, element, xpath);
        xpath.pop();
        xpath.pop();
      }

      NodeList children = what.getChildNodes();
      String[] possibleChildListIndexes = buildChildNodeNameIndexes(children);
      int len = children != null ? children.getLength() : 0;

      // Only element, text and CDATA children are shown; comments and processing instructions are
      // skipped.
      for (int i = 0; i < len; i++) {
        Node node = children.item(i);

        switch (node.getNodeType()) {
          case Node.ELEMENT_NODE: {
            // Same push-two, pop-two pattern as in buildTree, so the stack depth is restored after
            // each recursive call returns.
            xpath.push("/");
            if (isIndexingEnabled() && possibleChildListIndexes[i] != null && !possibleChildListIndexes[i].equals(""))
              xpath.push(new StringBuffer().append(node.getNodeName()).append(possibleChildListIndexes[i]).toString());
            else
              xpath.push(node.getNodeName());
            insertElementNode(node, element, xpath);
            xpath.pop();
            xpath.pop();
            break;
          }
          case Node.TEXT_NODE: {
            insertTextNode(node, element, xpath);
            break;
          }

          case Node.CDATA_SECTION_NODE: {
            insertCDataSectionNode(node, element, xpath);
            break;
          }

          default:
            break;
        }
      }

      return element;
    }

    /***************************************************************/
    private MutableTreeNode insertTextNode(Node what, MutableTreeNode where, Stack xpath) {
      // Whitespace-only text is skipped, and text that is kept is shown trimmed: "  hi \n" becomes
      // "hi". The visual name is "/text()", so the label reads "/text() : hi".
      String value = what.getNodeValue().trim();
      if (value.length() > 0) {

        xpath.push("/text()");
        MutableTreeNode treeNode = insertNode("text()", where, xpath, value);
        nodeMap.put(treeNode, what);
        xpath.pop();

        return treeNode;
      }
      return null;
    }

    /***************************************************************/
    private MutableTreeNode insertAttributeNode(Node what, MutableTreeNode where, Stack xpath) {
      // Attributes with empty or blank values get no tree node, so they cannot be selected or
      // mapped back to their DOM node.
      String value = what.getNodeValue().trim();
      if (value.length() > 0) {
        // The trimmed value serves as both the label text and the value. The visual name is still
        // "@name" from the stack.
        MutableTreeNode treeNode = insertNode(value, where, xpath, value);
        nodeMap.put(treeNode, what);
        return treeNode;
      }
      return null;
    }

    /***************************************************************/
    private MutableTreeNode insertCDataSectionNode(Node what, MutableTreeNode where, Stack xpath) {
      StringBuffer CSectionBfr = new StringBuffer();

      CSectionBfr.append(what.getNodeValue());

      // CDATA content is not trimmed, so only a completely empty section is skipped.
      if (CSectionBfr.length() > 0) {

        // The segment pushed here is the node's DOM name, popped again once the tree node is
        // inserted.
        xpath.push(what.getNodeName());
        MutableTreeNode treeNode = insertNode(CSectionBfr.toString(), where, xpath, CSectionBfr.toString());
        nodeMap.put(treeNode, what);
        xpath.pop();

        return treeNode;
      }
      return null;
    }

  }
  /******************************************************************************/

}
