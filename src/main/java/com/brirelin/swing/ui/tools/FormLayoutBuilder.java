/*
 * Builds a Swing form panel from a FormLayoutInfo description on top of the JGoodies FormLayout.
 * applyTableLayout turns the numeric column and row sizes into FormLayout spec strings, creates
 * the panel and hands each TableCell to addTableCell. addTableCell picks a component from the
 * cell's label type (value editor, text or link label, header, separator, image, button or formula
 * view) and adds it at the cell's dimension constraint. For editor and button cells it also sets
 * the focus order through applyFocus. Buttons get their listeners from createButton and getAction.
 * The ListVisualizer and Visualizer methods are empty or return null, except release and
 * isViewReleased, which share the _uiReleased flag.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.DefaultActionImpl;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.ui.tableModel.JAXDataTable;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.xui.FormLayoutInfo;
import com.brirelin.core.xui.TableCell;
import com.brirelin.swing.ui.beans.MultiLineLabel;
import com.brirelin.swing.ui.focus.SettableLayoutFocusTraversalPolicy;
import com.brirelin.swing.ui.focus.VisualizerFocusComparator;
import com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView;
import com.brirelin.swing.ui.visualizers.AbstractView;
import com.brirelin.swing.ui.visualizers.GeneralActionListener;
import com.brirelin.swing.ui.visualizers.SimpleTypeListView;
import com.brirelin.swing.ui.wrapper.JAXJButton;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Container;
import java.awt.Font;
import java.awt.event.ActionListener;
import java.util.List;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;

/**
 * The implementation is coupled to the third party JGoodies FormLayout library.
 */
public class FormLayoutBuilder implements ListVisualizer {

  /**
   * Set only by release and read only by isViewReleased; nothing else in the class checks it.
   */
  private boolean _uiReleased;

  /**
   * Creates a Layout Panel for a given Visualizer Container and applied it to
   * the panel
   *
   * @param container The panel or frame the layout ist applied to
   * @param model     The type the layout refers to as primary object type
   * @param layout    The Layout Definition
   * @return the layout JPanel
   */
  public static JPanel applyTableLayout(Container container,
      Type model,
      Type context,
      FormLayoutInfo layout,
      JPanel aComponentHolderPanel) {

    // A null layout creates no panel, and the method returns null.
    if (layout != null) {
      JPanel tablePanel;
      FormLayout tableLayout;
      String rowSpec;
      String columnSpec;

      // Create column spec.

      double[] column;
      // The column and row lists are cast element by element to Double, so any other element type
      // fails with a ClassCastException.
      List cols = layout.getColumns();

      column = new double[cols.size()];

      for (int i = 0; i < cols.size(); i++) {
        Double d = (Double) cols.get(i);

        column[i] = d.doubleValue();
      }

      rowSpec = null;

      // Create rows spec.
      double[] row;
      List rows = layout.getRows();

      row = new double[rows.size()];
      for (int i = 0; i < rows.size(); i++) {
        Double d = (Double) rows.get(i);

        row[i] = d.doubleValue();
      }

      columnSpec = null;
      StringBuffer buff = new StringBuffer();

      // Encoding per column: -1 becomes "fill:default:grow", -2 becomes "pref", any other value
      // below 1 becomes a weighted grow column "0:g(d)" with zero minimum size, and values of 1 or
      // more become whole pixels, cut off rather than rounded. Example: {-1, 0.5, 120.7} gives
      // "fill:default:grow,0:g(0.5),120px".
      for (int i = 0; i < column.length; i++) {
        double d = column[i];

        if (d < 1) {
          if (d == -1) {
            buff.append("fill:default:grow");  // scalable
          } else if (d == -2) {
            buff.append("pref");  // scalable
          } else {
            buff.append("0:g(");
            buff.append(d);
            buff.append(")");
          }
        } else {
          buff.append(((int)d) + "px");
        }


        if (i != column.length - 1) {
          buff.append(",");
        }
      }

      // An empty column list leaves columnSpec null, and it is passed to FormLayout as null.
      if (buff.length() > 0) {
        columnSpec = buff.toString();
      }


      buff = new StringBuffer();

      for (int i = 0; i < row.length; i++) {
        double d = row[i];

        if (d < 1) {
          if (d == -1) {
            buff.append("fill:default:grow");
          } else if (d == -2) {
            buff.append("pref");  // scalable
          } else {
            // Unlike columns, fractional rows start from the preferred size ("p") before growing
            // by their weight. Example: rows {-2, 0.3, 25} give "pref,p:g(0.3),25px".
            buff.append("p:g(");
            buff.append(d);
            buff.append(")");
          }

        } else {
          buff.append(((int)d) + "px");
        }
        if (i != row.length - 1) {
          buff.append(",");
        }

      }

      if (buff.length() > 0) {
        rowSpec = buff.toString();
      }

      // The cells' dimension strings are FormLayout constraints that refer to the columns and rows
      // defined by these two specs.
      tableLayout = new FormLayout(columnSpec, rowSpec);
      tablePanel = new JPanel(tableLayout);
      tablePanel.setName("tablePanel");

      List cellList = layout.getCells();

      // Cells are added in list order with a null editingType. Cells for which addTableCell
      // creates no component are simply not added.
      for (int i = 0; i < cellList.size(); i++) {
        TableCell cell = (TableCell) cellList.get(i);
        addTableCell(container, model, context, cell, tablePanel, null);
      }

      return tablePanel;
    }

    return null;
  }

