/*
 * Abstract Swing panel that binds one model Type to its editor on screen. setModel registers the
 * view as a property-change listener on the model, runs the subclass's defaultBuild once and then
 * populateView. Later model events whose name starts with "propertyChange" repopulate the view,
 * except BrireLin events whose view source is this view. Helper methods build the label, editor,
 * caption, header and hint panels from JGoodies FormLayout or PercentLayout specs derived from the
 * model's StyleDefinition and the document's GlobalDefinition. The class also drives
 * user-controlled serialization through border and header actions, the optional check box, focus,
 * scrolling and tree-node highlighting, and release drops the listener and the cached panels.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.dom.BrireLinPropertyChangeEvent;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.rule.Rule;
import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypeController;
import com.brirelin.core.ui.ChoiceName;
import com.brirelin.core.ui.ComplexVisualizer;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TreeModel;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.xui.GlobalDefinition;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.ui.beans.MultiLineLabel;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;
import com.brirelin.swing.ui.editor.NavigationTree;
import com.brirelin.swing.ui.layout.PercentLayout;
import com.brirelin.swing.ui.layout.TabActionIcon;
import com.brirelin.swing.ui.tools.BorderActionSet;
import com.brirelin.swing.ui.tools.FocusHelper;
import com.brirelin.swing.ui.tools.FontFactory;
import com.brirelin.swing.ui.tools.FormLayoutBuilder;
import com.brirelin.swing.ui.tools.FunctionalPanel;
import com.brirelin.swing.ui.tools.GUITools;
import com.brirelin.swing.ui.tools.HRefMouseAdapter;
import com.brirelin.swing.ui.tools.HeaderPanel;
import com.brirelin.swing.ui.wrapper.JAXJCheckBox;
import com.brirelin.swing.ui.wrapper.JAXJComboBox;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.IllegalComponentStateException;
import java.awt.LayoutManager;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultComboBoxModel;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.border.Border;

/**
 * One instance acts as listener for model property changes, for the optional check box's item
 * events and for focus events. This is why several of the handlers first check the event source
 * before acting.
 */
