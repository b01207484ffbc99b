package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.CodeTables;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.swing.ui.wrapper.JAXJButtonGroup;
import com.brirelin.swing.ui.wrapper.JAXJRadioButton;

import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

/**
 * A view of a <code>SimpleType</code> rendered as a sequence of radio buttons.
 */
public class SimpleTypeRadioView extends AbstractSimpleTypeView implements ActionListener {
  private JAXJButtonGroup _buttonGroup = null;

  /**
   * Creates a new radio view object for the specified model.
   * 
   * @param model
   *            The model that this view represents
   */
  public SimpleTypeRadioView(SimpleType model) {
    setModel(model);
  }

  /**
   * Creates a new radio view object for the specified model.
   * 
   * @param model
   *            The model that this view represents
   */
  public SimpleTypeRadioView(SimpleType model, Type context) {
    super(context);
    setModel(model);

  }
  /**
   * Colors go only to existing buttons; a call before createEditorComponent has no effect.
   */
  public void setBackground(Color bg) {
    if (_buttonGroup != null) {
      _buttonGroup.setBackground(bg);
    }
  }
  public void setForeground(Color fg) {
    if (_buttonGroup != null) {
      _buttonGroup.setForeground(fg);
    }
  }

  /**
   * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
   */
  public void actionPerformed(ActionEvent evt) {
    populateModel();
  }

  /**
   * Constructs Swing component objects for the editor
   */
  protected JComponent createEditorComponent() {
    JPanel panel = new JPanel();
    // The buttons run along X_AXIS (horizontal, the default); Y_AXIS is used only for the style
    // value "vertical".
    int axis = BoxLayout.X_AXIS;
    String enumOrientation = ((SimpleType)getModel()).getXUIDefinition().getStyle().getLeafEnumerationOrientation();
    if (enumOrientation != null && enumOrientation.equals("vertical")) {
      axis = BoxLayout.Y_AXIS;
    }
    panel.setLayout(new BoxLayout(panel, axis));
    String[] enumeration = ((SimpleType)getModel()).getEnumeration();
    String defaultValue = ((SimpleType)getModel()).getXUIDefinition().getStyle().getLeafDefaultValue();
    String codeset = ((SimpleType)getModel()).getXUIDefinition().getStyle().getCodeSetName();
    // Deal with "Invalid" codes: the current code, compared with the buttons' code ids
    String currentValue = ((SimpleType)getModel()).getValue();
    boolean codeSetHit = false;
    JAXJRadioButton hidden = null; // Holds the currently used
    // "invalid" code button - should
    // be a single value
    boolean first = true;
    // handle NONE entry label...
    boolean noneLabel = false;

    // An empty first entry marks an optional NONE choice.
    if (enumeration.length > 0 && enumeration[0] != null && enumeration[0].equals("")) {
      noneLabel = true;
      // a required field gets no NONE entry: drop the empty first entry
      if (getModel().isRequired()) {
        noneLabel = false;
        String[] fullEnumeration = enumeration;
        // Required fields drop it, e.g. {"", "a", "b"} becomes {"a", "b"}.
        enumeration = new String[enumeration.length - 1];
        for (int i = 1; i < fullEnumeration.length; i++) {
          enumeration[i - 1] = fullEnumeration[i];
        }
      } else {
        // not required: label the empty first entry with the NONE text
        enumeration[0] = com.brirelin.core.util.GUIComponentNLS.getInstance().getNLSNoneText(getDOM());
      }
    }
    String text = null;
    // Setup buttons
    for (int i = 0; i < enumeration.length; i++) {
      text = enumeration[i];
      // Null or empty entries get no button.
      if (!(text == null || text.equals(""))) {
        text = enumeration[i];
        String value = text;
        // With a code set, the action command is the code id at this index; the NONE entry keeps
        // its label as command, which getText turns back into null.
        if (codeset != null && !(noneLabel == true && i == 0)) {
          value = getDOM().getSchema().getCodeTables().getId(getModel(), codeset, i, this.getDOM().getLanguage());
          codeSetHit = true;
        }

        boolean hasDefaultSelection;
        // A button starts selected when its value equals the style default value.
        if (value != null && value.equals(defaultValue)) {
          hasDefaultSelection = true;
        } else {
          hasDefaultSelection = false;
        }
        JAXJRadioButton radioButton = new JAXJRadioButton(text, hasDefaultSelection);
        radioButton.setActionCommand(value);
        this.getButtonGroup().add(radioButton);
        radioButton.addActionListener(this);
        radioButton.addFocusListener(this);
        // Only the first button added becomes the first focusable component.
        if (first) {
          this.setFirstFocusableComponent(radioButton);
        }

        // handle invalid code setting
        if (codeSetHit && !getStyle().isEnumerationAllowingInvalidCodes()) {
          if (CodeTables.isValueInvalid(radioButton.getActionCommand(), getDOM().getLanguage())) {
            radioButton.setVisible(false);
            if (radioButton.getActionCommand().equals(currentValue)) {
              hidden = radioButton;
            }
          }
        }
        // In horizontal layout a two-space label separates the buttons.
        if (i > 0 && axis == BoxLayout.X_AXIS) {
          JLabel label = new JLabel("  ");
          panel.add(label);
        }
        panel.add(radioButton);
        first = false;
      }
    }
    // The current invalid-code button is shown but disabled, and all buttons are removed and added
    // again with it first, so it leads in both group and panel.
    if (hidden != null) {
      hidden.setEnabled(false);
      hidden.setVisible(true);
      Vector buttons = new Vector();
      buttons.add(hidden);
      // a copy, as the loop removes the buttons from the group
      Enumeration radiobtns = Collections.enumeration(Collections.list(getButtonGroup().getElements()));
      JAXJRadioButton btn = null;
      while (radiobtns.hasMoreElements()) {
        btn = (JAXJRadioButton) radiobtns.nextElement();
        if (btn != hidden) {
          buttons.add(btn);
        }
        getButtonGroup().remove(btn);
        panel.remove(btn);
      }
      for (int i = 0; i < buttons.size(); i++) {
        btn = (JAXJRadioButton) buttons.get(i);
        getButtonGroup().add(btn);
        // in horizontal layout each button goes back between the spacer labels left in the panel
        panel.add(btn, axis == BoxLayout.X_AXIS ? 2 * i : i);
      }
    }
    _editorComponent = panel;
    return panel;
  }

