/*
 * Sorts three text fields with VisualizerFocusComparator and checks that the two without a
 * focusIndex property keep their order and come before the one that has it.
 */
package com.brirelin.swing.ui.focus;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JTextField;

import org.junit.Test;

/**
 * The focus order that a form's focusIndex cells get.
 */
public class VisualizerFocusComparatorTest {

    @Test
    public void componentsWithoutIndexKeepTheirOrderBeforeIndexedOnes() {
        JTextField first = new JTextField("first");
        JTextField second = new JTextField("second");
        JTextField indexed = new JTextField("indexed");
        indexed.putClientProperty("focusIndex", new Float(1));
        // Arrays.asList gives a fixed-size list that still allows sort, which only sets elements.
        List order = Arrays.asList(new Object[] {first, second, indexed});
        order.sort(new VisualizerFocusComparator());
        String texts = "";
        for (int i = 0; i < order.size(); i++) {
            texts += ((JTextField) order.get(i)).getText() + " ";
        }
        assertEquals("first second indexed ", texts);
    }
}
