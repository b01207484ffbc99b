package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.Type;
import com.jgoodies.forms.layout.FormLayout;

import javax.swing.JComponent;
import javax.swing.JPanel;

abstract public class AbstractSimpleListView extends AbstractListTypeView {


    public AbstractSimpleListView(Type aModel) {
        super(aModel);
    }

    public AbstractSimpleListView(Type aModel, Type aContext) {
        super(aModel, aContext);
    }

    protected JPanel createSplitPanelForTable(JComponent panelWithTable) {
        JPanel tmp_splitPanel;
        // Panel mode uses the default split, self view holders get a fixed-height form, and
        // otherwise the table panel is used as is.
        if (getStyle().isPanelMode()) {
            tmp_splitPanel = super.createSplitPanelForTable(panelWithTable);
        } else if (getStyle().isSelfViewHolder()) {
            // if table preview location set to top, wrap the table view into a new form panel for width adjustment.
            // Need to adjust the height only. The width will by adjusted by the form layout

            int tableHeight = (int) _list.getPreferredSize().getHeight();
            // first add table header height
            tableHeight += 32;


            if (_buttonPanel != null) {
                int buttonTabHeight = (int) _buttonPanel.getPreferredSize().getHeight();
                if (buttonTabHeight > tableHeight) {
                    tableHeight = buttonTabHeight;
                }
            }
            // Row height is the table height plus 32 for the header, raised to the button panel
            // height if taller, e.g. 100 + 32 = 132 versus 150 gives 150.
            FormLayout formlayout = new FormLayout("f:p:g", "" + tableHeight);
            JPanel tmp_topViewholder = new JPanel(formlayout);
            tmp_topViewholder.add(panelWithTable, "1,1,f,t");
            tmp_splitPanel = tmp_topViewholder;
        } else {
            // Throws ClassCastException unless panelWithTable is a JPanel.
            tmp_splitPanel = (JPanel) panelWithTable;
        }
        return tmp_splitPanel;
    }
}
