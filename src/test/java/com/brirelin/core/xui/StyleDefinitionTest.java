package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Dimension;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.Vector;

import javax.xml.parsers.DocumentBuilderFactory;

import org.junit.Test;

import com.brirelin.core.type.Type;

/**
 * The rules of the XUI: defaults against set values, and how style entries match types.
 */
public class StyleDefinitionTest {

    /** A type outside any document, known by its XPath location and name only. */
    static Type type(final String path, final String name) {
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
                        if (m.equals("equals")) {
                            return Boolean.valueOf(proxy == args[0]);
                        }
                        if (m.equals("hashCode")) {
                            return Integer.valueOf(System.identityHashCode(proxy));
                        }
                        if (m.equals("toString")) {
                            return path;
                        }
                        return null;
                    }
                });
    }

    static GlobalDefinition orderXUI() throws Exception {
        return new GlobalDefinition(DocumentBuilderFactory.newInstance().newDocumentBuilder()
                .parse(StyleDefinitionTest.class.getResource("/xui/order.xui").toString()));
    }

    private static StyleDefinition style(GlobalDefinition global, Type type) {
        return new StyleDefinition(type, global.getStyleEntries(type));
    }

    @Test
    public void aTypeWithoutXUIHasTheDefaults() {
        Type status = type("/order/status", "status");
        StyleDefinition style = new XUIDefinition(status, null).getStyle();
        assertFalse(style.isEnumerationAsRadioButton());
        assertTrue(style.isEnumerationOrientationHorizontal());
        assertTrue(style.isBooleanViewCheckBox());
        assertEquals("status", style.getLabelText());
        assertEquals("status", style.getCaptionTitleLabel());
        assertNull(style.getLabelToolTip());
        assertNull(style.getTimeFormat());
        assertNull(style.getCodeSetName());
        assertFalse(style.isUsingCodeSet());
        assertNull(style.getTableInfo());
        assertNull(style.getListInfo());
        assertFalse(style.isUsingTableList());
        assertTrue(style.isVisible());
        assertTrue(style.isEditable());
        assertEquals(0.3f, style.getLabelColumnWidth(), 0f);
        assertEquals(0.7f, style.getComponentColumnWidth(), 0f);
        assertEquals(-1f, style.getComponentSize(), 0f);
        assertEquals(-1, style.getMultiLineNumberComponent());
        assertEquals(new Dimension(-1, -1), style.getContextDialogSize());
        assertTrue(style.hasCaption());
        assertTrue(style.isCaptionTypeBorder());
        assertNull(style.getBackgroundColor());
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
    public void setterChangesOnlyItsOwnType() throws Exception {
        GlobalDefinition global = orderXUI();
        StyleDefinition first = style(global, type("/order/customer", "customer"));
        StyleDefinition second = style(global, type("/order/customer", "customer"));
        first.setVisible(false);
        first.setLabelColumnWidth(0f);
        assertFalse(first.isVisible());
        assertEquals(0f, first.getLabelColumnWidth(), 0f);
        assertTrue(second.isVisible());
    }

    @Test
    public void matchReadsPathsWithoutPositions() {
        assertTrue(GlobalDefinition.matches("/order/item/price", type("/order/item[2]/price", "price")));
        assertTrue(GlobalDefinition.matches("item/price", type("/order/item[2]/price", "price")));
        assertTrue(GlobalDefinition.matches("//price", type("/order/item[2]/price", "price")));
        assertTrue(GlobalDefinition.matches("@id", type("/order/@id", "id")));
        assertFalse(GlobalDefinition.matches("/order/item", type("/order/item[1]/price", "price")));
        assertFalse(GlobalDefinition.matches("tem/price", type("/order/item/price", "price")));
        assertFalse(GlobalDefinition.matches("", type("/order", "order")));
    }

    @Test
    public void tableEntryGivesTableSettingsAndColumns() throws Exception {
        TableInfo table = style(orderXUI(), type("/order/item", "item")).getTableInfo();
        assertEquals("multiple", table.getSelectionMode());
        assertFalse(table.allowSorting());
        assertFalse(table.useZebraLook());
        assertTrue(table.allowReOrdering());
        assertEquals(2, table.getLineInfos().size());
        assertEquals("Name", table.getLineInfo(0).getLabel());
        assertEquals("price", table.getLineInfo(1).getXPath());
        assertEquals(120, table.getWidthForLine(0));
        assertEquals(table.getDefaultWidth(), table.getWidthForLine(1));
        assertEquals(-1, table.getLineInfo(7).getLineWidth());
        assertTrue(style(orderXUI(), type("/order/item", "item")).hasHeader());
    }

    @Test
    public void globalEntryAgainstDefaults() throws Exception {
        GlobalDefinition none = new GlobalDefinition(null);
        assertEquals(0, none.getGlobalLeftIndent());
        assertEquals(new Color(102, 102, 153), none.getHeaderStartColor());
        assertTrue(none.isErrorSound());
        assertEquals(3, none.getInitialTreeExpandDepth());
        assertEquals("", none.getDefaultValuePreFix());
        assertFalse(none.hasBorderTopSpace());
        assertEquals('.', none.getDecimalSeparator());
        assertEquals("1,234.5", none.getDecimalFormat().format(1234.5));
        assertTrue(none.getStyleEntries(type("/order", "order")).isEmpty());
        GlobalDefinition set = orderXUI();
        assertEquals(10, set.getGlobalLeftIndent());
        assertEquals(new Color(0x33, 0x66, 0x99), set.getHeaderStartColor());
        assertFalse(set.isErrorSound());
        assertTrue(set.isUsingOptionalCheckBox());
        set.setSerializingEmptyContent(true);
        assertTrue(set.isSerializingEmptyContent());
    }

    @Test
    public void emptyVectorGivesDefaults() {
        StyleDefinition style = new StyleDefinition(type("/a", "a"), new Vector());
        assertEquals("a", style.getChoiceLabel());
        assertEquals("a", style.getLabelChoiceText());
        assertEquals("Page 2", style.getPageTitle(null, 1));
    }
}
