/*
 * Builds the order document from the /xui resources before each test and evaluates formulas
 * against it. Each formula is evaluated relative to its source type. evaluate() returns the result
 * as a string, evaluateType() returns the selected type, and getResultClassForSort() gives the
 * class used for sorting. The tests also expect syntax errors, unknown functions and a missing
 * source to raise FormulaException.
 */
package com.brirelin.core.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.fail;

import java.net.URL;

import org.junit.Before;
import org.junit.Test;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.SimpleType;

/**
 * A formula evaluates against the document relative to its source type; a bad formula
 * raises FormulaException.
 */
public class FormulaExpressionTest {

    private Document _dom;

    static URL resource(String name) {
        return FormulaExpressionTest.class.getResource("/xui/" + name);
    }

    @Before
    public void open() throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(resource("order.xsd"), resource("order.xml"),
                resource("order.xui"), "order");
    }

    @Test
    public void sumOfListValues() throws Exception {
        // The expected string is the sum of the item prices in order.xml, as the formula prints
        // it.
        assertEquals("14.5", new FormulaExpression(_dom.getRootType(), "sum(item/price)").evaluate());
    }

    @Test
    public void concatenationOfFieldsFollowsTheValues() throws Exception {
        FormulaExpression formula = new FormulaExpression(_dom.getRootType(), "concat(customer, '/', status)");
        assertEquals("Ann/new", formula.evaluate());
        ((SimpleType) _dom.getType("/order/customer")).setValue("Bob");
        // The formula is evaluated anew on every call, so the value change shows up without
        // creating a new expression.
        assertEquals("Bob/new", formula.evaluate());
    }

    @Test
    public void relativeToTheSourceType() throws Exception {
        FormulaExpression formula = new FormulaExpression(_dom.getType("/order/item[2]/price"), "../name");
        assertEquals("book", formula.evaluate());
        // setSource rebinds the same expression text to another type, and ../name then resolves
        // from the first item.
        formula.setSource(_dom.getType("/order/item[1]/price"));
        assertEquals("pen", formula.evaluate());
        assertEquals("../name", formula.getExpression());
    }

    @Test
    public void selectsTypes() throws Exception {
        assertSame(_dom.getType("/order/item[2]/name"),
                new FormulaExpression(_dom.getRootType(), "item[2]/name").evaluateType());
    }

    @Test
    public void resultClassForSort() throws Exception {
        // A numeric price sorts as Double, while a text name sorts as String.
        assertEquals(Double.class, new FormulaExpression(_dom.getType("/order/item[1]"), "price").getResultClassForSort());
        assertEquals(String.class, new FormulaExpression(_dom.getType("/order/item[1]"), "name").getResultClassForSort());
    }

    @Test
    public void badFormulaRaisesFormulaException() throws Exception {
        try {
            new FormulaExpression(_dom.getRootType(), "sum((item").evaluate();
            fail("syntax error accepted");
        } catch (FormulaException e) {
            // The exception message must quote the failing expression.
            assertEquals(true, e.getMessage().indexOf("sum((item") >= 0);
        }
        try {
            new FormulaExpression(_dom.getRootType(), "nofunction(item)").evaluate();
            fail("unknown function accepted");
        } catch (FormulaException e) {
            // expected
        }
        try {
            // A null source must fail with FormulaException, not with a NullPointerException.
            new FormulaExpression(null, "1 + 1").evaluate();
            fail("formula without document evaluated");
        } catch (FormulaException e) {
            // expected
        }
    }
}
