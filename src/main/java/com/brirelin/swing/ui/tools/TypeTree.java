package com.brirelin.swing.ui.tools;

import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.BrireLinProperties;

import java.io.Serializable;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import javax.swing.tree.MutableTreeNode;

/**
 * JTree that shows the direct children of a Type under a hidden root. Each component node carries
 * attribute nodes.
 */
public class TypeTree extends JTree {

	/**
	 * The default constructor.
	 */
	public TypeTree() {
		this(null);
	}

	public TypeTree(Type container) {
		// Model() builds an empty model, which is then filled by setDocument below.
		super(new TypeTree.Model());
		setRootVisible(false);
		setDocument(container);

		initBorder();

		// Counted after the build but before insertion, so the count excludes itself. With no
		// document the empty root counts as one, giving "count:1". setDocument later removes this
		// node and does not add it back.
		MutableTreeNode node = new DefaultMutableTreeNode("count:" + TreeUtil.countNodes(this, (DefaultMutableTreeNode) getModel().getRoot()));
		((DefaultTreeModel) getModel()).insertNodeInto(node, (MutableTreeNode) getModel().getRoot(), 0);

	}

	public void setDocument(Type container) {
		((Model) getModel()).setDocument(container);
		// With the root hidden, row 0 is the first top-level component.
		expandRow(0);
	}

	public void release()
	{
		if(getFunctionalBorder() != null)
			getFunctionalBorder().release();

		// remove references to ease gc
		setModel(null);
	}
	
	public Type getDocument() {
		return ((Model) getModel()).getDocument();
	}

	public Type getNode(Object treeNode) {
		// Lookup is by node identity. The root and the count node are not in the map and yield
		// null.
		return ((Model) getModel()).getNode(treeNode);
	}

	private void initBorder() {
		// set the title border and add all necessary actions
		//
		getFunctionalBorder().addBorderAction("collapse",
											  new GenericAction("collapseAllNodes", this, "collapseAllNodes"),
											  BrireLinProperties.getImageIcon("com/brirelin/core/images/files/collapse_16x16.gif").getImage(),
											  "collapse all Reports beneath selection",
											  1);
		getFunctionalBorder().addBorderAction("expand",
											  new GenericAction("expandAllNodes", this, "expandAllNodes"),
											  BrireLinProperties.getImageIcon("com/brirelin/core/images/files/expand_16x16.gif").getImage(),
											  "expand all Reports beneath selection",
											  1);
		getFunctionalBorder().addBorderActionSeparator(1);

		getFunctionalBorder().addBorderAction("search",
                new GenericAction("searchForNodes", this, "searchForNodes"),
                BrireLinProperties.getImageIcon("com/brirelin/core/images/files/search_16x16.gif").getImage(),
                "search all Reports for text",
                1);
	}

	public void collapseAllNodes()
	{
		// Acts only on the last selected node and does nothing when nothing is selected. Same for
		// expandAllNodes.
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();

		if(node != null)
			TreeUtil.collapseJTreeNode(this, node, -1);
	}

	/**
	 * Sets the root component
	 *
	 * @param borderActionRoot the root component for which all actions will be performed
	 */
	public void setBorderActionRootComponent(JComponent borderActionRoot) {
		// The border goes on borderActionRoot, not on this tree.
		borderActionRoot.setBorder(getFunctionalBorder());
		getFunctionalBorder().setRootComponent(borderActionRoot);
	}

	/**
	 * Yields the functional border
	 */
	public FunctionalTitleBorder getFunctionalBorder() {
		// Created lazily and once, so all border actions share one instance.
		if (_functionalBorder == null) {
			_functionalBorder = new FunctionalTitleBorder(BorderFactory.createEmptyBorder(), " ");
		}
		return _functionalBorder;
	}

	public void expandAllNodes() {
		DefaultMutableTreeNode node = (DefaultMutableTreeNode) this.getLastSelectedPathComponent();

		if (node != null)
			TreeUtil.expandJTreeNode(this, node, -1);
	}

	public void searchForNodes() {
		TreeUtil.searchForNodes(this, this, "Component", "found Component");
	}

	/**
	 * A static inner type that represents the model for the <code>TypeTree</code>.
	 * </p>
	 *
	 */
	public static class Model extends DefaultTreeModel implements java.io.Serializable {
		/**
		 * Inner class UIUserObject for showing values in the Tree
		 */
		public class UIUserObject {
			private String _visualName = null;
			private String _value = null;
			private String _xPath = null;
			private boolean showValue = true;

			/**
			 * Creates a user object with the given visual name, value and xpath.
			 */
			public UIUserObject(String visualName, String value, String xpath) {
				setVisualName(visualName);
				setValue(value);
				setXPath(xpath);
			}

			/**
			 * returns the String representation of this Object
			 * @return the visual name, followed by the value if it is shown
			 */
			public String toString() {
				if (isShowValue() && getValue() != null)
					return getVisualName() + " : " + getValue();
				else
					return getVisualName();
			}

			/**
			 * Sets this Object's value.
			 * @param value
			 */
			public void setValue(String value) {
				_value = value;
			}

