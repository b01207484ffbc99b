package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.List;

import org.junit.Test;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.ListType;

/**
 * A style's "layout" entry (columns, rows, cells) and a list's default table columns.
 */
public class FormLayoutInfoTest {

    @Test
    public void layoutEntryGivesColumnsRowsAndCells() throws Exception {
        Document dom = DOMBuilder.getInstance().createDocument(XUIDocumentTest.resource("order.xsd"),
                XUIDocumentTest.resource("order.xml"), XUIDocumentTest.resource("layout.xui"), "order");
        FormLayoutInfo layout = dom.getRootType().getStyle().getFormLayoutInfo();
        assertEquals(Double.valueOf(100), layout.getColumns().get(0));
        assertEquals(Double.valueOf(-1), layout.getColumns().get(1));
        assertEquals(Double.valueOf(0.5), layout.getRows().get(1));
        List cells = layout.getCells();
        assertEquals(5, cells.size());
        TableCell field = (TableCell) cells.get(0);
        assertEquals("xpath", field.getLabelType());
        assertSame(dom.getType("/order/customer"), field.getXPathReferencedType());
        assertEquals(Integer.valueOf(1), field.getFocusIndex());
        assertFalse(field.hasFormula());
        assertNull(field.getLabelFontColor());
        TableCell label = (TableCell) cells.get(1);
        assertEquals("Customer", label.getLabel());
        assertEquals(Color.red, label.getLabelFontColor());
        assertEquals("Name", label.getToolTipText());
        assertNull(label.getFocusIndex());
        label.setDimension("1,1,L,C");
        assertEquals("1,1,L,C", label.getDimension());
        TableCell formula = (TableCell) cells.get(2);
        assertTrue(formula.hasFormula());
        assertEquals("item[2]/price", formula.getFormula().getExpression());
        assertSame(dom.getType("/order/item[2]/price"), formula.getType());
        TableCell button = (TableCell) cells.get(3);
        assertTrue(button.isButton());
        assertEquals("renameCustomer", button.getRuleId());
        // an image header's formula is no XPath; the layout reads its text
        assertEquals("image('logo.gif')", ((TableCell) cells.get(4)).getFormula().getExpression());
        assertNull(dom.getType("/order/customer").getStyle().getFormLayoutInfo());
    }

    @Test
    public void listWithoutColumnEntriesGetsOneColumnPerSimpleChild() throws Exception {
        Document dom = XUIDocumentTest.open(false);
        TableInfo table = new TableInfo();
        table.updateLineInfos((ListType) dom.getType("/order/item"));
        assertEquals(2, table.getLineInfos().size());
        assertEquals("name", table.getLineInfo(0).getXPath());
        assertEquals("price", table.getLineInfo(1).getXPath());
        assertEquals("single", table.getSelectionMode());
        assertTrue(table.isUsingDefaultRendering());
    }
}
