package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * TextDialog.prettyPrint indents XML text, well-formed and with the same content; text that is no XML stays as
 * it was.
 */
public class TextDialogPrettyPrintTest {

    @Test
    public void indentsXMLAndLeavesOtherText() throws Exception {
        TextDialog[] dialog = new TextDialog[1];
        // Built on the event thread; the array lets the lambda assign the dialog.
        SwingUtilities.invokeAndWait(() -> dialog[0] = new TextDialog("text"));
        try {
            JEditorPane pane = Windows.find(dialog[0].getContentPane(), JEditorPane.class).get(0);
            SwingUtilities.invokeAndWait(() -> {
                dialog[0].setText("<a><b x=\"1\">t</b><c/></a>");
                dialog[0].prettyPrint();
                // The result gains a UTF-8 XML declaration and is indented four spaces per level
                // with "\n" line ends. The empty element stays "<c/>".
                assertEquals("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<a>\n    <b x=\"1\">t</b>\n    <c/>\n</a>",
                        pane.getText());
                dialog[0].setText("no xml");
                dialog[0].prettyPrint();
                // Text that does not parse as XML is left unchanged, and no exception is thrown.
                assertEquals("no xml", pane.getText());
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
    }

    /**
     * Every pretty-printed result starts with this line.
     */
    private static final String HEAD = "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n";

    /**
     * Runs setText and prettyPrint on a new dialog and returns the pane text. The dialog is
     * disposed even when something throws.
     */
    private static String prettyPrint(String xml) throws Exception {
        TextDialog[] dialog = new TextDialog[1];
        String[] text = new String[1];
        SwingUtilities.invokeAndWait(() -> dialog[0] = new TextDialog("text"));
        try {
            JEditorPane pane = Windows.find(dialog[0].getContentPane(), JEditorPane.class).get(0);
            SwingUtilities.invokeAndWait(() -> {
                dialog[0].setText(xml);
                dialog[0].prettyPrint();
                text[0] = pane.getText();
            });
        } finally {
            SwingUtilities.invokeAndWait(() -> dialog[0].dispose());
        }
        return text[0];
    }

    /** A last child named like its parent, and an element holding only a processing instruction, keep end tags. */
    @Test
    public void closesNamesakeParentsAndProcessingInstructions() throws Exception {
        // The processing instruction goes to column 0 while "</b>" keeps its indent. The inner "a"
        // prints as "<a/>" and the outer "</a>" still closes.
        assertEquals(HEAD + "<a>\n    <b>\n<?pi d?>\n    </b>\n    <a/>\n</a>", prettyPrint("<a><b><?pi d?></b><a/></a>"));
    }

    /** Ampersands in attributes, an entity before a text's last space, and CDATA text stay escaped. */
    @Test
    public void escapesAttributesAndText() throws Exception {
        // CDATA content comes out as escaped text: "1<2&3" becomes "1&lt;2&amp;3". The trailing
        // space in "t &amp; " is kept.
        assertEquals(HEAD + "<a x=\"&amp;y&amp;&amp;\">\n    <b>t &amp; </b>\n    <c>1&lt;2&amp;3</c>\n</a>",
                prettyPrint("<a x=\"&amp;y&amp;&amp;\"><b>t &amp; </b><c><![CDATA[1<2&3]]></c></a>"));
    }

    /** Namespaces declared below the root stay declared where they were. */
    @Test
    public void declaresNamespacesBelowTheRoot() throws Exception {
        // The "&amp;" inside the namespace URI stays escaped.
        assertEquals(HEAD + "<a>\n    <p:b xmlns:p=\"urn:p?x=1&amp;y=2\">\n        <c xmlns=\"urn:c\"/>\n    </p:b>\n</a>",
                prettyPrint("<a><p:b xmlns:p=\"urn:p?x=1&amp;y=2\"><c xmlns=\"urn:c\"/></p:b></a>"));
    }
}
