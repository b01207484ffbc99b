package com.brirelin.swing.ui.visualizers;

import java.awt.BorderLayout;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * A panel holding a component with a check box that selects it.
 */
public class SelectablePanel extends JPanel {
    private final JCheckBox _selector = new JCheckBox();

    /**
     * @param selectorPosition the BorderLayout side of the check box, e.g. "East"
     */
    public SelectablePanel(boolean selectionEnabled, String selectorPosition, JComponent component) {
        super(new BorderLayout());
        // With selection off, the check box is disabled and hidden but still added at the given
        // side, and isSelected reports its stored state.
        _selector.setEnabled(selectionEnabled);
        _selector.setVisible(selectionEnabled);
        add(component, BorderLayout.CENTER);
        add(_selector, selectorPosition);
    }

    public JCheckBox getSelectorComponent() {
        return _selector;
    }

    public boolean isSelected() {
        return _selector.isSelected();
    }
}
