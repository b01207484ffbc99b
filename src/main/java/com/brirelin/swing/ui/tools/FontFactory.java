/*
 * Builds the fonts for form components in three steps. First, a static getter reads a look and
 * feel font from UIManager, falling back to FontTools' default font, and adds style bits and a
 * size change to make a FontDefinition. Next, updateFont applies the cell's CSS font declarations
 * in order, each step returning a new definition rather than changing the old one. Finally,
 * createFont turns the result into a Font. createLabelFont and createHeaderFont chain all three
 * steps for one cell.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.xui.TableCell;

import java.awt.Font;

import javax.swing.UIManager;

/**
 * The fonts of the form's components, each given as a FontDefinition derived from the look and
 * feel's fonts. A form cell may change a definition with font declarations in its CSS style, e.g.
 * "font-family: Serif; font-size: 14; font-weight: bold; font-style: italic".
 */
public class FontFactory {

    /**
     * Family, style and size of a font; the update methods give changed copies.
     */
    public static class FontDefinition {

        private String _family;
        private int _style;
        private float _size;

        private FontDefinition(String family, int style, float size) {
            _family = family;
            _style = style;
            _size = size;
        }

        public Font createFont() {
            // Creating the font at size 1 and then deriving it keeps a fractional size such as
            // 13.5, which the constructor's int size argument could not hold.
            return new Font(_family, _style, 1).deriveFont(_size);
        }

        /**
         * A copy with the family, style (Font.PLAIN, BOLD, ITALIC) and size changed; null or
         * negative values keep the present ones.
         */
        public FontDefinition updateFontDefinition(String family, int style, int size) {
            // A size of 0 also keeps the present size. The style -1 is what the CSS branches pass
            // to leave the style unchanged.
            return new FontDefinition(family != null ? family : _family, style >= 0 ? style : _style,
                    size > 0 ? size : _size);
        }

        /**
         * A copy changed by the font declarations in the cell's CSS style.
         */
        public FontDefinition updateFont(TableCell cell) {
            FontDefinition result = this;
            String css = cell.getCSSStyle();
            if (css == null) {
                return result;
            }
            // Declarations are applied in order, so a later one with the same name wins. A part
            // without a colon, such as blank text between ";;", is skipped.
            String[] declarations = css.split(";");
            for (int i = 0; i < declarations.length; i++) {
                int colon = declarations[i].indexOf(':');
                if (colon < 0) {
                    continue;
                }
                String name = declarations[i].substring(0, colon).trim().toLowerCase();
                String value = declarations[i].substring(colon + 1).trim();
                if (name.equals("font-family")) {
                    // Quotes are removed from the value, so "'Times New Roman'" gives the family
                    // Times New Roman.
                    result = result.updateFontDefinition(value.replace("\"", "").replace("'", ""), -1, -1);
                } else if (name.equals("font-size")) {
                    try {
                        // All non-digits are dropped, so "14px" gives 14. A value with no digits
                        // makes parseInt throw, and the size stays as it was.
                        result = result.updateFontDefinition(null, -1, Integer.parseInt(value.replaceAll("[^0-9]", "")));
                    } catch (NumberFormatException e) {
                        // no size given
                    }
                } else if (name.equals("font-weight")) {
                    // Only "bold" (in any case) sets the bold bit. Every other value, such as
                    // "normal", clears it and leaves italic as it was; font-style below treats
                    // "italic" the same way.
                    int style = value.equalsIgnoreCase("bold") ? result._style | Font.BOLD : result._style & ~Font.BOLD;
                    result = result.updateFontDefinition(null, style, -1);
                } else if (name.equals("font-style")) {
                    int style = value.equalsIgnoreCase("italic") ? result._style | Font.ITALIC : result._style & ~Font.ITALIC;
                    result = result.updateFontDefinition(null, style, -1);
                }
            }
            return result;
        }
    }

    private static FontDefinition definition(String key, int style, int sizeChange) {
        Font font = UIManager.getFont(key);
        if (font == null) {
            font = FontTools.getDefaultFont();
        }
        // Style bits are ORed onto the look and feel font's own bits, so PLAIN adds nothing and a
        // bold base font stays bold. sizeChange adds points, e.g. a 12 point label font gives 14
        // for the header.
        return new FontDefinition(font.getFamily(), font.getStyle() | style, font.getSize2D() + sizeChange);
    }

    public static FontDefinition getLabelFontDefinition() {
        return definition("Label.font", Font.PLAIN, 0);
    }

    public static FontDefinition getHintFontDefinition() {
        return definition("Label.font", Font.ITALIC, 0);
    }

    public static FontDefinition getHeaderFontDefinition() {
        return definition("Label.font", Font.BOLD, 2);
    }

    public static FontDefinition getHeaderFontClassicDefinition() {
        return definition("Label.font", Font.BOLD, 0);
    }

    public static FontDefinition getHeaderFontModernDefinition() {
        return definition("Label.font", Font.BOLD, 0);
    }

    public static FontDefinition getTitleBorderFontDefinition() {
        return definition("TitledBorder.font", Font.PLAIN, 0);
    }

    public static FontDefinition getTextFieldFontDefinition() {
        return definition("TextField.font", Font.PLAIN, 0);
    }

    public static FontDefinition getButtonFontDefinition() {
        return definition("Button.font", Font.PLAIN, 0);
    }

    public static FontDefinition getCheckboxFontDefinition() {
        return definition("CheckBox.font", Font.PLAIN, 0);
    }

    public static FontDefinition getRadioButtonFontDefinition() {
        return definition("RadioButton.font", Font.PLAIN, 0);
    }

    public static FontDefinition getComboboxFontDefinition() {
        return definition("ComboBox.font", Font.PLAIN, 0);
    }

    public static FontDefinition getListFontDefinition() {
        return definition("List.font", Font.PLAIN, 0);
    }

    public static FontDefinition getTableFontDefinition() {
        return definition("Table.font", Font.PLAIN, 0);
    }

    public static FontDefinition getTreeEntryFontDefinition() {
        return definition("Tree.font", Font.PLAIN, 0);
    }

    public static FontDefinition getTreeEntryFolderFontDefinition() {
        return definition("Tree.font", Font.BOLD, 0);
    }

    /**
     * The label font as changed by the cell.
     */
    public static Font createLabelFont(TableCell cell) {
        return getLabelFontDefinition().updateFont(cell).createFont();
    }

    /**
     * The header font as changed by the cell.
     */
    public static Font createHeaderFont(TableCell cell) {
        return getHeaderFontDefinition().updateFont(cell).createFont();
    }
}
