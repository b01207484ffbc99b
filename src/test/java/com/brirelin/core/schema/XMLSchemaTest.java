/*
 * Builds XMLSchema objects from the test schemas through DOMBuilder's schema builder. The tests
 * check the global elements, how the root element is picked or refused, and that a broken schema
 * raises SchemaCreationException. They also check the facets seen on simple types, and that
 * documents are refused without a schema or with an instance whose root differs from the requested
 * one.
 */
package com.brirelin.core.schema;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.type.Models;

import java.util.Arrays;
import java.util.HashSet;

import org.junit.Test;

/**
 * Loading a schema through Xerces' XML Schema API: global elements, the root element and errors.
 */
public class XMLSchemaTest {

    private XMLSchema build(String file, String root) {
        // The second argument is the schema URL and the third is the requested root name; a null
        // root leaves the choice to the builder.
        return DOMBuilder.getInstance().getSchemaBuilder().build(null, Models.url(file), root, null);
    }

    @Test
    public void listsTheGlobalElements() {
        XMLSchema schema = build("order.xsd", null);
        // The keys of the global element map are plain element names, and both global elements of
        // order.xsd appear.
        assertEquals(new HashSet(Arrays.asList(new String[] {"order", "catalog"})), schema.getGlobalElements().keySet());
        assertEquals("order", ((SchemaNode) schema.getGlobalElements().get("order")).getName());
    }

    @Test
    public void defaultRootIsAnElementNothingRefersTo() {
        // Per the test name, with no root given, the chosen root is the global element that no
        // other element refers to.
        assertEquals("drawing", build("shapes.xsd", null).getRootName());
        assertEquals("folder", build("folder.xsd", null).getRootName());
    }

    @Test
    public void rootNameMustBeGlobal() {
        assertEquals("catalog", build("order.xsd", "catalog").getRootName());
        try {
            // customer is declared locally in order.xsd, so requesting it as the root fails with
            // an exception, not with a fallback.
            build("order.xsd", "customer");
            fail("customer is a local element");
        } catch (SchemaCreationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().indexOf("Specified root name") != -1);
        }
        XMLSchema schema = build("order.xsd", null);
        try {
            // A refused setRootName leaves the previous root in place, as the last assertion
            // checks.
            schema.setRootName("nothing");
            fail();
        } catch (SchemaCreationException ex) {
            assertTrue(ex.getMessage().indexOf("Specified root name") != -1);
        }
        assertEquals("order", schema.getRootName());
    }

    @Test
    public void openWithoutSchemaOrWithAnotherRootIsRefused() throws Exception {
        try {
            // Opening an instance with a null schema URL is refused, and the message mentions the
            // schema.
            DOMBuilder.getInstance().createDocument(null, Models.url("order.xml"), null, null);
            fail("no schema chosen");
        } catch (SchemaCreationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().indexOf("schema") != -1);
        }
        try {
            // The requested root must match the instance's root element, and the message quotes
            // both names.
            DOMBuilder.getInstance().createDocument(Models.url("order.xsd"), Models.url("order.xml"), null, "catalog");
            fail("the instance's root is order");
        } catch (SchemaCreationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().indexOf("'order'") != -1 && ex.getMessage().indexOf("'catalog'") != -1);
        }
    }

    @Test
    public void brokenSchemaIsRefused() throws Exception {
        java.io.File file = java.io.File.createTempFile("broken", ".xsd");
        file.deleteOnExit();
        java.io.FileWriter writer = new java.io.FileWriter(file);
        // The element refers to an undefined type, and the error must name it.
        writer.write("<xs:schema xmlns:xs='http://www.w3.org/2001/XMLSchema'><xs:element name='a' type='Missing'/></xs:schema>");
        writer.close();
        try {
            DOMBuilder.getInstance().getSchemaBuilder().build(null, file.toURI().toURL(), null, null);
            fail();
        } catch (SchemaCreationException ex) {
            assertTrue(ex.getMessage(), ex.getMessage().indexOf("Missing") != -1);
        }
    }

    @Test
    public void simpleTypesKnowTheirFacets() throws Exception {
        com.brirelin.core.dom.Document dom = Models.open("order", false);
        SchemaSimpleType code = (SchemaSimpleType) dom.getType("/order/code").getSchemaType();
        assertTrue(code.hasRegularExpression());
        SchemaSimpleType priority = (SchemaSimpleType) dom.getType("/order/priority").getSchemaType();
        // Enumeration values come back in the order declared in the schema.
        assertEquals(Arrays.asList(new String[] {"low", "normal", "high"}), Arrays.asList(priority.getEnumeration()));
        try {
            // A value outside the enumeration raises ValidationException from validate.
            priority.validate("urgent");
            fail();
        } catch (ValidationException expected) {
        }
    }
}
