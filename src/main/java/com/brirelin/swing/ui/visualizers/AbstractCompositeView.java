package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ChoiceName;
import com.brirelin.core.ui.TabbableView;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.xui.FormLayoutInfo;
import com.brirelin.swing.ui.tools.FormLayoutBuilder;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;
import com.brirelin.swing.ui.wrapper.JAXJTabbedPane;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;

import javax.swing.JComponent;
import javax.swing.JPanel;

/**
 * Base view of a composite type: it lays out the views of the children one below the other,
 * shows children styled as tabs in a tab pane, and for a choice a combo box of the alternatives
 * above the view of the chosen one.
 */
public abstract class AbstractCompositeView extends AbstractView implements ActionListener, TabbableView {
    protected JPanel _childrenPanel;
    protected JAXJTabbedPane _tabbedPane;
    protected JAXJComboBox _choiceComboBox;
    protected JPanel _choicePanel;
    protected Component _choosenView;

    public AbstractCompositeView() {
        super();
    }

    public AbstractCompositeView(Type context) {
        super(context);
    }

    protected void defaultBuild() {
        setLayout(new BorderLayout());
        JComponent content;
        // An abstract type is shown like a choice, with a combo box of its concrete types.
        if (getModel().isChoice() || getModel().isAbstract()) {
            content = createChoicePanel();
        } else {
            content = createChildrenPanel();
        }
        add(getCaptionPanel(content), BorderLayout.CENTER);
    }

    /**
     * The combo box of the alternatives (of a choice, or the concrete types of an abstract type) with
     * the label, and below it the chosen alternative's view.
     */
    protected JComponent createChoicePanel() {
        // This view handles the combo box's selections in actionPerformed; release removes it as
        // listener.
        _choiceComboBox = getDerrivedTypesComboBox(this, getModel(), getModel().getChoosenType());
        _editorComponent = _choiceComboBox;
        setFirstFocusableComponent(_choiceComboBox);
        JComponent labelPanel = getLabelPanel(createLabel());
        _choicePanel = new JPanel(new BorderLayout());
        _choicePanel.setName("choicePanel");
        _choicePanel.add(createVisualizerPanel(labelPanel, _choiceComboBox), BorderLayout.NORTH);
        // _choicePanel must exist before this call, because the chosen view is added into it.
        showChoosenView();
        return _choicePanel;
    }

    /**
     * Shows the view of the currently chosen alternative below the combo box.
     */
    protected void showChoosenView() {
        Type choosen = getModel().getChoosenType();
        // With no chosen alternative, the centre of the panel stays empty.
        Component view = choosen == null ? null
                : (Component) TypeVisualizerFactory.getInstance().getVisualizer(choosen, _context);
        // The field keeps the shown view so the next call can remove it.
        _choosenView = replaceView(_choicePanel, _choosenView, view);
    }

    /**
     * Shows the view in the centre of the panel in place of the old one; returns the view shown.
     */
    static Component replaceView(JPanel panel, Component old, Component view) {
        // Views are compared by identity. The same view again causes no remove, add or new layout.
        if (view != old) {
            if (old != null) {
                panel.remove(old);
            }
            if (view != null) {
                panel.add(view, BorderLayout.CENTER);
            }
            // The panel may already be displayed, so its layout and painting are renewed after the
            // swap.
            panel.revalidate();
            panel.repaint();
        }
        return view;
    }

