/*
 * Shows a list of simple values, either as an editable combo box with add and delete buttons or,
 * when isUsingComboView is false, through the superclass editor. In combo mode, a deep clone of
 * the list's editing type serves as the template model of a SimpleTypeComboBoxEditor. Selecting an
 * item copies its value into that template and refreshes the editor's visualizer. Add and delete
 * go through ListType's addNewChild and removeChild, then reselect and update the buttons via
 * handleButtonEnabling. domChanged keeps the combo enabled only while the list has items, and
 * release drops the template cache and the combo model.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.type.ListModificationException;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.xui.TableInfo;
import com.brirelin.swing.ui.wrapper.DefaultTypeComboBoxModel;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.Vector;

import javax.swing.ComboBoxEditor;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.text.JTextComponent;

public class SimpleTypeListView
    extends AbstractListTypeView implements ActionListener {

    /**
     * Created lazily by getComboBoxEditor and cleared in release.
     */
    private SimpleTypeComboBoxEditor _editor;
    /**
     * Value of the most recently selected item, copied into the editor's template.
     */
    private String _lastValueOfSelectedItem;

    public SimpleTypeListView(SimpleTypeList pModel) {
        super(pModel, null);
        setModel(pModel);

    }

    public SimpleTypeListView(SimpleTypeList pModel, Type context) {
        super(pModel, context);
        setModel(pModel);
    }

    protected ComboBoxEditor getComboBoxEditor() {

        // The template's value is reset to "" only when the editor is first built.
        if (_editor == null) {
            // init the template type
            getComboboxTemplateType().setValue(this, "", false);
            _editor = new SimpleTypeComboBoxEditor(getComboboxTemplateType(), _context);
        }
        return _editor;
    }

    /**
     * Built lazily by getComboboxTemplateType and released in release.
     */
    SimpleType _comboTemplate = null;

    private SimpleType getComboboxTemplateType() {
        if (_comboTemplate == null) {
            try {
                // A failed clone leaves the template null, so the next call tries again.
                _comboTemplate = (SimpleType) ((ListType) getModel()).getEditingType().deepClone(getDOM(), false, false);
            }
            catch (CloneNotSupportedException e) {
            }
        }
        return _comboTemplate;

    }

    @SuppressWarnings("unchecked")
    protected JComponent initComboBoxPanel() {

        // Both buttons get 2-pixel margins and the default component height, and keep their
        // preferred width.
        _addButton = createButton(getAddAction());
        _addButton.setMargin(new Insets(2, 2, 2, 2));
        _addButton
            .setPreferredSize(new Dimension((int) _addButton.getPreferredSize().getWidth(),
            (int) getDefaultComponentHeight()));

        _deleteButton = createButton(getDeleteAction());
        _deleteButton.setMargin(new Insets(2, 2, 2, 2));
        _deleteButton.setPreferredSize(new Dimension((int) _deleteButton.getPreferredSize().getWidth(),
            (int) getDefaultComponentHeight()));

        _comboBox = new JAXJComboBox(new DefaultTypeComboBoxModel((ListType)getModel()));
        _comboBox.setEditable(true, true);

        // The narrow preferred width of 20 is widened by the growing first layout column.
        _comboBox.setPreferredSize(new Dimension(20, (int) getDefaultComponentHeight()));

        // test for combo or table list
        Type editingType = getComboboxTemplateType();
        editingType.setParent(getModel());

        // An invisible template empties the combo and disables the whole view. Otherwise the
        // editor, renderer, action listener and first focus target are installed.
        if (editingType == null || !editingType.getStyle().isVisible()) {
            // is in a combo list no remove of the content allowed
            _comboBox.removeAllItems();
            setEnabled(false);
        }
        else {
            _comboBox.setEditor(getComboBoxEditor());
            SimpleTypeComboBoxRenderer renderer = new SimpleTypeComboBoxRenderer();
            // The renderer gets the schema default value and the global prefix and postfix used
            // around it.
            renderer.setDefaultValue(getModel().getSchemaElement().getDefaultValue());
            renderer.setDefaultPostfix(getDOM().getGlobalDefinition().getDefaultValuePostFix());
            renderer.setDefaultPrefix(getDOM().getGlobalDefinition().getDefaultValuePreFix());

            _comboBox.setRenderer(renderer);
            _comboBox.addActionListener(this);
            setFirstFocusableComponent((JComponent) getComboBoxEditor().getEditorComponent());
        }

        // An empty list disables the combo until items exist.
        if (getListModel().size() == 0) {
            _comboBox.setEnabled(false);
        }

        // Column 1 fills and grows for the combo; columns 2 and 3 take preferred width for the add
        // and delete buttons.
        String colSpec = "fill:p:g,pref,pref";
        String rowSpec = "pref";

        FormLayout formLayout = new FormLayout(colSpec, rowSpec);
        JPanel containerPanel = new JPanel(formLayout);
        containerPanel.setName("containerPanel"); // for debugging
        containerPanel.add(_comboBox, "1,1,");
        _errorContainer = containerPanel;

        TableInfo tableInfo = getStyle().getTableInfo();

        // Without table info both buttons are added. With table info, each button appears only if
        // its show flag is set, and none appear when buttons are hidden.
        if (tableInfo == null) {
            containerPanel.add(_addButton, "2,1");
            containerPanel.add(_deleteButton, "3,1");
        }
        else if (getStyle().getTableInfo().isShowingButtons()) {
            if (getStyle().getTableInfo().isShowingNewButton()) {
                containerPanel.add(_addButton, "2,1");
            }
            if (getStyle().getTableInfo().isShowingDeleteButton()) {
                containerPanel.add(_deleteButton, "3,1");
            }
            containerPanel.setFocusable(false);
        }

        // Only a non-editable style is applied here; an editable one keeps the current state.
        boolean isEditable = getStyle().isEditable();
        if (!isEditable) {
            setEditable(isEditable);
        }
        // -1 passes no selected index.
        handleButtonEnabling(-1);

        return containerPanel;
    }

    @Override
    public void setEnabled(boolean enable) {
        // Enabling also switches the combo's editability and the label.
        super.setEnabled(enable);
        if (_comboBox != null) {
            _comboBox.setEnabled(enable);
            _comboBox.setEditable(enable, enable);
        }
        if (getLabel() != null) {
            getLabel().setEnabled(enable);
        }
    }

    @Override
    public Type doAddAction(boolean pressedCTRL) {
        // Without a combo the table-style superclass handles adding.
        if (_comboBox == null) {
            return super.doAddAction(pressedCTRL);
        }
        if (_editor != null && _editor.getEditorComponent().hasFocus()) {
            transferFocus();
        }

        // clean error
        getDOM().getController().getErrorController().removeValidationError(getModel());

        // The new child is selected, the editor focused and its text selected, so typing replaces
        // the new item's value.
        Type currentSelectedType = ((ListType) getModel()).addNewChild();
        _comboBox.setSelectedItem(currentSelectedType);

        Cursor currentCursor = _comboBox.getEditor().getEditorComponent().getCursor();
        _comboBox.getEditor().getEditorComponent().setCursor(currentCursor);

        _comboBox.getEditor().getEditorComponent().requestFocus();
        if (getComboBoxEditorTextComponent() != null) {
            getComboBoxEditorTextComponent().selectAll();

        }
        // Button state follows the new item's position in the list.
        handleButtonEnabling(((ListType) getModel()).indexOf(currentSelectedType));
        return currentSelectedType;
    }

    public JTextComponent getComboBoxEditorTextComponent() {
        // Returns null when the editor component is not a text component.
        if (_comboBox.getEditor().getEditorComponent() instanceof JTextComponent) {
            return (JTextComponent) _comboBox.getEditor().getEditorComponent();
        }
        return null;
    }

    @Override
    public List doDeleteAction() {

        if (_comboBox == null) {
            return super.doDeleteAction();
        }
        // on combobox
        List deletedItems = new Vector();
        // Nothing is deleted when the combo has no selection (-1); the combo index is used as the
        // list index.
        int index = _comboBox.getSelectedIndex();
        if (index != -1) {
            // clean error
            getDOM().getController().getErrorController().removeValidationError(getModel());

            // get the object
            SimpleType simpleType = (SimpleType) ((ListType) getModel()).getList().get(index);

            try {
                // vetoables
                getListModel().isListItemRemoveable(simpleType);

                TypeVisualizerFactory.getInstance().removeVisualizerStructure(simpleType, true);
                ((ListType) getModel()).removeChild(simpleType);
                deletedItems.add(simpleType);

                // new selection
                if (_comboBox.getItemCount() > 0) {
                    if ((_comboBox.getItemCount() - 1) >= index) {
                        _comboBox.setSelectedIndex(index);
                    }
                    else {
                        _comboBox.setSelectedIndex(_comboBox.getItemCount() - 1);
                    }
                }
            }
            catch (ListModificationException e) {
                // A veto is logged and reported through KeyView, leaving the list unchanged.
                LogRegistry.getInstance().error(this.getClass(), e.getLocalizedMessage());
                KeyView.handleKeyError(e, getDOM());
            }
        }
        // When the list is now empty, the editor text, combo selection and editor item are
        // cleared, and the deleted item is removed from the combo.
        if (getModel().getDirectChildren().size() <= 0) {
            if (getComboBoxEditorTextComponent() != null) {
                getComboBoxEditorTextComponent().setText("");
            }
            _comboBox.setSelectedItem(null);
            getComboBoxEditor().setItem(null);
            if (deletedItems != null && deletedItems.size() > 0) {
                _comboBox.removeItem(deletedItems.get(0));       
            }
        }

        handleButtonEnabling(_comboBox.getSelectedIndex());
        return deletedItems;
    }

    @SuppressWarnings("unchecked")
    public void actionPerformed(ActionEvent e) {
        // Outside combo mode the event is ignored.
        if (isUsingComboView()) {
            if (e.getSource() == _comboBox) {
                // get selected item
                Type currentSelectedType = (Type) _comboBox.getSelectedItem();
                if (currentSelectedType != null) {
                    // set value
                    _lastValueOfSelectedItem = ((SimpleType) currentSelectedType).getValue();
                    if (_comboBox.getEditor().getItem() != null) {
                        ((SimpleType) _comboBox.getEditor().getItem()).setValue(this, _lastValueOfSelectedItem, false);
                    }
                    SimpleTypeComboBoxEditor editor = (SimpleTypeComboBoxEditor) _comboBox.getEditor();
                    AbstractSimpleTypeView visualizer = editor.getVisualizer();
                    visualizer.populateView();
                    visualizer.requestFocus();

                    // The selection list is created on first use and always holds just the
                    // selected item.
                    if (_currentSelection == null) {
                        _currentSelection = new Vector();
                    }
                    _currentSelection.clear();
                    _currentSelection.add(currentSelectedType);
                    handleButtonEnabling(((ListType) getModel()).indexOf(currentSelectedType));
                }
            }
            // Repaints on every event in combo mode, whatever its source.
            getEditor().repaint();
        }
    }

    protected void defaultBuild() {       
        // Registers for DOM changes so domChanged can track binding and node changes. It then
        // builds the label and editor panels and places the caption panel in the center.
        getDOM().addDOMChangeListener(this);
        setLayout(new BorderLayout());
        setFocusable(false);
        JComponent labelComp = getLabelPanel(createLabel());
        _visualizerPanel = createVisualizerPanel(labelComp, getEditorComponentPanel(createEditorComponent()));
        this.add(getCaptionPanel(getVisualizerPanel()), BorderLayout.CENTER);
        setParentTablePanel(getVisualizerPanel());
    }
    
    protected JComponent createEditorComponent() {
        if(isUsingComboView()) {
            _editorComponent = initComboBoxPanel();
        }
        else {
            _editorComponent = super.createEditorComponent();
        }      
        return _editorComponent;
    }

    public boolean isUsingComboView() {
        // Combo mode needs a style with no list info that uses table lists.
        return (getStyle().getListInfo() == null && getStyle().isUsingTableList());
    }

    public void release() {
        // Frees the template's cached visualizers and the combo model, then nulls the fields, so a
        // later getComboBoxEditor builds a new editor.
        if (_comboTemplate != null) {
            TypeVisualizerFactory.getInstance().releaseCache(_comboTemplate);
        }
        if (_comboBox != null) {
            DefaultTypeComboBoxModel comboModel = ((DefaultTypeComboBoxModel)_comboBox.getModel());
            comboModel.release();
        }
        _comboTemplate = null;
        _comboBox = null;
        _editor = null;
        _lastValueOfSelectedItem = null;
        
        super.release();
    }
       
    public void domChanged(DOMChangeEvent pEvt) {
        super.domChanged(pEvt);
        // Once binding of this list finishes, the editor shows the list's first item, if there is
        // one.
        if (pEvt.isFinishedBinding() && pEvt.getSource() == getModel()) {
            if (_editor != null && ((ListType)getModel()).getList().size() > 0) {
                _editor.setItem(((ListType)getModel()).getList().get(0));
            }
        }      
        // On node add or remove, the combo's enabled state follows whether the list is non-empty.
        if (_comboBox != null && (pEvt.isAddingNode() || pEvt.isRemovingNode() )) {
            _comboBox.setEnabled(getListModel().size() > 0); 
        }       
    }
}
