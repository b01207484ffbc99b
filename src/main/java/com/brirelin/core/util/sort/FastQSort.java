package com.brirelin.core.util.sort;

import java.util.Comparator;
import java.util.List;

/**
 * Quicksort of a list's positions: the list itself stays as it is.
 */
public class FastQSort {

    /**
     * Returns the positions of the list's items in the comparator's order, e.g. {1, 2, 0} for
     * the list (b, c, a) in ascending order.
     */
    public int[] sort(List items, Comparator comparator) {
        // The list is only read. The result is a permutation of its positions.
        int[] indexes = new int[items.size()];
        for (int i = 0; i < indexes.length; i++) {
            indexes[i] = i;
        }
        // For an empty list high is -1, and nothing is sorted.
        quickSort(items, comparator, indexes, 0, indexes.length - 1);
        return indexes;
    }

    private void quickSort(List items, Comparator comparator, int[] indexes, int low, int high) {
        while (low < high) {
            // The unsigned shift keeps the middle index right even when low + high overflows an
            // int.
            Object pivot = items.get(indexes[(low + high) >>> 1]);
            int i = low;
            int j = high;
            while (i <= j) {
                // Both scans stop at the pivot's value at the latest, so they stay within
                // low..high. Equal items may change their relative order.
                while (comparator.compare(items.get(indexes[i]), pivot) < 0) {
                    i++;
                }
                while (comparator.compare(items.get(indexes[j]), pivot) > 0) {
                    j--;
                }
                if (i <= j) {
                    int swap = indexes[i];
                    indexes[i] = indexes[j];
                    indexes[j] = swap;
                    i++;
                    j--;
                }
            }
            // Recurse into the smaller part and loop over the larger one, so the depth stays low.
            if (j - low < high - i) {
                quickSort(items, comparator, indexes, low, j);
                // Continue with the right part in this loop.
                low = i;
            } else {
                quickSort(items, comparator, indexes, i, high);
                // Continue with the left part in this loop.
                high = j;
            }
        }
    }
}