    /**
     * The XUI table layout of the style when it has one; otherwise one row per child view, with the
     * children shown as tabs in a tab pane below them.
     */
    protected JComponent createChildrenPanel() {
        FormLayoutInfo layout = getStyle().getFormLayoutInfo();
        if (layout != null) {
            // Returns null when no table could be built; the row-per-child layout is then used
            // instead.
            JPanel tablePanel = FormLayoutBuilder.applyTableLayout(this, getModel(), _context, layout, null);
            if (tablePanel != null) {
                return tablePanel;
            }
        }
        // One FILL column and no rows; addRow appends a row per shown child.
        _childrenPanel = new JPanel(new FormLayout(FILL, ""));
        _childrenPanel.setName("childrenPanel");
        _childrenPanel.setFocusable(false);
        List children = getModel().getDirectChildren();
        for (int i = 0; i < children.size(); i++) {
            Type child = (Type) children.get(i);
            if (!isShownInline(child)) {
                continue;
            }
            if (isShownAsTab(child)) {
                addTab(child);
            } else {
                Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(child, _context);
                if (view != null) {
                    addRow((Component) view, "pref");
                }
            }
        }
        return _childrenPanel;
    }

    private void addRow(Component component, String rowSpec) {
        FormLayout layout = (FormLayout) _childrenPanel.getLayout();
        layout.appendRow(new RowSpec(rowSpec));
        // The row is appended first, and the component goes into column 1 of the new last row: the
        // third row added gets "1, 3".
        _childrenPanel.add(component, "1, " + layout.getRowCount());
    }

    /**
     * Children that have their own view in the navigation tree, and those not to be rendered, are
     * left out of the parent's form.
     */
    protected boolean isShownInline(Type child) {
        if (!child.isRenderable()) {
            return false;
        }
        return !(child.isRepresentedAsTreeNode() && child.getStyle().isSelfViewHolder());
    }

    protected boolean isShownAsTab(Type child) {
        return !child.isSimple() && (getStyle().isUsingTab() || child.getStyle().isRepresentedAsTab());
    }

    private JAXJTabbedPane getTabbedPane() {
        // The pane is created with the first tab and takes the next row at that point. Rows of
        // inline children that come later go below it.
        if (_tabbedPane == null) {
            _tabbedPane = new JAXJTabbedPane();
            _tabbedPane.setName("tabbedPane");
            // UIController follows tab changes; release removes it as listener.
            _tabbedPane.addChangeListener(UIController.getInstance());
            addRow(_tabbedPane, FILL);
        }
        return _tabbedPane;
    }

    /**
     * Handles a new selection in the choice combo box: the chosen alternative is created in the
     * model and its view shown.
     */
    public void actionPerformed(ActionEvent e) {
        if (e.getSource() == _choiceComboBox && getModel() != null) {
            ChoiceName choiceName = (ChoiceName) _choiceComboBox.getSelectedItem();
            if (choiceName == null) {
                return;
            }
            Type choosen = getModel().getChoosenType();
            // Picking the alternative already chosen does nothing. setSelectedIndex in
            // populateView fires this action too, and this check keeps it from creating the chosen
            // type again.
            if (choosen != null && choiceName.getTypeName().equals(((AbstractType) choosen).getAlternativeName())) {
                return;
            }
            ((CompositeType) getModel()).createChoiceType(choiceName.getTypeName());
            showChoosenView();
        }
    }

    /**
     * Adds the tab of a child, in the order of the children, unless it is already there.
     */
    public void addTab(Type type) {
        // Tabs exist only in the row-per-child layout. A table layout or a choice panel gets none.
        if (_childrenPanel == null) {
            return;
        }
        JAXJTabbedPane tabbedPane = getTabbedPane();
        if (tabbedPane.containsTabForType(type)) {
            return;
        }
        Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(type, _context);
        if (view == null) {
            return;
        }
        String title = view.getLabelText();
        // A view without a label text is titled by the type's name.
        if (title == null) {
            title = type.getName();
        }
        insertTab(tabbedPane, title, view, type, getModel().getDirectChildren());
    }

