package com.brirelin.core.rule;

import java.io.StringReader;

import javax.xml.namespace.QName;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.xpath.XPath;
import javax.xml.xpath.XPathConstants;
import javax.xml.xpath.XPathExpressionException;
import javax.xml.xpath.XPathFactory;

import org.w3c.dom.Attr;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;

/**
 * An XPath 1.0 formula evaluated against the document's instance, relative to the node of its
 * source type (or of the nearest parent type the instance holds).
 */
public class FormulaExpression {

    private Type _source;

    private String _expression;

    /**
     * The text is compiled when evaluated, so that a layout cell can also hold a text that is no
     * XPath, such as image('logo.gif').
     */
    public FormulaExpression(Type source, String expression) {
        _source = source;
        _expression = expression;
    }

    /**
     * XPathExpressionException wraps the underlying error, so the cause's message is preferred;
     * toString is used when there is no message.
     */
    private static String message(Exception e) {
        Throwable cause = e.getCause() != null ? e.getCause() : e;
        return cause.getMessage() != null ? cause.getMessage() : cause.toString();
    }

    public void setSource(Type source) {
        _source = source;
    }

    public String getExpression() {
        return _expression;
    }

    /**
     * The result as text (XPath's string value).
     */
    public String evaluate() throws FormulaException {
        return (String) evaluate(XPathConstants.STRING);
    }

    /**
     * The type of the first node the formula selects, or null.
     */
    public Type evaluateType() throws FormulaException {
        // With NODE, XPath gives the first selected node in document order.
        Node node = (Node) evaluate(XPathConstants.NODE);
        if (node == null) {
            return null;
        }
        // The node is mapped back to a type through its positional path, e.g. "/order[1]/item[2]".
        return _source.getDOM().getType(path(node));
    }

    /**
     * Double when the result reads as a number, String otherwise.
     */
    public Class getResultClassForSort() {
        // A failed evaluation and non-numeric text both sort as String; "12.5" gives Double, while
        // "" gives String because parseDouble rejects it.
        try {
            Double.parseDouble(evaluate());
            return Double.class;
        } catch (FormulaException e) {
            return String.class;
        } catch (NumberFormatException e) {
            return String.class;
        }
    }

    private Object evaluate(QName kind) throws FormulaException {
        // A formula whose type has been detached from its document cannot be evaluated.
        if (_source == null || _source.getDOM() == null) {
            throw new FormulaException("Formula '" + _expression + "' has no document");
        }
        try {
            // The expression is compiled on every call, so a text that is no XPath fails only when
            // it is evaluated.
            return XPathFactory.newInstance().newXPath().compile(_expression).evaluate(contextNode(_source.getDOM()), kind);
        } catch (XPathExpressionException e) {
            throw new FormulaException("Formula '" + _expression + "' failed: " + message(e));
        }
    }

    private Node contextNode(Document dom) throws FormulaException {
        org.w3c.dom.Document instance;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            // The instance is serialized and parsed again on every evaluation, so the formula
            // always sees the document's current content.
            instance = factory.newDocumentBuilder().parse(
                    new InputSource(new StringReader(dom.serialize(false).toString())));
        } catch (Exception e) {
            throw new FormulaException("Formula '" + _expression + "': no instance: " + message(e));
        }
        XPath xpath = XPathFactory.newInstance().newXPath();
        // Walks up from the source type; the first type whose location selects a node gives the
        // context, so an optional element not yet in the instance falls back to its parent.
        for (Type type = _source; type != null; type = type.getParent()) {
            try {
                Node node = (Node) xpath.evaluate(type.getXPathLocation(), instance, XPathConstants.NODE);
                if (node != null) {
                    return node;
                }
            } catch (XPathExpressionException e) {
                // not in the instance: try the parent
            }
        }
        // When no type is found in the instance, the whole document is the context.
        return instance;
    }

    /**
     * The XPath location of a node, with positions, e.g. "/order[1]/item[2]/@id".
     */
    private static String path(Node node) {
        // An attribute has no parent node in DOM, so its path is built from its owner element.
        if (node instanceof Attr) {
            return path(((Attr) node).getOwnerElement()) + "/@" + node.getNodeName();
        }
        // The document node ends the recursion with "", so every element path starts with "/".
        if (node == null || node.getNodeType() != Node.ELEMENT_NODE) {
            return "";
        }
        // Positions are 1-based like XPath and count only preceding elements of the same name, so
        // the third <item> gives item[3] whatever lies between.
        int position = 1;
        for (Node n = node.getPreviousSibling(); n != null; n = n.getPreviousSibling()) {
            if (n.getNodeType() == Node.ELEMENT_NODE && n.getNodeName().equals(node.getNodeName())) {
                position++;
            }
        }
        return path(node.getParentNode()) + "/" + node.getNodeName() + "[" + position + "]";
    }
}
