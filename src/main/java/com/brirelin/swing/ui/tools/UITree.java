/*
 * Shows the AWT component hierarchy of a container as a Swing tree for inspection. The nested
 * Model walks the container depth first and adds one node per component, labelled with the
 * component's optional name and its class. Under each of those it adds child nodes listing bounds,
 * sizes, layout and border, plus XPath and serializability for Visualizer components. A Hashtable
 * maps every node back to its component. The tree hides its root, so each top-level component
 * shows as its own entry, and a lazily created FunctionalTitleBorder carries collapse, expand and
 * search buttons that act through TreeUtil.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.BrireLinProperties;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Rectangle;
import java.io.Serializable;
import java.util.Hashtable;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

public class UITree extends JTree {

    /**
     * Created on first use by getFunctionalBorder, so code should go through that getter rather
     * than read the field.
     */
    private FunctionalTitleBorder _functionalBorder = null;

    /**
     * Constructs an UITree.
     */
    public UITree() {
        this(null);
    }

    /**
     * Constructs an UITree representing the component structure of
     * the specified container.
     * 
     * @param doc document container
     */
    public UITree(Container doc) {
        // The model starts empty and is filled by setDocument below; with the root hidden, the
        // container's own children appear as the top rows.
        super(new UITree.Model());
        setRootVisible(false);
        setDocument(doc);
        // Border actions are added only after the model exists, and initBorder creates the border
        // through getFunctionalBorder.
        initBorder();
    }

    /**
     * Sets the document represented by this tree view.
     * 
     * @param doc document
     */
    public void setDocument(Container doc) {
        ((UITree.Model) getModel()).setDocument(doc);
        // With the root hidden, row 0 is the first top-level component, so its attribute and child
        // nodes open; an empty document leaves no row and nothing expands.
        expandRow(0);
    }
    
    /**
     * Calls release on the border and detaches the model; afterwards getDocument, getNode and
     * setDocument need a UITree.Model to be set again before use.
     */
    public void release() {
	    if(getFunctionalBorder() != null)
	    	getFunctionalBorder().release();
	    setModel(null);
    }
    
    /**
     * Returns the document represented by this tree view.
     * 
     * @return document
     */
    public Container getDocument() {
        return ((UITree.Model) getModel()).getDocument();
    }
    
    /**
     * Returns the component mapped to the given tree node.
     *
     * @param treeNode tree node
     * @return mapped component
     */
    public Component getNode(Object treeNode) {
    	// Attribute nodes map to the component they describe, so selecting a line such as @Bounds
    	// still returns its owning component; the hidden root and objects not in the tree give
    	// null.
    	return ((UITree.Model) getModel()).getNode(treeNode);
    }

    private void initBorder() {
        // Each action gets this tree and a string equal to the name of one of the public methods
        // below; the final argument 1 is passed the same way to every action and to the separator.
        this.getFunctionalBorder().addBorderAction("collapse", new GenericAction("collapseAllNodes", this, "collapseAllNodes"),
                                                   BrireLinProperties.getImageIcon(
        "com/brirelin/core/images/files/collapse_16x16.gif").getImage(),
                                                   "collapse all Reports beneath selection",
                                                   1);

        this.getFunctionalBorder().addBorderAction("expand", new GenericAction("expandAllNodes", this, "expandAllNodes"),
                                                   BrireLinProperties.getImageIcon(
        "com/brirelin/core/images/files/expand_16x16.gif").getImage(),
                                                   "expand all Reports beneath selection",
                                                   1);

        // Added between the collapse/expand pair and the search action.
        this.getFunctionalBorder().addBorderActionSeparator(1);


        this.getFunctionalBorder().addBorderAction("search", new GenericAction("searchForNodes", this, "searchForNodes"),
                                                   BrireLinProperties.getImageIcon(
        "com/brirelin/core/images/files/search_16x16.gif").getImage(),
                                                   "search all Reports for text",
                                                   1);
    }

    /**
     * Collapses all nodes beneath the selected node.<BR>
     */
    public void collapseAllNodes() {
        // Every node in this model is a DefaultMutableTreeNode, so the cast holds; with no
        // selection nothing happens.
        javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) this.
                                                     getLastSelectedPathComponent();
        if (node != null)
            TreeUtil.collapseJTreeNode(this, node, -1);
    }

    /**
     * Installs the functional border on the given component.<BR>
     *
     * @param c component receiving the border actions
     */
    public void setBorderActionRootComponent(javax.swing.JComponent c) {
        // Installs the same shared border instance, so its actions still target this tree while
        // the border is shown on another component.
        c.setBorder(this.getFunctionalBorder());
        this.getFunctionalBorder().setRootComponent(c);
    }

    public FunctionalTitleBorder getFunctionalBorder() {
        // Created with an empty inner border and a one-space title; initBorder and
        // setBorderActionRootComponent both rely on this getter never returning null.
        if (this._functionalBorder == null)
            this._functionalBorder = new FunctionalTitleBorder(BorderFactory.createEmptyBorder(), " ");
        return _functionalBorder;
    }

    /**
     * Expands all nodes beneath the selected node.<BR>
     */
    public void expandAllNodes() {
        javax.swing.tree.DefaultMutableTreeNode node = (javax.swing.tree.DefaultMutableTreeNode) this.
                                                     getLastSelectedPathComponent();
        if (node != null)
            TreeUtil.expandJTreeNode(this, node, -1);
    }

    /**
     * Searches the tree nodes for text.<BR>
     */
    public void searchForNodes() {
        // Passes this tree twice along with two label strings; the search itself is done by
        // TreeUtil.
        TreeUtil.searchForNodes(this, this, "Component", "found Component");
    }

    /**
     * An implementation of the TreeModel interface for
     * displaying a document representation.
     *
     */
    static public class Model extends DefaultTreeModel implements Serializable {

        /**
         * A label record with a display name, an optional value and an XPath. toString prints name
         * : value when a value is set and showValue is on, so name width and value 10 give width :
         * 10; otherwise it prints only the name.
         */
        public class UIUserObject {

            /**
             * VariableName.<BR>
             */
            private String _visualName;

            /**
             * VariableValue (if exist).<BR>
             */
            private String _value;

            /**
             * reference xpath<BR>
             */
            private String _xPath;

            /**
             * Defaults to showing the value; only code in this package can turn it off through
             * setShowValue.
             */
            private boolean showValue = true;

            public UIUserObject(String visualName, String value, String xpath) {
                this.setVisualName(visualName);
                this.setValue(value);
                this.setXPath(xpath);
            }

            public String toString() {
                if (this.isShowValue() && this.getValue() != null)
                    return this.getVisualName() + " : " + this.getValue();
                return this.getVisualName();
            }

            /**
             * VariableValue sets.<BR>
             *
             *
             */
            public void setValue(String aString) {
                this._value = aString;

            }

            /**
             * Returns the value.<BR>
             *
             * @return <code>String</code>
             */
            public String getValue() {
                return _value;
            }

            /**
             * Sets the visual name.<BR>
             *
             * @param name visual name
             */
            public void setVisualName(String name) {
                this._visualName = name;
            }

            /**
             * Returns the visual name.<BR>
             *
             * @return <code>String</code>
             */
            public String getVisualName() {
                return _visualName;
            }

            /**
             * xPath of this Node.<BR>
             *
             *
             */
            public void setXPath(String aString) {
                this._xPath = aString;
            }

            /**
             * Get xPath of this node.<BR>
             */
            public String getXPath() {
                return this._xPath;
            }

            void setShowValue(boolean showValue) {
                this.showValue = showValue;
            }

            private boolean isShowValue() {
                return showValue;
            }
        }

        /** Root container. */
        private Container document;
        /**
         * Maps each tree node to its Component, and attribute nodes share their owner's entry; as
         * a raw Hashtable it accepts no null keys or values.
         */
        private Hashtable nodeMap = new Hashtable();

        public Model() {
            this(null);
        }

        /**
         * Constructs a model representing the component structure of
         * the specified container.
         */
        public Model(Container container) {

            // The root is an unlabelled DefaultMutableTreeNode to which no component is mapped.
            super(new DefaultMutableTreeNode());
            setDocument(container);
        }

        /**
         * Sets the document for this model.
         */
        public synchronized void setDocument(Container container) {

            // Clearing the root and the map before buildTree keeps nodes from a previous document
            // out of both; passing null leaves an empty tree.
            this.document = container;
            ((DefaultMutableTreeNode) getRoot()).removeAllChildren();
            nodeMap.clear();
            buildTree();
            // insertNodeInto already fired per-node insert events during building; this event has
            // views reload from the root down.
            fireTreeStructureChanged(this, new Object[] { getRoot() }, new
                                     int[0], new Object[0]);
        }

        /**
         * Returns the document for this model.
         */
        public Container getDocument() {
            return document;
        }

        public Component getNode(Object treeNode) {
        	return (Component)nodeMap.get(treeNode);
        }
                
        private void buildTree() {

            if (document == null)
                return;

            // The document itself gets no node; its direct children become children of the hidden
            // root, and each container among them is handled recursively.
            Component[] comps = document.getComponents();
            int compsLength = (comps != null ? comps.length : 0);
            MutableTreeNode root = (MutableTreeNode) getRoot();
            for (int i = 0; i < compsLength; i++) {
                Component comp = comps[i];
                if (comp instanceof Container)
                    insertContainerNode((Container) comp, root);
                else
                    insertComponentNode(comp, root);
            }
        }

        /**
         * Appends at the current child count, so nodes keep their insertion order: a component's
         * attribute nodes come first, then its children.
         */
        private MutableTreeNode insertNode(String string,
                                             MutableTreeNode parent) {

            MutableTreeNode node = new DefaultMutableTreeNode(string);
            insertNodeInto(node, parent, parent.getChildCount());
            return node;
        }

        private MutableTreeNode insertAttributeNode(String attr,
                MutableTreeNode parent) {
            if (attr.length() > 0) {
                MutableTreeNode n = insertNode(attr, parent);
                // The parent must already be in nodeMap, since Hashtable refuses a null value; the
                // component inserters put the parent there before adding attributes.
                this.nodeMap.put(n, this.nodeMap.get(parent));
                return n;
            } else
                return null;
        }

        private void insertComponentAttributes(Component c,
                                               MutableTreeNode parent) {
            Rectangle r = c.getBounds();            
            // Visualizer components get an XPath line first; the geometry lines that follow are
            // added for every component.
            if(c instanceof Visualizer){
            	insertAttributeNode("@XPath:" + ((Visualizer)c).getModel().getXPathLocation(), parent);            	
            }
            // The labels use the double getters, so a component at 10,20 sized 100 by 50 shows
            // @Bounds: X:10.0 Y:20.0 width:100.0 height:50.0.
            insertAttributeNode("@Bounds: X:" + r.getX() + " Y:" + r.getY() +" width:" + r.getWidth() + " height:" + r.getHeight(), parent);
            Dimension d = c.getPreferredSize();
            insertAttributeNode("@PreferredSize: width:" + d.getWidth() + " height:" + d.getHeight(), parent);            
            d = c.getSize();
            insertAttributeNode("@Size: width:" + d.getWidth() + " height:" + d.getHeight(), parent);
            d = c.getMinimumSize();
            insertAttributeNode("@MinSize: width:" + d.getWidth() + " height:" + d.getHeight(), parent);
            d = c.getMaximumSize();  
            insertAttributeNode("@MaxSize: width:" + d.getWidth() + " height:" + d.getHeight(), parent);
            if(c instanceof Visualizer){
            	insertAttributeNode("Type@isSerializable:" + ((Visualizer)c).getModel().isSerializable(), parent);            	
            }
            // Layout and border labels use those objects' toString, and each is skipped when none
            // is set.
            if(c instanceof Container && ((Container)c).getLayout() != null){
            	insertAttributeNode("@LayoutManager:" + ((Container)c).getLayout(), parent);            	
            }
            if(c instanceof JComponent && ((JComponent)c).getBorder() != null){
            	insertAttributeNode("@Border:" + ((JComponent)c).getBorder(), parent);            	
            }
        }

        private MutableTreeNode insertContainerNode(Container container,
                MutableTreeNode parent) {

            // The label is the class name, prefixed by the name when one is set, so a JPanel named
            // main gives main -> javax.swing.JPanel.
            StringBuffer buffer = new StringBuffer(container.getClass().
                    getName());
            if (container.getName() != null) {
                buffer.insert(0, container.getName() + " -> ");
            }

            MutableTreeNode node = insertNode(buffer.toString(), parent);
            // Mapped before adding attributes, which look up this node's entry in nodeMap.
            this.nodeMap.put(node, container);
            insertComponentAttributes(container, node);

            Component[] comps = container.getComponents();
            int compsLength = (comps != null ? comps.length : 0);
            // Recurses depth first, so nesting in the tree mirrors nesting in the container.
            for (int i = 0; i < compsLength; i++) {
                Component comp = comps[i];
                if (comp instanceof Container)
                    insertContainerNode((Container) comp, node);
                else
                    insertComponentNode(comp, node);
            }

            return node;
        }

        private MutableTreeNode insertComponentNode(Component component,
                MutableTreeNode parent) {

            StringBuffer buffer = new StringBuffer(component.getClass().
                    getName());
            if (component.getName() != null) {
                buffer.insert(0, component.getName() + " -> ");
            }

            MutableTreeNode node = insertNode(buffer.toString(), parent);
            this.nodeMap.put(node, component);
            insertComponentAttributes(component, node);
            return node;
        }
    }
}
