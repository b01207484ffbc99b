/*
 * Declares a per-character test with a printable form for mask rules.
 */
package com.brirelin.swing.ui.tools.mask;

public interface MaskElement {
    public String toString();
    public boolean match(char c);
}
