/*
 * Checks that the editor fields made by TypeVisualizerFactory for four children of the schema root
 * use the document class that matches their type, and that typing into them keeps only the text
 * the type allows. The fields are built, read and typed into on the event dispatch thread through
 * invokeAndWait. Their texts and class checks are copied into arrays and asserted afterwards on
 * the test thread. After each test, release frees the factory cache for the root on the event
 * dispatch thread as well.
 */
package com.brirelin.swing.ui.visualizers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.helpers.DecimalDocument;
import com.brirelin.swing.helpers.IntDocument;
import com.brirelin.swing.helpers.StringDocument;
import com.brirelin.swing.helpers.UnsignedByteDocument;

import javax.swing.SwingUtilities;
import javax.swing.text.JTextComponent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The numeric and string views take the input document of their schema type, which refuses what
 * the type does not allow.
 */
public class InputDocumentViewTest {

    /**
     * Set afresh by open before each test; release needs the root type to free the visualizers
     * cached for it.
     */
    private Document _dom;
    private Type _root;

    @Before
    public void open() throws Exception {
        _dom = DOMBuilder.getInstance().createDocument(getClass().getResource("/input/input.xsd"),
                getClass().getResource("/input/input.xml"), null, "input");
        _root = _dom.getRootType();
    }

    @After
    public void release() throws Exception {
        // Runs on the event dispatch thread, the same thread on which the test created the
        // visualizers.
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                TypeVisualizerFactory.getInstance().releaseCache(_root);
            }
        });
    }

    private JTextComponent field(String name) {
        // Gets the visualizer for the named direct child of the root; the casts assume a
        // simple-type view whose editor field is a text component.
        AbstractSimpleTypeView view = (AbstractSimpleTypeView) TypeVisualizerFactory.getInstance().getVisualizer(_root.getDirectChild(name), _root);
        return (JTextComponent) view.getEditorField();
    }

    /** Types the text character by character into the field, as a user would. */
    private static String type(JTextComponent field, String text) {
        // Clearing first keeps the earlier value from prefixing the typed text.
        field.setText("");
        for (int i = 0; i < text.length(); i++) {
            // Each character is inserted at the end as its own edit, so the document judges every
            // partial string; "12ab3" ends as "123" because the letters are refused one by one.
            field.setCaretPosition(field.getDocument().getLength());
            field.replaceSelection(text.substring(i, i + 1));
        }
        return field.getText();
    }

    @Test
    public void numericAndStringFieldsRefuseWhatTheTypeDoesNotAllow() throws Exception {
        // Components are touched only inside the Runnable, so the results are gathered here and
        // asserted after invokeAndWait returns.
        final String[] results = new String[9];
        final boolean[] kinds = new boolean[4];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTextComponent count = field("count");
                kinds[0] = count.getDocument() instanceof IntDocument;
                results[0] = count.getText();
                results[1] = type(count, "12ab3");
                // Eleven nines end as nine ("999999999"), so the int document refuses digits
                // beyond that length.
                results[2] = type(count, "99999999999");

                JTextComponent small = field("small");
                kinds[1] = small.getDocument() instanceof UnsignedByteDocument;
                results[3] = small.getText();
                results[4] = type(small, "-1");
                // "256" ends as "25" because the last digit would pass the unsigned byte range;
                // "-1" ends as "1" because the minus sign is refused.
                results[5] = type(small, "256");

                JTextComponent amount = field("amount");
                kinds[2] = amount.getDocument() instanceof DecimalDocument;
                results[6] = type(amount, "-12.50");

                JTextComponent code = field("code");
                kinds[3] = code.getDocument() instanceof StringDocument;
                results[7] = code.getText();
                // Both the initial text and typed "abcdef" end as "abc", so this field holds at
                // most three characters.
                results[8] = type(code, "abcdef");
            }
        });
        for (int i = 0; i < kinds.length; i++) {
            assertTrue("document kind " + i, kinds[i]);
        }
        // The first values of the count, small and code fields come from input.xml.
        assertEquals("7", results[0]);
        assertEquals("123", results[1]);
        assertEquals("999999999", results[2]);
        assertEquals("200", results[3]);
        assertEquals("1", results[4]);
        assertEquals("25", results[5]);
        assertEquals("-12.50", results[6]);
        assertEquals("abc", results[7]);
        assertEquals("abc", results[8]);
    }
}
