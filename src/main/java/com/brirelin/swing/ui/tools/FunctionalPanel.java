package com.brirelin.swing.ui.tools;

import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.io.BrowserControl;

import java.awt.BorderLayout;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;

/**
 * Represents a {@link JPanel} decorated with a {@link FunctionalTitleBorder} with a functionality to expand or collapse the content.
 */
@SuppressWarnings("serial")
public class FunctionalPanel extends CollapsiblePanel {

  private String _httpURL;
  private JPopupMenu _popUpMenu;
  private Visualizer _visualizer;
  private Action _pasteContentAction;
  private Action _copyContentAction;

  BorderActionSet _expandCollapseActionSet;
  BorderActionSet _setUserSerializableActionSet;
  Action _cutPasteAction;
  FunctionalTitleBorder _functionalBorder;

  /**
   * Represents a {@link JPanel} decorated with a {@link FunctionalTitleBorder} with a functionality to expand or
   * collapse the content.
   * 
   * @param visualizer the {@link Visualizer} whose model is used for the copy and paste actions.
   * @param content {@link JComponent} to represent.
   */
  public FunctionalPanel(Visualizer visualizer, JComponent content) {
    // The superclass constructor runs first, so _visualizer is still null during it. The border is
    // created lazily afterwards by getFunctionalBorder().
    super(content);
    _visualizer = visualizer;
    setBorder(getFunctionalBorder());
  }

  /**
   * Represents the content of the {@link Visualizer} by a {@link FunctionalPanel}, which is decorated with a
   * {@link FunctionalTitleBorder}.
   * The {@link FunctionalPanel#collapse()} functionality will be applied to the content of the {@link Visualizer}.
   * 
   * @param content {@link Visualizer} to represent, which must be a {@link JPanel}.
   */
  public FunctionalPanel(Visualizer content) {
    // Throws ClassCastException when the Visualizer is not a JPanel, because the content is handed
    // to the superclass as a JPanel.
    super((JPanel) content);
    _visualizer = content;
    setBorder(getFunctionalBorder());
  }

  /**
   * Represents a {@link JPanel} decorated with a {@link FunctionalTitleBorder} with a functionality to expand or
   * collapse the content.
   * 
   * @param content {@link JComponent} to represent
   */
  public FunctionalPanel(JComponent content) {
    // No visualizer is kept here, so getLanguage() returns null and the copy and paste actions do
    // nothing.
    super(content);
    setBorder(getFunctionalBorder());
  }

  /**
   * Represents a {@link JPanel} decorated with a {@link FunctionalTitleBorder} with a functionality to expand or
   * collapse the content. 
   * 
   * @param visualizer the {@link Visualizer} whose model is used for the copy and paste actions.
   * @param content {@link JComponent} to represent
   * @param titel {@link String} as border title
   */
  public FunctionalPanel(Visualizer visualizer, JComponent content, String titel) {
    // Delegates first so the border exists before the title is set on it.
    this(visualizer, content);
    setBorderTitle(titel);
  }

  /**
   * Represents the content of the {@link Visualizer} by a {@link FunctionalPanel}, which is decorated with a
   * {@link FunctionalTitleBorder}.
   * The {@link FunctionalPanel#collapse()} functionality will be applied to the content of the {@link Visualizer}.
   * 
   * @param content {@link Visualizer} to represent, which must be a {@link JPanel}
   * @param titel {@link String} as border title
   */
  public FunctionalPanel(Visualizer content, String titel) {
    this(content);
    setBorderTitle(titel);
  }

  /**
   * Returns the border action set that toggles between {@link FunctionalPanel#collapse()} and 
   * {@link FunctionalPanel#expand()}.
   * 
   * @return the expand / collapse border action set
   */
  public BorderActionSet getExpandCollapseBorderActionSet() {
    if (_expandCollapseActionSet == null) {
      // Passes a default text as well, because the language is null when there is no visualizer.
      String toolTip = GUIComponentNLS.getInstance().getNLSText(getLanguage(), "tooltip_expand_collapse", "expand / collapse Item");
      // Built once and cached. The label and icons are fixed at the first call.
      _expandCollapseActionSet =
          new BorderActionSet("collapse", new GenericAction("collapse", this, "collapse"), new GenericAction("expand", this, "expand"), BrireLinProperties
              .getImageIcon("com/brirelin/core/images/files/collapseWindow.gif").getImage(),
              BrireLinProperties.getImageIcon("com/brirelin/core/images/files/expandWindow.gif").getImage(), null, null, toolTip,
              0);
    }
    return _expandCollapseActionSet;
  }

