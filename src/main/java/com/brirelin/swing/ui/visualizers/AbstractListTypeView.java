/*
 * Shows a list-type model in one of two modes: a table (RowHeadedTable over a
 * FlipOrientationTableModel) with a button column, or, for a non-simple list styled usingTabList,
 * a tab pane with one tab per visible item. Exactly one of _list and _tabbedPane is built, and
 * most methods branch on which one is non-null. The add, delete and move actions are created
 * lazily and shared by the buttons and the pop-up menu. handleButtonEnabling enables them from the
 * list's cardinality and the selected item's list index. getSelectedType maps table rows to list
 * items through the TableSorter's sort indexes. defaultBuild registers the view as a DOM change
 * listener, domChanged keeps tabs and buttons current, and release removes the listeners again.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.type.ListModificationException;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.FlipOrientationTableModel;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.ui.tableModel.JAXDataTable;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.xui.TableInfo;
import com.brirelin.swing.ui.beans.RowHeadedTable;
import com.brirelin.swing.ui.layout.ActionTabPlaf;
import com.brirelin.swing.ui.layout.TabActionIcon;
import com.brirelin.swing.ui.tools.GUITools;
import com.brirelin.swing.ui.tools.TableSorter;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;
import com.brirelin.swing.ui.wrapper.JAXJTabbedPane;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.ImageIcon;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JSplitPane;
import javax.swing.ListSelectionModel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * Base view of a list type: a table of the items (RowHeadedTable) with buttons to add, delete and
 * move them, cells edited in place, and the view of one item in a panel below the table (panel
 * mode) or in an edit dialog (dialog edit mode, double click). A list of groups styled
 * "usingTabList" shows its items as tabs instead, each with a button that deletes it.
 */
