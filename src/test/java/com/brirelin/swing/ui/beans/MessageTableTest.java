/*
 * Builds an editor for the input document and a MessageTable on its workspace, then changes the
 * count field's value to make a validation error appear and disappear. The table starts empty,
 * gains a row for an invalid value, and loses it once the value is valid. After release, it stops
 * following new errors. Everything runs inside one invokeAndWait on the event thread.
 */
package com.brirelin.swing.ui.beans;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.dom.Document;
import com.brirelin.core.type.SimpleType;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;

import javax.swing.SwingUtilities;

import org.junit.Test;

/**
 * The message table lists a document's validation messages and follows them as they come and go.
 */
public class MessageTableTest {

    @Test
    public void listsTheValidationMessages() throws Exception {
        final Document dom = DOMBuilder.getInstance().createDocument(getClass().getResource("/input/input.xsd"),
                getClass().getResource("/input/input.xml"), null, "input");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                AbstractEditorPanel editor = new AbstractEditorPanel(dom);
                MessageTable table = new MessageTable(editor.getWorkspace(), editor);
                assertEquals(0, table.getRowCount());
                // Three fixed columns, and the header does not allow them to be reordered.
                assertEquals(3, table.getColumnCount());
                assertFalse(table.getTableHeader().getReorderingAllowed());

                SimpleType count = (SimpleType) dom.getRootType().getDirectChild("count");
                // "abc" gives one error row; the first column holds the Error object, which points
                // back at the count field.
                count.setValue("abc");
                assertEquals(1, table.getRowCount());
                com.brirelin.core.error.Error error = (com.brirelin.core.error.Error) table.getValueAt(0, 0);
                assertSame(count, error.getErrorHolder());
                // Column 1 shows the error's message, and column 2 holds the Error again.
                assertEquals(error.getMessage(), table.getValueAt(0, 1));
                assertSame(error, table.getValueAt(0, 2));

                // A valid value removes the row without any call on the table.
                count.setValue("12");
                assertEquals(0, table.getRowCount());

                table.release();
                // After release, the table no longer follows the document, so the new error adds
                // no row.
                count.setValue("abc");
                assertEquals(0, table.getRowCount());
            }
        });
    }
}
