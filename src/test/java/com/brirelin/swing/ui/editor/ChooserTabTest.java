/*
 * Checks File > Open's ChooserTab against the order schema. The static helper returns the schema's
 * global elements in sorted order. A tab built with a remembered file whose root name is not among
 * them lists only the global elements, and it selects one of those in place of the remembered
 * name.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.type.Models;
import com.brirelin.core.util.LastFile;

import java.net.URL;
import java.util.Arrays;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * File > Open's ChooserTab on a real schema: it lists the global elements, and a remembered root
 * name that is not a global element is dropped for the schema's own root.
 */
public class ChooserTabTest {

    @Test
    public void listsTheGlobalElementsSorted() {
        Vector globals = ChooserTab.getSchemaGlobals(
                DOMBuilder.getInstance().getSchemaBuilder().build(null, Models.url("order.xsd"), null, null));
        // catalog comes before order, so the expected list is alphabetical.
        assertEquals(Arrays.asList(new String[] {"catalog", "order"}), globals);
    }

    @Test
    public void fallsBackWhenTheRootIsNotGlobal() throws Exception {
        final URL xsd = Models.url("order.xsd");
        final ChooserTab[] tab = new ChooserTab[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                Vector lastFiles = new Vector();
                // The recent entry names this same schema but gives customer as its root, and
                // customer is not a global element there.
                lastFiles.add(new LastFile(xsd, null, null, "customer"));
                FileLocationChooser xsdChooser = new FileNameChooserModern("XSD", xsd.toExternalForm(), new Vector(),
                        "xsd", false, false);
                // The tab is built on the event dispatch thread; its combo box model is read
                // afterwards on the test thread.
                tab[0] = new ChooserTab(false, lastFiles, xsdChooser, null, null, new Vector(), false);
            }
        });
        ComboBoxModel roots = tab[0]._rootNameChooser.getModel();
        assertEquals(2, roots.getSize());
        assertEquals("catalog", roots.getElementAt(0));
        assertEquals("order", roots.getElementAt(1));
        // The selection falls to order, not to customer and not to catalog, the first listed
        // entry.
        assertEquals("order", tab[0].getSelectedRootName());
    }
}
