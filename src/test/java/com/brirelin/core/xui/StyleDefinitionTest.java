/*
 * Parses the order XUI file directly into a GlobalDefinition and builds a StyleDefinition for a
 * stand-alone Type. The style gets the entries that the global definition matches for that type.
 * The types are dynamic proxies that answer only for their XPath location and name, so these tests
 * need no schema or document. One test checks per-type attributes and defaults; the other checks
 * the table entry's TableInfo and its columns.
 */
package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.brirelin.core.type.Type;

/**
 * A real XUI file read and matched: its style and table entries set the attributes of the types
 * they match, and the types it does not name keep the defaults.
 */
public class StyleDefinitionTest {

    /** A type outside any document, known by its XPath location and name only. */
    static Type type(final String path, final String name) {
        // A JDK dynamic proxy implements Type, and each call goes to the handler below.
        return (Type) Proxy.newProxyInstance(Type.class.getClassLoader(), new Class[] { Type.class },
                new InvocationHandler() {
                    public Object invoke(Object proxy, Method method, Object[] args) {
                        String m = method.getName();
                        if (m.equals("getXPathLocation")) {
                            return path;
                        }
                        if (m.equals("getName")) {
                            return name;
                        }
                        // Equality is by identity and the hash is the identity hash, so two
                        // proxies for the same path are still different keys.
                        if (m.equals("equals")) {
                            return Boolean.valueOf(proxy == args[0]);
                        }
                        if (m.equals("hashCode")) {
                            return Integer.valueOf(System.identityHashCode(proxy));
                        }
                        if (m.equals("toString")) {
                            return path;
                        }
                        // Any other method returns null; if that method returns a primitive, the
                        // proxy throws a NullPointerException, so a style that calls such a method
                        // would make the test fail.
                        return null;
                    }
                });
    }

    /**
     * Each call parses the file again with the JDK DOM parser; the resource path starts with a
     * slash, so it resolves from the classpath root.
     */
    static GlobalDefinition orderXUI() throws Exception {
        return new GlobalDefinition(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StyleDefinitionTest.class.getResource("/xui/order.xui").toString()));
    }

    /**
     * Builds the style from only the entries that global matches for the type; the style itself
     * does no matching.
     */
    private static StyleDefinition style(GlobalDefinition global, Type type) {
        return new StyleDefinition(type, global.getStyleEntries(type));
    }

    @Test
    public void styleEntriesSetTheirAttributes() throws Exception {
        GlobalDefinition global = orderXUI();
        StyleDefinition status = style(global, type("/order/status", "status"));
        assertTrue(status.isEnumerationAsRadioButton());
        assertEquals("vertical", status.getLeafEnumerationOrientation());
        assertFalse(status.isEnumerationOrientationHorizontal());
        StyleDefinition customer = style(global, type("/order/customer", "customer"));
        assertEquals("Customer", customer.getLabelText());
        assertEquals("Who ordered", customer.getLabelToolTip());
        assertEquals("The name of the customer", customer.getHelpText());
        assertFalse(style(global, type("/order/paid", "paid")).isBooleanViewCheckBox());
        assertEquals("HH:mm", style(global, type("/order/time", "time")).getTimeFormat());
        StyleDefinition colour = style(global, type("/order/colour", "colour"));
        assertEquals("colours", colour.getCodeSetName());
        assertTrue(colour.isUsingCodeSet());
        // a type the XUI does not name keeps the defaults
        StyleDefinition name = style(global, type("/order/item[1]/name", "name"));
        assertEquals("name", name.getLabelText());
        assertFalse(name.isEnumerationAsRadioButton());
    }

    @Test
    public void tableEntryGivesTableSettingsAndColumns() throws Exception {
        // The table entry matches the item type's location.
        TableInfo table = style(orderXUI(), type("/order/item", "item")).getTableInfo();
        assertEquals("multiple", table.getSelectionMode());
        assertFalse(table.allowSorting());
        assertFalse(table.useZebraLook());
        assertTrue(table.allowReOrdering());
        assertEquals(2, table.getLineInfos().size());
        assertEquals("Name", table.getLineInfo(0).getLabel());
        assertEquals("price", table.getLineInfo(1).getXPath());
        // Only the first line sets its own width, 120; the second line gets the table's default
        // width.
        assertEquals(120, table.getWidthForLine(0));
        assertEquals(table.getDefaultWidth(), table.getWidthForLine(1));
        assertEquals(-1, table.getLineInfo(7).getLineWidth());
        assertTrue(style(orderXUI(), type("/order/item", "item")).hasHeader());
    }
}
