/*
 * Wraps a modal Swing dialog that shows a caller's component above an OK/Cancel button bar, and
 * adds static helpers for error, information, warning, confirm and delete-confirmation option
 * panes. The constructor builds the dialog and button bar, then attaches the content and hooks
 * this object as key and container listener over the whole component tree. The buttons, the Escape
 * and Enter keys and the optional external listener all end by hiding the dialog, and the cancel
 * flag records whether the user backed out. Callers read isCanceled after the dialog closes and
 * should call release to unhook the listeners.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.swing.ui.editor.AbstractEditorPanel;
import com.jgoodies.forms.layout.ColumnSpec;
import com.jgoodies.forms.layout.FormLayout;
import com.jgoodies.forms.layout.RowSpec;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ContainerEvent;
import java.awt.event.ContainerListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.PrintWriter;
import java.io.StringWriter;

import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextArea;

public class Dialog
	implements ActionListener, ContainerListener, KeyListener {

	/**
	 * Owner component handed to GUITools.createDialogFor when the dialog is built.
	 */
	private Component _root = null;

	/**
	 * Stays null until setContent or getContent runs; getContent swaps a null for an empty
	 * placeholder panel.
	 */
	private Component _content = null;
	
	/**
	 * May be null; when it carries table info, that info drives the button alignments and the OK
	 * button position.
	 */
	private Type _rootType = null;
	
	/**
	 * External listener that gets OK and Cancel clicks and the synthetic event from Enter; null
	 * means none.
	 */
	private ActionListener _dialogListener;
	
	private JDialog _dialog = null;

	private JButton _okButton = null;
	
	private JButton _cancelButton = null;

	private JPanel _editButtonPanel;

	/**
	 * -1 means not yet chosen; getDialogButtonBar resolves it, first from the type's table info
	 * and then from DEFAULT_OK_BUTTON_SEQUENCE.
	 */
	private int _OkButtonSequence = -1;
	
	/**
	 * Only ever set to true, by the Cancel button or Escape, so once set it stays set for the life
	 * of this instance.
	 */
	private boolean _wasCanceled = false;

	public static final int DEFAULT_OK_BUTTON_SEQUENCE = 1;
	
	/**
	 * These labels are looked up once, when the class loads, so the static option panes keep that
	 * language even if the NLS texts change later.
	 */
	private static String okText = GUIComponentNLS.getInstance().getNLSText("button_ok", "Ok");
	
	private static String cancelText = GUIComponentNLS.getInstance().getNLSText("button_cancel", "Cancel");
	
	/**
	 * Button labels for OK_CANCEL option panes; the panes return the index picked, 0 for OK and 1
	 * for Cancel.
	 */
	private static Object[] okCancelSequence = new Object[] { okText, cancelText };

	private static Object[] okSequence = new Object[] { okText };


	public Dialog(Component root, Type rootType) {
		this(root, (Component) null, rootType);
	}	

	public Dialog(Component root, Type rootType, int okButtonSequence) {
		this(root, (Component) null, rootType, okButtonSequence);
	}

	public Dialog(Component root, Component content, Type rootType) {
		this(root, content, rootType, -1);
	}

	/**
	 * The order matters: build creates the dialog and the buttons that setContent and the listener
	 * walk depend on. The recursive hook then reaches every component present at that point,
	 * including the button bar.
	 */
	public Dialog(Component root, Component content, Type rootType, int okButtonSequence) {
		_root = root;
		_rootType = rootType;
		_OkButtonSequence = okButtonSequence; 
		build();
		setContent(content);		
		addKeyAndContainerListenerRecursively(getDialog());
	}

	/**
	 * The scroll pane wraps whatever getContent returns now. From the constructor that is a new
	 * empty placeholder, because _content is set only afterwards by setContent.
	 */
	public JDialog build() {
		setDialog(GUITools.createDialogFor(_root, true));
		String dialogText = GUIComponentNLS.getInstance().getNLSText("dialog_formulaEditor", "Formula Editor");
		getDialog().setTitle(dialogText);

		// Every handler is empty, so closing the window does not set the cancel flag.
		getDialog().addWindowListener(new WindowListener() {
			public void windowActivated(WindowEvent e) { }

			public void windowClosed(WindowEvent e) { }

			public void windowClosing(WindowEvent e) { }

			public void windowDeactivated(WindowEvent e) { }

			public void windowDeiconified(WindowEvent e) { }

			public void windowIconified(WindowEvent e) { }

			public void windowOpened(WindowEvent e) { }
		});
		getDialog().setSize(600, 450);

		// The constructor's recursive walk adds this listener to the dialog a second time, and
		// release removes it twice to match.
		getDialog().addKeyListener(this);

		JScrollPane expandedScrollPane = new JScrollPane(getContent());
		
		getDialog().getContentPane().add(expandedScrollPane,BorderLayout.CENTER);
	
		getDialog().getContentPane().add(getDialogButtonBar(), BorderLayout.SOUTH);

		return getDialog();
		
	}

	/**
	 * Built once and cached. With no table info the defaults "left" and "right" differ, which
	 * leads to the split layout. For example, a type whose table info gives "right" for both
	 * buttons and position 0 gets one horizontal box holding OK then Cancel, docked EAST. Any
	 * position other than 0 puts Cancel first.
	 */
	private JPanel getDialogButtonBar() {
		if (_editButtonPanel == null) {
			_editButtonPanel = new JPanel(new BorderLayout());

			String okButtonAlignment = "left";
			String cancelButtonAlignment = "right";
			if (_rootType != null && _rootType.getXUIDefinition().getStyle().getTableInfo()!=null) {
				okButtonAlignment = _rootType.getXUIDefinition().getStyle().getTableInfo().getOkButtonAlignment();
				cancelButtonAlignment = _rootType.getXUIDefinition().getStyle().getTableInfo().getCancelButtonAlignment();
				// An explicit sequence from the constructor wins over the table info; only the -1
				// marker is replaced.
				if (_OkButtonSequence == -1) {
					_OkButtonSequence = _rootType.getXUIDefinition().getStyle().getTableInfo().getOkButtonSeqPos();
				}
			}
			// Covers both a null type and table info that returned -1, so the value is never -1
			// after this point.
			if (_OkButtonSequence == -1) {
				_OkButtonSequence = DEFAULT_OK_BUTTON_SEQUENCE;
			}
			if (okButtonAlignment.equalsIgnoreCase(cancelButtonAlignment)) {
				JPanel buttonBoxPanel = new JPanel();
			    buttonBoxPanel.setLayout(new BoxLayout(buttonBoxPanel,BoxLayout.X_AXIS));
			    if (_OkButtonSequence == 0) {
					buttonBoxPanel.add(getOkButton());
    					buttonBoxPanel.add(getCancelButton());
			    } else {
    					buttonBoxPanel.add(getCancelButton());
    					buttonBoxPanel.add(getOkButton());
			    }
			    // The box follows the OK alignment string; any value other than left or right
			    // centers it.
			    if (okButtonAlignment.equalsIgnoreCase("left")) {
				_editButtonPanel.add(buttonBoxPanel, BorderLayout.WEST);
			    } else if (okButtonAlignment.equalsIgnoreCase("right")) {
				_editButtonPanel.add(buttonBoxPanel, BorderLayout.EAST);
			    } else {
				_editButtonPanel.add(buttonBoxPanel, BorderLayout.CENTER);
			    }
			} else {
				if (_OkButtonSequence == 0) {
					_editButtonPanel.add(getOkButton(), BorderLayout.WEST);
		   			_editButtonPanel.add(getCancelButton(), BorderLayout.EAST);
				} else {
					_editButtonPanel.add(getCancelButton(), BorderLayout.EAST);
				}
				_editButtonPanel.add(getOkButton(), BorderLayout.WEST);  					
			}
		}
		return _editButtonPanel;
	}

	/**
	 * Centers the dialog over the given component and keeps the top-left corner at 0 or above. For
	 * example, a container at x=100 and 800 wide with the dialog 600 wide gives x = 100 + 200/2 =
	 * 200. A container at x=0 and 400 wide gives -100, which is clamped to 0. With a null
	 * container the bounds become an empty rectangle at the origin.
	 */
	public void computeDialogBounds(Component containerComponent){
		Rectangle result = new Rectangle(0, 0, 0, 0);
		if (containerComponent != null && getDialog() != null) {
			int x = containerComponent.getX() + (containerComponent.getWidth() - getDialog().getWidth()) / 2;
			int y = containerComponent.getY() + (containerComponent.getHeight() - getDialog().getHeight()) / 2;
			x = (x >= 0) ? x : 0;
			y = (y >= 0) ? y : 0;
			result.x = x;
			result.y = y;
			result.width = getDialog().getWidth();
			result.height = getDialog().getHeight();
		}
		getDialog().setBounds(result);
	}

	/**
	 * A non-null component is added to the content pane directly, not into the scroll pane that
	 * build created around the placeholder.
	 */
	public void setContent(Component content) {
		if (content != null) {
			getDialog().getContentPane().add(content);
		}
		_content = content;
	}

	private Component getContent() {
		if (_content == null) {
			_content = new JPanel();
		}
		return _content;
	}

	public void setUndecorated(boolean undecorated) {
		getDialog().setUndecorated(undecorated);
	}

	public void setSize(Dimension d) {
		getDialog().setSize(d);
	}

	public void setLocation(int x, int y) {
		getDialog().setLocation(x, y);
	}

	public void setLocation(Point location) {
		getDialog().setLocation(location.x, location.y);
	}

	public void setVisible(boolean visible) {
		getDialog().setVisible(visible);
	}

	public void setTitle(String title) {
		getDialog().setTitle(title);
	}

	/**
	 * Colors the content pane and the button bar, but not the scroll pane or the content inside
	 * them.
	 */
	public void setBackground(Color c) {
		getDialog().getContentPane().setBackground(c);
		getDialogButtonBar().setBackground(c);
	}

	public void setForeground(Color c) {
		getDialog().getContentPane().setForeground(c);
		getDialogButtonBar().setForeground(c);
	}

	public void doLayout() {
		getDialog().doLayout();
	}

	public void repaint() {
		getDialog().repaint();
	}

	public int getWidth() {
		return getDialog().getWidth();
	}

	public int getHeight() {
		return getDialog().getHeight();
	}

	/**
	 * Undoes the listener wiring: the external listener on both buttons, the direct key listener
	 * on the dialog and the recursive key and container listeners. This object stays registered as
	 * an action listener on the buttons.
	 */
	public void release() {
		if (getDialogListener() != null) {
			getOkButton().removeActionListener(getDialogListener());
			getCancelButton().removeActionListener(getDialogListener());
		}
		getDialog().removeKeyListener(this);
		removeKeyAndContainerListenerRecursively(getDialog());
	}

	private void setOkButton(JButton _okButton) {
		this._okButton = _okButton;
	}

	/**
	 * Lazily created. During construction the external listener is still null at this point, and a
	 * null listener added to a Swing button is ignored, so setDialogListener is what attaches it
	 * later.
	 */
	private JButton getOkButton() {
		if (_okButton == null) {
			setOkButton(new JButton(getOKButtonName()));
			getOkButton().addActionListener(getDialogListener());
			getOkButton().addActionListener(this);
		}
		return _okButton;
	}

	public static String getOKButtonName () {
		return GUIComponentNLS.getInstance().getNLSText("button_ok", "Ok");
	}

	public static String getCANCELButtonName () {
		return GUIComponentNLS.getInstance().getNLSText("button_cancel", "Cancel");
	}

	private void setCancelButton(JButton _cancelButton) {
		this._cancelButton = _cancelButton;
	}

	private JButton getCancelButton() {
		if (_cancelButton == null) {
			setCancelButton(new JButton(getCANCELButtonName()));		
			getCancelButton().addActionListener(getDialogListener());
			getCancelButton().addActionListener(this);
		}
		return _cancelButton;
	}

	// from ActionListener

	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == getCancelButton()) {
			setCanceled(true);
		}
		getDialog().setVisible(false);
	}

	public void setModal(boolean b) {
		getDialog().setModal(b);
	}

	/**
	 * The buttons already exist by the time any caller can reach this, so the listener is added to
	 * each of them once here.
	 */
	public void setDialogListener(ActionListener dialogListener) {
		_dialogListener = dialogListener;

		getOkButton().addActionListener(dialogListener);
		getCancelButton().addActionListener(dialogListener);
	}

	/**
	 * Same centering and clamping as the instance method, but it returns the rectangle and leaves
	 * the dialog's bounds alone.
	 */
	public static Rectangle computeDialogBounds(Component window, Component dialog) {
		Rectangle result = new Rectangle(0, 0, 0, 0);
		if (window != null && dialog != null) {
			int x = window.getX() + (window.getWidth() - dialog.getWidth()) / 2;
			int y = window.getY() + (window.getHeight() - dialog.getHeight()) / 2;
			x = (x >= 0) ? x : 0;
			y = (y >= 0) ? y : 0;
			result.x = x;
			result.y = y;
			result.width = dialog.getWidth();
			result.height = dialog.getHeight();
		}

		return result;
	}

	private ActionListener getDialogListener() {
		return _dialogListener;
	}

	/**
	 * Covering every component lets Enter and Escape work wherever focus sits. The container
	 * listener also covers children added later.
	 */
	private void addKeyAndContainerListenerRecursively(Component c) {
		c.addKeyListener(this);
		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.addContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				addKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}

	private void removeKeyAndContainerListenerRecursively(Component c) {
		c.removeKeyListener(this);
		if (c instanceof Container) {
			Container cont = (Container) c;
			cont.removeContainerListener(this);
			Component[] children = cont.getComponents();
			for (int i = 0; i < children.length; i++) {
				removeKeyAndContainerListenerRecursively(children[i]);
			}
		}
	}

	// from ContainerListener

	public void componentAdded(ContainerEvent e) {
		// Keeps components added after construction under the same Enter and Escape handling.
		addKeyAndContainerListenerRecursively(e.getChild());
	}

	public void componentRemoved(ContainerEvent e) {
		removeKeyAndContainerListenerRecursively(e.getChild());
	}

	// from KeyListener

	public void keyPressed(KeyEvent e) {
		int code = e.getKeyCode();
		// Escape counts as a cancel and hides the dialog without notifying the external listener.
		if (code == KeyEvent.VK_ESCAPE) {
			setCanceled(true);
			setVisible(false);
		} else if (code == KeyEvent.VK_ENTER) {
			if (getDialogListener() != null) {
				getDialogListener().actionPerformed(new ActionEvent(e.getSource(), ActionEvent.ACTION_PERFORMED, getOkButton().getActionCommand()));
			}
			setVisible(false);
		}
	}

	public void keyReleased(KeyEvent e) { }

	public void keyTyped(KeyEvent e) { }
	
	private void setCanceled(boolean _wasCanceled) {
		this._wasCanceled = _wasCanceled;
	}

	/**
	 * Only meaningful after the dialog has been hidden. Closing the window through its frame
	 * leaves this false.
	 */
	public boolean isCanceled() {
		return _wasCanceled;
	}

	private void setDialog(JDialog _dialog) {
		this._dialog = _dialog;
	}
	
	public JDialog getDialogComponent() {
		return getDialog();
	}

	private JDialog getDialog() {
		return _dialog;
	}	

	/**
	 * The single-message helpers each ask BrireLinProperties for a fresh parent frame on every
	 * call. All static helpers synchronize on the class, so only one runs at a time.
	 */
	public static synchronized void showErrorDialog(String message) {
		showErrorDialog(BrireLinProperties.getInstance().createDialogFrame(), message);
	}

	public static synchronized void showInformationDialog(String message) {
		showInformationDialog(BrireLinProperties.getInstance().createDialogFrame(), message);
	}

	public static synchronized int showConfirmDialog(String message) {
		return showConfirmDialog(BrireLinProperties.getInstance().createDialogFrame(), message);
	}

	public static synchronized void showWarningDialog(String message) {
		showWarningDialog(BrireLinProperties.getInstance().createDialogFrame(), message);
	}

	public static synchronized void showErrorDialog(Component parent, String message) {
		String title = GUIComponentNLS.getInstance().getNLSText("dialog_error", "Error");
		showErrorDialog(parent, message, title);
	}
	
	/**
	 * The message goes into a read-only text area inside a 640x256 scroll pane, so long text
	 * scrolls instead of stretching the pane.
	 */
	public static synchronized void showErrorDialog(Component parent, String message, String title) {
		JTextArea textA = new JTextArea(message);
		textA.setEditable(false);
		JScrollPane sp = new JScrollPane(textA);
		sp.setPreferredSize(new Dimension(640, 256));
		JOptionPane.showOptionDialog(parent, sp, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, okSequence, null);
	}

	/**
	 * With a throwable, the message and its printed stack trace appear on two tabs; with null,
	 * only the message pane is shown.
	 */
	public static synchronized void showErrorDialog(Component parent, String message, Throwable t, String title) {
		Component errorContainer = null;
		JTextArea textA = new JTextArea(message);
		textA.setEditable(false);
		JScrollPane sp = new JScrollPane(textA);
		sp.setPreferredSize(new Dimension(640, 256));
		if (t != null) {
			String messageTitle= GUIComponentNLS.getInstance().getNLSText("checkbox_message", "Message");
			String detailTitle= GUIComponentNLS.getInstance().getNLSText("dialog_details", "Details");
			JTabbedPane tabP = new JTabbedPane();
			StringWriter errorWriter = new StringWriter();
			PrintWriter pw = new PrintWriter(errorWriter);
			t.printStackTrace(pw);
			JTextArea exA = new JTextArea(errorWriter.toString());
			exA.setEditable(false);
			JScrollPane spEx = new JScrollPane(exA);
			spEx.setPreferredSize(new Dimension(640, 256));
			tabP.addTab(messageTitle, sp);
			tabP.addTab(detailTitle, spEx);
			errorContainer = tabP;
		} else {
			errorContainer = sp;
		}
		JOptionPane.showOptionDialog(parent, errorContainer, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, okSequence, null);
	}

	public static synchronized void showErrorDialog(Component parent, Component content, String title) {
		JOptionPane.showOptionDialog(parent, content, title, JOptionPane.YES_NO_OPTION, JOptionPane.ERROR_MESSAGE, null, okSequence, null);
	}

	public static synchronized void showInformationDialog(Component parent, String message) {
		String title = GUIComponentNLS.getInstance().getNLSText("dialog_info", "Information");
		showInformationDialog(parent, title, message);
	}

	public static synchronized void showInformationDialog(Component parent, String title, String message) {
		JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.INFORMATION_MESSAGE, null, okSequence, null);
	}	

	/**
	 * Returns the index of the button picked: 0 for OK, 1 for Cancel, or JOptionPane.CLOSED_OPTION
	 * when the pane is closed.
	 */
	public static synchronized int showComponentDialog(Component component, String title) {
		return showComponentDialog(BrireLinProperties.getInstance().createDialogFrame(), component, title);
	}

	public static synchronized int showComponentDialog(Component parent, Component component, String title) {
		return JOptionPane.showOptionDialog(parent, component, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.PLAIN_MESSAGE, null, okCancelSequence, null);
	}
	
	public static synchronized int showConfirmDialog(Component parent, String message) {
		String title = GUIComponentNLS.getInstance().getNLSText("dialog_info", "Information");
		return showConfirmDialog(parent, title, message);
	}

	public static synchronized int showConfirmDialog(Component parent, String title, String message) {
		return JOptionPane.showOptionDialog(parent, message, title, JOptionPane.OK_CANCEL_OPTION, JOptionPane.QUESTION_MESSAGE, null, okCancelSequence, null);
	}

	public static synchronized void showWarningDialog(Component parent, String message) {
		String title = GUIComponentNLS.getInstance().getNLSText("dialog_warning", "Warning");
		showWarningDialog(parent, message, title);
	}

	public static synchronized void showWarningDialog(Component parent, String message,  String title) {
		JOptionPane.showOptionDialog(parent, message, title, JOptionPane.YES_NO_OPTION, JOptionPane.WARNING_MESSAGE, null, okSequence, null);
	}	
	
	/**
	 * Returns true without asking when the editor has no workspace. Otherwise only Yes (index 0)
	 * returns true; No, Cancel and closing the pane all return false.
	 */
	public static boolean showListDeletionDialog(Type viewType, Type typeToDelete) {
		boolean deleteListItem = true;
		Document dom = viewType.getDOM();		
		AbstractEditorPanel editor = dom.getEditor();
		int selection = 0;
		Object message = viewType.getXUIDefinition().getStyle().getDeletionConfirmationMessageText();
		// A missing or empty style message, or one that merely repeats the view type's name, is
		// replaced by the generic confirmation text.
		if (message == null || ((String)message).length() == 0 || message.equals(viewType.getName())){
			message = GUIComponentNLS.getInstance().
					getNLSText(dom,
							"message_deletion_confirmation",
							"Do you really want to delete the selected item?");
		}
		Object [] options = {
				GUIComponentNLS.getInstance().getNLSText(dom, "button_yes", "Yes"),
				GUIComponentNLS.getInstance().getNLSText(dom, "button_no", "No"),
				GUIComponentNLS.getInstance().getNLSText(dom, "button_cancel", "Cancel")
					};
		String dialogTitle = GUIComponentNLS.getInstance().
				getNLSText(dom,
						"dialog_deletion_confirmation",
						"Delete Selected Item");
		if (editor.getWorkspace() != null) {
			selection = 
			  JOptionPane.showOptionDialog(editor.getWorkspace(),
				message,
				dialogTitle,	                            	
						JOptionPane.YES_NO_CANCEL_OPTION,
						JOptionPane.QUESTION_MESSAGE,
						null,     //do not use a custom Icon
						options,  //the titles of buttons
						options[0]); //default button title
			if (selection != 0) deleteListItem = false;
		}
		return deleteListItem;
	}	

	/**
	 * A one-column form with eight preferred-height rows. Rows 1 to 6 hold a warning line, a
	 * spacer, the item's display value (empty when the style has none), a spacer, the usage line
	 * and a spacer.
	 */
	private static JPanel buildKeyRefErrorPanel(Type typeToDelete, String message) {
		
		int listSize = 1;
		RowSpec [] rowSpec = new RowSpec[7 + listSize];
		for (int i=0; i < listSize+7 ; i++) {
			rowSpec[i] = new RowSpec("p");
		}
		ColumnSpec [] colSpec = new ColumnSpec[1];
		colSpec[0] = new ColumnSpec("p");
		FormLayout formLayout = new FormLayout(colSpec, rowSpec);

		JPanel messagePanel = new JPanel(formLayout);

		String contextDeletionWarning= GUIComponentNLS.getInstance().
		getNLSText(typeToDelete.getDOM(),
				"message_context_item_deletion_warning",
				"The following object cannot be deleted:");
		
		JLabel message1 = new JLabel(contextDeletionWarning);
		messagePanel.add( message1 ,"1,1,L,C");

		messagePanel.add(new JLabel(" "), "1,2,C,C");
		
		String contextItemValue = "";  
		if(typeToDelete.getXUIDefinition().getStyle().hasDisplayValue()){
			contextItemValue = typeToDelete.getXUIDefinition().getStyle().getDisplayValue();  
		}
		JLabel message2 = new JLabel(contextItemValue);
		messagePanel.add( message2 ,"1,3,L,C");
		
		messagePanel.add(new JLabel(" "), "1,4,C,C");
		
		String useOfContextMessage = GUIComponentNLS.getInstance().
		getNLSText(typeToDelete.getDOM(),
				"message_context_items_usage",
				"It is still referenced in the following context(s):");

		JLabel message3 = new JLabel(useOfContextMessage); 
		messagePanel.add( message3 ,"1,5,L,C");

		messagePanel.add(new JLabel(" "), "1,6,C,C");
	
		JLabel messageLabel = new JLabel(message);
		messagePanel.add(messageLabel, "1,"+message+",L,C");

		return messagePanel;
	}
	
	/**
	 * Reads the field directly; it is set once the constructor has run build.
	 */
	public Container getContentPane() {
		return _dialog.getContentPane();
	}
	
	
}
