/*
 * Builds a ShowXMLDialog for an opened order document on the event thread and checks that its
 * editor pane holds exactly the document's serialized XML. It then changes the customer value,
 * passes the document back through setDom, and checks that both the pane and a saved copy of the
 * document carry the new value. The dialog is disposed in a finally block, so a failed assertion
 * does not leave it open.
 */
package com.brirelin.swing.ui.editor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Models;

import java.io.File;

import javax.swing.JEditorPane;
import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * View > Show XML on a document opened from an XSD and an XML file shows its XML, and after a
 * value change and setDom the new value.
 */
public class ShowXMLDialogTest {

    @Test
    public void showsTheDocumentsXML() throws Exception {
        final Document dom = Models.open("order", true);
        // A one-element array lets the anonymous Runnable hand the dialog back from the event
        // thread.
        final ShowXMLDialog[] dialog = new ShowXMLDialog[1];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                dialog[0] = new ShowXMLDialog(dom);
            }
        });
        try {
            // Windows.find collects on the event thread in tree order, and the first editor pane
            // it returns is the one the next line checks against the serialized XML.
            JEditorPane text = (JEditorPane) Windows.find(dialog[0].getContentPane(), JEditorPane.class).get(0);
            assertEquals(dom.serialize(true).toString(), text.getText());
            assertTrue(text.getText().indexOf("<customer>Anna Muster</customer>") != -1);

            Models.simple(dom, "/order/customer").setValue("Carla");
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog[0].setDom(dom);
                }
            });
            assertTrue(text.getText().indexOf("<customer>Carla</customer>") != -1);

            File file = File.createTempFile("shown", ".xml");
            file.deleteOnExit();
            dom.saveAs(file);
            assertTrue(new String(java.nio.file.Files.readAllBytes(file.toPath()), "UTF-8")
                    .indexOf("<customer>Carla</customer>") != -1);
        } finally {
            SwingUtilities.invokeAndWait(new Runnable() {
                public void run() {
                    dialog[0].dispose();
                }
            });
        }
    }
}