public abstract class AbstractView extends JPanel implements PropertyChangeListener,
        Visualizer, ComplexVisualizer, ItemListener,
        FocusListener {
    /**
     * Client-property key that doUserSerialization puts on the model with the value "true" when
     * the user switches serialization on, and removes when the user switches it off.
     */
    public static final String PROPERTY_USER_CHANGED_SERIALIZE = "userChangedSerialize";
    /**
     * Pixels added to a header font's size to get the height of a header or separator panel. For
     * example, a 12-point header font gives a 17-pixel header.
     */
    public static final int HEADER_HEIGHT_OFFSET = 5;
    /**
     * JGoodies column or row spec: fill alignment, default size, and a share of any extra space.
     */
    public static final String FILL = "fill:default:grow";
    /**
     * Same as FILL, but the column or row takes no extra space when the container grows.
     */
    public static final String FILL_NO_GROW = "fill:default:none";
    /**
     * Measured once, when the class loads, from the preferred height of a fresh JTextField. It
     * backs both getDefaultComponentHeight and its "px" string form.
     */
    protected static final double DEFAULT_COMPONENT_HEIGHT = new Double(
            new JTextField().getPreferredSize().getHeight());
    /**
     * The Type this view shows. It is null before the first setModel and after release, and most
     * methods call getModel() without checking for null.
     */
    protected Type _model;
    /**
     * Optional context type. When set, highlightTreeEntry looks up the context's tree node instead
     * of the model's, and focus and jump calls pass it on to the factory and FocusHelper.
     */
    protected Type _context;
    /**
     * Result of createVisualizerPanel. When component spacing is configured, this is replaced by
     * the spacing holder that wraps it.
     */
    protected JPanel _visualizerPanel;
    /**
     * Created lazily by initLabelPanel. It uses a FormLayout when the label column width is given
     * in pixels and a BorderLayout otherwise, so the add constraint must match that choice.
     */
    protected JPanel _labelPanel;
    /**
     * Created lazily by initEditorComponentPanel, with either a FormLayout or a BorderLayout
     * depending on the component size and the column width.
     */
    protected JPanel _editorComponentPanel;
    /**
     * The label component. createLabel replaces it step by step with wrapping panels (scroll pane,
     * check-box panel, icon holder), so it holds the outermost wrapper.
     */
    protected JComponent _label;
    protected JComponent _editorComponent;
    protected Component _firstFocusableComponent;
    protected MultiLineLabel _hintTextLabel;
    /**
     * Indent panel that wraps the hint label for complex, non-list views that have a positive
     * caption indent. It is null otherwise.
     */
    protected JComponent _hintTextComponent;
    protected Border _originalBorder;
    /**
     * Buttons made through createButton. getButtons creates the list on first use.
     */
    protected List _buttons;
    /**
     * Set by release once the listener has been removed, so the removal runs at most once.
     * isViewReleased reports it.
     */
    private boolean _uiReleased = false;
    protected JPanel _captionTableLayoutPanel;
    /**
     * FunctionalPanel made by initBorderPanel. While it is non-null, initBorderPanel does not
     * build another one.
     */
    protected FunctionalPanel _borderPanel;
    /**
     * Header or separator panel made by getCaptionPanel for non-border caption types.
     * Serialization actions and setEditable also rely on it.
     */
    protected HeaderPanel _headerPanel;
    protected Color _defaultBackgroundColor;
    protected HeaderPanel _separatorPanel;
    protected JAXJCheckBox _optionalCheckBox;
    /**
     * Last value given to setEditable. That method also passes it on to the optional check box.
     */
    protected boolean _editable;
    /**
     * Becomes true after the first non-null setModel, so listener registration and build() happen
     * only once per view.
     */
    private boolean _hasBeenBuilt;
    /**
     * Tracks whether the hint label is visible. showHint and removeHint keep this in step, and
     * showHint uses it to skip repeating the same text.
     */
    private boolean _isShowingHintLabel;
    /**
     * Set by focusFirstComponent and read by highlightTreeEntry, so a caller can focus a view
     * without moving the navigation tree's highlight.
     */
    private boolean _allowTreeNodeHighlighting = true;
    /**
     * Row of this view in the parent's table layout. The value -1 means it has not been set.
     */
    private int _rowIndexInParentTableLayout = -1;
    private FormLayout _parentTableLayout;
    private JComponent _parentTablePanel;
    protected JComponent _tableLabel;
    /**
     * Action set added to the border panel by handleCaptionSerialization. It switches between the
     * serialize-on and serialize-off actions.
     */
    protected BorderActionSet _changeSerActionSet;
    /**
     * Matching action set on the header panel, added only when a header panel exists.
     */
    protected BorderActionSet _changeHeaderSerActionSet;
    /**
     * Fixed preferred size from setOwnPreferredSize. While it is non-null, it overrides the
     * layout's answer.
     */
    private Dimension _preferredSize = null;

    /**
     * Builds nothing here; the view is built on the first setModel with a non-null type.
     */
    public AbstractView() {
        super();
    }

    /**
     * Stores the context only. Building is still deferred to setModel.
     */
    public AbstractView(Type context) {
        super();
        this._context = context;
    }

    /**
     * Unlike the other constructors, this one runs build() immediately, before any model is set.
     */
    public AbstractView(LayoutManager layout) {
        super(layout);
        build();
    }

    /**
     * Applies the initialization rules the DOM recorded as not yet fired for this model. It then
     * removes the model's entry so that a second call does not apply them again. Nothing happens
     * without a DOM (no model) or when the map holds no Vector for this model.
     */
    public void postInitialization() {
        if (getDOM() != null) {
            Vector notAppliedRules = (Vector) getDOM().getNotFiredInitializationRules()
                    .get(getModel());
            if (notAppliedRules != null) {
                for (int i = 0; i < notAppliedRules.size(); i++) {
                    Rule aRule = (Rule) notAppliedRules.get(i);
                    if (LogRegistry.getInstance().logInfos()) {
                        LogRegistry.getInstance().info(
                                getClass(),
                                new StringBuffer().append("fireing late initialization rule")
                                        .append(aRule.toString()).toString());
                    }
                    // Each rule is applied to the model with a null second argument, in the order
                    // the Vector holds them.
                    aRule.apply(getModel(), null);
                }
                // The entry is removed only after every rule has run, so a rule that throws leaves
                // the remaining rules recorded.
                getDOM().getNotFiredInitializationRules().remove(getModel());
            }
        }
    }

    /**
     * Delegates to the model. Without a model nothing happens; the removeTreeNode counterpart
     * below works the same way.
     */
    public void addTreeNode(boolean shouldBeSerialized) {
        if (getModel() != null) {
            getModel().addTreeNode(shouldBeSerialized);
        }
    }

    public void removeTreeNode(boolean shouldBeSerialized) {
        if (getModel() != null) {
            getModel().removeTreeNode(shouldBeSerialized);
        }
    }

    /**
     * Only list models get a new child. For any other model, or with no model, the call does
     * nothing.
     */
    public void addNewChild() {
        if (getModel() != null) {
            if (getModel().isList()) {
                ((ListType) getModel()).addNewChild(null);
            }
        }
    }

    private void build() {
        defaultBuild();
        // a part that is not in the document starts disabled, as after unchecking its box
        if (_optionalCheckBox != null && !_optionalCheckBox.isSelected()) {
            // Passing false keeps the check box itself enabled, so the user can tick it again to
            // re-enable the content.
            setEnabled(false, false);
        }
    }

    /**
     * The height comes from getCaptionPanel as the header font size plus HEADER_HEIGHT_OFFSET.
     * Subclasses can override this to supply another header.
     */
    protected HeaderPanel createHeader(Type type, int height) {
        return GUITools.createHeader(type, type.getStyle().getLabelText(), height, null);
    }

    /**
     * Create the Label Panel dependent on the label format.
     * 
     * @return
     */
    protected JComponent createLabel() {
        // getLabelText picks the text by model kind. The three-argument createLabel builds the
        // base component and may wrap it in the optional check-box panel.
        final String labelText = getLabelText();
        _label = createLabel(labelText, isLabelMulti(), isLabelUnderlined());
        String href = getStyle().getLeafLabelHRef();
        // The hyperlink listener is attached only for simple models that have a leaf label href.
        if (getModel().isSimple() && (href != null)) {
            _label.addMouseListener(new HRefMouseAdapter(_label, href));
        }
        String labelIconName = getStyle().getLabelIcon();
        // The icon name is resolved against the XUI URL of the document's fingerprint. A null icon
        // leaves the label as it is.
        ImageIcon imageIcon = BrireLinProperties.getImageIcon(getDOM().getFingerPrint()
                .getXUIURL(), labelIconName);
        if (_label != null) {
            // With an icon, label and image go into one holder panel. The top and bottom positions
            // stack them in two "p" rows. The left position uses "p,4px,f:d:g" (a growing label
            // column); the right position uses "p,4px,p".
            if (imageIcon != null) {
                JPanel labelIconHolderPanel = null;
                JLabel imageLabel = new JLabel(imageIcon);
                imageLabel.setFocusable(false);
                if (getStyle().isLabelIconPositionTop()) {
                    FormLayout iconHolderLayout = new FormLayout("f:d:g", "p,p");
                    labelIconHolderPanel = new JPanel(iconHolderLayout);
                    labelIconHolderPanel.setName("labelIconHolderPanel");
                    labelIconHolderPanel.setFocusable(false);
                    labelIconHolderPanel.add(imageLabel, "1,1,L,C");
                    labelIconHolderPanel.add(_label, "1,2");
                } else if (getStyle().isLabelIconPositionBottom()) {
                    FormLayout iconHolderLayout = new FormLayout("f:d:g", "p,p");
                    labelIconHolderPanel = new JPanel(iconHolderLayout);
                    labelIconHolderPanel.setName("labelIconHolderPanel");
                    labelIconHolderPanel.setFocusable(false);
                    labelIconHolderPanel.add(_label, "1,1");
                    labelIconHolderPanel.add(imageLabel, "1,2,L,C");
                } else if (getStyle().isLabelIconPositionLeft()) {
                    String indentColSpec = "p,4px,f:d:g";
                    String indentRowSpec = "p";
                    FormLayout iconIndentLayout = new FormLayout(indentColSpec,
                            indentRowSpec);
                    labelIconHolderPanel = new JPanel(iconIndentLayout);
                    labelIconHolderPanel.setName("labelIconHolderPanel");
                    labelIconHolderPanel.setFocusable(false);
                    labelIconHolderPanel.add(imageLabel, "1,1");
                    labelIconHolderPanel.add(_label, "3,1");
                } else if (getStyle().isLabelIconPositionRight()) {
                    FormLayout iconHolderLayout = new FormLayout("p,4px,p", "p");
                    labelIconHolderPanel = new JPanel(iconHolderLayout);
                    labelIconHolderPanel.setName("labelIconHolderPanel");
                    labelIconHolderPanel.setFocusable(false);
                    labelIconHolderPanel.add(_label, "1,1");
                    labelIconHolderPanel.add(imageLabel, "3,1,L,C");
                }
                // The holder replaces _label, so callers and later layout steps receive the icon
                // and text as one component.
                _label = labelIconHolderPanel;
            }
        }
        return _label;
    }

    /**
     * Stores the tab index under "tabIndex" on the action. Both actions are enabled only when the
     * style allows hierarchy editing for the model.
     */
    public static TabActionIcon createTabActionIcon(int index, Type model,
            Action tabAction, Action tabInverseAction) {
        boolean isEditable = model.getStyle().isHierarchyEnabled(model);
        tabAction.putValue("tabIndex", new Integer(index));
        tabAction.setEnabled(isEditable);
        if (tabInverseAction != null) {
            tabInverseAction.setEnabled(isEditable);
        }
        return new TabActionIcon(tabAction, tabInverseAction);
    }

    /**
     * Create the Label component dependent on the label format.
     * 
     * @return
     */
    protected JComponent createLabel(String text, boolean useMultiLine,
            boolean underlined) {
        if (text != null) {
            // A plain, non-focusable JLabel is used only when the text is neither multi-line nor
            // underlined. Otherwise a MultiLineLabel is placed inside a borderless scroll pane.
            if (!useMultiLine && !underlined) {
                _label = new JLabel(text);
                _label.setFocusable(false);
            } else {
                MultiLineLabel multiLineLabel = new MultiLineLabel(text,
                        underlined);
                // An underlined label that is not multi-line is forced into a single row with no
                // wrapping.
                if (underlined && !useMultiLine) {
                    multiLineLabel.setWrapStyleWord(false);
                    multiLineLabel.setLineWrap(false);
                    multiLineLabel.setRows(1);
                }
                JScrollPane helperPane = new JScrollPane();
                // The scroll pane and its viewport are made non-focusable so keyboard traversal
                // skips the label.
                helperPane.setFocusable(false);
                helperPane.getViewport().setFocusable(false);
                helperPane.getViewport().add(multiLineLabel);
                helperPane.setBorder(null);
                _label = helperPane;
            }
            JPanel panel = null;
            // The optional check box appears only when the document uses them, the model is not
            // required and its parent has undefined children. It is checked while the model is in the
            // document, and its changes reach itemStateChanged.
            if (getDOM().useOptionalCheckBox()) {
                if (!getModel().isRequired()) {
                    if (getModel().getParent() != null) {
                        if (getModel().getParent().hasUndefinedChildren()) {
                            // The check-box panel layout is a 2px gap, the 15px check-box column,
                            // another 2px gap and a growing column for the label.
                            String columnSpec = "2px,15px,2px,fill:default:grow";
                            String rowSpec = "pref";
                            panel = new JPanel(new FormLayout(columnSpec, rowSpec));
                            panel.setName("optionalCheckBoxPanel");
                            panel.setFocusable(false);
                            _optionalCheckBox = new JAXJCheckBox();
                            // The check box starts ticked exactly when the model is currently
                            // serializable.
                            _optionalCheckBox.setSelected(getModel().isSerializable());
                            _optionalCheckBox.addItemListener(this);
                            panel.add(_optionalCheckBox, "2, 1");
                        }
                    }
                }
            }
            String labelToolTip = getStyle().getLabelToolTip();
            // The model's annotation is used as tooltip only when the style gives none and the
            // global definition enables annotation help in tooltips.
            if (labelToolTip == null && getDOM().getGlobalDefinition().isUsingAnnotationHelpInTooltip())
                labelToolTip = DOMHelper.getAnnotation(this.getModel());
            if (labelToolTip != null) {
                _label.setToolTipText(labelToolTip);
            }
            // The label goes into column 4, left-aligned and filled vertically, and the panel
            // becomes the new _label.
            if (panel != null) {
                panel.add(_label, "4, 1, L, F");
                _label = panel;
            }
        }
        return _label;
    }

    private JButton createButton(String buttonName, String actionClassString, String commandName) {
        return this.createButton(buttonName, actionClassString, commandName, null);
    }

    /**
     * FormLayoutBuilder creates the button bound to this model and the given action class, command
     * and rule id. The button is also recorded in the lazy button list.
     */
    private JButton createButton(String buttonName, String actionClassString, String commandName, String ruleId) {
        JButton userButton = FormLayoutBuilder.createButton(getModel(), buttonName,
                actionClassString, commandName, ruleId);
        getButtons().add(userButton);
        return userButton;
    }

    /**
     * Build the View
     */
    protected abstract void defaultBuild();

    private ActionListener getAction(Class actionClass) {
        return getAction(actionClass, null);
    }

    /**
     * The action instance comes from FormLayoutBuilder for this model. The single-argument form
     * above passes a null command name.
     */
    private ActionListener getAction(Class actionClass, String commandName) {
        return FormLayoutBuilder.getAction(getModel(), actionClass, commandName);
    }

    public static JAXJComboBox getChoiceComboBox(
            JAXJComboBox comboBox,
            ActionListener listener, Type type, Type choosenType) {
        // Composite models get their choice names through the CompositeType overload, all others
        // through the generic one. Both results go to getComboBox with the combo box passed in.
        if (type.isComposite()) {
            return getComboBox(comboBox, listener, type, ChoiceName
                    .get((CompositeType) type), choosenType);
        }
        return getComboBox(comboBox, listener, type, ChoiceName
                .get(type), choosenType);
    }

    private static JAXJComboBox getComboBox(
            JAXJComboBox comboBox,
            ActionListener listener, Type type, ChoiceName[] choiceNames,
            Type choosenType) {
        // Finds the first ChoiceName whose type name equals the chosen type's name. For example,
        // names [A, B, C] with B chosen give index 1. No match or no chosen type gives -1, which
        // clears the selection.
        Integer selectedIndex = null;
        if (choosenType != null) {
            for (int i = 0; i < choiceNames.length; i++) {
                if (choiceNames[i].getTypeName().equals(choosenType.getName())) {
                    selectedIndex = new Integer(i);
                    break;
                }
            }
        }
        if (selectedIndex == null) {
            selectedIndex = new Integer(-1);
        }
        comboBox.setModel(new DefaultComboBoxModel(choiceNames));
        if (selectedIndex != null) {
            // A selection is set only when there are entries; an empty model is left without a
            // selection call.
            if (choiceNames.length > 0)
                comboBox.setSelectedIndex(selectedIndex.intValue());
        }
        // The listener is added after the model and selection are set, so that initial selection
        // is not delivered to this listener.
        if (listener != null) {
            comboBox.addActionListener(listener);
        }
        return comboBox;
    }

    static JAXJComboBox getDerrivedTypesComboBox(
            ActionListener actionListener, Type type, Type choosenType) {
        JAXJComboBox comboBox = new JAXJComboBox();
        ChoiceName[] choiceNames = null;
        // Abstract types list their derived types; choice types list their alternatives as a
        // CompositeType.
        if (type.isAbstract()) {
            choiceNames = ChoiceName.getAbstract(type);
        } else if (type.isChoice()) {
            choiceNames = ChoiceName.get((CompositeType) type);
        }
        return getComboBox(comboBox, actionListener, type, choiceNames, choosenType);
    }

    public Document getDOM() {
        // The DOM comes from the model. Without a model this returns null, and several callers
        // check that result before going on.
        if (_model != null) {
            return _model.getDOM();
        }
        return null;
    }

    public JComponent getEditorComponent() {
        return _editorComponent;
    }

    public void setEditorComponent(JComponent editorComponent) {
        this._editorComponent = editorComponent;
    }

    public JComponent getLabel() {
        return _label;
    }

    public JPanel getVisualizerPanel() {
        return _visualizerPanel;
    }

    protected AbstractEditorPanel getEditor() {
        // The DOM's editor is cast to AbstractEditorPanel; null is returned when there is no DOM.
        if (getDOM() != null)
            return (AbstractEditorPanel) getDOM().getEditor();
        return null;
    }

    public String getLabelText() {
        // Lists are labelled by their editing type. Composites use the choice label if they are a
        // choice and the caption title otherwise, and other types use their label text. The result
        // is null with no model or no editing type.
        if (getModel() != null) {
            Type type = getModel();
            if (type.isList()) {
                // use the editing type of the list
                type = ((ListType) type).getEditingType();
            }
            if (type != null) {
                if (type.isComposite()) {
                    if (type.isChoice()) {
                        return type.getStyle().getChoiceLabel();
                    } else {
                        return type.getStyle().getCaptionTitleLabel();
                    }
                } else {
                    return type.getStyle().getLabelText();
                }
            }
        }
        return null;
    }

    /**
     * @return
     */
    public Type getModel() {
        return _model;
    }

    /**
     * @return
     */
    private JPanel initCaptionPanel() {
        // Builds a two-column layout: the caption indent, then a growing column. For example, an
        // indent of 10.0 gives "10,f:p:g".
        float captionIndent = getStyle().getCaptionIndentValue();
        String columnSpec = new StringBuffer().append((int) captionIndent).append(
                ",").append("f:p:g").toString();
        String rowSpec = "p";
        FormLayout captionTableLayout = new FormLayout(columnSpec, rowSpec);
        _captionTableLayoutPanel = new JPanel(captionTableLayout);
        _captionTableLayoutPanel.setName("captionTableLayoutPanel");
        _captionTableLayoutPanel.setFocusable(false);
        return _captionTableLayoutPanel;
    }

    /**
     * @return
     */
    protected JPanel getCaptionTableLayoutPanel() {
        // The panel is created once and then reused for later calls.
        if (_captionTableLayoutPanel == null) {
            return initCaptionPanel();
        }
        return _captionTableLayoutPanel;
    }

    /**
     * @return
     */
    private JPanel initLabelPanel() {
        float labelIndent = getStyle().getLabelIndent();
        // A label column width of 1 or more counts as pixels and gives a FormLayout whose column 2
        // takes the label, for example "8,f:p:g" for an indent of 8. A width below 1 gives a
        // BorderLayout, with an optional indent panel on the WEST side.
        float labelColumnWidth = getLabelColumnWidth();
        if (labelColumnWidth >= 1f) {
            String columnSpec = new StringBuffer().append((int) labelIndent).append(",").append(
                    "f:p:g").toString();
            String rowSpec = "p";
            FormLayout labelTableLayout = new FormLayout(columnSpec, rowSpec);
            _labelPanel = new JPanel(labelTableLayout);
            _labelPanel.setName("labelPanel");
        } else {
            _labelPanel = new JPanel(new BorderLayout());
            _labelPanel.setName("labelPanel");
            if (labelIndent > 0f) {
                // The indent is appended as a float, so an indent of 8 becomes the column spec
                // "8.0px".
                FormLayout indentLayout = new FormLayout(new StringBuffer().append(
                        labelIndent).append("px").toString(), "p");
                JPanel indentPanel = new JPanel(indentLayout);
                indentPanel.setName("indentPanel");
                indentPanel.setFocusable(false);
                _labelPanel.add(indentPanel, BorderLayout.WEST);
            }
        }
        _labelPanel.setFocusable(false);
        return _labelPanel;
    }

    /**
     * @return
     */
    public JPanel getLabelPanel() {
        if (_labelPanel == null) {
            return initLabelPanel();
        }
        return _labelPanel;
    }

    /**
     * @return
     */
    public JPanel getLabelPanel(JComponent label) {
        if (label != null) {
            // Uses the same width-of-1-or-more test as initLabelPanel, so "2, 1" is used only on
            // the FormLayout variant and CENTER only on the BorderLayout variant.
            if (isLabelColumnWidthAsPixel()) {
                this.getLabelPanel().add(label, "2, 1");
            } else {
                this.getLabelPanel().add(label, BorderLayout.CENTER);
            }
            // The label font comes from the FontFactory label definition and is applied after the
            // label has been added.
            label.setFont(FontFactory.getLabelFontDefinition().createFont());
        }
        return getLabelPanel();
    }

    public float getComponentSize() {
        return getStyle().getComponentSize();
    }

    /**
     * @return
     */
    private JPanel initEditorComponentPanel() {
        float componentIndent = getStyle().getComponentIndent();
        float componentSize = getComponentSize();
        // A component size of -3 is treated as 15 here, which applySize below converts to a pixel
        // width.
        if (componentSize == -3.0f) {
            componentSize = 15.0f;
        }
        float columnWidth = getComponentColumnWidth();
        // A FormLayout is used when the column width is given in pixels or a positive size is set.
        // A size of -1 makes the column the column width minus the indent, as a growing minimum:
        // indent 10 and width 200 give "10,f:190px:g".
        if ((columnWidth >= 1f) || (componentSize > 0.0f)) {
            String columnSpec = null;
            String rowSpec = "pref";
            if (componentSize == -1.0f) {
                columnSpec = new StringBuffer().append((int) componentIndent).append(",")
                        .append("f:").append(
                                (int) (columnWidth - componentIndent)).append(
                                "px:g").toString();
            } else {
                // Other sizes are turned into pixels by applySize. If the result is -1, the column
                // becomes "indent,100px:g"; otherwise it is a fixed width such as "10,150".
                componentSize = applySize(componentSize);
                if (componentSize == -1.0f) {
                    columnSpec = new StringBuffer().append((int) componentIndent).append(",").append(
                            100).append("px:g").toString();
                } else {
                    columnSpec = new StringBuffer().append((int) componentIndent).append(",").append(
                            (int) componentSize).toString();
                }
            }
            FormLayout componentTableLayout = new FormLayout(columnSpec, rowSpec);
            _editorComponentPanel = new JPanel(componentTableLayout);
            _editorComponentPanel.setName("editorComponentPanel");
        } else {
            _editorComponentPanel = new JPanel(new BorderLayout());
            _editorComponentPanel.setName("editorComponentPanel");
            if (componentIndent > 0f) {
                String index = "";
                // Without a FormLayout, an indent above 1 becomes a fixed width such as "20.0px".
                // A fractional indent becomes a growth weight, for example "f:0px:g(0.2)".
                if (componentIndent > 1f) {
                    index = new StringBuffer().append(componentIndent).append(
                            "px").toString();
                } else {
                    index = new StringBuffer().append("f:0px:g(").append(
                            String.valueOf(componentIndent)).append(")").toString();
                }
                FormLayout indentLayout = new FormLayout(index, "p");
                JPanel indentPanel = new JPanel(indentLayout);
                indentPanel.setName("indentPanel");
                indentPanel.setFocusable(false);
                _editorComponentPanel.add(indentPanel, BorderLayout.WEST);
            }
        }
        _editorComponentPanel.setFocusable(false);
        return _editorComponentPanel;
    }

    public float applySize(float size) {
        // Converts a character count into pixels using the text field font from UIManager's
        // defaults, through TextTools.getWidthInPixel.
        Font defaultFont = (Font) UIManager.getDefaults().get("TextField.font");
        return TextTools.getWidthInPixel((int) size, defaultFont);
    }

    /**
     * @return
     */
    public JPanel getEditorComponentPanel() {
        if (_editorComponentPanel == null) {
            return initEditorComponentPanel();
        }
        return _editorComponentPanel;
    }

    /**
     * Adds the editor component to the editor panel. Unless the component column width is given in pixels or a component size is set, the
     * component is added with the scheme BorderLayout.CENTER.
     * 
     * @param editorComponent
     * @return
     */
    protected JPanel getEditorComponentPanel(JComponent editorComponent) {
        if (editorComponent != null) {
            // The size is truncated to an int, and -3 again counts as 15. The test below decides
            // between the FormLayout cell "2, 1" and BorderLayout.CENTER, which must match the
            // layout initEditorComponentPanel chose.
            int componentWidth = (int) getStyle().getComponentSize();
            if (componentWidth == -3) {
                componentWidth = 15;
            }
            if (isComponentColumnWidthAsPixel() || componentWidth > 0) {
                getEditorComponentPanel().add(editorComponent, "2, 1");
            } else {
                getEditorComponentPanel().add(editorComponent, BorderLayout.CENTER);
            }
            // Simple views get the text-field font on their inner editor field, since the
            // component added here may only wrap that field.
            if (this instanceof AbstractSimpleTypeView) {
                ((AbstractSimpleTypeView) this).getEditorField().setFont(
                        FontFactory.getTextFieldFontDefinition().createFont());
            } else {
                editorComponent.setFont(FontFactory.getTextFieldFontDefinition().createFont());
            }
        }
        return getEditorComponentPanel();
    }

    public void setUserSerializable(boolean serialize) {
        // Unlike setSerializable, this does not check for a missing model.
        getModel().setSerializable(serialize);
    }

    protected JPanel initBorderPanel(Visualizer visualizer, JComponent component) {
        // Builds the FunctionalPanel border around the component at most once. A missing component
        // or an existing _borderPanel skips construction, and the existing border panel is
        // returned.
        StyleDefinition style = getStyle();
        GlobalDefinition globalDef = getDOM().getGlobalDefinition();
        String captionTitleLabel = style.getCaptionTitleLabel();
        String toolTipText = style.getCaptionTitleToolTip();
        // The model's annotation becomes the tooltip only when the style gives none and the global
        // definition allows annotation help.
        if (toolTipText == null && globalDef.isUsingAnnotationHelpInTooltip())
            toolTipText = DOMHelper.getAnnotation(this.getModel());

        float captionIndent = style.getCaptionIndentValue();
        if (_borderPanel == null && component != null) {
            // Group list views with a positive caption indent get an indent wrapper
            // ("indent,f:0:g"), and the border title indent is set to 0 because the wrapper
            // already indents. This path returns the wrapper and sets neither tooltip nor
            // serialization actions.
            if ((captionIndent > 0f) &&
                    ((visualizer instanceof ComplexGroupListView) || (visualizer instanceof SimpleGroupListView))) {
                String colSpecs = new StringBuffer().append(captionIndent).append(",f:0:g").toString();
                String rowSpecs = "pref";
                FormLayout indentLayout = new FormLayout(colSpecs, rowSpecs);
                JPanel borderIndentPanel = new JPanel(indentLayout);
                borderIndentPanel.setName("borderIndentPanel");
                _borderPanel = new FunctionalPanel(visualizer, component);
                _borderPanel.setName("borderPanel");
                _borderPanel.setOptional(globalDef
                        .isShowingOptionalBorderControl());
                _borderPanel.setBorderTitle(captionTitleLabel);
                _borderPanel.setBorderTitleCaptionIndent(0f);
                borderIndentPanel.add(_borderPanel, "2,1");
                return borderIndentPanel;
            } else {
                _borderPanel = new FunctionalPanel(visualizer, component);
                _borderPanel.setOptional(globalDef.isShowingOptionalBorderControl());
                _borderPanel.setBorderTitle(captionTitleLabel);
                // Recursive models lose the border drawing but keep the functional panel.
                if (getModel().isRecursive()) {
                    _borderPanel.setBorder(null);
                }
                // User-modified serialization takes priority: its collapse decision replaces the
                // style's initial-collapse setting.
                if (getStyle().useUserModifiedSerialization()) {
                    handleCaptionSerialization();
                } else if (this._borderPanel != null &&
                        getStyle().isInitiallyCollapsed()) {
                    _borderPanel.collapseInitially();
                }
                if (toolTipText != null) {
                    _borderPanel.setBorderTitleToolTip(toolTipText);
                }
            }
        }
        return _borderPanel;
    }

    protected void handleCaptionSerialization() {
        // The serialization actions are enabled only when the style allows hierarchy editing for
        // the model.
        boolean isEditable = getStyle().isHierarchyEnabled(getModel());
        AbstractAction enableSerAction = getUserSerializationEnableAction();
        AbstractAction disableSerAction = getUserSerializeDisabledAction();
        enableSerAction.setEnabled(isEditable);
        disableSerAction.setEnabled(isEditable);
        // determine the content without serializing empty content
        GlobalDefinition globDef = getDOM().getGlobalDefinition();
        boolean wasSerialEmptContent = globDef.isSerializingEmptyContent();
        // The serializing-empty-content flag is switched off for the content check and restored
        // right after it, because the flag lives on the shared GlobalDefinition.
        globDef.setSerializingEmptyContent(false);
        boolean elemHasContent = !((AbstractType) getModel()).hasEmptyContent(false, true);
        globDef.setSerializingEmptyContent(wasSerialEmptContent);
        boolean serCollapsed = getStyle().isUserModifiedSerializationCollapsed();
        // The caption opens unless the style asks for a collapsed start and the element has no
        // content. Collapsed style with empty content gives a collapsed, non-serialized element;
        // collapsed style with content still expands.
        boolean expand = !serCollapsed || elemHasContent;
        if (expand) {
            if (_borderPanel != null) {
                // When expanded, the disable action is passed first, the expand/collapse control
                // is enabled, and the model is marked serializable and application-required before
                // the dynamic required state is recomputed.
                _changeSerActionSet = _borderPanel.getFunctionalBorder().addBorderAction(
                        disableSerAction, enableSerAction, 0);
                _borderPanel.getExpandCollapseBorderActionSet().setEnabled(true);
                _borderPanel.expandInitially();
                _borderPanel.getFunctionalBorder().toggleActionSet(_changeSerActionSet,
                        false);
            }
            if (_headerPanel != null) {
                _changeHeaderSerActionSet = _headerPanel.getFunctionalGrapics().addBorderAction(
                        disableSerAction, enableSerAction, 0);
                _headerPanel.getFunctionalGrapics().toggleActionSet(_changeHeaderSerActionSet,
                        false);
            }
            setUserSerializable(true);
            // handle the requiredness
            getStyle().setApplicationRequired(true);
            TypeController.handleDynamicRequiredState(getModel(), false);
        } else {
            if (_borderPanel != null) {
                // When collapsed, the enable action is passed first, expand/collapse is disabled,
                // and the model becomes non-serializable and not application-required.
                _changeSerActionSet = _borderPanel.getFunctionalBorder().addBorderAction(
                        enableSerAction, disableSerAction, 0);
                _borderPanel.getExpandCollapseBorderActionSet().setEnabled(false);
                _borderPanel.collapseInitially();
            }
            if (_headerPanel != null) {
                _changeHeaderSerActionSet = _headerPanel.getFunctionalGrapics().addBorderAction(
                        enableSerAction, disableSerAction, 0);
            }
            setUserSerializable(false);
            // handle requiredness
            getStyle().setApplicationRequired(false);
        }
    }

    public boolean isRunningInDialog() {
        // Reports the dialog mode of the parent list's style; a model outside any list gives
        // false.
        if (getModel().getParentList() != null) {
            return getModel().getParentList().getStyle().isDialogMode();
        }
        return false;
    }

    public abstract void markError();

    public abstract void populateModel();

    /**
     * Sets values according to the model data when a document is loaded.
     */
    public abstract void populateView();

    /**
     * Called on every change on the firedDomEvent.
     */
    public void propertyChange(PropertyChangeEvent evt) {
        // Only events from this view's own model with a name beginning "propertyChange" are
        // handled. A BrireLin event whose view source is this view is skipped, so a change made
        // through this view is not written back into it.
        if (evt.getSource() == getModel()) {
            if ((evt.getPropertyName() != null) && evt.getPropertyName().startsWith("propertyChange")) {
                boolean performPopulateView = true;
                if (evt instanceof BrireLinPropertyChangeEvent) {
                    if (((BrireLinPropertyChangeEvent) evt).getViewSource() == this) {
                        performPopulateView = false;
                    }
                }
                if (performPopulateView) {
                    populateView();
                    // After repopulating, the whole editor is repainted when one exists.
                    if (this.getEditor() != null) {
                        this.getEditor().repaint();
                    }
                }
            }
        }
    }

    public void release() {
        // The listener is removed only on the first call and only while a model with a DOM is
        // present. The fields below are cleared on every call, and after that getModel() returns
        // null.
        if (!_uiReleased) {
            if (_model != null) {
                _uiReleased = true;
                if (this.getDOM() != null) {
                    _model.getPropertyChangeSupport().removePropertyChangeListener(
                            this);
                }
            }
        }
        _model = null;
        _originalBorder = null;
        this._captionTableLayoutPanel = null;
        this._labelPanel = null;
        this._editorComponentPanel = null;
        this._headerPanel = null;
        this._borderPanel = null;
        this._label = null;
        this._changeSerActionSet = null;
        this._changeHeaderSerActionSet = null;
        this._optionalCheckBox = null;
        this._buttons = null;
    }

    public void removeLabel() {
    }

    public void removeMessage() {
        if (getModel() != null) {
            getModel().removeMessage();
        }
    }

    /**
     * Set the serialization state of the model.
     * 
     * @param isSerializable
     */
    public void setSerializable(boolean isSerializable) {
        // Null-safe form of setUserSerializable.
        if (getModel() != null) {
            getModel().setSerializable(isSerializable);
        }
    }

    public abstract void resetError();

    /**
     * @param labelColor
     */
    public abstract void setLabelColor(Color labelColor);

    public void setLabelText(String labelText) {
    }

    /**
     * Set the model for this view. This view is considered as view for the content models document node.
     * 
     * @param type
     */
    public void setModel(Type type) {
        // Registering the listener and building happen only for the first non-null model. Later
        // calls replace _model and repopulate without adding a listener to the new model.
        _model = type;
        if (_model != null) {
            if (!_hasBeenBuilt) {
                _model.getPropertyChangeSupport().addPropertyChangeListener(this);
                build();
            }
            // The view is filled from the model only when the style shows the editor component.
            // _hasBeenBuilt is set afterwards, so hasBeenBuilt() is still false during the first
            // build and populate.
            if (getStyle().isEditorComponentVisible()) {
                populateView();
            }
            _hasBeenBuilt = true;
        }
    }

    /**
     * @param gifName
     */
    public void setTreeIcon(String gifName) {
        if (getModel() != null) {
            getModel().setTreeIcon(gifName);
        }
    }

    /**
     * Sets the label component of a table.
     * 
     * @param tableLabel
     */
    public void setTableLableComponent(JComponent tableLabel) {
        _tableLabel = tableLabel;
    }

    /**
     * Returns the label component of a table.
     * 
     * @return
     */
    public JComponent getTableLabelComponent() {
        return _tableLabel;
    }

    /**
     * Set required state of the component the user interface is representing.
     * 
     * @param required
     */
    public abstract void setRequired(boolean required);

    /**
     * Set the required state of the optional user interface component. This setter is additional to the setRequired method.
     * 
     * @param aBoolean
     */
    public void setApplicationRequired(boolean aBoolean) {
        getModel().setApplicationRequired(aBoolean);
    }

    /**
     * Set the visibility of the whole component
     * 
     * @param visible
     */
    public void setVisible(boolean visible) {
        // Updates Swing visibility, the model's visible flag, the table label and the editor
        // component in that order.
        super.setVisible(visible);
        getModel().setVisible(visible);
        if (_tableLabel != null) {
            _tableLabel.setVisible(visible);
        }
        if (_editorComponent != null) {
            _editorComponent.setVisible(visible);
        }
        // Complex models under a composite parent that are shown as a tab and are not their own
        // view holder add or remove their tab in the parent's composite view. Complex models under
        // a tab-list parent do the same through the parent's list visualizer.
        if (!getModel().isSimple() &&
                (getModel().getParent() != null) && (getModel().getParent().isComposite()) &&
                getStyle().isRepresentedAsTab() && !getStyle().isSelfViewHolder()) {
            Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer(
                    getModel().getParent(), false);
            if (view != null) {
                if (view.getImplementation() instanceof AbstractCompositeView) {
                    AbstractCompositeView compositeView = (AbstractCompositeView) view.getImplementation();
                    if (visible) {
                        compositeView.addTab(getModel());
                    } else {
                        compositeView.removeTab(getModel());
                    }
                }
            }
        } else if (!getModel().isSimple() &&
                (getModel().getParent() != null) &&
                getModel().getParent().isList() &&
                getModel().getParent().getStyle().isUsingTabList()) {
            ListVisualizer view = (ListVisualizer) TypeVisualizerFactory.getInstance().getVisualizer(
                    getModel().getParent(), false);
            if (view != null) {
                if (visible) {
                    view.addTab(getModel());
                } else {
                    view.removeTab(getModel());
                }
            }
        }
    }

    /**
     * Set the visibility and serialization state of the whole component
     * 
     * @param visible
     */
    public void setVisibleAndSerializable(boolean visible, boolean serialize) {
        // Visibility is applied first, through the full setVisible path including tab handling,
        // and the model's serialization flag afterwards.
        setVisible(visible);
        getModel().setSerializable(serialize);
    }

    /**
     * Show or hide the label
     * 
     * @param show
     */
    public void showLabel(boolean show) {
        this.getLabelPanel().setVisible(show);
    }

    public void showMessage(String message, String classification, boolean showDialog, boolean needsUserAcceptance) {
        getModel().showMessage(message, classification, showDialog,
                needsUserAcceptance);
    }

    /**
     * @param text
     */
    private void updateHint(String text, Color color, boolean isBold) {
        // A null text leaves the hint unchanged. The color, when given, is applied as the disabled
        // text color, and a bold hint uses the hint font with Font.BOLD and -1 passed for the
        // size.
        if (text != null) {
            this.getHintTextLabel().setText(text);
            if (color != null) {
                this.getHintTextLabel().setDisabledTextColor(color);
            }
            if (isBold) {
                this.getHintTextLabel().setFont(FontFactory.getHintFontDefinition().updateFontDefinition(
                        null, Font.BOLD, -1).createFont());
            } else {
                this.getHintTextLabel().setFont(FontFactory.getHintFontDefinition().createFont());
            }
        }
    }

    /**
     * Created on first use and shared by the border and header action sets, so both act on the
     * same action and its enabled state.
     */
    private AbstractAction _serializeTrueAction = null;

    private AbstractAction getUserSerializationEnableAction() {
        // The action calls doUserSerialization(true). It carries an icon, the name
        // "changeUserSerialization" and a localized tooltip with "serialize Element" as fallback.
        if (_serializeTrueAction == null) {
            _serializeTrueAction = new AbstractAction() {
                public void actionPerformed(ActionEvent arg0) {
                    doUserSerialization(true);
                }
            };
            _serializeTrueAction.putValue(Action.SMALL_ICON, BrireLinProperties
                    .getImageIcon("com/brirelin/core/images/files/serializeNew.gif"));
            _serializeTrueAction.putValue(Action.NAME, "changeUserSerialization");
            _serializeTrueAction.putValue(Action.SHORT_DESCRIPTION,
                    GUIComponentNLS.getInstance().getNLSText("serialize_Element",
                            "serialize Element"));
        }
        return _serializeTrueAction;
    }

    public void doUserSerialization(boolean userSerialize) {
        // The previous serializable state is captured first, so the undo manager can record both
        // the old and the new state.
        boolean wasSerializable = getModel().isSerializable();
        setUserSerializable(userSerialize);
        // handle requiredness
        getStyle().setApplicationRequired(userSerialize);
        // Switching on marks the model as application-required, notifies key-reference children,
        // sets the client property and recomputes the dynamic required state. Switching off
        // removes the client property and disables expand/collapse.
        if (userSerialize) {
            ((AbstractType) getModel()).notifyKeyRefChildsForCreation(
                    getModel());
            getModel().putClientProperty(PROPERTY_USER_CHANGED_SERIALIZE,
                    "true");
            TypeController.handleDynamicRequiredState(getModel(), false);
        } else {
            getModel().removeClientProperty(
                    PROPERTY_USER_CHANGED_SERIALIZE);
            if (_borderPanel != null) {
                _borderPanel.getExpandCollapseBorderActionSet().setEnabled(false);
            }
        }
        getDOM().getUndoManager().addChangeSerializationUndoableEditEvent(
                this.getModel(), getModel(), userSerialize, wasSerializable);
        // The border panel opens and re-enables expand/collapse when serialization is on, and
        // collapses when it is off. A header panel instead follows through setEditable.
        if (_borderPanel != null) {
            if (userSerialize) {
                _borderPanel.expandInitially();
                _borderPanel.getExpandCollapseBorderActionSet().setEnabled(true);
            } else {
                _borderPanel.collapseInitially();
            }
        }
        if (_headerPanel != null) {
            setEditable(userSerialize);
        }
    }

    private AbstractAction _serializeFalseAction = null;

    private AbstractAction getUserSerializeDisabledAction() {
        if (_serializeFalseAction == null) {
            // Counterpart of the enable action. It calls doUserSerialization(false) and shares the
            // same action name.
            _serializeFalseAction = new AbstractAction() {
                public void actionPerformed(ActionEvent arg0) {
                    doUserSerialization(false);
                }
            };
            _serializeFalseAction.putValue(Action.SMALL_ICON, BrireLinProperties
                    .getImageIcon("com/brirelin/core/images/files/serializeDelete.gif"));
            _serializeFalseAction.putValue(Action.NAME, "changeUserSerialization");
        }
        return _serializeFalseAction;
    }

    public void showHint(String text, boolean isFormula, Color color,
            boolean isBold) {
        if (text != null) {
            // Because of the short-circuit, _hintTextLabel is read only while a hint is showing,
            // that is, once it has been created. Identical text is not shown again; a formula's
            // raw text is compared against the evaluated text in the label.
            if (!isShowingHintLabel() || !text.equals(_hintTextLabel.getText())) {
                if (isFormula) {
                    try {
                        // Formula text is evaluated against the model. On a FormulaException the
                        // error is logged and the raw text is shown.
                        FormulaExpression newFormEx = new FormulaExpression(
                                getModel(), text);
                        text = newFormEx.evaluate();
                    } catch (FormulaException ex) {
                        LogRegistry.getInstance().error(
                                this.getClass(),
                                new StringBuffer().append(
                                        "Formula Expression for action 'showHint' is invalid: ").append(
                                        text).toString());
                    }
                }
                updateHint(text, color, isBold);
                getHintTextLabel().setVisible(true);
                setIsShowingHintLabel(true);
            }
        }
    }

    /**
     * @return Returns the _isShowingHintLabel.
     */
    private boolean isShowingHintLabel() {
        return _isShowingHintLabel;
    }

    /**
     * @param isShowingHintLabel
     *            The _isShowingHintLabel to set.
     */
    private void setIsShowingHintLabel(boolean isShowingHintLabel) {
        this._isShowingHintLabel = isShowingHintLabel;
    }

    public void removeHint() {
        // The label is only hidden, not removed, so the next showHint reuses it in the same place.
        if (this.isShowingHintLabel()) {
            getHintTextLabel().setVisible(false);
            setIsShowingHintLabel(false);
        }
    }

    public void uiAction(String name, Object value) {
    }

    public void setCodeSetValues(String url, String codeSetName, String[] values,
            String defaultSelection) {
    }

    public void setValues(String[] values, String classResolverName) {
    }

    /**
     * Values of 1 or more mean pixels and values below 1 mean a fraction, so 150 is 150px while
     * 0.3 is 30% of the width.
     */
    protected float getLabelColumnWidth() {
        return getStyle().getLabelColumnWidth();
    }

    protected boolean isLabelColumnWidthAsPixel() {
        return getLabelColumnWidth() >= 1f;
    }

    protected boolean isComponentColumnWidthAsPixel() {
        return getComponentColumnWidth() >= 1f;
    }

    protected float getComponentColumnWidth() {
        return getStyle().getComponentColumnWidth();
    }

    protected JComponent getCaptionPanel(JComponent contentPanel) {
        // Wraps the content according to the caption type. A "border" caption goes into a
        // FunctionalPanel inside a helper panel. Header and separator captions put a HeaderPanel
        // above the content. A header image may then be stacked on top. The content is returned
        // unchanged when neither applies.
        JPanel captionPanel = null;
        GlobalDefinition globalDef = getDOM().getGlobalDefinition();
        Type model = getModel();
        StyleDefinition style = model.getStyle();

        String captionType = null;
        // Unnamed (anonymous) models get no caption when the global definition hides unnamed
        // captions.
        if (style.hasCaption() && ((captionType = style.getCaptionType()) != null)) {
            // skip the caption for anonymous types if configured so
            if (!globalDef.isGlobalCaptionHideUnnamed() || !model.isAnonymous()) {
                if ((captionType == null) || "border".equals(captionType)) {
                    String columnSpec = "f:p:g";
                    // The helper panel has one content row and a 0px second row.
                    String rowSpec = "pref,0px";
                    FormLayout borderHelperTL = new FormLayout(columnSpec, rowSpec);
                    JPanel borderHelperPanel = new JPanel(borderHelperTL);
                    borderHelperPanel.setName("borderHelperPanel");
                    // to give indents to borderPanel
                    if (globalDef.hasBorderTopSpace() || globalDef.hasInnerBorderBottomSpace()) {
                        int borderTopSpace = globalDef.getTopSpaceBorder();
                        int borderBottomSpace = globalDef.getInnerBottomSpaceBorder();
                        String columnSpecification = "fill:default:grow";
                        String rowSpecification = new StringBuffer().append(
                                borderTopSpace).append("px").append(",").append(
                                "pref").append(",").append(borderBottomSpace).append(
                                "px").toString();
                        FormLayout borderTL = new FormLayout(columnSpecification,
                                rowSpecification);
                        JPanel borderPanel = new JPanel(borderTL);
                        borderPanel.setName("borderPanel");
                        borderPanel.add(contentPanel, "1,2");
                        contentPanel = borderPanel;
                    }
                    // initBorderPanel may return an already existing border panel; the outer
                    // bottom space is added around it as "pref,Npx".
                    captionPanel = initBorderPanel(this, contentPanel);
                    if (captionPanel != null) {
                        // to give outer bottom space to the border
                        if (globalDef.hasOuterBorderBottomSpace()) {
                            int borderBottomSpace = globalDef.getOuterBottomSpaceBorder();
                            String columnSpecific = "fill:default:grow";
                            String rowSpecific = new StringBuffer().append("pref,").append(
                                    borderBottomSpace).append("px").toString();
                            FormLayout borderTL = new FormLayout(columnSpecific,
                                    rowSpecific);
                            JPanel borderPanel = new JPanel(borderTL);
                            borderPanel.setName("borderPanel");
                            borderPanel.add(captionPanel, "1,1");
                            captionPanel = borderPanel;
                        }
                        borderHelperPanel.add(captionPanel, "1,1");
                    }
                    // Returning here means a border caption never receives the header image that
                    // is handled below.
                    return borderHelperPanel;
                } else {
                    float captionIndent = style.getCaptionIndentValue();
                    int topSpace = 0;
                    int bottomSpace = 0;
                    // The parent's children-view setting is checked after "header" and before the
                    // model's own caption type, so a parent's separator style wins over the
                    // model's separator caption.
                    String parentChildViewStetting = (model.getParent() != null) ? model.getParent().getStyle().getChildrenView() : null;
                    if ("header".equals(captionType)) {
                        Font headerFont = FontFactory.getHeaderFontDefinition().createFont();
                        // The header height is the header font size plus HEADER_HEIGHT_OFFSET,
                        // through the overridable createHeader.
                        _headerPanel = this.createHeader(model,
                                headerFont.getSize() + AbstractView.HEADER_HEIGHT_OFFSET);
                        _headerPanel.setFont(headerFont);
                        if (globalDef.hasHeaderTopSpace() || globalDef.hasHeaderBottomSpace()) {
                            topSpace = globalDef.getTopSpaceHeader();
                            bottomSpace = globalDef.getBottomSpaceHeader();
                        }
                    } else if ((parentChildViewStetting != null) &&
                            parentChildViewStetting.equals("separator_classic")) {
                        Font headerFont = FontFactory.getHeaderFontClassicDefinition().createFont();
                        _headerPanel = GUITools.createSeparatorClassic(model,
                                style.getLabelText(),
                                headerFont.getSize()
                                        + AbstractView.HEADER_HEIGHT_OFFSET);
                        _headerPanel.setFont(headerFont);
                        if (globalDef.hasClassicSepTopSpace() || globalDef.hasClassicSepBottomSpace()) {
                            topSpace = globalDef.getTopSpaceClassicSeparator();
                            bottomSpace = globalDef.getBottomSpaceClassicSeparator();
                        }
                    } else if ((parentChildViewStetting != null) &&
                            parentChildViewStetting.equals("separator_modern")) {
                        Font headerFont = FontFactory.getHeaderFontModernDefinition().createFont();
                        _headerPanel = GUITools.createSeparatorModern(model,
                                style.getLabelText(),
                                headerFont.getSize()
                                        + AbstractView.HEADER_HEIGHT_OFFSET);
                        _headerPanel.setFont(headerFont);
                        if (globalDef.hasModernSepTopSpace() || globalDef.hasModernSepBottomSpace()) {
                            topSpace = globalDef.getTopSpaceModernSeparator();
                            bottomSpace = globalDef.getBottomSpaceModernSeparator();
                        }
                    } else if ("separator_classic".equals(captionType) || "classic".equals(captionType)) {
                        Font headerFont = FontFactory.getHeaderFontClassicDefinition().createFont();
                        _headerPanel = GUITools.createSeparatorClassic(model,
                                style.getLabelText(),
                                headerFont.getSize()
                                        + AbstractView.HEADER_HEIGHT_OFFSET);
                        _headerPanel.setFont(headerFont);
                        if (globalDef.hasClassicSepTopSpace() || globalDef.hasClassicSepBottomSpace()) {
                            topSpace = globalDef.getTopSpaceClassicSeparator();
                            bottomSpace = globalDef.getBottomSpaceClassicSeparator();
                        }
                    } else if ("separator_modern".equals(captionType) ||
                            "modern".equals(captionType)) {
                        Font headerFont = FontFactory.getHeaderFontModernDefinition().createFont();
                        _headerPanel = GUITools.createSeparatorModern(model,
                                style.getLabelText(),
                                headerFont.getSize() + AbstractView.HEADER_HEIGHT_OFFSET);
                        _headerPanel.setFont(headerFont);
                        if (globalDef.hasModernSepTopSpace() || globalDef.hasModernSepBottomSpace()) {
                            topSpace = globalDef.getTopSpaceModernSeparator();
                            bottomSpace = globalDef.getBottomSpaceModernSeparator();
                        }
                    }
                    // The spacing wraps only the content, so the top space sits between the header
                    // and the content.
                    if ((topSpace > 0) || (bottomSpace > 0)) {
                        String columnSpec = AbstractView.FILL;
                        String rowSpec = new StringBuffer().append(topSpace)
                                .append("px,")
                                .append("pref,")
                                .append(
                                        bottomSpace)
                                .append("px")
                                .toString();
                        FormLayout spacingTL = new FormLayout(columnSpec, rowSpec);
                        JPanel spacePanel = new JPanel(spacingTL);
                        spacePanel.setName("spacePanel");
                        spacePanel.add(contentPanel, "1,2");
                        contentPanel = spacePanel;
                    }
                    JPanel innerCaptionTablePanel = new JPanel(new BorderLayout());
                    innerCaptionTablePanel.setName("innerCaptionTablePanel");
                    // When no branch created a header panel, captionPanel stays null and the plain
                    // content is used.
                    if (_headerPanel != null) {
                        String captionTitleLabel = style.getCaptionTitleLabel();
                        String toolTipText = style.getCaptionTitleToolTip();
                        if (captionTitleLabel != null) {
                            _headerPanel.setHeaderTitle(captionTitleLabel);
                        }
                        if (toolTipText != null) {
                            _headerPanel.setToolTipText(toolTipText);
                        }
                        JPanel currentHeaderPanel = null;
                        // A positive caption indent shifts only the header, for example
                        // "12px,fill:default:grow" with the header in column 2; the content below
                        // is not indented.
                        if (captionIndent > 0f) {
                            String columnSpec = new StringBuffer().append(
                                    (int) captionIndent).append("px,").append(
                                    AbstractView.FILL).toString();
                            String rowSpec = "pref";
                            FormLayout headerTableLayout = new FormLayout(
                                    columnSpec, rowSpec);
                            JPanel headerTablePanel = new JPanel(headerTableLayout);
                            _headerPanel.setName("headerPanel");
                            headerTablePanel.add(_headerPanel, "2,1");
                            currentHeaderPanel = headerTablePanel;
                        } else {
                            currentHeaderPanel = _headerPanel;
                        }
                        if (currentHeaderPanel != null) {
                            innerCaptionTablePanel.add(currentHeaderPanel,
                                    BorderLayout.NORTH);
                        }
                        if (contentPanel != null) {
                            innerCaptionTablePanel.add(contentPanel,
                                    BorderLayout.CENTER);
                        }
                        captionPanel = innerCaptionTablePanel;
                    }
                    // This runs after the header exists, so handleCaptionSerialization can attach
                    // its actions to _headerPanel.
                    if (getStyle().useUserModifiedSerialization()) {
                        handleCaptionSerialization();
                    }
                }
            }
        }
        // now after the caption has been created ... add a header image if
        // necessary
        if (style.hasHeaderImageURL()) {
            // The header image uses an indent column followed by a column of at least 300px. The
            // image is left out when the model is a tree node that is also its own view holder,
            // which leaves that row empty.
            float captionIndent = style.getCaptionIndentValue();
            String columnSpec = new StringBuffer().append((int) captionIndent).append(
                    "px,").append("fill:300px:grow").toString();
            String rowSpec = "pref";
            FormLayout headerImageTL = new FormLayout(columnSpec, rowSpec);
            JPanel headerImagePanel = new JPanel(headerImageTL);
            if (!model.isRepresentedAsTreeNode() || !style.isSelfViewHolder()) {
                String headerImageURL = style.getHeaderImageURL();
                ImageIcon image = BrireLinProperties.getImageIcon(
                        getDOM().getFingerPrint().getXUIURL(), headerImageURL);
                JLabel imageLabel = new JLabel(image);
                imageLabel.setHorizontalAlignment(JLabel.LEFT);
                imageLabel.setBorder(null);
                headerImagePanel.add(imageLabel, "2,1,L,C");
            }
            String columnSpecific = AbstractView.FILL;
            String rowSpecific = "pref,pref";
            FormLayout fullPanelTL = new FormLayout(columnSpecific, rowSpecific);
            JPanel fullPanel = new JPanel(fullPanelTL);
            fullPanel.setName("fullPanel");
            // The image goes in row 1, above either the caption panel or the plain content.
            if (captionPanel != null) {
                fullPanel.add(headerImagePanel, "1,1");
                fullPanel.add(captionPanel, "1,2");
            } else {
                fullPanel.add(headerImagePanel, "1,1");
                fullPanel.add(contentPanel, "1,2");
            }
            return fullPanel;
        } else if (captionPanel != null) {
            return captionPanel;
        } else {
            return contentPanel;
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // Ticking or unticking enables or disables the view's content (not the box itself) and
        // sets the model's serializable flag to match.
        if (e.getSource() == _optionalCheckBox) {
            this.setEnabled(_optionalCheckBox.isSelected(), false);
            getModel().setSerializable(_optionalCheckBox.isSelected());
        }
    }

    public void setEnabled(boolean enabled) {
        // While the optional box is ticked, everything including the box follows the request.
        // While it is unticked, only the box changes, so the content stays disabled until it is
        // ticked again.
        if (_optionalCheckBox != null) {
            if (_optionalCheckBox.isSelected()) {
                this.setEnabled(enabled, true);
            } else {
                _optionalCheckBox.setEnabled(enabled);
            }
        } else {
            setEnabled(enabled, false);
        }
    }

    public void setEnabled(boolean enabled, boolean setOptionalToo) {
        // Applies the state to this panel, the editor component and the label. The optional box is
        // changed only when setOptionalToo is true.
        super.setEnabled(enabled);
        if (_editorComponent != null) {
            _editorComponent.setEnabled(enabled);
        }
        if (_label != null) {
            _label.setEnabled(enabled);
        }
        if (_optionalCheckBox != null) {
            if (setOptionalToo) {
                _optionalCheckBox.setEnabled(enabled);
            }
        }
    }

    protected double getDefaultComponentHeight() {
        return DEFAULT_COMPONENT_HEIGHT;
    }

    protected String getStringDefaultComponentHeight() {
        // The height is truncated to an int; for example, 20.0 gives "20px".
        return new StringBuffer().append((int) DEFAULT_COMPONENT_HEIGHT).append("px").toString();
    }

    public Color getDefaultBackgroundColor() {
        // Taken from a fresh JPanel on the first call and cached after that.
        if (_defaultBackgroundColor == null) {
            _defaultBackgroundColor = new JPanel().getBackground();
        }
        return _defaultBackgroundColor;
    }

    public abstract void setChoosenKeyContextValue(String contextKey,
            String contextValue);

    public Type getSelectedType() {
        return null;
    }

    /**
     * @param index
     */
    protected void setRowIndexInParentTableLayout(int index) {
        _rowIndexInParentTableLayout = index;
    }

    /**
     * @return Returns the _rowIndexInParentTableLayout.
     */
    protected int getRowIndexInParentTableLayout() {
        return _rowIndexInParentTableLayout;
    }

    /**
     * @param tl
     */
    protected void setParentTableLayout(FormLayout tl) {
        _parentTableLayout = tl;
    }

    /**
     * @return Returns the _parentTableLayout.
     */
    protected FormLayout getParentTableLayout() {
        return _parentTableLayout;
    }

    protected void setParentTablePanel(JComponent parentTablePanel) {
        _parentTablePanel = parentTablePanel;
    }

    protected JComponent getParentTablePanel() {
        return _parentTablePanel;
    }

    /**
     * Navigate to the tree node that is represented by the model passed. If a context is set, the context is used instead.
     */
    protected void highlightTreeEntry(Type type) {
        // Highlighting runs only while it is allowed and an editor with a navigation tree exists.
        // The context's node is preferred; otherwise the node of the type's represented tree-node
        // parent is used.
        if (_allowTreeNodeHighlighting &&
                (this.getEditor() != null) &&
                (this.getEditor().getNavigationTree() != null)) {
            TreeModel treeModel = (TreeModel) this.getEditor().getNavigationTree().getModel();
            TreeNode treeNode = null;
            if (treeModel != null) {
                if (this.getContext() != null) {
                    treeNode = treeModel.getNode(this.getContext());
                } else if (type != null) {
                    treeNode = treeModel.getNode(type.getRepresentedTreeNodeParent());
                }
                if (treeNode != null) {
                    this.getEditor().highlightNode(treeNode);
                }
            }
        }
    }

    private JScrollPane getFirstScrollPane(JComponent component) {
        // Searches the children depth-first and returns the first JScrollPane found. A scroll pane
        // whose viewport's first child has the named Swing combo-popup class is searched inside
        // instead of being returned.
        if (component != null && component.getComponentCount() > 0) {
            for (int i = 0; i < component.getComponentCount(); i++) {
                Object object = component.getComponents()[i];
                if (object != null && object instanceof JComponent) {
                    JComponent comp = (JComponent) object;
                    if (comp instanceof JScrollPane) {
                        if (((JScrollPane) comp).getViewport() != null &&
                                 ((JScrollPane) comp).getViewport().getComponent(0) != null &&
                                 ((JScrollPane) comp).getViewport().getComponent(0).getClass().getName().equals("javax.swing.plaf.basic.BasicComboPopup$2")) {
                            JScrollPane sp = this.getFirstScrollPane(comp);
                            if (sp != null) {
                                return sp;
                            }
                        } else {
                            return (JScrollPane) comp;
                        }
                    } else {
                        JScrollPane sp = this.getFirstScrollPane(comp);
                        if (sp != null) {
                            return sp;
                        }
                    }
                } else {
                    return null;
                }
            }
        }
        return null;
    }

    /**
     * @param view
     */
    public void scrollToView(JComponent view) {
        if (view != null) {
            // Runs only when this view reports it is not showing, the target is visible and the
            // editor has a scroll pane. Inside a JDialog, the first scroll pane in its root pane
            // is used; otherwise the editor's scroll pane.
            if (!this.isShowing() && view.isVisible()) {
                if (getEditor() != null && this.getEditor().getScrollPane() != null) {
                    try {
                        JScrollPane scrollPane = null;
                        Window window = SwingUtilities.getWindowAncestor(view);
                        if (window != null && window instanceof JDialog) {
                            JRootPane rootPane = ((JDialog) window).getRootPane();
                            scrollPane = this.getFirstScrollPane(rootPane);
                        } else {
                            scrollPane = this.getEditor().getScrollPane();
                        }
                        if (scrollPane != null) {
                            boolean scrollingNeeded = false;
                            boolean horizScrollBarShowing = false;
                            boolean verticScrollBarShowing = false;
                            if (scrollPane.getHorizontalScrollBar() != null) {
                                horizScrollBarShowing = scrollPane.getHorizontalScrollBar().isShowing();
                            }
                            if (scrollPane.getVerticalScrollBar() != null) {
                                verticScrollBarShowing = scrollPane.getVerticalScrollBar().isShowing();
                            }
                            double absScrollPaneYPos = scrollPane.getLocationOnScreen().getY();
                            double absScrollPaneXPos = scrollPane.getLocationOnScreen().getX();
                            double currentYPos = scrollPane.getViewport().getViewPosition().getY();
                            double currentXPos = scrollPane.getViewport().getViewPosition().getX();
                            double viewPortHeight = scrollPane.getViewport().getHeight();
                            double viewPortWidth = scrollPane.getViewport().getWidth();
                            double absComponentYPos = view.getLocationOnScreen().getY();
                            double absComponentXPos = view.getLocationOnScreen().getX();
                            double componentHeight = view.getHeight();
                            double componentWidth = view.getWidth();
                            double visibleAreaHeight = absScrollPaneYPos + viewPortHeight;
                            double visibleAreaWidth = absScrollPaneXPos + viewPortWidth;
                            // Scrolls down when the component's top plus its font size plus 4
                            // passes the viewport bottom. For example, a pane at 100 with height
                            // 400 ends at 500; a 20px-high component at 490 with a 12pt font gives
                            // 506. From view position 0 the new y is 490 + 0 - 100 - (400 - 20 -
                            // 2) = 12, leaving 2px below the component.
                            if (verticScrollBarShowing && absComponentYPos + view.getFont().getSize() + 4.0 > visibleAreaHeight) {
                                currentYPos = absComponentYPos + currentYPos - absScrollPaneYPos - (viewPortHeight - componentHeight - 2);
                                scrollingNeeded = true;
                            } else if (verticScrollBarShowing &&
                                    absScrollPaneYPos > absComponentYPos) {
                                currentYPos = absComponentYPos + currentYPos - absScrollPaneYPos - 2.0;
                                scrollingNeeded = true;
                            }
                            // Horizontal scrolling leaves a 10px margin on the left. The left-edge
                            // check applies even when no horizontal scroll bar is showing.
                            if ((horizScrollBarShowing &&
                                    absComponentXPos + componentWidth > visibleAreaWidth) ||
                                    absScrollPaneXPos > absComponentXPos) {
                                currentXPos = absComponentXPos + currentXPos - absScrollPaneXPos - 10.0;
                                scrollingNeeded = true;
                            }
                            if (scrollingNeeded) {
                                scrollPane.getViewport().setViewPosition(
                                        new Point((int) currentXPos,
                                                (int) currentYPos));
                            }
                        }
                    } catch (IllegalComponentStateException e) {
                        // the view is not yet shown on screen
                    }
                }
            }
        }
    }

    /**
     * @return Returns the _firstFocusableComponent.
     */
    public Component getFirstFocusableComponent() {
        return _firstFocusableComponent;
    }

    /**
     * @param component
     */
    public void setFirstFocusableComponent(Component component) {
        _firstFocusableComponent = component;
    }

    /**
     * @return Returns the _hintTextLabel.
     */
    public MultiLineLabel getHintTextLabel() {
        if (_hintTextLabel == null) {
            // The hint label is created and placed in the layout on first request.
            _hintTextLabel = createHintTextLabel();
        }
        return _hintTextLabel;
    }

    protected void checkHelp() {
        // Help is looked up only when both a model and an editor exist, because checkHelp(Type)
        // calls the editor directly.
        if ((this.getModel() != null) && (this.getEditor() != null)) {
            checkHelp(getModel());
        }
    }

    protected void checkHelp(Type type) {
        // Walks up the parents until a style has help text. If the root has none either, an empty
        // help text is fired for the root.
        String helpText = type.getStyle().getHelpText();
        if (helpText != null) {
            this.getEditor().fireHelpEvent(type, helpText);
        } else if (type.getParent() != null) {
            checkHelp(type.getParent());
        } else {
            this.getEditor().fireHelpEvent(type, "");
        }
    }

    /**
     * @param editable
     */
    public void setEditable(boolean editable) {
        _editable = editable;
        // The flag is stored, and the optional check box, if any, follows it.
        if (_optionalCheckBox != null) {
            _optionalCheckBox.setEditable(editable);
        }
    }

    /**
     * Focuses the model of this view within its context.
     */
    public void jumpTo() {
        FocusHelper.focus(getModel(), getContext());
    }

    public ColumnSpec[] getColumnSpecLabelAndComponent() {
        float labelWidth = getLabelColumnWidth();
        float componentWidth = getComponentColumnWidth();
        String labelColumnWidth = "";
        String componentColumnWidth = "";
        // A width strictly between 0 and 1 becomes a growth weight, for example 0.3 gives
        // "f:0px:g(0.3)". Anything else becomes a fixed size, so 150 gives "f:150.0px" and 0 gives
        // "f:0.0px".
        if (labelWidth < 1 && labelWidth > 0) {
            labelColumnWidth = new StringBuffer().append("f:0px:g(").append(labelWidth).append(")").toString();
        } else {
            labelColumnWidth = new StringBuffer().append("f:").append(labelWidth).append("px").toString();
        }
        if (componentWidth < 1 && componentWidth > 0) {
            componentColumnWidth = new StringBuffer().append("f:0px:g(").append(componentWidth).append(")").toString();
        } else {
            componentColumnWidth = new StringBuffer().append("f:").append(componentWidth).append("px").toString();
        }
        ColumnSpec[] columnSpec = new ColumnSpec[2];
        columnSpec[0] = new ColumnSpec(labelColumnWidth);
        columnSpec[1] = new ColumnSpec(componentColumnWidth);
        return columnSpec;
    }

    public ColumnSpec[] getPercentageColumnSpecComponent() {
        // The component width is always written as a weight, for example 0.6 gives "0:g(0.6)".
        String componentColumnWidth = new StringBuffer().append("0:g(").append(getComponentColumnWidth()).append(")").toString();
        ColumnSpec[] columnSpec = new ColumnSpec[1];
        columnSpec[0] = new ColumnSpec(componentColumnWidth);
        return columnSpec;
    }

    public RowSpec[] getRowSpecDefaultComponentHeight() {
        RowSpec[] rowSpec = new RowSpec[1];
        rowSpec[0] = new RowSpec("pref");
        return rowSpec;
    }

    public RowSpec getRowSpec(String layout) {
        return new RowSpec(layout);
    }

    public RowSpec[] getRowSpecArray(String layout) {
        RowSpec[] rowSpec = new RowSpec[1];
        rowSpec[0] = new RowSpec(layout);
        return rowSpec;
    }

    /**
     * @return Returns the _borderPanel.
     */
    public FunctionalPanel getBorderPanel() {
        return _borderPanel;
    }

    public void focusFirstComponent(boolean allowTreeNodeHighlighting) {
        // The highlighting flag is stored before anything else, so highlightTreeEntry sees it
        // during the focus change.
        this._allowTreeNodeHighlighting = allowTreeNodeHighlighting;
        if (getModel() == null) {
            return;
        }
        // A "VIEW_HOLDER_TYPE" client property on the model takes precedence over the model's
        // structural parent.
        Type parent = (Type) getModel().getClientProperty("VIEW_HOLDER_TYPE");
        if (parent == null) {
            parent = getModel().getParent();
        }
        // A view with its own first focusable component focuses it unless it already has focus. If
        // this model is the chosen alternative of a choice parent, the parent's view handles the
        // focusing. Otherwise focus moves on with transferFocus.
        if (this.getFirstFocusableComponent() != null) {
            if (!this.getFirstFocusableComponent().hasFocus()) {
                focusComponent(this);
                Rectangle visRect = this.getVisibleRect();
                Rectangle ffRect = this.getFirstFocusableComponent().getBounds();
                ffRect.height = (visRect.height < ffRect.height) ? visRect.height - ffRect.x : ffRect.height;
                ffRect.width = (visRect.width < ffRect.width) ? visRect.width - ffRect.y : ffRect.width;
            }
        } else if (parent != null && parent.isChoice() && parent.getChoosenType() == this.getModel()) {
            AbstractView view = (AbstractView) TypeVisualizerFactory.getInstance().getVisualizer(
                    parent, _context);
            view.focusFirstComponent(allowTreeNodeHighlighting);
        } else {
            this.transferFocus();
        }
    }

    public void focusComponent(AbstractView view) {
        // A focusable component gets focus and passes it on if it is disabled. A non-focusable one
        // makes the call move up to the parent's view, stopping below the root. A view with no
        // first focusable component is left alone.
        Component focusableComponent = view.getFirstFocusableComponent();
        if (focusableComponent != null) {
            if (focusableComponent.isFocusable()) {
                focusableComponent.requestFocus();
                if (!focusableComponent.isEnabled()) {
                    // a disabled component passes the focus on
                    focusableComponent.transferFocus();
                }
            } else if ((view.getModel().getParent() != null) &&
                    !view.getModel().getParent().isRoot()) {
                AbstractView viewToFocus = (AbstractView) TypeVisualizerFactory.getInstance().getVisualizer(
                        view.getModel().getParent(), _context, false);
                if (viewToFocus != null) {
                    focusComponent(viewToFocus);
                }
            }
        }
    }

    protected boolean allowTreeNodeHighlighting() {
        return _allowTreeNodeHighlighting;
    }

    protected void setAllowTreeNodeHighlighting(boolean allowTreeNodeHighlighting) {
        this._allowTreeNodeHighlighting = allowTreeNodeHighlighting;
    }

    /**
     * Implement Focus events to get the focused property
     */
    public void focusGained(FocusEvent e) {
        // Temporary focus changes, a missing DOM and non-editable documents are ignored. Otherwise
        // the help text is refreshed and the focused component is scrolled into view.
        if ((this.getDOM() != null) && !e.isTemporary() &&
                this.getDOM().getGlobalDefinition().isEditable()) {
            JComponent view = (JComponent) e.getSource();
            checkHelp();
            if (view != null) {
                scrollToView(view);
                if ((e.getOppositeComponent() != null) &&
                        !(e.getOppositeComponent() instanceof NavigationTree)) {
                    Type type = getModel();
                    if ((type != null) && type.isChoice() &&
                            (type.getChoosenType() != null)) {
                        type = type.getChoosenType();
                    }
                }
            }
        }
    }

    /**
     * @see java.awt.event.FocusListener#focusLost(java.awt.event.FocusEvent)
     */
    public void focusLost(FocusEvent e) {
    }

    protected JComponent createIndentedComponent(JComponent component) {
        // The four indents come from the global definition and are passed to GUITools in the order
        // top, bottom, left, right.
        GlobalDefinition global = getDOM().getGlobalDefinition();
        int topIndent = global.getGlobalTopIndent();
        int bottomIndent = global.getGlobalBottomIndent();
        int leftIndent = global.getGlobalLeftIndent();
        int rightIndent = global.getGlobalRightIndent();
        return GUITools.createIndentedComponent(component, topIndent, bottomIndent,
                leftIndent, rightIndent);
    }

    protected void createLabel(String labelText) {
        // Builds a plain single-line, non-underlined label.
        createLabel(labelText, false, false);
    }

    protected boolean isLabelMulti() {
        return getStyle().isLabelMulti();
    }

    protected boolean isLabelUnderlined() {
        return getStyle().isLabelUnderlined();
    }

    protected JPanel createVisualizerPanel(JComponent labelPanel,
            JComponent editorPanel) {
        // The label and component visibility flags come from the style. A boolean simple type
        // shown as a check box also forces the FormLayout path.
        boolean isLabelVisible = getStyle().isLabelVisible();
        boolean isComponentVisible = getStyle().isEditorComponentVisible();
        boolean isBooleanCheckBox = (getModel().isSimple() &&
                (((SimpleType) getModel()).isBoolean()) &&
                getStyle().isBooleanViewCheckBox());

        _visualizerPanel = null;
        // With a width in pixels or a boolean check box, both parts go into a two-column
        // FormLayout. A multi-line label is filled and centred, with a check box at right-bottom.
        // A single-line label uses the default-height row, with a check box at left-centre.
        if (isComponentColumnWidthAsPixel() || isLabelColumnWidthAsPixel() ||
                isBooleanCheckBox) {
            if (this.isLabelMulti()) {
                FormLayout labelComponentHolderTableLayout = new FormLayout(
                        getColumnSpecLabelAndComponent(),
                        getRowSpecArray("pref"));
                _visualizerPanel = new JPanel(labelComponentHolderTableLayout);
                _visualizerPanel.setName("visualizerPanel");
                if (isLabelVisible && labelPanel != null) {
                    _visualizerPanel.add(labelPanel, "1,1,F,C");
                }

                if (isComponentVisible && editorPanel != null) {
                    if (isBooleanCheckBox) {
                        _visualizerPanel.add(editorPanel, "2,1,R,B");
                    } else {
                        _visualizerPanel.add(editorPanel, "2,1");
                    }
                }
            } else {
                FormLayout labelComponentHolderTableLayout = new FormLayout(
                        getColumnSpecLabelAndComponent(),
                        getRowSpecDefaultComponentHeight());
                _visualizerPanel = new JPanel(labelComponentHolderTableLayout);
                _visualizerPanel.setName("visualizerPanel");
                if (isLabelVisible && labelPanel != null) {
                    _visualizerPanel.add(labelPanel, "1,1");
                }
                if (isComponentVisible && editorPanel != null) {
                    if (isBooleanCheckBox) {
                        _visualizerPanel.add(editorPanel, "2,1,L,C");
                    } else {
                        _visualizerPanel.add(editorPanel, "2,1");
                    }
                }
            }
        } else {
            PercentLayout percentLayout = new PercentLayout(1);
            // Otherwise, widths become percentages, for example 0.3 and 0.7 give 30 and 70. A
            // missing or hidden part gives all 100% to the other part, and hidden parts are not
            // added.
            int labelWidthPercent = (int) (getLabelColumnWidth() * 100);
            int componentWidthPercent = (int) (getComponentColumnWidth() * 100);
            if (editorPanel == null || (isLabelVisible && !isComponentVisible)) {
                labelWidthPercent = 100;
                componentWidthPercent = 0;
            } else if (labelPanel == null || (!isLabelVisible && isComponentVisible)) {
                componentWidthPercent = 100;
                labelWidthPercent = 0;
            }
            PercentLayout.Constraints labelConstraint = new PercentLayout.Constraints(
                    labelWidthPercent, 1);
            PercentLayout.Constraints componentConstraint = new PercentLayout.Constraints(
                    componentWidthPercent, 1);
            _visualizerPanel = new JPanel(percentLayout);
            _visualizerPanel.setName("visualizerPanel");
            if (labelPanel != null) {
                if (isLabelVisible) {
                    _visualizerPanel.add(labelPanel, labelConstraint);
                }
            }
            if (editorPanel != null) {
                if (isComponentVisible) {
                    // A combo box used as a choice editor is first wrapped in the editor component
                    // panel, so it gets that panel's indent and size rules.
                    if (getModel().isChoice() && (editorPanel instanceof JAXJComboBox)) {
                        JPanel wrappedPanel = this.getEditorComponentPanel(editorPanel);
                        _visualizerPanel.add(wrappedPanel, componentConstraint);
                    } else {
                        _visualizerPanel.add(editorPanel, componentConstraint);
                    }
                }
            }
        }
        // Global component spacing wraps the panel in "top px, pref, bottom px" rows.
        // _visualizerPanel is then replaced by that holder, so getVisualizerPanel returns the
        // holder afterwards.
        if (getDOM().getGlobalDefinition().hasComponentTopSpace() || getDOM().getGlobalDefinition().hasComponentBottomSpace()) {
            int topSpace = getDOM().getGlobalDefinition().getTopSpaceComponent();
            int bottomSpace = getDOM().getGlobalDefinition().getBottomSpaceComponent();
            String rowSpec = new StringBuffer().append(topSpace).append("px,").append("pref,").append(bottomSpace).append("px").toString();
            FormLayout spaceHolderTL = new FormLayout("fill:default:grow", rowSpec);
            JPanel spaceHolder = new JPanel(spaceHolderTL);
            spaceHolder.setName("spaceHolder");
            spaceHolder.setFocusable(false);
            spaceHolder.add(this.getVisualizerPanel(), "1,2");
            _visualizerPanel = spaceHolder;
        }
        return _visualizerPanel;
    }

    protected void addButtonKeyListener(JButton jbutton) {
        // The final copy lets the local listener class click the button when Enter is pressed
        // while it has focus.
        final JButton button = jbutton;
        // allow pressing the button by keyboard
        class MyKeyListener extends KeyAdapter {
            public void keyPressed(KeyEvent evt) {
                if (evt.getKeyCode() == KeyEvent.VK_ENTER) {
                    button.doClick();
                }
            }
        }
        jbutton.addKeyListener(new MyKeyListener());
    }

    protected boolean hasBeenBuilt() {
        return _hasBeenBuilt;
    }

    public Visualizer getImplementation() {
        return this;
    }

    private List getButtons() {
        if (_buttons == null) {
            // Created on first use with an initial capacity of 5.
            _buttons = new Vector(5);
        }
        return _buttons;
    }

    public Type getContext() {
        return _context;
    }

    public void setContext(Type type) {
        this._context = type;
    }

    private MultiLineLabel createHintTextLabel() {
        MultiLineLabel hintLabel = new MultiLineLabel("", false);
        JComponent parentPanel = null;
        boolean isSimpleTypeView = false;
        // Complex views place the hint in the parent table panel. Simple views inside a
        // PercentLayout table list place it in their editor component panel, and other simple
        // views in the parent table panel. Without a parent panel the label is returned without
        // being placed.
        if (!getModel().isSimple() && !(getModel() instanceof SimpleTypeList)) {
            parentPanel = this.getParentTablePanel();
        } else {
            isSimpleTypeView = true;
            // SimpleTypeViews within tablelists!
            if ((this.getParentTablePanel() != null) &&
                    (this.getParentTablePanel().getLayout() instanceof PercentLayout)) {
                parentPanel = this.getEditorComponentPanel();
            } else {
                parentPanel = this.getParentTablePanel();
            }
        }
        if (parentPanel != null) {
            if (isSimpleTypeView) {
                // In a FormLayout, a simple view appends a second row and puts the hint at column
                // 2, under the editor. In other layouts the hint goes into the SOUTH position.
                if (parentPanel.getLayout() instanceof FormLayout) {
                    FormLayout parentTableLayout = (FormLayout) parentPanel.getLayout();
                    // A hint row is appended below the editor only when the layout has exactly one
                    // row. With more rows, the hint label is created but not added.
                    if (parentTableLayout.getRowCount() == 1) {
                        parentTableLayout.appendRow(getRowSpec("pref"));
                        parentPanel.add(hintLabel, "2,2");
                    }
                } else {
                    parentPanel.add(hintLabel, BorderLayout.SOUTH);
                }
            } else {
                if (parentPanel.getLayout() instanceof FormLayout) {
                    FormLayout parentTableLayout = (FormLayout) parentPanel.getLayout();
                    // Inserting at row 1 shifts every existing row down one, so the hint sits
                    // above the complex view's content.
                    parentTableLayout.insertRow(1, getRowSpec("pref"));
                    int captionIndent = (int) getStyle().getCaptionIndentValue();
                    if (captionIndent > 0 && !getModel().isList()) {
                        FormLayout indentFormLayout = new FormLayout(new StringBuffer().append(
                                captionIndent).append(",").append(
                                "fill:default:grow").toString(), "p");
                        _hintTextComponent = new JPanel(indentFormLayout);
                        _hintTextComponent.setName("hintTextComponent");
                        _hintTextComponent.add(hintLabel, "2,1");
                    }
                    // List views place the hint in column 1 under a border caption and in column 2
                    // otherwise. Other views use column 1, wrapped in the indent panel when one
                    // was made.
                    if (getModel().isList()) {
                        if (getStyle().isCaptionTypeBorder()) {
                            parentPanel.add(hintLabel, "1,1");
                        } else {
                            parentPanel.add(hintLabel, "2,1");
                        }
                    } else {
                        if (_hintTextComponent != null) {
                            parentPanel.add(this._hintTextComponent, "1,1");
                        } else {
                            parentPanel.add(hintLabel, "1,1");
                        }
                    }
                } else {
                    parentPanel.add(hintLabel, BorderLayout.NORTH);
                }
            }
            // updateUI refreshes the parent panel after its layout has changed.
            parentPanel.updateUI();
        }
        return hintLabel;
    }

    public StyleDefinition getStyle() {
        // The style comes from the model's XUI definition, so this requires a model.
        return getModel().getXUIDefinition().getStyle();
    }

    /**
     * @return
     */
    public boolean isViewReleased() {
        return _uiReleased;
    }

    public void setOwnPreferredSize(Dimension dim) {
        this._preferredSize = dim;
    }

    /**
     * @see javax.swing.JComponent#getPreferredSize()
     */
    public Dimension getPreferredSize() {
        // A non-null size from setOwnPreferredSize takes precedence over the layout's computed
        // preferred size; null restores the computed one.
        if (_preferredSize != null) {
            return _preferredSize;
        } else {
            return super.getPreferredSize();
        }
    }

    public int getRendererType() {
        return 1;
    }

}