  /**
   * Looks up the visualizer of the referenced type and ties the label to it. The label's
   * visibility follows the style's visible-at-runtime flag, and the view is given the label
   * component. A null type or a missing visualizer leaves the label untouched.
   */
  public static void addXPathLabelToVisualizer(JComponent labelComp, Type cellRefType, Type context) {
    if (cellRefType != null) {
      Visualizer visualizer = TypeVisualizerFactory.getInstance().getVisualizer(cellRefType, context);
      if (visualizer != null) {
        labelComp.setVisible(visualizer.getModel().getXUIDefinition().getStyle().isVisibleAtRuntime());
        ((AbstractView)visualizer.getImplementation()).setTableLableComponent(labelComp);
      }
    }
  }

  /**
   * Returns the component placed in the grid, or null when the label type matches no branch or the
   * branch produced nothing. For text cells this is the margin panel, not the inner label. The
   * cell's getDimension() string is used as the FormLayout constraint.
   */
  public static JComponent addTableCell(Container container, Type model, Type context, TableCell cell, JPanel tablePanel, JComponent editingType) {

    String toolTip = cell.getToolTipText();
    String label = cell.getLabel();
    JComponent component = null;

    boolean isFocusCell = false;
    // 1. create component
    Type cellRefType = cell.getXPathReferencedType();
    // Without an explicit context, visualizers are resolved against the primary model type.
    if (context == null) {
      context = model;
    }

    if (cell.getLabelType().equals("xpath")) {
      // 1.1 check for simple type and use Visualizer from TypeVisualizerFactory
      if ((cellRefType != null) && cellRefType.isRenderable()) {
        Visualizer visualizer = TypeVisualizerFactory.getInstance().getVisualizer(cellRefType, context);
        component = (JComponent)visualizer.getImplementation();
        component.setToolTipText(toolTip);
        // In case of a SimpleType visualizer returns only the editor component

        if (component instanceof AbstractSimpleTypeView || component instanceof SimpleTypeListView) {
          component = ((AbstractView)component).getEditorComponent();
        }

        // Boolean editors: replace a fill alignment ("F") by left alignment ("L")

        if (cellRefType.isSimple() && ((SimpleType)cellRefType).isBoolean()) {
          // The third comma-separated token of the dimension is the horizontal alignment. Example:
          // "3, 5, F, C" is split into [3,5,F,C], and "F" is replaced, giving "3,5,L,C". The
          // rebuilt string drops the original spaces. With fewer than three tokens the dimension
          // is left as it was.
          String dimension = cell.getDimension();

          if (dimension != null && dimension.length() > 0) {
            StringTokenizer tokenizer = new StringTokenizer(dimension, ",");
            int counter = 0;
            String[] values = new String[tokenizer.countTokens()];

            while (tokenizer.hasMoreTokens()) {
              values[counter] = tokenizer.nextToken().trim();
              counter++;
            }

            if (values.length > 2) {

              if ((values[2] != null) && (values[2].equalsIgnoreCase("F"))) {
                values[2] = "L";
                dimension = "";

                for (int i = 0; i < values.length; i++) {
                  dimension = dimension + values[i];

                  if (i != (values.length - 1)) {
                    dimension = dimension + ",";
                  }
                }
              }
            }
          }

          if ((dimension != null) && (dimension.length() > 0)) {
            // The rewritten constraint is stored back on the TableCell itself, so later reads of
            // this cell (including the add below) see the left alignment.
            cell.setDimension(dimension);
          }
        }

      } else {
        if (LogRegistry.getInstance().logWarnings()) {
          LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                         "no target type found for cell:" + cell.toString());
        }
      }
      // Marked for focus even when no visualizer was found; in that case component stays null and
      // nothing is added.
      isFocusCell = true;
    } // 1.2. check for plain text label
    else if (cell.getLabelType().equals("label") || cell.getLabelType().equals("text") || cell.getLabelType().equals("link")) {
      // Text-like cells are rendered only when they reference no type or a renderable one;
      // otherwise component stays null and the cell is skipped.
      if ((cellRefType == null) || cellRefType.isRenderable()) {
        // 1.2.1 check if not just a text but also a formula
        if (cell.hasFormula()) {
          // we have a formula reference, get the type the formula points to
          AbstractView formulaView;
          Type refType = cell.getType();

          if (refType != null) {
            // The whole view is placed in the cell, while tooltip, font and color go to its editor
            // component. The cast assumes the factory returns an AbstractView.
            formulaView = (AbstractView)TypeVisualizerFactory.getInstance().getVisualizer(refType, context);
            formulaView.getEditorComponent().setToolTipText(toolTip);
            formulaView.getEditorComponent().setFont(FontFactory.createLabelFont(cell));
            formulaView.getEditorComponent().setForeground(cell.getLabelFontColor());
            component = formulaView;
          }
        } else {
          // 1.2.2. plain text or link label
          String href = cell.getLabelHRef();
          JComponent aCellLabel = null;

          // A plain MultiLineLabel is used only when there is no href and the type is not "link".
          // A "link" cell without an href still gets a HyperTextLabel, with a null href passed to
          // its mouse adapter.
          if ((href == null) && !cell.getLabelType().equals("link")) {
            aCellLabel = new MultiLineLabel(label, false);
          } else {
            aCellLabel = new HyperTextLabel(label, true);
            aCellLabel.addMouseListener(new HRefMouseAdapter(aCellLabel, href));
          }

          aCellLabel.setToolTipText(toolTip);
          aCellLabel.setFont(FontFactory.createLabelFont(cell));
          aCellLabel.setForeground(cell.getLabelFontColor());
          component = aCellLabel;
          addXPathLabelToVisualizer(component, cellRefType, context);
        }
      }

      // wrap text cells with a horizontal margin
      if (component != null) {
        // Both formula views and labels get a 5-pixel left and right margin, and the wrapper panel
        // replaces them as the grid component.
        JPanel newComponent = new JPanel(new BorderLayout());
        newComponent.setBorder(new EmptyBorder(0, 5, 0, 5));
        newComponent.add(component, BorderLayout.CENTER);
        component = newComponent;
      }

      // 1.3. check for label_multiline
    } else if (cell.getLabelType().equals("label_multiline")) {
      // Unlike the "label" branch, multiline labels get no margin wrapper, and a mouse listener
      // only when an href exists.
      if ((cellRefType == null) || cellRefType.isRenderable()) {
        String href = cell.getLabelHRef();
        component = new MultiLineLabel(label, false);
        component.setFont(FontFactory.createLabelFont(cell));
        component.setForeground(cell.getLabelFontColor());
        component.setToolTipText(toolTip);

        if (href != null) {
          component.addMouseListener(new HRefMouseAdapter(component, href));
        }

        addXPathLabelToVisualizer(component, cellRefType, context);
      }

      // 2. check for header
    } else if (cell.getLabelType().equals("header")) {
      // 2.1. create header
      Font labelFont = FontFactory.createHeaderFont(cell);
      String imageURL = null;
      String headerLabel = cell.getLabel();
      Color startColor = null;
      Type cellType = cell.getType();

      // The image URL is cut from fixed positions: from index 7 up to two characters before the
      // end. Example: "image('logo.png')" has length 17, so substring(7, 15) gives logo.png. The
      // text and type are then dropped, so the header shows only the image, and the font color
      // becomes the start color.
      if (cell.getFormula() != null && cell.getFormula().getExpression() != null && cell.getFormula().getExpression().indexOf("image(") != -1) {
        imageURL = cell.getFormula().getExpression().substring(7, cell.getFormula().getExpression().length() - 2);
        startColor = cell.getLabelFontColor();
        headerLabel = null;
        cellType = null;
      }

      Color endColor = null;

      // "no-gradient" sets the end color equal to the start color. Without an image the start
      // color is null, so both colors stay null.
      if (cell.getCSSStyle() != null && cell.getCSSStyle().equals("no-gradient")) {
        endColor = startColor;
      }

      // The header size argument is the header font size plus 5; the same value is used again when
      // retrying without the image.
      HeaderPanel header = GUITools.createHeader(cellType, headerLabel, labelFont.getSize() + 5, imageURL, null, startColor, endColor);
      if (header == null) { // the image was not found
        header = GUITools.createHeader(cellType, headerLabel, labelFont.getSize() + 5, null, null, startColor, endColor);
      }
      header.setPopupMenuEnabled(false);
      // 2.2. apply header settings
      header.setFont(labelFont);
      header.setTextColor(cell.getLabelFontColor());
      header.setToolTipText(toolTip);
      component = header;

      // 3. check for separator
    } else if (cell.getLabelType().startsWith("separator")) {
      // "separator_vertical" and "separator_modern" are matched exactly. Every other type starting
      // with "separator" uses the classic font, and only "separator_label_multiline" becomes a
      // label instead of a HeaderPanel.
      if (cell.getLabelType().equals("separator_vertical")) {
        Font labelFont = FontFactory.createLabelFont(cell);
        HeaderPanel sep = GUITools.createSeparatorVertical(null, cell.getLabel());
        sep.setPopupMenuEnabled(false);
        sep.setFont(labelFont);
        sep.setTextColor(cell.getLabelFontColor());
        component = sep;
      } else if (cell.getLabelType().equals("separator_modern")) {
        Font modernFont = FontFactory.getHeaderFontModernDefinition().updateFont(cell).createFont();
        HeaderPanel sep = GUITools.createSeparatorModern(cell.getType(), cell.getLabel(), modernFont.getSize() + 5);
        sep.setPopupMenuEnabled(false);
        sep.setFont(modernFont);
        sep.setTextColor(cell.getLabelFontColor());
        component = sep;
      } else {
        Font classicFont = FontFactory.getHeaderFontClassicDefinition().updateFont(cell).createFont();

        if (cell.getLabelType().equals("separator_label_multiline")) {
          component = new MultiLineLabel(cell.getLabel(), true);
          component.setFont(classicFont);
          component.setForeground(cell.getLabelFontColor());
        } else {
          HeaderPanel sep = GUITools.createSeparatorClassic(cell.getType(), cell.getLabel(), classicFont.getSize() + 5);
          sep.setPopupMenuEnabled(false);
          sep.setFont(classicFont);
          sep.setTextColor(cell.getLabelFontColor());
          component = sep;
        }
      }

      component.setToolTipText(toolTip);
    } // 4. check for image
    else if (cell.getLabelType().equals("image")) {
      // The icon is resolved from the cell URL relative to the XUI URL of the model's DOM
      // fingerprint; the cell label is shown as text next to it.
      component = new JLabel(BrireLinProperties.getImageIcon(model.getDOM().getFingerPrint().getXUIURL(), cell.getURL()));
      ((JLabel)component).setText(cell.getLabel());

      if (component != null) {
        component.setToolTipText(toolTip);
      }
      // 5. Button
    } else if ((cell.isButton() && !cell.getLabelType().equals("selector") && !cell.getLabelType().equals("action"))) {
      // 5.1 create button
      Font buttonFont = FontFactory.getButtonFontDefinition().updateFont(cell).createFont();
      // The cell's label type is passed as the action class name and its text as the command name.
      // The font is set before the null check below.
      component = createButton(model, cell.getLabel(), cell.getLabelType(), cell.getText(),cell.getRuleId());
      component.setFont(buttonFont);
      if (component != null) {
        component.setToolTipText(toolTip);

      }
      // Buttons take part in the focus order just like value editors.
      isFocusCell = true;
    } // 6. check for XPath Formula
    else if (cell.hasFormula() && (cell.getType() != null)) {
      // we have a formula reference, get the type the formula points to
      AbstractView formulaView;
      // Reached only by cells whose label type matched none of the branches above but which have a
      // formula and a type.
      Type refType = cell.getType();

      if (refType != null) {
        formulaView = (AbstractView)TypeVisualizerFactory.getInstance().getVisualizer(refType, context);
        formulaView.getEditorComponent().setToolTipText(toolTip);
        formulaView.getEditorComponent().setFont(FontFactory.createLabelFont(cell));
        formulaView.getEditorComponent().setForeground(cell.getLabelFontColor());
        component = formulaView;
      }
    }