public abstract class AbstractListTypeView extends AbstractView implements ListVisualizer,
        MouseListener, ListSelectionListener, DOMChangeListener {
    /**
     * Rows the table is sized for: the preferred height is 40 plus this times the row height, so a
     * row height of 16 gives 40 + 5 * 16 = 120 pixels.
     */
    protected static final int DISPLAYABLE_ROWS = 5;
    protected RowHeadedTable _list;
    protected FlipOrientationTableModel _tableModel;
    protected JPanel _buttonPanel;
    protected JButton _addButton;
    protected JButton _deleteButton;
    protected JButton _moveUpButton;
    protected JButton _moveDownButton;
    protected JAXJComboBox _comboBox;
    protected JComponent _errorContainer;
    protected Vector _currentSelection;
    protected JPanel _itemPanel;
    /**
     * View of one item shown in _itemPanel in panel mode; delete and domChanged compare its model
     * with the removed item so a removed item's view is not left on screen.
     */
    private Component _itemView;
    /**
     * Read by createButtonPanel and the pop-up menu, so a value set before the build also takes
     * effect; showUpDownButtons also updates buttons that already exist.
     */
    private boolean _showUpDownButtons = true;
    /**
     * The actions are created on first use; the buttons and the pop-up menu share them, so
     * enabling an action enables both.
     */
    private Action _addAction;
    private Action _deleteAction;
    private Action _moveUpAction;
    private Action _moveDownAction;
    private MouseListener _popUpListener;
    /**
     * Non-null only in tab list mode, where _list and _tableModel stay null.
     */
    protected JAXJTabbedPane _tabbedPane;
    /**
     * Created only for a tab list, so handleButtonEnabling updates it only in that mode; it
     * ignores the selection because each tab's button names its own item.
     */
    private Action _deleteTabAction;

    public AbstractListTypeView(Type model) {
        this(model, null);
    }

    /**
     * The model is set by the subclass (or the factory) once the subclass is ready to build.
     */
    public AbstractListTypeView(Type model, Type context) {
        super(context);
    }

    protected void defaultBuild() {
        // The listener is added before anything is built and is removed again in release; getDOM
        // must already be available here.
        getDOM().addDOMChangeListener(this);
        setLayout(new BorderLayout());
        setFocusable(false);
        JComponent editor = createEditorComponent();
        // With a caption the label goes inside the caption panel; otherwise a separate label panel
        // sits above the editor, and only when createLabel returns one.
        if (getStyle().hasCaption()) {
            add(getCaptionPanel(editor), BorderLayout.CENTER);
        } else {
            JComponent label = createLabel();
            if (label != null) {
                add(getLabelPanel(label), BorderLayout.NORTH);
            }
            add(editor, BorderLayout.CENTER);
        }
        setParentTablePanel(this);
    }

    /**
     * The table of the items with the button column beside it.
     */
    protected JComponent createEditorComponent() {
        // A SimpleTypeList is always shown as a table, even when its style asks for a tab list.
        if (getStyle().isUsingTabList() && !(getModel() instanceof SimpleTypeList)) {
            return createTabListComponent();
        }
        _tableModel = new FlipOrientationTableModel(getListModel());
        _list = new RowHeadedTable(_tableModel, this, DISPLAYABLE_ROWS);
        // Width is from getTablePreferredWidth; the height fits DISPLAYABLE_ROWS rows plus 40
        // pixels for the header and borders.
        _list.setPreferredSize(new Dimension(getTablePreferredWidth(),
                40 + DISPLAYABLE_ROWS * _list.getDataTable().getRowHeight()));
        _buttonPanel = createButtonPanel();
        JPanel tablePanel = new JPanel(new BorderLayout());
        tablePanel.setName("tablePanel");
        tablePanel.add(_list, BorderLayout.CENTER);
        tablePanel.add(_buttonPanel, BorderLayout.EAST);
        // Error marking borders the panel that holds both the table and the buttons, not only the
        // table.
        _errorContainer = tablePanel;
        setFirstFocusableComponent(_list.getDataTable());
        // Nothing is selected right after the build, so -1 disables delete, up and down and leaves
        // only new depending on cardinality.
        handleButtonEnabling(-1);
        _editorComponent = createSplitPanelForTable(tablePanel);
        return _editorComponent;
    }

    /**
     * The items as tabs, whose buttons delete their own item, with the button column beside them.
     */
    private JComponent createTabListComponent() {
        _tabbedPane = new JAXJTabbedPane();
        _tabbedPane.setName("tabbedPane");
        // ActionTabPlaf draws the delete action's icon on each tab and puts the pressed tab's
        // index into the action before it fires.
        _tabbedPane.setUI(new ActionTabPlaf(new Action[] {getDeleteTabAction()}));
        _tabbedPane.addChangeListener(UIController.getInstance());
        // Tab selection changes do not pass through valueChanged, so this listener keeps the
        // buttons in step with the selected tab.
        _tabbedPane.addChangeListener(new ChangeListener() {
            public void stateChanged(ChangeEvent e) {
                handleButtonEnabling();
            }
        });
        // Tabs are filled before the button panel exists; this works because refreshTabs and
        // selectType touch only the tab pane here.
        refreshTabs();
        _buttonPanel = createButtonPanel();
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("tabListPanel");
        panel.add(_tabbedPane, BorderLayout.CENTER);
        panel.add(_buttonPanel, BorderLayout.EAST);
        _errorContainer = panel;
        _editorComponent = panel;
        handleButtonEnabling();
        return panel;
    }

    /**
     * Deletes the item of the tab whose button was pressed (ActionTabPlaf puts its index).
     */
    private Action getDeleteTabAction() {
        if (_deleteTabAction == null) {
            _deleteTabAction = new AbstractAction() {
                public void actionPerformed(ActionEvent e) {
                    // The index is checked against the tab count because tabs may have been
                    // removed since ActionTabPlaf stored it.
                    Integer index = (Integer) getValue(TabActionIcon.TAB_INDEX);
                    if (_tabbedPane != null && index != null && index.intValue() < _tabbedPane.getTabCount()) {
                        Vector types = new Vector();
                        // Wrapped in a Vector so the single item goes through delete, with its
                        // containment and key checks.
                        types.add(_tabbedPane.getTabTypeAt(index.intValue()));
                        delete(types);
                    }
                }
            };
            // The icon is loaded as a resource relative to TabActionIcon's package.
            _deleteTabAction.putValue(Action.SMALL_ICON,
                    new ImageIcon(TabActionIcon.class.getResource("icons/closeTab.gif")));
            _deleteTabAction.putValue(Action.SHORT_DESCRIPTION, getText("button_list_delete", "Delete"));
        }
        return _deleteTabAction;
    }

    /**
     * One tab for each visible item, in list order, keeping the selected one.
     */
    private void refreshTabs() {
        // removeAll clears the selection, so the selected item is read first and selected again at
        // the end. If that item has no tab any more, nothing is selected explicitly.
        Type selected = getSelectedType();
        _tabbedPane.removeAll();
        ListType list = getListModel();
        for (int i = 0; i < list.size(); i++) {
            // Hidden items get no tab; addTab becomes the way a hidden item's tab comes back.
            if (list.get(i).getStyle().isVisible()) {
                addTab(list.get(i));
            }
        }
        selectType(selected);
    }

    /**
     * The widths of the columns, the row header and the scroll bar.
     */
    private int getTablePreferredWidth() {
        // Starts at 60 pixels for the row header and the scroll bar, then adds each line's width,
        // with a floor of 200. For example, lines of 50 and 70 give 180, so 200 is used.
        TableInfo info = _tableModel.getTableInfo();
        int width = 60;
        for (int i = 0; i < info.getLineInfos().size(); i++) {
            width += info.getWidthForLine(i);
        }
        return Math.max(width, 200);
    }

    private JPanel createButtonPanel() {
        _addButton = createButton(getAddAction());
        _deleteButton = createButton(getDeleteAction());
        _moveUpButton = createButton(getMoveUpAction());
        _moveDownButton = createButton(getMoveDownAction());
        // One column of equal-sized buttons with a 2-pixel gap between them; placing this grid in
        // NORTH keeps the buttons at their natural height at the top.
        JPanel buttons = new JPanel(new GridLayout(0, 1, 0, 2));
        buttons.add(_addButton);
        buttons.add(_deleteButton);
        buttons.add(_moveUpButton);
        buttons.add(_moveDownButton);
        _moveUpButton.setVisible(_showUpDownButtons);
        _moveDownButton.setVisible(_showUpDownButtons);
        JPanel panel = new JPanel(new BorderLayout());
        panel.setName("buttonPanel");
        panel.setBorder(BorderFactory.createEmptyBorder(0, 4, 0, 0));
        panel.add(buttons, BorderLayout.NORTH);
        return panel;
    }

    /**
     * In panel mode the table and, below it, the view of the selected item share a split pane.
     */
    protected JPanel createSplitPanelForTable(JComponent panelWithTable) {
        // Outside panel mode the table panel is returned as is; the cast holds because
        // createEditorComponent always passes a JPanel.
        if (!getStyle().isPanelMode()) {
            return (JPanel) panelWithTable;
        }
        _itemPanel = new JPanel(new BorderLayout());
        _itemPanel.setName("itemPanel");
        // Table above and item view below; _itemPanel is set only here, and showModel does nothing
        // while it is null.
        JSplitPane splitPane = new JSplitPane(JSplitPane.VERTICAL_SPLIT, panelWithTable, _itemPanel);
        splitPane.setBorder(null);
        JPanel splitPanel = new JPanel(new BorderLayout());
        splitPanel.setName("splitPanel");
        splitPanel.add(splitPane, BorderLayout.CENTER);
        return splitPanel;
    }

    protected JButton createButton(Action action) {
        JButton button = new JButton(action);
        addButtonKeyListener(button);
        return button;
    }

    private String getText(String key, String defaultText) {
        // The text is looked up by key for this document, with the English default as fallback.
        return GUIComponentNLS.getInstance().getNLSText(getDOM(), key, defaultText);
    }

    public ListType getListModel() {
        return (ListType) getModel();
    }

    public Action getAddAction() {
        if (_addAction == null) {
            _addAction = new AbstractAction(getText("button_list_new", "New")) {
                public void actionPerformed(ActionEvent e) {
                    // CTRL held while triggering New inserts the item after the selected one
                    // instead of appending it.
                    doAddAction((e.getModifiers() & ActionEvent.CTRL_MASK) != 0);
                }
            };
        }
        return _addAction;
    }

    public Action getDeleteAction() {
        if (_deleteAction == null) {
            _deleteAction = new AbstractAction(getText("button_list_delete", "Delete")) {
                public void actionPerformed(ActionEvent e) {
                    doDeleteAction();
                }
            };
        }
        return _deleteAction;
    }

    public Action getMoveUpAction() {
        if (_moveUpAction == null) {
            _moveUpAction = new AbstractAction(getText("button_list_up", "Up")) {
                public void actionPerformed(ActionEvent e) {
                    // Moving acts only on the first selected item, even when several rows are
                    // selected.
                    doMoveUpAction(getSelectedType());
                }
            };
        }
        return _moveUpAction;
    }

    public Action getMoveDownAction() {
        if (_moveDownAction == null) {
            _moveDownAction = new AbstractAction(getText("button_list_down", "Down")) {
                public void actionPerformed(ActionEvent e) {
                    doMoveDownAction(getSelectedType());
                }
            };
        }
        return _moveDownAction;
    }

    /**
     * Adds a new item at the end of the list, or with CTRL right after the selected one, and
     * selects it.
     */
    public Type doAddAction(boolean pressedCTRL) {
        // A running cell edit is committed first, so it is not lost or applied to the wrong row
        // when the list changes.
        stopCellEditing();
        ListType list = getListModel();
        try {
            // checkCardinality(1) throws when the list may not grow by one; in that case the
            // warning is logged, the buttons are refreshed and null is returned.
            list.checkCardinality(1);
        } catch (ValidationException e) {
            LogRegistry.getInstance().warn(getClass(), e.getMessage());
            handleButtonEnabling();
            return null;
        }
        int selected = list.indexOf(getSelectedType());
        Type newType;
        // Inserting needs a selected item with a list index; for example, a selection at index 2
        // gives a new child at index 3. Otherwise the item is appended.
        if (pressedCTRL && selected >= 0) {
            newType = list.addNewChild(selected + 1);
        } else {
            newType = list.addNewChild();
        }
        if (newType != null) {
            // Passes true so the selection counts as a user action; selecting the row also shows
            // the new item in the item panel through valueChanged.
            selectType(newType, true);
            // In dialog edit mode the new item is edited in a dialog right away, as a double click
            // would do.
            if (isDialogEditMode()) {
                JDialog dialog = getEditDialog(newType, newType);
                if (dialog != null) {
                    dialog.setVisible(true);
                }
            }
        }
        handleButtonEnabling();
        return newType;
    }

    /**
     * Deletes the selected items.
     */
    public List doDeleteAction() {
        // Returns every item it tried to delete, including any that a key list refused.
        Vector selected = getSelectedTypes();
        delete(selected);
        return selected;
    }

    /**
     * The selected items, in table order.
     */
    protected Vector getSelectedTypes() {
        Vector selected = new Vector();
        // A tab list has at most one selected item, the selected tab.
        if (_tabbedPane != null && getSelectedType() != null) {
            selected.add(getSelectedType());
        }
        if (_list != null && _list.getSelectionModel() != null) {
            ListSelectionModel selection = _list.getSelectionModel();
            // Walks from the lowest to the highest selected row and keeps only the rows really
            // selected. With no selection the minimum is -1 and the loop does not run.
            for (int i = selection.getMinSelectionIndex(); i >= 0 && i <= selection.getMaxSelectionIndex(); i++) {
                if (selection.isSelectedIndex(i)) {
                    Type type = getTypeAtTableIndex(i);
                    if (type != null) {
                        selected.add(type);
                    }
                }
            }
        }
        return selected;
    }

    /**
     * Removes the given items from the list; a key list may refuse, which is shown to the user.
     */
    public void delete(Vector types) {
        stopCellEditing();
        ListType list = getListModel();
        for (int i = 0; i < types.size(); i++) {
            Type type = (Type) types.get(i);
            // Items no longer in the list, such as duplicates in the given vector or items already
            // removed, are skipped.
            if (!list.contains(type)) {
                continue;
            }
            try {
                // The result is not used: a refusal arrives only as a ListModificationException,
                // which skips the removal of this item.
                list.isListItemRemoveable(type);
                // The item panel is cleared before the removal so it never shows the view of a
                // removed item.
                if (_itemView != null && ((Visualizer) _itemView).getModel() == type) {
                    showModel(null);
                }
                // The item's view structure is removed from the factory before the item leaves the
                // list.
                TypeVisualizerFactory.getInstance().removeVisualizerStructure(type, true);
                list.removeChild(type);
            } catch (ListModificationException e) {
                LogRegistry.getInstance().error(getClass(), e.getLocalizedMessage());
                // The key error is shown to the user, and the loop goes on with the remaining
                // items.
                KeyView.handleKeyError(e, getDOM());
            }
        }
        handleButtonEnabling();
    }

    public void doMoveUpAction(Type type) {
        move(type, -1);
    }

    public void doMoveDownAction(Type type) {
        move(type, 1);
    }

    private void move(Type type, int step) {
        ListType list = getListModel();
        int index = list.indexOf(type);
        int target = index + step;
        // Moves that would leave the list are ignored. For example, in a list of 3, moving index 2
        // down targets 3, and moving index 0 up targets -1; both do nothing.
        if (index < 0 || target < 0 || target >= list.size()) {
            return;
        }
        stopCellEditing();
        list.swap(index, target);
        // The item is selected again at its new index so the selection follows it.
        selectType(type, true);
        handleButtonEnabling();
    }

    public void handleButtonEnabling() {
        int index = -1;
        Type selected = getSelectedType();
        if (selected != null) {
            // The selected item's list index, not its table row, is what the enabling rules use.
            index = getListModel().indexOf(selected);
        }
        handleButtonEnabling(index);
    }

    /**
     * Enables the buttons for the item at the given list index (-1: none selected): new while the
     * list may grow, delete while it may shrink, up and down while there is room to move.
     */
    public void handleButtonEnabling(int selectedIndex) {
        if (getModel() == null) {
            return;
        }
        // Nothing is enabled when the style is read-only or the view is disabled.
        boolean editable = getStyle().isEditable() && isEnabled();
        int size = getListModel().size();
        getAddAction().setEnabled(editable && isCardinalityAllowing(1));
        getDeleteAction().setEnabled(editable && selectedIndex >= 0 && isCardinalityAllowing(-1));
        getMoveUpAction().setEnabled(editable && selectedIndex > 0);
        // Example: with 3 items and index 2 selected, up is enabled (2 > 0) and down is not (2 < 2
        // is false).
        getMoveDownAction().setEnabled(editable && selectedIndex >= 0 && selectedIndex < size - 1);
        if (_deleteTabAction != null) {
            _deleteTabAction.setEnabled(editable && isCardinalityAllowing(-1));
        }
    }

    private boolean isCardinalityAllowing(int change) {
        try {
            // The change is +1 for adding and -1 for deleting; a ValidationException means the
            // list may not change by that count.
            getListModel().checkCardinality(change);
            return true;
        } catch (ValidationException e) {
            return false;
        }
    }

    /**
     * Fits the column widths to their content when the table info asks for it.
     */
    public void applyAutoColWidth() {
        // Does nothing in tab list mode or before the table is built.
        if (_list != null && _tableModel != null && _list.getDataTable() != null) {
            TableInfo info = _tableModel.getTableInfo();
            if (info.allowAutoColFit()) {
                _list.getDataTable().pack(0, info.isAltColFitMethod(), true, false);
            }
        }
    }

    /**
     * A pop-up menu with the list actions on a right click into the table.
     */
    public MouseListener getPopUpListener() {
        if (_popUpListener == null) {
            _popUpListener = new MouseAdapter() {
                // The pop-up is checked on both press and release because Swing reports the pop-up
                // trigger on different events on different platforms.
                public void mousePressed(MouseEvent e) {
                    showPopUp(e);
                }

                public void mouseReleased(MouseEvent e) {
                    showPopUp(e);
                }

                private void showPopUp(MouseEvent e) {
                    if (e.isPopupTrigger()) {
                        JPopupMenu menu = new JPopupMenu();
                        menu.add(getAddAction());
                        menu.add(getDeleteAction());
                        if (_showUpDownButtons) {
                            menu.add(getMoveUpAction());
                            menu.add(getMoveDownAction());
                        }
                        menu.show(e.getComponent(), e.getX(), e.getY());
                    }
                }
            };
        }
        return _popUpListener;
    }

    public boolean isDialogEditMode() {
        // Before the table model exists, the style's table info decides.
        TableInfo info = _tableModel != null ? _tableModel.getTableInfo() : getStyle().getTableInfo();
        return info != null && info.isDialogEditMode();
    }

    public void stopCellEditing() {
        if (_list != null && _list.getDataTable() != null && _list.getDataTable().isEditing()) {
            _list.getDataTable().stopCellEditing();
        }
    }

    /**
     * The table shows every item, so a tab of an item is its row.
     */
    public void selectTab(Type type) {
        selectType(type);
    }

    /**
     * An item became visible again: the table shows it; a tab list adds its tab, in list order.
     */
    public void addTab(Type type) {
        // In table mode the table is rebuilt and shows the item again.
        if (_tabbedPane == null) {
            refresh();
            return;
        }
        ListType list = getListModel();
        // Nothing is added when the tab already exists or the item has left the list.
        if (_tabbedPane.containsTabForType(type) || !list.contains(type)) {
            return;
        }
        Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(type, getModel());
        if (view == null) {
            return;
        }
        // The title is the short caption plus the item's 1-based position (the third item gets
        // "3"), and the tab is placed by its order in the list. Numbers are set only when a tab is
        // made; refreshTabs rebuilds them all.
        AbstractCompositeView.insertTab(_tabbedPane, type.getShortCaption() + " " + (list.indexOf(type) + 1),
                view, type, list.getList());
    }

    /**
     * An item was hidden: the table shows the list again; a tab list removes its tab.
     */
    public void removeTab(Type type) {
        if (_tabbedPane == null) {
            refresh();
            return;
        }
        int index = AbstractCompositeView.indexOfTab(_tabbedPane, type);
        if (index >= 0) {
            _tabbedPane.removeTabAt(index);
        }
    }

    public JAXDataTable getDataTable() {
        return _list != null ? _list.getDataTable() : null;
    }

    /**
     * A dialog holding the view of one item, to edit it outside the table.
     */
    public JDialog getEditDialog(Type selectedType, Type newType) {
        if (selectedType == null) {
            return null;
        }
        final JDialog dialog = GUITools.createDialogFor(this, true, getLabelText());
        Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(selectedType, getModel());
        dialog.getContentPane().setLayout(new BorderLayout());
        if (view != null) {
            // The item view is wrapped in a scroll pane so a large item still fits the dialog.
            dialog.getContentPane().add(new JScrollPane((Component) view), BorderLayout.CENTER);
        }
        JButton closeButton = new JButton(getText("button_close", "Close"));
        closeButton.addActionListener(new java.awt.event.ActionListener() {
            public void actionPerformed(ActionEvent e) {
                dialog.setVisible(false);
                dialog.dispose();
                // After the dialog closes, the table is rebuilt so it shows what was edited in the
                // dialog.
                refresh();
            }
        });
        JPanel buttonPanel = new JPanel(new BorderLayout());
        buttonPanel.add(closeButton, BorderLayout.EAST);
        dialog.getContentPane().add(buttonPanel, BorderLayout.SOUTH);
        dialog.pack();
        GUITools.centerRelativeToParent(this, dialog);
        return dialog;
    }

    /**
     * Builds the table again from the list and its table info.
     */
    public void refresh() {
        // Only one of the two branches applies, since a view has either tabs or a table.
        if (_tabbedPane != null) {
            refreshTabs();
            handleButtonEnabling();
        }
        if (_list != null) {
            _list.refresh();
            handleButtonEnabling();
        }
    }

    /**
     * Shows the list again after it was reordered (e.g. sorted).
     */
    public void resetView() {
        refresh();
    }

    public void selectType(Type type) {
        selectType(type, false);
    }

    public void selectType(Type type, boolean isUserAction) {
        // In tab mode the item's tab is selected; the table part then returns, because _list is
        // null.
        int tab = _tabbedPane == null ? -1 : AbstractCompositeView.indexOfTab(_tabbedPane, type);
        if (tab >= 0) {
            _tabbedPane.setSelectedIndex(tab);
        }
        if (_list == null || type == null) {
            return;
        }
        int index = getListModel().indexOf(type);
        if (index < 0) {
            return;
        }
        // The list index is turned into the row of the sorted table; when the sorter gives no row,
        // the list index is used as the row.
        int tableIndex = ((TableSorter) _list.getDataTable().getModel()).getOriginalRowIndexPos(index);
        if (tableIndex < 0) {
            tableIndex = index;
        }
        // A single-row selection fires valueChanged, which updates the buttons and the item panel.
        _list.getSelectionModel().setSelectionInterval(tableIndex, tableIndex);
        _list.scrollToSelection(tableIndex);
    }

    /**
     * In panel mode shows the view of the given item below the table (none for null).
     */
    public void showModel(Type type) {
        if (_itemPanel == null) {
            return;
        }
        // The item's view is created with the list as its context; replaceView swaps it in only
        // when it differs from the view already shown.
        Component view = type == null ? null
                : (Component) TypeVisualizerFactory.getInstance().getVisualizer(type, getModel());
        _itemView = AbstractCompositeView.replaceView(_itemPanel, _itemView, view);
    }

    public void showUpDownButtons(boolean showUpDownButtons) {
        _showUpDownButtons = showUpDownButtons;
        if (_moveUpButton != null) {
            _moveUpButton.setVisible(showUpDownButtons);
            _moveDownButton.setVisible(showUpDownButtons);
        }
    }

    /**
     * The first selected item, or null.
     */
    public Type getSelectedType() {
        if (_tabbedPane != null) {
            return _tabbedPane.getSelectedTabType();
        }
        if (_list == null || _list.getSelectionModel() == null) {
            return null;
        }
        // The lowest selected row is the first selected item; -1 (no selection) gives null in
        // getTypeAtTableIndex.
        return getTypeAtTableIndex(_list.getSelectionModel().getMinSelectionIndex());
    }

    private Type getTypeAtTableIndex(int tableIndex) {
        if (tableIndex < 0) {
            return null;
        }
        // The sort indexes map a table row to a list index; rows past the array are taken as
        // unsorted.
        int[] indexes = ((TableSorter) _list.getDataTable().getModel()).getSortIndexes();
        int index = tableIndex < indexes.length ? indexes[tableIndex] : tableIndex;
        ListType list = getListModel();
        // A row beyond the list, as when the table has not yet been refreshed after a removal,
        // yields null.
        if (index >= list.size()) {
            return null;
        }
        return list.get(index);
    }

    /**
     * Follows items added to or removed from this list.
     */
    public void domChanged(DOMChangeEvent event) {
        // Temporary changes and events whose source is not a Type are ignored.
        if (getModel() == null || event.isTemporary() || !(event.getSource() instanceof Type)) {
            return;
        }
        Type source = (Type) event.getSource();
        // Only changes to this list itself or to one of its items concern this view.
        if (source.getParentList() == getModel() || source == getModel()) {
            if (event.isRemovingNode() && _itemView != null && ((Visualizer) _itemView).getModel() == source) {
                showModel(null);
            }
            // Any structural change can alter the tabs, their order or their position numbers, so
            // they are rebuilt.
            if (_tabbedPane != null && (event.isAddingNode() || event.isRemovingNode() || event.isSwappingNode()
                    || event.isMovingNode() || event.isSorted())) {
                refreshTabs();
            }
            handleButtonEnabling();
        }
    }

    public void valueChanged(ListSelectionEvent e) {
        // Events during an ongoing selection drag are skipped, so the view reacts once to the
        // final selection.
        if (e.getValueIsAdjusting() || getModel() == null) {
            return;
        }
        Type selected = getSelectedType();
        handleButtonEnabling(selected != null ? getListModel().indexOf(selected) : -1);
        showModel(selected);
    }

    /**
     * A double click edits the item in a dialog when the table does not edit it in place.
     */
    public void mouseClicked(MouseEvent e) {
        // A double click opens the dialog in dialog edit mode or when cells are not edited in
        // place; with no selection getEditDialog returns null and nothing opens.
        if (e.getClickCount() == 2 && (isDialogEditMode() || !_tableModel.isCellEditableEnabled())) {
            JDialog dialog = getEditDialog(getSelectedType(), null);
            if (dialog != null) {
                dialog.setVisible(true);
            }
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }

    /**
     * Marks the table with the document's error colour.
     */
    public void markError() {
        if (_errorContainer != null && getDOM() != null) {
            // The original border is saved only once, so a repeated markError does not replace it
            // with the error border.
            if (_originalBorder == null) {
                _originalBorder = _errorContainer.getBorder();
            }
            _errorContainer.setBorder(BorderFactory.createLineBorder(getDOM().getErrorMarkingColor()));
        }
    }

    public void resetError() {
        if (_errorContainer != null && _originalBorder != null) {
            _errorContainer.setBorder(_originalBorder);
            // Cleared so the next markError saves the border again.
            _originalBorder = null;
        }
    }

    /**
     * Items write their own values; a running cell edit is committed.
     */
    public void populateModel() {
        stopCellEditing();
    }

    public void populateView() {
        if (_tableModel != null) {
            // Redraws every cell from the model.
            _tableModel.fireTableDataChanged();
        }
        handleButtonEnabling();
    }

    public void setLabelColor(Color labelColor) {
        if (_label != null) {
            _label.setForeground(labelColor);
        }
    }

    /**
     * A list has no value field of its own; its items show their required state.
     */
    public void setRequired(boolean required) {
    }

    /**
     * Key context values are shown by the items' views.
     */
    public void setChoosenKeyContextValue(String contextKey, String contextValue) {
    }

    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        if (_list != null) {
            _list.setEnabled(enabled);
        }
        // The buttons depend on isEnabled, so they are updated after the state changes.
        handleButtonEnabling();
    }

    public void release() {
        if (getDOM() != null) {
            // Removing the listener stops the DOM from calling domChanged on a released view.
            getDOM().removeDOMChangeListener(this);
        }
        if (_list != null) {
            _list.release();
        }
        if (_tabbedPane != null) {
            _tabbedPane.removeChangeListener(UIController.getInstance());
        }
        // The fields are cleared before super.release; the methods above check them for null
        // before use.
        _tabbedPane = null;
        _list = null;
        _tableModel = null;
        _buttonPanel = null;
        _itemPanel = null;
        _itemView = null;
        _errorContainer = null;
        super.release();
    }
}
