package com.brirelin.core.util.sort;

import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;

import java.util.Comparator;

/**
 * Compares the cells of one table column, each the column's FormulaExpression for one row, by
 * their results: as numbers when the column's class is a Number, otherwise as text ignoring case.
 * Empty values sort first.
 */
public class TableColumnComparator implements Comparator {

    /**
     * Only the class and the direction are kept; the column index is not used.
     */
    private Class _columnClass;
    private boolean _ascending;

    /** The column needs no index, as each cell already is that column's formula. */
    public TableColumnComparator(Class columnClass, int column, boolean ascending) {
        _columnClass = columnClass;
        _ascending = ascending;
    }

    public int compare(Object o1, Object o2) {
        int result = compareValues(getValue(o1), getValue(o2));
        // Descending negates every result, so empty values then sort last.
        return _ascending ? result : -result;
    }

    private String getValue(Object cell) {
        try {
            // Trimmed, so a result of only blanks counts as empty.
            return ((FormulaExpression) cell).evaluate().trim();
        } catch (FormulaException e) {
            return ""; // a formula that cannot be evaluated sorts as empty
        }
    }

    private int compareValues(String s1, String s2) {
        // Empty sorts before any non-empty value whatever the column class; two empties are equal.
        if (s1.length() == 0 || s2.length() == 0) {
            return s1.length() == 0 ? (s2.length() == 0 ? 0 : -1) : 1;
        }
        if (Number.class.isAssignableFrom(_columnClass)) {
            Double d1 = parse(s1);
            Double d2 = parse(s2);
            if (d1 != null && d2 != null) {
                return d1.compareTo(d2);
            }
            // In a Number column, text that does not parse sorts before any number; two unparsable
            // values fall through to text order.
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