  /**
   * Title action that opens the copy / paste popup menu.
   * 
   * @return the cut / paste action
   */
  private Action getCutPasteBorderAction() {
    if (_cutPasteAction == null) {
      _cutPasteAction = new GenericAction("cutPaste", this, "cutPaste");
    }
    return _cutPasteAction;
  }

  /**
   * Collapses the panel.
   */
  public void collapseInitially() {
    // Switches the border's toggle before collapsing, so the border shows the action that matches
    // the new state.
    getFunctionalBorder().toggleActionSet(getExpandCollapseBorderActionSet(), true);
    super.collapse();
  }

  /**
   * Expands the panel.
   */
  public void expandInitially() {
    getFunctionalBorder().toggleActionSet(getExpandCollapseBorderActionSet(), false);
    super.expand();
  }

  /**
   * If the parameter <code>expanded</code> is <code>true</code> the panel gets expanded. If it is
   * <code>false</code> the panel gets collapsed.
   */

  public void setExpandState(boolean expanded) {
    if (expanded) {
      expandInitially();
    } else {
      collapseInitially();
    }
  }

  /**
   * Opens the copy / paste menu; every panel reaches this through the title action registered in
   * getFunctionalBorder(), also one built without a Visualizer.
   */
  public void cutPaste() {
    Point mousePoint = FunctionalTitleBorder.getLastMouseLocation();
    // Paste is re-enabled or disabled each time the menu opens, so it reflects the clipboard's
    // current content for this model; without a visualizer there is nothing to paste into.
    getPasteContentAction().setEnabled(_visualizer != null && _visualizer.getModel().getDOM().getClipBoard().canPaste(_visualizer.getModel()));
    // Opens at the last mouse position recorded by the border, relative to this panel.
    getPopUpMenu().show(this, mousePoint.x, mousePoint.y);
  }

  /**
   * Adds or removes the border action to expand and collapse the panel.
   * 
   * @param optional <code>true</code> the border action is added. <code>false</code>
   *                  the border action is removed.
   */
  public void setOptional(boolean optional) {
    // Adding reuses the cached action set, so a later removal finds the same instance.
    if (optional)
      getFunctionalBorder().addBorderAction(getExpandCollapseBorderActionSet(), 1);
    else
      getFunctionalBorder().removeBorderAction(getExpandCollapseBorderActionSet());
  }

  /**
   * Returns the representation of the content.
   */
  public JComponent getContentPanel() {
    return super.getContentPanel();
  }

  /**
   * @return the tool tip of the {@link FunctionalTitleBorder} if present, otherwise the default tool tip
   */
  public String getToolTipText(MouseEvent event) {
    if (getFunctionalBorder() != null) {
      return getFunctionalBorder().getToolTipText(event);
    } else {
      return super.getToolTipText(event);
    }
  }

  /**
   * Sets the representation of the content.
   * 
   * @param newContent the new representation.
   */
  public void setContentPanel(JPanel newContent) {
    super.setContentPanel(newContent);
  }

  /**
   * Opens the linked URL in the browser.
   */
  public void openURL() {
    // _httpURL is only set by setLinkedBorderTitle, which is also what registers this action.
    BrowserControl.displayURL(_httpURL);
  }

  /**
   * Links the border title to the given URL.
   * 
   * @param httpURL the URL which should be opened if the user clicks on the title.
   */
  public void setLinkedBorderTitle(String httpURL) {
    this._httpURL = httpURL;
    // A new title action is installed on every call. The URL is stored first so the action always
    // opens the latest one.
    getFunctionalBorder().setTitleAction(new GenericAction("openURL", this, "openURL"), MouseEvent.BUTTON1);
  }

  /**
   * Sets the components border title tooltip.
   * 
   * @param toolTip a tool tip that gets shown when the mouse hovers the border title.
   */
  public void setBorderTitleToolTip(String toolTip) {
    getFunctionalBorder().setToolTipText(toolTip);
  }

