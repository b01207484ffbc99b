package com.brirelin.core.util.sort;

import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;

import java.util.Comparator;
import java.util.List;

/**
 * Compares the cells of one table column by their values: as numbers when the column's class is a
 * Number, otherwise as text ignoring case. A cell is a FormulaExpression, whose result is its
 * value, or a row (a List) whose cell at the column is taken. Empty values sort first.
 */
public class TableColumnComparator implements Comparator {

    private Class _columnClass;
    private int _column;
    private boolean _ascending;

    public TableColumnComparator(Class columnClass, int column, boolean ascending) {
        _columnClass = columnClass;
        _column = column;
        _ascending = ascending;
    }

    public int compare(Object o1, Object o2) {
        int result = compareValues(getValue(o1), getValue(o2));
        return _ascending ? result : -result;
    }

    private String getValue(Object cell) {
        Object value = cell;
        if (value instanceof List) {
            value = ((List) value).get(_column);
        }
        if (value instanceof FormulaExpression) {
            try {
                value = ((FormulaExpression) value).evaluate();
            } catch (FormulaException e) {
                value = null; // a formula that cannot be evaluated sorts as empty
            }
        }
        return value == null ? "" : value.toString().trim();
    }

    private int compareValues(String s1, String s2) {
        if (s1.length() == 0 || s2.length() == 0) {
            return s1.length() == 0 ? (s2.length() == 0 ? 0 : -1) : 1;
        }
        if (_columnClass != null && Number.class.isAssignableFrom(_columnClass)) {
            Double d1 = parse(s1);
            Double d2 = parse(s2);
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            if (d1 != null || d2 != null) {
                return d1 == null ? -1 : 1;
            }
        }
        return s1.compareToIgnoreCase(s2);
    }

    private static Double parse(String s) {
        try {
            return Double.valueOf(s);
        } catch (NumberFormatException e) {
            return null;
        }
    }
}
