package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.FormulaException;
import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.ComplexGroupList;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleGroup;
import com.brirelin.core.type.SimpleGroupList;
import com.brirelin.core.type.Type;
import com.brirelin.core.type.TypePathExecuter;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.TreeNode;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.StringTokenizer;
import com.brirelin.swing.ui.tools.GUITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.List;
import java.util.Vector;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

/**
 * The <code>ContextView</code> class is a special visualizer showing a line info
 * for key context elements.
 * It can show a button which jumps to a single context element or lists the
 * available context elements in a dialog.
 */
public class ContextView extends AbstractView implements
		ActionListener, DOMChangeListener, PropertyChangeListener {

	private JLabel _contextDescription;

	private JButton _contextButton;

	private JButton _goToButton;

	private JButton _cancelButton;

	private JDialog _contextListDialog;

	private String _contextLocation;

	private String _contextPathTypeName;

	private Type _keySelectorType;

	private Visualizer _contextListView;

	private FormulaExpression _contextFormEx;

	/**
	 * If <code>true</code> the view should visualize a
	 * button whichs shows the list of the available key elements
	 */
	private boolean _isShowingContextButton;

	private String _okButtonAlignment = "left";

	private String _cancelButtonAlignment = "right";

	private int _okButtonPosition;

	private static final String LINK_TO_REFERENCE_PICTURE = "com/brirelin/core/images/files/jump_16x16.gif";

	private static final String LINK_TO_LIST_PICTURE = "com/brirelin/core/images/files/showList_16x16.gif";

	// ----------------------------------------------------------------------------------------------------------------	

	/**
	 * updates the context button
	 */
	private void updateContextButton() {
		// no button, we can stop here
		if (_contextButton != null) {
			// Zero, one and several elements each get their own state: one element shows the jump
			// icon, more show the list icon, an empty or missing list hides the button.
			if (getContextList() != null) {
				if (getContextList().size() == 1) {
					_contextButton.setIcon(BrireLinProperties
							.getImageIcon(LINK_TO_REFERENCE_PICTURE));
					_contextButton.setVisible(true);
				} else if (getContextList().size() > 1) {
					_contextButton.setIcon(BrireLinProperties
							.getImageIcon(LINK_TO_LIST_PICTURE));
					_contextButton.setVisible(true);
				} else {
					_contextButton.setVisible(false);
				}
			} else {
				_contextButton.setVisible(false);
			}
		}
	}

	/**
	 * @see AbstractView#release()
	 */
	public void release() {
		super.release();
		// Listeners are only removed when a DOM is present, matching defaultBuild, which only
		// registers them in that case.
		if (getDOM() != null) {
			getDOM().removeDOMChangeListener(this);
			getDOM().getController().removePropertyChangeListener(this);
		}
		_contextDescription = null;
		_contextButton = null;
		_goToButton = null;
		_cancelButton = null;
		_contextListDialog = null;
		_contextLocation = null;
		_contextPathTypeName = null;
		_keySelectorType = null;
		_contextListView = null;
		_contextFormEx = null;
		// Clearing the fields lets a reused instance rebuild the dialog and re-resolve the key
		// selector, context location and path name lazily.
		_isShowingContextButton = false;
	}

	/**
	 * returns a list with the available context elements, or null when no list 
	 * is avalable
	 */
	private List getContextList() {
		if (getModel() != null) {
			// The model is cast to ListType without a check, so this view only works on list
			// models; any other model type throws a ClassCastException.
			return ((ListType) getModel()).getList();
		}
		return null;
	}

	// ----------------------------------------------------------------------------------------------------------------	

	/**
	 * @see com.brirelin.core.dom.DOMChangeListener#domChanged(com.brirelin.core.dom.DOMChangeEvent)
	 */
	public void domChanged(DOMChangeEvent event) {
		long type = event.getType();
		// only these event types require a refresh of the view
		if (type == DOMChangeEvent.NODE_REMOVED
				|| type == DOMChangeEvent.NODE_CHANGED
				|| type == DOMChangeEvent.NODE_ADDED) {
			populateView();
		}
	}

	/**
	 * Constructor, creates a context view without context button and line info
	 */
	public ContextView() {
		this(false);
	}

	/**
	 * @param showContextButton flag if the button showing the list of available key elements should be visualized.
	 */
	public ContextView(boolean showContextButton) {
		this(showContextButton, null);
	}

	/**
	 * Constructor, creates a context handler based on the passed definitions
	 * @param showContextButton flag if the button showing the list of available key elements should be visualized.
	 * @param contextFormEx the formula expression defining the line info
	 */
	public ContextView(boolean showContextButton,
			FormulaExpression contextFormEx) {
		super();
		_isShowingContextButton = showContextButton;
		_contextFormEx = contextFormEx;
	}

	/**
	 * @see AbstractView#createEditorComponent()
	 */
	protected JComponent createEditorComponent() {
		// init layout
		setLayout(new BorderLayout());
		// button order and alignment
		String dialogButtonSequence = (getStyle()
				.getContextDialogButtonSequence());
		// Without a sequence style the fields keep their defaults: ok left and first, cancel right.
		if (dialogButtonSequence != null
				&& dialogButtonSequence.length() > 0) {
			String okButtonAlignment = "left";
			String cancelButtonAlignment = "right";
			int okButtonSequencePosition = 0;

			// Brackets and commas are all delimiters, so a value shaped like
			// "[ok,left],[cancel,right]" yields name, alignment, name, alignment tokens.
			StringTokenizer st = new StringTokenizer(dialogButtonSequence,
					"[],");
			if (st.hasMoreTokens()) {
				String tempButtonName = st.nextToken();
				if (st.hasMoreTokens()) {
					String tempButtonAlignment = st.nextToken();
					// Any first name other than "ok" is treated as the cancel button; the ok
					// position stays 0 unless "ok" comes as the second pair.
					if (tempButtonName.equals("ok")) {
						okButtonAlignment = tempButtonAlignment;
						okButtonSequencePosition = 0;
					} else {
						cancelButtonAlignment = tempButtonAlignment;
					}
					// A trailing name without an alignment is ignored, keeping whatever the first
					// pair or the defaults set.
					if (st.hasMoreTokens()) {
						tempButtonName = st.nextToken();
						if (st.hasMoreTokens()) {
							tempButtonAlignment = st.nextToken();
							if (tempButtonName.equals("ok")) {
								okButtonAlignment = tempButtonAlignment;
								okButtonSequencePosition = 1;
							} else {
								cancelButtonAlignment = tempButtonAlignment;
							}
						}
					}
				}
			}
			_okButtonAlignment = okButtonAlignment;
			_cancelButtonAlignment = cancelButtonAlignment;
			_okButtonPosition = okButtonSequencePosition;
		}
		// creating description
		_contextDescription = new JLabel();
		add(_contextDescription, BorderLayout.CENTER);

		// creating button
		if (isShowingContextButton()) {
			_contextButton = new JButton();
			_contextButton.addActionListener(this);
			add(_contextButton, BorderLayout.EAST);
		}

		// The description label, not the whole panel, is the editor component, so styling applied
		// through it reaches only the label.
		_editorComponent = _contextDescription;

		return _contextDescription;
	}

	/**
	 * @see AbstractView#getEditorComponent()
	 */
	public JComponent getEditorComponent() {
		return _editorComponent;
	}

	/**
	 * Method is not supported by ContextView and returns always null
	 */
	public String getText() {
		return null;
	}

	/**
	 * @see AbstractView#defaultBuild()
	 */
	protected void defaultBuild() {
		// Without a DOM neither listeners nor components are created, so populateView must not be
		// called before a successful build.
		if (getDOM() != null) {
			getDOM().addDOMChangeListener(this);
			getDOM().getController().addPropertyChangeListener(this);
			createEditorComponent();
		}
	}

	/**
	 * returns <code>true</code> if the button showing the list of the available key elements is required
	 * @return boolean returns <code>true</code> if the button showing the list of the available key elements is required
	 */
	private boolean isShowingContextButton() {
		return _isShowingContextButton;
	}

	/**
	 * Method is not supported by ContextView and does nothing
	 */
	public void markError() {

	}

	/**
	 * Method is not supported by ContextView and does nothing
	 */
	public void populateModel() {

	}

	/**
	 * @see AbstractView#populateView()
	 */
	public void populateView() {
		updateContextButton();
		updateLineInfo();
	}

	/**
	 * Method is not supported by ContextView and does nothing
	 */
	public void resetError() {

	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void setLabelColor(Color color) {

	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void setRequired(boolean aBoolean) {

	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void setApplicationRequired(boolean aBoolean) {

	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void showLabel(boolean show) {

	}

	/**
	 * @see java.awt.event.ActionListener#actionPerformed(java.awt.event.ActionEvent)
	 */
	public void actionPerformed(ActionEvent event) {
		// A click with an empty list does nothing, because the button is hidden in that state
		// anyway.
		if (event.getSource() == _contextButton) {
			if (getContextList() != null) {
				if (getContextList().size() == 1) {
					Type currentContext = (Type) getContextList().get(0);
					jumpToReference(currentContext);
				} else if (getContextList().size() > 1) {
					showContextListDialog();
				}
			}
		} else //if someone clicks at the go to or cancel button
		if (event.getSource() == _goToButton) {
			Type selectedType = null;
			// Only the two list views built in getDialog can supply a selection; any other view
			// leaves selectedType null and the click is ignored.
			if (_contextListView instanceof SimpleGroupListView) {
				selectedType = ((SimpleGroupListView) _contextListView)
						.getSelectedType();
			} else if (_contextListView instanceof ComplexGroupListView) {
				selectedType = ((ComplexGroupListView) _contextListView)
						.getSelectedType();
			}
			if (selectedType != null) {
				boolean typeFound = jumpToReference(selectedType);
				// The dialog stays open when no reference target is found, so the user can pick
				// another element.
				if (typeFound)
					hideContextListDialog();
			}
		} else if (event.getSource() == _cancelButton) {
			hideContextListDialog();
		}
	}

	/**
	 * shows the context list dialog
	 */
	private void showContextListDialog() {
		if (getDialog() != null) {
			getDialog().show();
		}
	}

	/**
	 * hides the comntext list dialog
	 */
	private void hideContextListDialog() {
		if (getDialog() != null) {
			getDialog().hide();
		}
	}

	/**
	 * returns the reference type
	 */
	private Type getReferenceTypeForContext(Type contextType) {

		// check if a context path specification is found
		if (contextType != null && getContextPathTypeName() != null
				&& getContextPathTypeName().length() > 0) {
			Type contextPathType = contextType
					.getChild(getContextPathTypeName());
			if (contextPathType != null && contextPathType.isSimple()) {
				return contextPathType;
			}
		}
		return null;
	}

	/**
	 * jumps to the reference specified with the provided context type
	 */
	private boolean jumpToReference(Type contextType) {
		boolean typeFound = false;
		// define the reference type
		Type referenceType = getReferenceTypeForContext(contextType);

		// if reference type was found, navigate to it
		if (referenceType != null) {
			typeFound = true;
			//hide dialog if visible			
			hideContextListDialog();
			//navigate		
			Type navigationElement = referenceType
					.getRepresentedTreeNodeParent();
			// The tree node is selected first so the editor shows the containing page before
			// dialogs or focus changes.
			TreeNode moveToNode = getEditor().getTreeModel().getNode(
					navigationElement);
			getEditor().selectNode(moveToNode);

			//present dialogs for parent elements when in dialog mode
			//so that the editor is show at the correct location			
			if (referenceType.getParentList() != null
					&& referenceType.getParentList().getXUIDefinition()
							.getStyle().isDialogMode()) {

				// Walking up from the reference, each dialog is inserted at the front, so the
				// outermost list's dialog ends up first and opens first.
				Vector dialogsToShow = new Vector();

				//create internal dialog
				Type parentType = referenceType.getParent();
				// The walk stops at the tree node already selected, since that level is shown in
				// the editor rather than in a dialog.
				while (parentType != null
						&& parentType != navigationElement) {
					if (parentType.getParent() != null
							&& parentType.getParent().isList()) {
						ListVisualizer listView = (ListVisualizer) TypeVisualizerFactory
								.getInstance().getVisualizer(
										parentType.getParent());
						if (listView != null) {
							listView.selectType(parentType);
							JDialog dialog = listView.getEditDialog(
									parentType, null);
							if (dialog != null) {
								dialogsToShow.add(0, dialog);
							}
						}
					}
					parentType = parentType.getParent();
				}

				//focus last view before showing dialogs
				AbstractView referenceView = (AbstractView) TypeVisualizerFactory
						.getInstance().getVisualizer(referenceType);
				if (referenceView != null) {
					// Focus is requested before the dialogs are shown, because showing a modal
					// dialog blocks this thread until it closes.
					referenceView.focusFirstComponent(false);
				}

				//show dialogs
				if (dialogsToShow.size() > 0) {
					for (int index = 0; index < dialogsToShow.size(); index++) {
						JDialog dialog = (JDialog) dialogsToShow.get(index);
						// All dialogs except the last become non-modal so show() returns and the
						// next nested dialog can open; only the innermost stays modal and blocks.
						if (index != dialogsToShow.size() - 1) {
							dialog.setModal(false);
						}
						dialog.show();
					}
				}

			} else { //otherwise focus the view directly

				AbstractView referenceView = (AbstractView) TypeVisualizerFactory
						.getInstance().getVisualizer(referenceType);
				if (referenceView != null) {
					referenceView.focusFirstComponent(false);
				}

			}

			// also stop cell editing if we edit cells
			// using cell editing is not intuitive when using context buttons or links
			if (getModel().getParent() != null
					&& getModel().getParent().getParentList() != null) {
				ListVisualizer view = (ListVisualizer) TypeVisualizerFactory
						.getInstance().getVisualizer(
								getModel().getParent().getParentList());
				if (view != null && view.getDataTable() != null) {
					view.getDataTable().stopCellEditing();
				}
			}

		}
		return typeFound;
	}

	/**
	 * Returns a type path location specifying the target of the reference  
	 * relative to the selected context list element.
	 * Returns the target type for the reference
	 */
	private String getContextPathTypeName() {
		// A null name is recomputed on every call until the path resolves, so an unresolved
		// location is retried on each jump.
		if (_contextPathTypeName == null) {
			Type keySelectorType = getKeySelectorType();
			if (keySelectorType != null && getContextLocation() != null) {

				//make sure the type is an instance
				if (keySelectorType.isList()) {
					// A list key selector is replaced by its editing instance so the XPath
					// resolves against an element rather than the list.
					keySelectorType = ((ListType) keySelectorType)
							.getEditingType();
				}

				Type contextType = TypePathExecuter.getInstance()
						.getTypeForXPath(keySelectorType, getContextLocation(),
								true, true);
				if (contextType != null) {
					_contextPathTypeName = contextType.getName();
				}
			}
		}
		return _contextPathTypeName;
	}

	/**
	 * Returns the names of the elements which define the reference
	 */
	private String getContextLocation() {
		// Caching happens only once a key selector exists; before that, null is returned and
		// lookup repeats.
		if (_contextLocation == null && getKeySelectorType() != null) {
			_contextLocation = getKeySelectorType().getXUIDefinition()
					.getStyle().getKeyContextLocation();
		}
		return _contextLocation;
	}

	/**
	 * Returns the type of the key selector
	 */
	private Type getKeySelectorType() {
		if (_keySelectorType == null && getModel() != null
				&& getModel().getParent() != null
				&& getModel().getParent().getParentList() != null) {
			Type keySelectorType = getModel().getParent().getParentList();
			// Only a parent list that is a key is cached; otherwise null is returned and the check
			// repeats on each call.
			if (keySelectorType.isKey()) {
				_keySelectorType = keySelectorType;
			}
		}

		return _keySelectorType;
	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void setChoosenKeyValue(String xpathRelativeToChoosenKey,
			String newValue) {

	}

	/**
	 * Does nothing in case of a ContextView
	 */
	public void setChoosenKeyContextValue(
			String xpathRelativeToChoosenKeyContext, String newValue) {

	}

	/**
	 * returns the formulae expression defining the description of the context elements
	 */
	private FormulaExpression getContextFormEx() {
		return _contextFormEx;
	}

	/**
	 * updates the lin einfo
	 */
	private void updateLineInfo() {
		if (getContextFormEx() != null) {
			try {
				// The formula is evaluated against the model's parent, the context element, not
				// against the list itself.
				getContextFormEx().setSource(getModel().getParent());
				String lineInfoValue = getContextFormEx().evaluate();

				// A null result keeps the previous text, so the label is not cleared when the
				// formula yields nothing.
				if (lineInfoValue != null) {
					_contextDescription.setText(lineInfoValue);
				}
			} catch (FormulaException ex) {
				// Evaluation failures are only logged; the label keeps its last value.
				LogRegistry.getInstance().error(
						getClass(),
						("Could not evaluate formula expression: "
								+ ex.getMessage()));
			}
		}
	}

	/**
	 * @see java.beans.PropertyChangeListener#propertyChange(java.beans.PropertyChangeEvent)
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		if (evt.getSource() != null && evt.getSource() instanceof Type) {
			// Only changes on types derived from this model refresh the view, so edits elsewhere
			// in the document are ignored.
			if (((Type) evt.getSource()).isDerivedFrom(getModel())) {
				populateView();
			}
		}
	}

	/**
	 * @see java.awt.Component#setFont(java.awt.Font)
	 */
	public void setFont(Font aFont) {
		if (aFont != null && _contextDescription != null) {
			_contextDescription.setFont(aFont);
		}
	}

	/**
	 * @see java.awt.Component#setBackground(java.awt.Color)
	 */
	public void setBackground(Color color) {
		if (color != null) {
			super.setBackground(color);
			if (_contextDescription != null) {
				_contextDescription.setBackground(color);
			}
		}
	}

	/**
	 * @see java.awt.Component#setForeground(java.awt.Color)
	 */
	public void setForeground(Color color) {
		if (color != null && _contextDescription != null) {
			_contextDescription.setForeground(color);
		}
	}

	// creating dialog
	/**
	 * 
	 * creates the context list dialog
	 * @return JDialog	the context list dialog
	 */
	private JDialog getDialog() {
		// The dialog is created once and reused; release() clears it so a later call builds it
		// afresh.
		if (_contextListDialog == null) {
			if (getModel() != null) {
				// Without a model no dialog is built and null is returned, which the show and hide
				// helpers tolerate.
				_contextListDialog = GUITools.createDialogFor(getEditor()
						.getWindow(), true);
				_contextListDialog.getContentPane().setLayout(
						new BorderLayout());

				_contextListDialog
						.addWindowListener(new WindowListener() {
							public void windowOpened(
									WindowEvent e) {
							}

							public void windowIconified(
									WindowEvent e) {
							}

							public void windowDeiconified(
									WindowEvent e) {
							}

							public void windowDeactivated(
									WindowEvent e) {
							}

							public void windowClosing(
									WindowEvent e) {
							}

							public void windowClosed(
									WindowEvent e) {
							}

							public void windowActivated(
									WindowEvent e) {
							}
						});

				// check if it is a key (e.g. only a simple group is possible..)
				if (getModel() instanceof SimpleGroupList) {
					// Selection of element 0 assumes a non-empty list; the button only opens the
					// dialog with more than one element.
					_contextListView = new SimpleGroupListView(getModel());
					// select the first element of the list
					((SimpleGroupListView) _contextListView)
							.selectModel((SimpleGroup) getModel()
									.getDirectChildren().get(0));
				} else if (getModel() instanceof ComplexGroupList) {
					_contextListView = new ComplexGroupListView(
							(ComplexGroupList) getModel());
				}

				// set title
				if (getKeySelectorType() != null) {
					String title = getKeySelectorType().getXUIDefinition()
							.getStyle().getKeyContextDialogLabel();
					if (title == null) {
						// The key's own dialog label wins; this view's label text is only the
						// fallback.
						title = getStyle().getLabelText();
					}
					_contextListDialog.setTitle(title);
				}

				// links to arrange the sequence/alignment of the buttons
				_goToButton = new JButton(GUIComponentNLS.getInstance()
						.getNLSText(getDOM(),
								"button_goto",
								"Go to"));
				_cancelButton = new JButton(GUIComponentNLS.getInstance()
						.getNLSText(getDOM(),
								"button_cancel",
								"Cancel"));
				_goToButton.addActionListener(this);
				_cancelButton.addActionListener(this);
				JPanel buttonPanel = new JPanel(new BorderLayout());
				if (getKeySelectorType() != null) {
					//get buttlon order and alignment
					String okButtonAlignment = _okButtonAlignment;
					String cancelButtonAlignment = _cancelButtonAlignment;
					int okButtonPosition = _okButtonPosition;

					//create buttons in sequence and alignment
					/* The buttons are lays out depending on the alignment
					 *
					 */
					if (okButtonAlignment
							.equalsIgnoreCase(cancelButtonAlignment)) {
						//both buttons have the same alignment -> create Subpanel an add Buttons according sequence
						JPanel buttonBoxPanel = new JPanel();
						buttonBoxPanel.setLayout(new BoxLayout(buttonBoxPanel,
								BoxLayout.X_AXIS));
						if (okButtonPosition == 0) {
							buttonBoxPanel.add(_goToButton);
							buttonBoxPanel.add(_cancelButton);
						} else {
							buttonBoxPanel.add(_cancelButton);
							buttonBoxPanel.add(_goToButton);
						}

						//alignment
						if (okButtonAlignment.equalsIgnoreCase("left")) {
							buttonPanel.add(buttonBoxPanel, BorderLayout.WEST);
						} else if (okButtonAlignment.equalsIgnoreCase("right")) {
							buttonPanel.add(buttonBoxPanel, BorderLayout.EAST);

						} else {
							buttonPanel
									.add(buttonBoxPanel, BorderLayout.CENTER);
						}
					} else {
						//buttons have different alignment-> create Directly on buttonPanel,
						//each at the side of its own alignment, whichever comes first
						buttonPanel.add(_goToButton, okButtonAlignment.equalsIgnoreCase("left") ? BorderLayout.WEST
								: okButtonAlignment.equalsIgnoreCase("right") ? BorderLayout.EAST : BorderLayout.CENTER);
						buttonPanel.add(_cancelButton, cancelButtonAlignment.equalsIgnoreCase("left") ? BorderLayout.WEST
								: cancelButtonAlignment.equalsIgnoreCase("right") ? BorderLayout.EAST : BorderLayout.CENTER);
					}
				} else {
					buttonPanel.add(_goToButton, BorderLayout.WEST);
					buttonPanel.add(_cancelButton, BorderLayout.EAST);
				}

				//define size of dialog
				Dimension dimension = new Dimension(600, 600);
				Point location = new Point(0, 0);
				if (getKeySelectorType() != null) {
					Point tempPoint = (getKeySelectorType().getXUIDefinition()
							.getStyle().getContextDialogLocation());
					Dimension tempDim = (getKeySelectorType()
							.getXUIDefinition().getStyle()
							.getContextDialogSize());
					// The style uses -1 to mean unset; a size or location is taken when either
					// coordinate is set.
					if (tempDim.getHeight() != -1 || tempDim.getWidth() != -1) {
						dimension = tempDim;
					}
					if (tempPoint.getX() != -1 || tempPoint.getY() != -1) {
						location = tempPoint;
					}
				}
				_contextListDialog.setSize(dimension);

				//define location of dialog					
				if (location.getX() == 0 && location.getY() == 0) {
					//center the dialog on the editor window
					Rectangle bounds = getEditor().getWindow().getBounds();
					location.x = bounds.x
							+ (bounds.width - _contextListDialog.getSize().width)
							/ 2;
					location.y = bounds.y
							+ (bounds.height - _contextListDialog.getSize().height)
							/ 2;
				} else {
					//otherwise place it relative to the editor bounds
					Rectangle bounds = getEditor().getBounds();
					// A configured location is an offset from the editor's bounds, not a screen
					// position.
					location.x = (int) bounds.getX() + location.x;
					location.y = (int) bounds.getY() + location.y;
				}
				_contextListDialog.setLocation(location);

				//get scrollPane
				JScrollPane scroller = new JScrollPane(
						(JComponent) _contextListView);
				//add components to reference dialog
				_contextListDialog.getContentPane().add(scroller,
						BorderLayout.CENTER);
				_contextListDialog.getContentPane().add(buttonPanel,
						BorderLayout.SOUTH);
			}
		}
		return _contextListDialog;
	}

}