  /**
   * Sets the border title.
   * 
   * @param title the border title that gets shown.
   */
  public void setBorderTitle(String title) {
    getFunctionalBorder().setTitle(title);
  }

  public FunctionalTitleBorder getFunctionalBorder() {
    if (_functionalBorder == null) {
      // Created on first use. The constructors call this from setBorder, so later callers always
      // get the same instance.
      _functionalBorder = new FunctionalTitleBorder("", this);
      // Every border gets the cut / paste title action at creation, before any linked-title action
      // is added.
      _functionalBorder.setTitleAction(getCutPasteBorderAction(), MouseEvent.BUTTON3);
      // The title font comes from the shared font definition, not from the component's font.
      _functionalBorder.setTitleFont(FontFactory.getTitleBorderFontDefinition().createFont());
    }
    return _functionalBorder;
  }

  public static void main(String[] args) {
    JFrame f = new JFrame("TestBorder");
    JPanel aPanel = new JPanel();
    aPanel.add(new JButton("buttonjwingscheiss"));
    FunctionalPanel panel = new FunctionalPanel(aPanel);
    panel.setOptional(true);
    panel.setBorderTitleToolTip("true");
    panel.setBorderTitle("name");
    panel.setLinkedBorderTitle("name");
    panel.setBorderTitleCaptionIndent(122f);

    panel.getFunctionalBorder().addBorderAction(getExpandCollapseBorderSet(panel));

    f.getContentPane().setLayout(new BorderLayout());
    f.getContentPane().add(panel, BorderLayout.CENTER);
    f.setSize(300, 300);
    f.setVisible(true);
  }

  private JPopupMenu getPopUpMenu() {
    if (_popUpMenu == null) {
      _popUpMenu = new JPopupMenu("------");
      _popUpMenu.add(new JMenuItem(getCopyContentAction()));
      _popUpMenu.add(new JMenuItem(getPasteContentAction()));
    }
    return _popUpMenu;
  }

  /**
   * Returns null when the panel was built without a Visualizer.
   */
  private String getLanguage() {
    if (_visualizer != null) {
      return _visualizer.getModel().getDOM().getLanguage();
    } else {
      return null;
    }
  }

  /**
   * Moves the caption the given amount of pixels from the left border.
   * @param indent number of pixels to move.
   */
  public void setBorderTitleCaptionIndent(float indent) {
    getFunctionalBorder().setCaptionIndent(indent);
  }

  @SuppressWarnings("serial")
  Action getCopyContentAction() {
    if (_copyContentAction == null) {
      // The label is resolved in the language current at first use and is not updated later.
      _copyContentAction =
          new AbstractAction(GUIComponentNLS.getInstance().getNLSText(getLanguage(), "button_copy_content", "copy content"), BrireLinProperties
              .getImageIcon("com/brirelin/core/images/files/copy_16x16.gif")) {
            public void actionPerformed(ActionEvent e) {
              // Copying is silently skipped when no visualizer is attached.
              if (_visualizer != null) {
                _visualizer.getModel().getDOM().getClipBoard().copy(_visualizer.getModel());
              }
            }
          };
    }
    return _copyContentAction;
  }

  @SuppressWarnings("serial")
  Action getPasteContentAction() {
    if (_pasteContentAction == null) {
      _pasteContentAction =
          new AbstractAction(GUIComponentNLS.getInstance().getNLSText(getLanguage(), "button_paste_content", "paste content"), BrireLinProperties
              .getImageIcon("com/brirelin/core/images/files/pasteContent_16x16.gif")) {
            public void actionPerformed(ActionEvent e) {
              if (_visualizer != null) {
                _visualizer.getModel().getDOM().getClipBoard().paste(_visualizer.getModel(), null, false, false);
                // Key references are validated again after each paste, because pasted content can
                // carry references.
                _visualizer.getModel().getDOM().validateKeyRefIntegrity(true);
                // paste in collapsed mode
                if (isCollapsed()) {
                  // Uses the field directly. It is always non-null here, because every constructor
                  // creates the border before this action can exist.
                  _functionalBorder.doAction(this, "changeUserSerialization", true);
                }
              }
            }
          };
    }
    return _pasteContentAction;
  }
}
