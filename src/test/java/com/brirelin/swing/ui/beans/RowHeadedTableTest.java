/*
 * Builds a list view from a schema, data file and XUI, and inspects the JTable inside it and the
 * RowHeadedTable that holds it. One test renders the first row's two cells to check that a nested
 * list cell shows no text; the other refreshes the view and flips it twice, then counts the model
 * listeners left behind. tearDown releases the factory cache for the root that listView stored.
 */
package com.brirelin.swing.ui.beans;

import static org.junit.Assert.assertEquals;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.swing.ui.visualizers.AbstractListTypeView;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelListener;
import javax.swing.table.AbstractTableModel;

import org.junit.After;
import org.junit.Test;

/**
 * The table of a list view: a RowHeadedTable painted by its ZebraCellRenderer, rebuilt on refresh and
 * flip.
 */
public class RowHeadedTableTest {

    /**
     * Set by listView so that tearDown can release the factory cache for this document.
     */
    private Type _root;

    @After
    public void tearDown() throws Exception {
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                if (_root != null) {
                    TypeVisualizerFactory.getInstance().releaseCache(_root);
                }
            }
        });
    }

    private AbstractListTypeView listView(String xsd, String xml, String xui, String list) throws Exception {
        _root = DOMBuilder.getInstance().createDocument(getClass().getResource(xsd), getClass().getResource(xml),
                getClass().getResource(xui), null).getRootType();
        // Gets the visualizer for the root's direct child named by list and casts it to a list
        // view; a different view type would throw ClassCastException.
        return (AbstractListTypeView) TypeVisualizerFactory.getInstance().getVisualizer(_root.getDirectChild(list), _root);
    }

    private static JTable table(AbstractListTypeView view) {
        return (JTable) view.getDataTable();
    }

    /**
     * Counts the listeners that are instances of the given class, including subclasses.
     */
    private static int count(TableModelListener[] listeners, Class kind) {
        int count = 0;
        for (int i = 0; i < listeners.length; i++) {
            if (kind.isInstance(listeners[i])) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void aNestedListCellShowsNoTextOfAnotherCell() throws Exception {
        final AbstractListTypeView view = listView("/model/folder.xsd", "/model/folder.xml", "/model/folder-table.xui", "sub");
        final String[] texts = new String[2];
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                JTable table = table(view);
                // prepareRenderer applies the renderer to row 0 of each column, so each label's
                // text is what that cell would paint.
                texts[0] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 0), 0, 0)).getText();
                texts[1] = ((JLabel) table.prepareRenderer(table.getCellRenderer(0, 1), 0, 1)).getText();
            }
        });
        assertEquals("child", texts[0]);
        // The nested list cell renders empty text, while the first cell renders "child".
        assertEquals("", texts[1]);
    }

    @Test
    public void refreshAndFlipLeaveOnlyTheShownTableListening() throws Exception {
        final AbstractListTypeView view = listView("/form/form.xsd", "/form/form.xml", "/form/form.xui", "person");
        SwingUtilities.invokeAndWait(new Runnable() {
            public void run() {
                // The RowHeadedTable is found as an ancestor of the data table, not through the
                // view.
                RowHeadedTable rows = (RowHeadedTable) SwingUtilities.getAncestorOfClass(RowHeadedTable.class, table(view));
                // A refresh followed by two clicks on the upper-right corner button flips the
                // table and flips it back, rebuilding the table each time.
                view.refresh();
                ((JButton) rows.getCorner(JScrollPane.UPPER_RIGHT_CORNER)).doClick();
                ((JButton) rows.getCorner(JScrollPane.UPPER_RIGHT_CORNER)).doClick();
                TableModelListener[] sorterListeners = ((AbstractTableModel) table(view).getModel()).getTableModelListeners();
                // After these rebuilds, exactly one JTable listens to the shown table's model and
                // exactly one RowHeadedTable listens to the row header's model, so the rebuilds
                // have not stacked up listeners.
                assertEquals(1, count(sorterListeners, JTable.class));
                assertEquals(1, count(rows.getModel().getTableModelListeners(), RowHeadedTable.class));
            }
        });
    }
}
