package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;

/**
 * This renderer displays the label choice text of a type.
 * If there is no label choice for the current type, a space is used.
 */
public class TypeListCellRenderer extends javax.swing.DefaultListCellRenderer {
  public java.awt.Component getListCellRendererComponent(javax.swing.JList list, Object value,
    int index, boolean isSelected,
    boolean cellHasFocus)
  {
    javax.swing.JLabel label =
      (javax.swing.JLabel)super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
    // A null value keeps the text set by the default renderer.
    if (value != null) {
      String text = ((Type)value).getXUIDefinition().getStyle().getLabelChoiceText();
      if (text == null) {
        // A single space instead of an empty string keeps the cell at its normal row height.
        text = " ";
      }
      label.setText(text);
    }
    return label;
  }

}
