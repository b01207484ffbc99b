package com.brirelin.core.xui;

import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import com.brirelin.core.type.Type;

/**
 * A "layout" entry: column widths and row heights ("columns", "rows": comma separated numbers)
 * and its "cell" entries.
 */
public class FormLayoutInfo {

    private List _columns;

    private List _rows;

    private List _cells = new Vector();

    /**
     * @param layout the entry
     * @param model  the type the cells' paths and formulas start from
     */
    public FormLayoutInfo(Element layout, Type model) {
        _columns = numbers(layout.getAttribute("columns"));
        _rows = numbers(layout.getAttribute("rows"));
        // Cells are found at any depth below the layout, in document order.
        NodeList cells = layout.getElementsByTagName("cell");
        for (int i = 0; i < cells.getLength(); i++) {
            _cells.add(new TableCell((Element) cells.item(i), model));
        }
    }

    private static List numbers(String text) {
        List numbers = new Vector();
        // Commas and spaces both separate: "10, 20 30" gives 10.0, 20.0, 30.0. A token that is not
        // a number throws NumberFormatException.
        StringTokenizer st = new StringTokenizer(text, ", ");
        while (st.hasMoreTokens()) {
            numbers.add(Double.valueOf(st.nextToken()));
        }
        return numbers;
    }

    public List getCells() {
        return _cells;
    }

    public List getColumns() {
        return _columns;
    }

    public List getRows() {
        return _rows;
    }
}