  private JAXJButtonGroup getButtonGroup() {
    if (_buttonGroup == null) {
      _buttonGroup = new JAXJButtonGroup();
    }
    return _buttonGroup;
  }

  private boolean isDefaultValue(String value) {
    boolean valueIsDefault = false;
    if (value != null && value.equals(getSimpleModel().getDefaultValue())) {
      valueIsDefault = true;
    }
    return valueIsDefault;
  }

  /**
   * Returns the action command of the selected radio button
   * 
   * @return Selected value, or null for the NONE entry
   */
  public String getText() {
    // Returns "" when nothing is selected and null for the NONE entry.
    String value = "";
    if (this.getButtonGroup().getSelection() != null) {
      value = this.getButtonGroup().getSelection().getActionCommand();
      if (value != null && value.equals(com.brirelin.core.util.GUIComponentNLS.getInstance().getNLSNoneText(getDOM()))) {
        value = null;
      }
    }
    return value;
  }

  /**
   * Populates the radio button selection based on the value of the bound model object.
   */
  public void populateView() {
    String value = ((SimpleType)getModel()).getValue();
    String defaultValue = ((SimpleType)getModel()).getDefaultValue();
    String defaultSelection = this.getStyle().getLeafEnumerationDefaultSelection();
    // For an empty value the style's default selection wins over the model default, and the chosen
    // value is written back to the model.
    if (value == null || value.length() == 0) {
      if (defaultSelection != null && defaultSelection.length() > 0) {
        value = defaultSelection;
        ((SimpleType)getModel()).setValue(this, value, false);
      } else if (defaultValue != null && defaultValue.length() > 0) {
        value = defaultValue;
        ((SimpleType)getModel()).setValue(this, value, false);
      }
    } else if (value.equals(defaultValue) && defaultSelection != null) {
      value = defaultSelection;
    }
    Enumeration radiobtns = getButtonGroup().getElements();
    while (radiobtns.hasMoreElements()) {
      JAXJRadioButton btn = (JAXJRadioButton) radiobtns.nextElement();
      if (btn.getActionCommand().equals(value)) {
        btn.setSelected(true);
      } else if (value == null && btn.getActionCommand().equals(com.brirelin.core.util.GUIComponentNLS.getInstance().getNLSNoneText(getDOM()))) {
        btn.setSelected(true);
      }
    }
  }

  /**
   * Enables/disables this component depending on the specified input state
   * 
   * @param state
   *            Enabled/disabled state of this component
   * @param changeStateOfOptChildren
   *            Indicates whether children should receive the same state
   */

  public void setEnabled(boolean state, boolean changeStateOfOptChildren) {
    super.setEnabled(state, changeStateOfOptChildren);
    if (_buttonGroup != null) {
      Enumeration e = _buttonGroup.getElements();
      while (e.hasMoreElements()) {
        JComponent c = (JComponent) e.nextElement();
        c.setEnabled(state);
      }
    }
  }
  /**
   * Sets the editable flag for this component and its sub components
   * 
   * @param editable
   *            true if editable
   */
  public void setEditable(boolean editable) {
    if (_buttonGroup != null) {
      // required...
      if (editable) {
        this.setRequired(getModel().isRequired());
      }
      Enumeration e = _buttonGroup.getElements();
      while (e.hasMoreElements()) {
        JAXJRadioButton c = (JAXJRadioButton) e.nextElement();
        c.setEditable(editable);
        if (!editable) {
          // Non-editable buttons are made transparent so the parent background shows through.
          c.setOpaque(false);
        } else {
          c.setOpaque(true);
        }
      }
    }
  }


  public void setRequired(boolean setting) {

  }

  /**
   * Prepares this component for garbage collection
   */
  public void release() {
    super.release();
    if (getButtonGroup() != null) {
      Enumeration buttons = getButtonGroup().getElements();
      Object object;
      while (buttons.hasMoreElements()) {
        object = buttons.nextElement();
        if (object instanceof JButton) {
          ((JButton)object).removeFocusListener(this);
        }
      }
    }
    // A later getButtonGroup call creates a new, empty group.
    _buttonGroup = null;
  }
}