			/**
			 * Returns this Object's value.
			 * @return String
			 */
			public String getValue() {
				return _value;
			}


			/**
			 * Sets this Object's set visual name.
			 * @param visualName
			 */
			public void setVisualName(String visualName) {
				_visualName = visualName;
			}

			/**
			 * Returns this Object's set visualName.
			 * @return String
			 */
			public String getVisualName() {
				return _visualName;
			}

			/**
			 * Sets this Object's xpath.
			 * @param xPath
			 */
			public void setXPath(String xPath) {
				_xPath = xPath;
			}

			/**
			 * Returns this Object's xpath.
			 * @return String
			 */
			public String getXPath() {
				return _xPath;
			}

			/**
			 * Set if the value of the cell is shown
			 */
			void setShowValue(boolean showValue) {
				this.showValue = showValue;
			}

			/**
			 * @return whether the value of the cell is shown
			 */
			private boolean isShowValue() {
				return showValue;
			}

		}


		/** The document for this entry. */
		private Type document;
		/**
		 * Maps component nodes, and the attribute nodes beneath them, to their Type.
		 */
		private Hashtable nodeMap = new Hashtable();

		/**
		 * Creates a <code>Model</code> instance without a document.
		 */
		public Model() {
			this(null);
		}

		/**
		 * Creates a <code>Model</code> instance with the specified document.
		 *
		 * @param container the document
		 */
		public Model(Type container) {
			super(new DefaultMutableTreeNode());
			setDocument(container);
		}

		/**
		 * Sets the document for this model. Issues a <code>TreeStructureChanged</code>
		 * notification to all listeners.
		 *
		 * @param container the document
		 */
		public synchronized void setDocument(Type container) {
			document = container;

			((DefaultMutableTreeNode) getRoot()).removeAllChildren();
			nodeMap.clear();
			buildTree();

			// One structure-changed event on the root, with empty indices and children, tells
			// listeners to reload the whole tree.
			fireTreeStructureChanged(this,
					new Object[]{getRoot()},
					new int[0], new Object[0]);
		}

		/**
		 * Returns this models document.
		 *
		 * @return Type
		 */
		public Type getDocument() {
			return document;
		}

		/**
		 * Returns the Type for the Tree Node
		 *
		 * @return Type
		 */
		public Type getNode(Object treeNode) {
			return (Type) nodeMap.get(treeNode);
		}


		private void buildTree() {
			if (document == null)
				return;

			// The document itself gets no node; its direct children hang off the root. A null list
			// counts as empty.
			List nodes = document.getDirectChildren();
			int len = (nodes != null) ? nodes.size() : 0;
			MutableTreeNode root = (MutableTreeNode) getRoot();

			for (int i = 0; i < len; i++) {
				Type node = (Type) nodes.get(i);
				insertComponentNode(node, root);
			}
		}

		private MutableTreeNode insertNode(String what, MutableTreeNode where) {
			MutableTreeNode node = new DefaultMutableTreeNode(what);
			// Appends as last child and fires an insert event through DefaultTreeModel.
			insertNodeInto(node, where, where.getChildCount());
			return node;
		}

		private MutableTreeNode insertAttributeNode(String what, MutableTreeNode where) {
			// Empty text adds no node and returns null.
			if (what.length() > 0) {
				MutableTreeNode treeNode = insertNode(what, where);
				nodeMap.put(treeNode, nodeMap.get(where));
				return treeNode;
			}
			else {
				return null;
			}
		}

		private void insertComponentAttributes(Type what, MutableTreeNode where) {
			// The three attribute nodes always come first, before any child component. A null
			// value shows as the text "null", e.g. "Value:null".
			insertAttributeNode("XPATH:" + what.getXPathLocation(), where);
			insertAttributeNode("Type@isSerializable:" + what.isSerializable(), where);
			insertAttributeNode("Value:" + what.getDisplayValue(), where);
		}

		private MutableTreeNode insertComponentNode(Type what, MutableTreeNode where) {
			String name = what.getClass().getName();
			// Label example: name "street" gives "street -> " plus the Type's class name. Without
			// a name only the class name is shown.
			if(what.getName() != null)
				name = what.getName() + " -> " + name;
	
			MutableTreeNode element = insertNode(name.toString(), where);
			nodeMap.put(element, what);
			insertComponentAttributes(what, element);

			List children = null;
			
			if (what.isList()) {
				// an empty list shows its editing type instead
				if (((ListType)what).getDirectChildren().size()==0) {
					Vector editingTypeVec = new Vector();
					
					editingTypeVec.add(((ListType)what).getEditingType());
					children = editingTypeVec;
				}
				else
					children = what.getDirectChildren();
			}
			else
				children = what.getDirectChildren();
			int len = (children != null) ? children.size() : 0;

			for (int i = 0; i < len; i++) {
				Type node = (Type) children.get(i);
				insertComponentNode(node, element);
			}

			return element;
		}

	} // class Model

	/** The object used for the border actions */
	private FunctionalTitleBorder _functionalBorder = null;
}
