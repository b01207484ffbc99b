/*
 * Opens the order, folder and shapes schemas with their instances, serializes each document and
 * compares it with its source. The comparison reparses both sides with a namespace-aware JAXP
 * parser and reduces them through content(), so formatting and attribute order do not count. Other
 * tests set values by XPath through SimpleType and then check the serialized string, the
 * controller's dirty flag and the saved file. Further tests cover validation through SAXValidator
 * and type lookup by XPath.
 */
package com.brirelin.core.dom;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.error.SAXValidator;
import com.brirelin.core.type.Models;
import com.brirelin.core.type.SimpleType;

import java.io.File;
import java.io.InputStream;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * A document opened from an XSD and an XML file: written back with the same content, values set
 * through SimpleType in the next serialization and the saved file, validation of the instance.
 */
public class DocumentTest {

    /**
     * Namespace awareness is required because content() reads getNamespaceURI and getLocalName,
     * and a DOM built without it gives no local name for elements.
     */
    static org.w3c.dom.Document parse(InputStream in) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        // Whitespace-only text nodes are kept here and dropped later by content(), so indentation
        // never affects a comparison.
        factory.setIgnoringElementContentWhitespace(false);
        return factory.newDocumentBuilder().parse(in);
    }

    static org.w3c.dom.Document parse(String xml) throws Exception {
        // Turns a string, such as serialize() output, into bytes so that it goes through the same
        // stream parser as the resource files.
        return parse(new java.io.ByteArrayInputStream(xml.getBytes("UTF-8")));
    }

    /** Elements, attributes and non-blank text, in order. */
    static String content(Node node) {
        StringBuffer text = new StringBuffer();
        // Only elements and non-blank text contribute, and every other node type yields an empty
        // string. For example, <a x="1"><b>t</b></a> in no namespace gives
        // "<null:a[x=1]<null:b[]t/>/>".
        if (node.getNodeType() == Node.ELEMENT_NODE) {
            Element element = (Element) node;
            text.append('<').append(element.getNamespaceURI()).append(':').append(element.getLocalName());
            // The sorted set makes attribute order irrelevant. In a namespace-aware DOM, namespace
            // declarations are attributes too, so they take part in the comparison.
            java.util.TreeSet attributes = new java.util.TreeSet();
            for (int i = 0; i < element.getAttributes().getLength(); i++) {
                Node attribute = element.getAttributes().item(i);
                attributes.add(attribute.getNodeName() + "=" + attribute.getNodeValue());
            }
            text.append(attributes);
            for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
                text.append(content(child));
            }
            text.append("/>");
        } else if (node.getNodeType() == Node.TEXT_NODE && node.getNodeValue().trim().length() > 0) {
            text.append(node.getNodeValue().trim());
        }
        return text.toString();
    }

    /**
     * The expected side is read straight from name.xml on the classpath rather than from the
     * document, so anything the model adds, drops or reorders shows up as a difference.
     */
    private void assertSameContent(String name) throws Exception {
        Document dom = Models.open(name, true);
        String original = content(parse(Models.url(name + ".xml").openStream()).getDocumentElement());
        String written = content(parse(dom.serialize(true).toString()).getDocumentElement());
        assertEquals(original, written);
    }

    @Test
    public void writesTheInstanceBackWithTheSameContent() throws Exception {
        assertSameContent("order");
        assertSameContent("folder");
        assertSameContent("shapes");
    }

    @Test
    public void valueSetThroughSimpleTypeIsSerializedAndSaved() throws Exception {
        Document dom = Models.open("order", true);
        SimpleType customer = Models.simple(dom, "/order/customer");
        assertEquals("Anna Muster", customer.getValue());
        customer.setValue("Bert Beispiel");
        // The XPath index is 1-based, so item[2] is the second item in order.xml.
        Models.simple(dom, "/order/items/item[2]/@id").setValue("C3");
        Models.simple(dom, "/order/code").setValue("ABC-12");
        // The checks below are exact substring matches, so they depend on the serializer's quoting
        // and on it emitting no whitespace inside these elements.
        String xml = dom.serialize(false).toString();
        assertTrue(xml, xml.indexOf("<customer>Bert Beispiel</customer>") != -1);
        assertTrue(xml, xml.indexOf("<item id=\"C3\">") != -1);
        assertTrue(xml, xml.indexOf("<code>ABC-12</code>") != -1);
        // Setting values through SimpleType marks the controller dirty, and saveAs must clear that
        // flag again.
        assertTrue(dom.getController().isDirty());

        File file = File.createTempFile("order", ".xml");
        file.deleteOnExit();
        dom.saveAs(file);
        assertFalse(dom.getController().isDirty());
        org.w3c.dom.Document saved = parse(new java.io.FileInputStream(file));
        // The saved file is compared with the string serialized before saving, so saving must
        // write the same content.
        assertEquals(content(parse(xml).getDocumentElement()), content(saved.getDocumentElement()));
    }

    @Test
    public void emptyOptionalValueIsNotWritten() throws Exception {
        Document dom = Models.open("order", true);
        // Setting an optional element to an empty value removes it from the output. The same path
        // still resolves afterwards, so the value can be set again.
        Models.simple(dom, "/order/note").setValue("");
        assertTrue(dom.serialize(false).indexOf("<note>") == -1);
        Models.simple(dom, "/order/note").setValue("again");
        assertTrue(dom.serialize(false).indexOf("<note>again</note>") != -1);
    }

    @Test
    public void validationReportsABrokenInstance() throws Exception {
        Document dom = Models.open("order", true);
        String xsd = dom.getFingerPrint().getXSDURL().toExternalForm();
        // The unmodified instance must produce no messages; the assertion message prints the
        // errors if it does.
        SAXValidator.SAXErrorHandler valid = new SAXValidator().validateAgainstSchema(dom.serialize(true).toString(), xsd);
        assertFalse(String.valueOf(valid.getErrors()), valid.hasMessages());

        // A quantity of 1000 is expected to break a facet in order.xsd. The error text must quote
        // the offending value.
        Models.simple(dom, "/order/items/item[1]/quantity").setValue("1000");
        SAXValidator.SAXErrorHandler broken = new SAXValidator().validateAgainstSchema(dom.serialize(true).toString(), xsd);
        assertTrue(broken.hasMessages());
        assertTrue(String.valueOf(broken.getErrors()), String.valueOf(broken.getErrors()).indexOf("1000") != -1);

        // Input that is not well-formed is expected to come back as messages on the handler, not
        // as an exception.
        SAXValidator.SAXErrorHandler notXml = new SAXValidator().validateAgainstSchema("<order>", xsd);
        assertTrue(notXml.hasMessages());
    }

    @Test
    public void findsTypesByXPath() throws Exception {
        Document dom = Models.open("order", true);
        assertEquals("/order/items/item[2]/name", dom.getType("/order/items/item[2]/name").getXPathLocation());
        // Explicit [1] steps resolve to the same types as paths written without an index.
        assertEquals("Paper", Models.simple(dom, "/order[1]/items[1]/item[2]/name[1]").getValue());
        assertEquals("EUR", Models.simple(dom, "/order/amount/@currency").getValue());
        // text() addresses the element's own value even when the element also carries an
        // attribute.
        assertEquals("17.00", Models.simple(dom, "/order/amount/text()").getValue());
        // An unknown path yields null instead of throwing.
        assertNull(dom.getType("/order/nothing"));
    }

    @Test
    public void versionIsAPlainConstant() {
        assertNotNull(Document.getXUIVersionNo());
        assertNotNull(Document.getBuildVersion());
    }
}