    // 7. add component to the responding position
    if (component != null) {
      // Focus is applied before the component is added. An IndexOutOfBoundsException from either
      // step is logged, and the cell is left out of the panel while the component is still
      // returned.
      try {
        if (isFocusCell) {
          applyFocus(container, component, cell);
        }

        tablePanel.add(component, cell.getDimension());
      } catch (IndexOutOfBoundsException e) {
        LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                       "can't add cell" + cell.getDimension().toString() + " to tablelayout " +
                                       model.getXPathLocation() + " Message:" + e.getMessage());
      }
    }

    return component;
  }

  /**
   * A null focus index leaves focus order alone. Otherwise a sorting traversal policy is installed
   * the first time, and the container becomes a focus cycle root. Each focusable descendant of the
   * component gets the client property "focusIndex" set to index plus i times 0.0001, so that the
   * parts of one cell stay in search order right after the cell's index. Example: index 3 with
   * three focusable children gives 3.0, 3.0001 and 3.0002. A negative index installs the policy
   * but sets no properties.
   */
  public static void applyFocus(Container container, JComponent focusComponent, TableCell focusCell) {
    Integer focusIndex = focusCell.getFocusIndex();

    if (focusIndex == null) {
      return;
    }

    if (container.getFocusTraversalPolicy() == null) {
      container.setFocusTraversalPolicy(new SettableLayoutFocusTraversalPolicy(new VisualizerFocusComparator()));
      container.setFocusCycleRoot(true);
    }

    if ((focusIndex.intValue() >= 0) && (container.getFocusTraversalPolicy() != null)) {
      List focusableComponents = new Vector();
      GUITools.searchFocusableComponents(focusComponent, focusableComponents);

      for (int i = 0; i < focusableComponents.size(); i++) {
        JComponent focComp = (JComponent)focusableComponents.get(i);
        focComp.putClientProperty("focusIndex", new Float(focusIndex.floatValue() + (i * 0.0001)));
      }
    }
  }

  /**
   * Same as the five-argument form with no rule id.
   */
  public static JButton createButton(final Type model, String buttonName, String actionClassString, String commandName) {
    return createButton(model,buttonName,actionClassString,commandName,null);
  }
  /**
   * Loads the action class by name and attaches the listener from getAction. Any Throwable is
   * logged. If the button was not yet created, for example when the class is not found, a button
   * with a DefaultActionImpl listener is built instead, and that fallback listener is the only
   * place ruleId is used. If the failure happens after the button exists, that button is returned
   * without the fallback listener.
   */
  public static JButton createButton(final Type model, String buttonName, String actionClassString, String commandName,String ruleId) {
    JButton userButton = null;

    try {
      Class actionClass = null;

      actionClass = Class.forName(actionClassString);

      userButton = new JAXJButton(buttonName);
      userButton.addActionListener(getAction(model, actionClass, commandName));
    } catch (Throwable t) {
      LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                     " action class: " + t.getMessage() + " for button: " + buttonName + " could not be initialised using default");

      if (userButton == null) {
        userButton = new JAXJButton(buttonName);

        DefaultActionImpl defAct = (DefaultActionImpl)getAction(model, DefaultActionImpl.class, commandName);

        defAct.setRuleId(ruleId);
        userButton.addActionListener(defAct);
      }
    }

    return userButton;
  }

  /**
   * Same as the three-argument form with no command name.
   */
  public static ActionListener getAction(Type model, Class actionClass) {
    return getAction(model, actionClass, null);
  }

  /**
   * A class implementing ActionListener is instantiated with its no-argument constructor and wins
   * even if it also implements the rule Action. When it is also a javax.swing.Action, it gets
   * ACTION_DOM and ACTION_SOURCE, and ACTION_NAME only for a non-null command. A rule Action class
   * is instead wrapped in a GeneralActionListener together with the model and the command.
   * Instantiation or access errors are logged, and null is returned.
   */
  public static ActionListener getAction(Type model, Class actionClass, String commandName) {
    ActionListener listener = null;

    // Only classes implementing ActionListener or com.brirelin.core.rule.Action are accepted. Any
    // other class is logged and null is returned.
    if (!ActionListener.class.isAssignableFrom(actionClass) &&
        !com.brirelin.core.rule.Action.class.isAssignableFrom(actionClass)) {
      if (LogRegistry.getInstance().logWarnings()) {
        LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                       "ActionClass: " + actionClass + " is not derived " +
                                       "from javax.swing.Action or com.brirelin.core.rule.Action");
      }
    } else {
      try {
        if (ActionListener.class.isAssignableFrom(actionClass)) {
          // Class.newInstance passes on unchecked exceptions thrown by the constructor; they are
          // not caught here, but createButton catches them as Throwable.
          listener = (ActionListener)actionClass.newInstance();

          if (listener instanceof javax.swing.Action) {
            Action myAction = (javax.swing.Action)listener;

            if (commandName != null) {
              myAction.putValue("ACTION_NAME", commandName);
            }

            myAction.putValue("ACTION_DOM", model.getDOM());
            myAction.putValue("ACTION_SOURCE", model);
          }
        } else {
          listener = new GeneralActionListener(model, actionClass, commandName);
        }
      } catch (InstantiationException ie) {
        LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                       "Error while instanciating: " + actionClass);
      } catch (IllegalAccessException ia) {
        LogRegistry.getInstance().warn(FormLayoutBuilder.class,
                                       "Error while accessing: " + actionClass);
      }
    }

    return listener;
  }

  // empty implementation for ListVisualizer Interface
  public void addTab(Type type) {}
  public JAXDataTable getDataTable() {return null;}
  public JDialog getEditDialog(Type selectedType, Type newType) {return null;}
  public Type getSelectedType() {return null;}
  public void removeTab(Type type) {
  }
  public void resetView() {}
  public void selectType(Type type) {}
  public void showModel(Type type) {}
  public void showUpDownButtons(boolean showUpDownButtons) {}
  /**
   * No context is kept; setContext discards its argument and this always returns null.
   */
  public Type getContext() {
    return null;
  }
  public void setContext(Type context) {
  }

  // not supported for FormLayoutBuilder but from Visualizer interface
  public Visualizer getImplementation() {return null;}
  public String getLabelText() {return null;}
  public Type getModel() {return null;}
  public void jumpTo() {}
  public void markError() {}
  public void populateModel() {}
  public void populateView() {}
  public void postInitialization()
  {
  }
  /**
   * Only sets the flag; no components or listeners are released here.
   */
  public void release() {
    _uiReleased = true;
  }
  public void removeLabel() {}
  public void resetError() {}

  public void setApplicationRequired(boolean applicationRequired) {}
  public void setEditable(boolean editable) {}
  public void setEnabled(boolean enabled) {}
  public void setLabelColor(Color fontColor) {}

  public void setLabelText(String text) {}

  public void setModel(Type model) {}

  public void setRequired(boolean required) {}

  public void setVisible(boolean visible) {}

  public void showLabel(boolean showLabel) {}

  public ListType getListModel() {
    // getModel returns null here, so this returns null as well.
    return (ListType)getModel();
  }

  public boolean isViewReleased() {
    return _uiReleased;
  }

  public void selectType(Type type, boolean isUserAction)
  {

  }

  public int getRendererType()
  {
    // Fixed value; no state of the builder is consulted.
    return 1;
  }

  public void refresh()
  {
    
  }
}
