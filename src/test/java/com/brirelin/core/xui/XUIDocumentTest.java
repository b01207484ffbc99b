/*
 * Opens the order document with or without its XUI and checks the resulting styles and
 * document-wide settings. With the XUI, the named types get the XUI's settings and the other types
 * keep the defaults. Without it, every type has the defaults. The last test shows the visualizer
 * factory choosing the radio view from the style. resource and open are also used by
 * CodeTablesTest and FormLayoutInfoTest.
 */
package com.brirelin.core.xui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.net.URL;

import javax.swing.SwingUtilities;

import org.junit.Test;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.ui.visualizers.SimpleTypeRadioView;

/**
 * A document opened with an XUI gets the styles it sets for the types it names, defaults
 * everywhere else; without an XUI every type has the defaults.
 */
public class XUIDocumentTest {

    /**
     * Resolves against the /xui folder of the test classpath; a missing file gives null.
     */
    static URL resource(String name) {
        return XUIDocumentTest.class.getResource("/xui/" + name);
    }

    static Document open(boolean withXUI) throws Exception {
        // If withXUI is false, null is passed in place of the XUI URL, and that is how a document
        // without an XUI is built.
        return DOMBuilder.getInstance().createDocument(resource("order.xsd"), resource("order.xml"),
                withXUI ? resource("order.xui") : null, "order");
    }

    @Test
    public void namedTypesGetTheirStyles() throws Exception {
        Document dom = open(true);
        assertTrue(dom.getType("/order/status").getStyle().isEnumerationAsRadioButton());
        assertFalse(dom.getType("/order/paid").getStyle().isBooleanViewCheckBox());
        // The customer style is read through getXUIDefinition() rather than getStyle().
        StyleDefinition customer = dom.getType("/order/customer").getXUIDefinition().getStyle();
        assertEquals("Customer", customer.getLabelText());
        assertEquals("Who ordered", customer.getLabelToolTip());
        assertEquals("The name of the customer", customer.getHelpText());
        assertEquals("HH:mm", dom.getType("/order/time").getStyle().getTimeFormat());
        assertEquals("colours", dom.getType("/order/colour").getStyle().getCodeSetName());
        StyleDefinition items = dom.getType("/order/item").getStyle();
        assertTrue(items.isUsingTableList());
        assertEquals("multiple", items.getTableInfo().getSelectionMode());
        assertFalse(items.getTableInfo().allowSorting());
        assertEquals("Price", items.getTableInfo().getLineInfo(1).getLabel());
        // The global left indent is 10 with the XUI and 0 without it.
        assertEquals(10, dom.getGlobalDefinition().getGlobalLeftIndent());
        assertTrue(dom.useOptionalCheckBox());
    }

    @Test
    public void otherTypesKeepTheDefaults() throws Exception {
        Document dom = open(true);
        StyleDefinition name = dom.getType("/order/item[1]/name").getStyle();
        assertEquals("name", name.getLabelText());
        assertNull(name.getLabelToolTip());
        assertNull(dom.getType("/order/status").getStyle().getTimeFormat());
        // The XUI changes only the boolean view for paid, so customer still has the default check
        // box setting of true.
        assertTrue(dom.getType("/order/customer").getStyle().isBooleanViewCheckBox());
    }

    @Test
    public void withoutXUIEveryTypeHasTheDefaults() throws Exception {
        Document dom = open(false);
        assertFalse(dom.getType("/order/status").getStyle().isEnumerationAsRadioButton());
        assertTrue(dom.getType("/order/paid").getStyle().isBooleanViewCheckBox());
        assertEquals("customer", dom.getType("/order/customer").getStyle().getLabelText());
        assertNull(dom.getType("/order/time").getStyle().getTimeFormat());
        assertNull(dom.getType("/order/colour").getStyle().getCodeSetName());
        assertNull(dom.getType("/order/item").getStyle().getTableInfo());
        assertEquals(0, dom.getGlobalDefinition().getGlobalLeftIndent());
        assertFalse(dom.useOptionalCheckBox());
        assertTrue(dom.isShowingTreeListContainer());
    }

    /** The class of the view the factory makes for the type. */
    static Class viewClass(final Type type) throws Exception {
        // A one-element array carries the class out of the anonymous Runnable, because a captured
        // local must be final.
        final Class[] view = new Class[1];
        // invokeAndWait runs the lookup on the event thread and returns only when it ends, so
        // view[0] is set by the return.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                view[0] = TypeVisualizerFactory.getInstance().getVisualizer(type).getImplementation().getClass();
                // Releases the factory's cache for the type once the class has been read.
                TypeVisualizerFactory.getInstance().releaseCache(type);
            }
        });
        return view[0];
    }

    @Test
    public void theFactoryFollowsTheStyle() throws Exception {
        assertEquals(SimpleTypeRadioView.class, viewClass(open(true).getType("/order/status")));
        // Each open builds a new document; without the XUI the status type gets some view other
        // than SimpleTypeRadioView.
        assertFalse(SimpleTypeRadioView.class.equals(viewClass(open(false).getType("/order/status"))));
    }
}
