package com.brirelin.core.ui;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.tableModel.JAXDataTable;

import javax.swing.JDialog;

/**
 * A view of a list type: it selects, shows and edits the list's items.
 */
public interface ListVisualizer extends Visualizer {
    void addTab(Type type);

    void removeTab(Type type);

    JAXDataTable getDataTable();

    JDialog getEditDialog(Type selectedType, Type newType);

    void refresh();

    void resetView();

    void selectType(Type type);

    void selectType(Type type, boolean isUserAction);

    void showModel(Type type);

    void showUpDownButtons(boolean showUpDownButtons);
}
