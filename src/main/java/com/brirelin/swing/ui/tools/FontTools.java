package com.brirelin.swing.ui.tools;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * Fonts in the family of the look and feel's label font.
 */
public class FontTools {

    /**
     * Used when the look and feel has no label font.
     */
    public static final Font PLAINFONT = new Font("Dialog", Font.PLAIN, 12);

    /**
     * The look and feel's label font.
     */
    public static Font getDefaultFont() {
        Font font = UIManager.getFont("Label.font");
        return font != null ? font : PLAINFONT;
    }

    public static Font getPlainFont(int size) {
        // Only the family comes from the default font; style and size are given here.
        return new Font(getDefaultFont().getFamily(), Font.PLAIN, size);
    }

    public static Font getBoldFont(int size) {
        return new Font(getDefaultFont().getFamily(), Font.BOLD, size);
    }

    /**
     * The plain font of the family and point size; an unknown family gives the logical font
     * "Dialog".
     */
    public static Font getFont(String family, float size) {
        // Size 1 derived to the float size keeps fractional sizes.
        return new Font(family, Font.PLAIN, 1).deriveFont(size);
    }
}
