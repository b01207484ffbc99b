/*
 * Builds a tree of nested split panes from an XML layout definition and shows type visualizers in
 * its leaf panels. buildLayout parses the definition and reads each element's id, type, divider
 * and target attributes. It then either calls createSplit to add a split pane with two child
 * panels, or places a scroll-wrapped visualizer for the resolved XPath target. Nested splitPanel
 * elements are handed to the child panels by position, so the build recurses down the tree. Each
 * child keeps a link to its parent, so the chain can be walked up to the root panel, whose id is
 * "0".
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.util.StringUtil;
import com.brirelin.swing.ui.wrapper.JAXJSplitPane;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.util.List;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JScrollPane;

import org.apache.xerces.xni.parser.XMLParseException;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.xml.sax.SAXException;

/**
 * This class makes it easy to use multiple JAXJSplitPanes and manage them.
 * 
 */
public class JAXJSplitPanePanel extends JComponent {

	/**
	 * -1 means this panel holds no split; createSplit and buildLayout store the split pane's type
	 * here.
	 */
	protected int splitType = -1;
	protected String target = null;
	/**
	 * Held weakly so this panel does not keep the shown Type alive; getTargetType returns null
	 * once the reference is cleared.
	 */
	protected WeakReference targetType = null;
	protected String id = null;
	/**
	 * Child panels created by createSplit, in the order they were added to the split pane;
	 * buildLayout relies on this order.
	 */
	private Vector spChilds = new Vector(2);
	private JAXJSplitPane splitPane = null;
	private JAXJSplitPanePanel spParent = null;

	public JAXJSplitPanePanel(boolean isRoot) {
		init(isRoot);
	}

	public JAXJSplitPanePanel() {
		setLayout(new BorderLayout());
	}

	/**
	 * Marks this panel as the tree root, since isSplitRoot tests for id "0"; panels made by
	 * createSplit use the no-arg constructor and get their id only from buildLayout.
	 */
	public void init(boolean isRoot) {
		setLayout(new BorderLayout());
		setId("0");
		setPreferredSize(new Dimension(500,500));
	}

	public void setSplitterParent(JAXJSplitPanePanel parent) {
		spParent = parent;
	}
	
	public JAXJSplitPanePanel getSplitterParent() {
		return spParent;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public boolean isSplitRoot() {
		return "0".equals(getId());
	}

	/**
	 * Follows the parent links until a panel without a parent is reached; a panel that has no
	 * parent returns itself.
	 */
	private JAXJSplitPanePanel getRootSplitter() {
		JAXJSplitPanePanel parent = this;
		JAXJSplitPanePanel start = this;
		while ((start = start.getSplitterParent()) != null) {
			parent = start;
		}
		return parent;
	}

	public Type getTargetType() {
		if (targetType != null) {
			return (Type)targetType.get();
		}
		return null;
	}
	
	public void setTargetType(Type reference, Type context) {
		if (reference == null) {
			// A null reference removes all content. A non-null one replaces it by a scroll pane
			// with the reference's visualizer.
			this.removeAll();
			target = null;
			targetType = null;
		} else {
			target = reference.getXPathLocation();
			targetType = new WeakReference(reference);
			this.removeAll();
			JComponent vis = (JComponent) TypeVisualizerFactory.getInstance().getVisualizer(reference, context);
			vis.setMinimumSize(new Dimension(0, 0));
			add(new JScrollPane(vis));
		}
		// invalidate then validate lays out the swapped content right away, before it is
		// repainted.
		invalidate();
		validate();
		repaint();
	}
	
	public String getTarget() {
		return target;
	}

	protected Vector getSplitterChilds() {
		return spChilds;
	}

	public void registerSplitterChild(JAXJSplitPanePanel child) {
		getSplitterChilds().add(child);
	}

	protected void setSplitPane(JAXJSplitPane splitPane) {
		this.splitPane = splitPane;
	}

	public JAXJSplitPane getSplitPane() {
		return splitPane;
	}

	/**
	 * Parses the XML text into a document and builds from its root element.
	 */
	public void buildLayout(Type type, String definition) throws XMLParseException, SAXException, IOException {
		Document dom = DOMHelper.createDocument(definition);
		buildLayout(type, dom.getDocumentElement());
	}

	public void buildLayout(Type baseType, Element child) throws XMLParseException, SAXException, IOException {
		// Attributes missing from the element come back from DOM as empty strings, which the
		// length checks below treat as unset.
		String id = child.getAttribute("id");
		setId(id);
		String type = child.getAttribute("type");
		String dividerLocation = child.getAttribute("dividerLocation");
		String absolutLocation = child.getAttribute("absolutLocation");
		String targetXPath = child.getAttribute("target");

		if ((type != null) && (type.length() > 0)) {
			// A non-numeric type throws NumberFormatException; without a type attribute the field
			// keeps its previous value.
			this.splitType = Integer.parseInt(type);
		}
		if (splitType != -1) {
			// teiler anlegen
			createSplit(splitType);
			if ((dividerLocation != null) && (dividerLocation.length() > 0)) {
				// With absolutLocation="false" the digits are read as a fraction: "40" becomes
				// "0.40", a proportional location of 0.4. Otherwise an integer such as "200" is a
				// pixel position, and any other text is parsed as a double.
				if ("false".equalsIgnoreCase(absolutLocation)) {
					dividerLocation = new StringBuffer().append("0.").append(dividerLocation).toString();
				}
				if (StringUtil.isInteger(dividerLocation)) {
					getSplitPane().setDividerLocation(Integer.parseInt(dividerLocation));
				} else {
					getSplitPane().setDividerLocation(Double.parseDouble(dividerLocation));
				}
			}
		} else {
			// beinhaltet anzuzeigendes Target
			if ((targetXPath != null) && (targetXPath.length() > 0)) {
				// The XPath is resolved against the base type's DOM; if nothing matches, the panel
				// is left empty.
				Type targetType = baseType.getDOM().getType(targetXPath);
				if (targetType != null) {
					JComponent vis = (JComponent) TypeVisualizerFactory.getInstance().getVisualizer(targetType, baseType);
					vis.setMinimumSize(new Dimension(0,0));
					this.add(new JScrollPane(vis), BorderLayout.CENTER);
				}
			}
		}

		// beinhaltet Kindaufteilungen?
		List splitChilds = DOMHelper.getChildren(null, child, "splitPanel");
		// The n-th splitPanel element is built by the n-th child panel that createSplit
		// registered, with the same base type passed down.
		for (int sc=0; sc<splitChilds.size(); sc++) {
			((JAXJSplitPanePanel) getSplitterChilds().get(sc)).buildLayout(baseType, (Element) splitChilds.get(sc));
		}
	}
	
	/**
	 * Ignores negative types. Otherwise it adds a one-touch-expandable split pane with two new
	 * child panels, each registered and linked back to this panel, so buildLayout can fill them
	 * afterwards.
	 */
	protected void createSplit(int type) {
		if (type < 0) {
			return;
		}
		setSplitPane(new JAXJSplitPane(type));
		JAXJSplitPanePanel firstP = new JAXJSplitPanePanel();
		getSplitPane().setOneTouchExpandable(true);
		getSplitPane().add(firstP);
		registerSplitterChild(firstP);
		firstP.setSplitterParent(this);
		JAXJSplitPanePanel secP = new JAXJSplitPanePanel();
		getSplitPane().add(secP);
		registerSplitterChild(secP);
		secP.setSplitterParent(this);
		this.add(getSplitPane(), BorderLayout.CENTER);
		this.splitType = type;
	}

}
