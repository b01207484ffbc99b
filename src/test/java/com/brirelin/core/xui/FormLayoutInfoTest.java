/*
 * Builds the order document with layout.xui as its XUI and reads the root style's FormLayoutInfo.
 * The test checks column and row sizes, then walks the five cells in order: an XPath field bound
 * to a type, a label with colour and tooltip, a formula cell, a button bound to a rule, and an
 * image header. Cells are plain List entries and are cast to TableCell one at a time.
 */
package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.util.List;

import org.junit.Test;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;

/**
 * A real XUI file's "layout" entry read into the columns, rows and cells of the style it matches.
 */
public class FormLayoutInfoTest {

    @Test
    public void layoutEntryGivesColumnsRowsAndCells() throws Exception {
        // The fourth argument "order" matches the one that XUIDocumentTest.open passes; only the
        // XUI file is different here.
        Document dom = DOMBuilder.getInstance().createDocument(XUIDocumentTest.resource("order.xsd"),
                XUIDocumentTest.resource("order.xml"), XUIDocumentTest.resource("layout.xui"), "order");
        FormLayoutInfo layout = dom.getRootType().getStyle().getFormLayoutInfo();
        // Column sizes are Double values: the first column is a fixed 100, and the second is -1.
        assertEquals(Double.valueOf(100), layout.getColumns().get(0));
        assertEquals(Double.valueOf(-1), layout.getColumns().get(1));
        // Row 1 holds the fraction 0.5.
        assertEquals(Double.valueOf(0.5), layout.getRows().get(1));
        List cells = layout.getCells();
        assertEquals(5, cells.size());
        TableCell field = (TableCell) cells.get(0);
        assertEquals("xpath", field.getLabelType());
        // The field cell resolves its XPath to the same Type object the document returns for that
        // path, so assertSame holds.
        assertSame(dom.getType("/order/customer"), field.getXPathReferencedType());
        assertEquals(Integer.valueOf(1), field.getFocusIndex());
        TableCell label = (TableCell) cells.get(1);
        assertEquals("Customer", label.getLabel());
        assertEquals(Color.red, label.getLabelFontColor());
        assertEquals("Name", label.getToolTipText());
        TableCell formula = (TableCell) cells.get(2);
        assertTrue(formula.hasFormula());
        assertEquals("item[2]/price", formula.getFormula().getExpression());
        // A formula cell resolves its expression to the matching type instance; here that is the
        // price of the second item.
        assertSame(dom.getType("/order/item[2]/price"), formula.getType());
        TableCell button = (TableCell) cells.get(3);
        assertTrue(button.isButton());
        assertEquals("renameCustomer", button.getRuleId());
        // an image header's formula is no XPath; the layout reads its text
        assertEquals("image('logo.gif')", ((TableCell) cells.get(4)).getFormula().getExpression());
        // Only a type that the layout entry matches gets a FormLayoutInfo; customer gets null.
        assertNull(dom.getType("/order/customer").getStyle().getFormLayoutInfo());
    }
}