    /**
     * Inserts the tab of the type's view where the order of the types puts it. The tab pane shows
     * and hides its tab components itself, while a view's setVisible shows or hides its type (and
     * its tab): so each view sits in a panel of its own, which holds the type.
     */
    static void insertTab(JAXJTabbedPane tabbedPane, String title, Visualizer view, Type type, List order) {
        JPanel component = new JPanel(new BorderLayout());
        component.add((Component) view, BorderLayout.CENTER);
        component.putClientProperty(JAXJTabbedPane.CLIENT_PROPERTY_TAB_TYPE, type);
        int index = 0;
        // The tab goes before the first tab whose type is not earlier in the order. With order [A,
        // B, C] and tabs [A, C], B lands at index 1. A type missing from the order has index -1,
        // so it goes first. Tabs whose type is missing are passed over.
        while (index < tabbedPane.getTabCount()
                && order.indexOf(tabbedPane.getTabTypeAt(index)) < order.indexOf(type)) {
            index++;
        }
        tabbedPane.insertTab(title, null, component, null, index);
    }

    public void removeTab(Type type) {
        if (_tabbedPane != null) {
            int index = indexOfTab(_tabbedPane, type);
            if (index >= 0) {
                _tabbedPane.removeTabAt(index);
            }
        }
    }

    /**
     * The index of the type's tab in the pane, or -1.
     */
    static int indexOfTab(JAXJTabbedPane tabbedPane, Type type) {
        for (int i = 0; i < tabbedPane.getTabCount(); i++) {
            // Types are compared by identity, not by equals.
            if (tabbedPane.getTabTypeAt(i) == type) {
                return i;
            }
        }
        return -1;
    }

    public void setSelectedTab(Type type) {
        if (_tabbedPane != null) {
            int index = indexOfTab(_tabbedPane, type);
            if (index >= 0) {
                _tabbedPane.setSelectedIndex(index);
            }
        }
    }

    public void showTab(Type type, Object tabComponent) {
        if (_tabbedPane == null) {
            return;
        }
        // The type is used when given; otherwise the tab is found through the model of the tab
        // component.
        if (type != null) {
            setSelectedTab(type);
        } else if (tabComponent instanceof Visualizer) {
            setSelectedTab(((Visualizer) tabComponent).getModel());
        }
    }

    public Type getSelectedTabType() {
        if (_tabbedPane != null) {
            return _tabbedPane.getSelectedTabType();
        }
        return null;
    }

    /**
     * A composite has no value field of its own: its children mark their own errors.
     */
    public void markError() {
    }

    /**
     * A composite has no value field of its own: its children reset their own errors.
     */
    public void resetError() {
    }

    /**
     * The children write their own values; a choice is written when the alternative is picked.
     */
    public void populateModel() {
    }

    /**
     * Shows the chosen alternative of a choice or an abstract type; the children views follow their
     * own models.
     */
    public void populateView() {
        if (getModel() != null && _choiceComboBox != null) {
            Type choosen = getModel().getChoosenType();
            for (int i = 0; i < _choiceComboBox.getItemCount(); i++) {
                ChoiceName choiceName = (ChoiceName) _choiceComboBox.getItemAt(i);
                // A null chosen type matches no item, and the combo box keeps its selection. Only
                // the first match is used.
                if (choosen != null && choiceName.getTypeName().equals(((AbstractType) choosen).getAlternativeName())) {
                    if (_choiceComboBox.getSelectedIndex() != i) {
                        // The selection is set only when it differs, to avoid a needless action
                        // event.
                        _choiceComboBox.setSelectedIndex(i);
                    }
                    break;
                }
            }
            // The view is shown again even when no item matched.
            showChoosenView();
        }
    }

    public void setLabelColor(Color labelColor) {
        if (_label != null) {
            _label.setForeground(labelColor);
        }
    }

    /**
     * Key context values are shown by the children's views.
     */
    public void setChoosenKeyContextValue(String contextKey, String contextValue) {
    }

    public void release() {
        // Listeners are removed before the fields are nulled, since the removal needs the
        // references.
        if (_tabbedPane != null) {
            _tabbedPane.removeChangeListener(UIController.getInstance());
        }
        if (_choiceComboBox != null) {
            _choiceComboBox.removeActionListener(this);
        }
        _tabbedPane = null;
        _childrenPanel = null;
        _choiceComboBox = null;
        _choicePanel = null;
        _choosenView = null;
        super.release();
    }
}
