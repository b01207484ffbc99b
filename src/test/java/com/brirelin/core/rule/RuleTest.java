/*
 * Opens the order document before each test and checks when the schema's initialization rules
 * fire. Rules that have not fired yet wait in the document's table, keyed by their type, until the
 * type's view runs postInitialization. The helper postInitialization repeats that step without
 * Swing, and another test drives real views on the event thread. A button created for a rule id,
 * and a DefaultActionImpl given the same id, are both expected to run that rule.
 */
package com.brirelin.core.rule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.awt.event.ActionEvent;
import java.net.URL;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.SwingUtilities;

import org.junit.Before;
import org.junit.Test;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.ui.visualizers.AbstractView;
import com.brirelin.swing.ui.tools.FormLayoutBuilder;

/**
 * An initialization rule waits for its type's view in getNotFiredInitializationRules()
 * and fires once; a button's rule runs through DefaultActionImpl.
 */
public class RuleTest {

    private Document _dom;

    static URL resource(String name) {
        return RuleTest.class.getResource("/xui/" + name);
    }

    @Before
    public void open() throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(resource("order.xsd"), resource("order.xml"),
                resource("order.xui"), "order");
    }

    /** What AbstractView.postInitialization does for its model. */
    private void postInitialization(Type model) {
        // The table maps a type to a Vector of rules. Removing the entry after applying it is what
        // makes a second call find nothing, so the rules fire at most once.
        Vector rules = (Vector) _dom.getNotFiredInitializationRules().get(model);
        if (rules != null) {
            for (int i = 0; i < rules.size(); i++) {
                ((Rule) rules.get(i)).apply(model, null);
            }
            _dom.getNotFiredInitializationRules().remove(model);
        }
    }

    @Test
    public void initializationRuleWaitsAndFiresOnce() throws Exception {
        SimpleType note = (SimpleType) _dom.getType("/order/note");
        Hashtable waiting = _dom.getNotFiredInitializationRules();
        Vector rules = (Vector) waiting.get(note);
        assertNotNull(rules);
        assertEquals(1, rules.size());
        // Only types that have an initialization rule get an entry; time has none.
        assertNull(waiting.get(_dom.getType("/order/time")));
        postInitialization(note);
        // The rule fills the note from the customer value in order.xml.
        assertEquals("Ann ordered", note.getValue());
        note.setValue("changed");
        // The changed value survives because the note's entry was removed by the first call.
        postInitialization(note);
        assertEquals("changed", note.getValue());
        assertNull(waiting.get(note));
    }

    @Test
    public void viewsFireTheirWaitingRulesOnce() throws Exception {
        final SimpleType note = (SimpleType) _dom.getType("/order/note");
        final Type customer = _dom.getType("/order/customer");
        final String[] hint = new String[2];
        // The views are Swing components and are built on the event thread. The arrays carry
        // results out, because the anonymous Runnable can only capture final locals.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeVisualizerFactory factory = TypeVisualizerFactory.getInstance();
                AbstractView view = (AbstractView) factory.getVisualizer(customer).getImplementation();
                hint[0] = view.getHintTextLabel().getText();
                factory.getVisualizer(note);
                // The test expects the note's rule to have fired already, once its visualizer
                // exists.
                hint[1] = note.getValue();
                note.setValue("changed");
                // Calling postInitialization again must not run the rule a second time, so the
                // value set just before stays.
                view.postInitialization();
                ((AbstractView) factory.getVisualizer(note).getImplementation()).postInitialization();
                // Drops the visualizers cached for these types.
                factory.releaseCache(customer);
                factory.releaseCache(note);
            }
        });
        assertEquals("Orders 2 items", hint[0]);
        assertEquals("Ann ordered", hint[1]);
        assertEquals("changed", note.getValue());
        assertNull(_dom.getNotFiredInitializationRules().get(note));
    }

    @Test
    public void buttonRunsItsRule() throws Exception {
        SimpleType customer = (SimpleType) _dom.getType("/order/customer");
        // The test expects the click to run rule renameCustomer even though the given action class
        // name does not resolve to a class.
        JButton button = FormLayoutBuilder.createButton(customer, "Rename", "no.such.ActionClass", null, "renameCustomer");
        button.doClick();
        assertEquals("Bob", customer.getValue());
        // Restores the customer so the second run's effect can be seen.
        customer.setValue("Ann");
        DefaultActionImpl action = new DefaultActionImpl();
        // ACTION_SOURCE gives the action the type that the rule is applied to.
        action.putValue("ACTION_SOURCE", customer);
        action.setRuleId("renameCustomer");
        action.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, null));
        assertEquals("Bob", customer.getValue());
    }
}
