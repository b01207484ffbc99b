/*
 * Shows the validation errors of the workspace's document in a combo box. A left button shows the
 * selected error's icon and a right button moves focus to the component holding that error. The
 * bar registers itself as a validation listener while it is built and loads the errors that
 * already exist; after that, validationChanged removes, clears, rebuilds or adds entries for each
 * event. When the global definition does not ask for chronological order, errors are kept sorted
 * in a TreeSet and the combo is refilled from it; otherwise they are appended in arrival order.
 * release() unregisters the listener and disposes the dialog and table.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.error.ErrorTypeComparator;
import com.brirelin.core.type.ErrorController;
import com.brirelin.core.type.TypeController;
import com.brirelin.core.type.ValidationChangeEvent;
import com.brirelin.core.type.ValidationChangeListener;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.swing.ui.beans.MessageTable;
import com.brirelin.swing.ui.tools.FocusHelper;
import com.brirelin.swing.ui.tools.GUITools;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Iterator;
import java.util.TreeSet;
import java.util.Vector;

import javax.swing.ComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.ScrollPaneConstants;

public class ErrorMessageStatusBar extends JPanel 	implements 	ActionListener,
												    ValidationChangeListener, MouseListener{


	private static final String COMPONENT_FOCUS_IMAGE = "com/brirelin/core/images/files/focusComponent_24x24.gif";

	private JButton _focusComponentButton;
	private JButton _messageTypeButton;
	private JComboBox _comboBox;
	private TypeWorkspace _workspace;
	private AbstractEditorPanel _editor;
	private JDialog _dialog;
	private MessageTable _messageTable;

	/**
	 * Used only in sorted mode; ordering and equality come from ErrorTypeComparator, so two errors
	 * the comparator ranks as equal take a single slot.
	 */
	private TreeSet _treeSet = new TreeSet(new ErrorTypeComparator());
	private JPanel _messageTablePanel;


	/**
	 * ErrorMesageStatusBar
	 */
	public ErrorMessageStatusBar(TypeWorkspace workspace, AbstractEditorPanel editor){
		_workspace = workspace;
		_editor= editor;
		init();
	}

	/**
	 * actionPerformed
	 */
	public void actionPerformed(ActionEvent e) {
		// The combo fires this on every selection change, including those caused by addItem,
		// removeItem and removeAllItems, so the tooltip and icon follow whatever ends up selected.
		if(e.getSource()==_comboBox){
			com.brirelin.core.error.Error error= (com.brirelin.core.error.Error) _comboBox.getSelectedItem();

			if(_comboBox.getSelectedItem() != null){

				//set the new tooltipText for focuscomponentButton
				com.brirelin.core.error.Error errorToShow = (com.brirelin.core.error.Error) _comboBox.getSelectedItem();
				_focusComponentButton.setToolTipText(errorToShow.getHolderXPath());

				setErrorIcon(error);
				_messageTypeButton.setEnabled(true);
				_comboBox.setEnabled(true);
				_focusComponentButton.setEnabled(true);
			}else {
				//nothing selected, so disable the controls
				_messageTypeButton.setEnabled(false);
				_comboBox.setEnabled(false);
				_focusComponentButton.setEnabled(false);
			}
		}
	}

	/**
	 * init
	 */
	private void init(){
		setLayout(new BorderLayout());

		Dimension buttonSize= new Dimension(26,26);

		// Registered before any errors are loaded, so no event is missed; release() must remove it
		// again.
		_workspace.getDOM().getController().getErrorController().addValidationChangeListener(this);

		_comboBox= new JComboBox();
		_comboBox.setBackground(Color.lightGray);
		_comboBox.setForeground(Color.blue);
		_comboBox.addActionListener(this);
		_comboBox.setPreferredSize(buttonSize);
		_comboBox.setMinimumSize(new Dimension(0,0));
		_comboBox.setEnabled(false);
		// The cast assumes the look and feel supplies a JTextField editor; disabling it with blue
		// disabled text makes messages read-only, blue on gray.
		JTextField statusTextField=(javax.swing.JTextField)_comboBox.getEditor().getEditorComponent();
		statusTextField.setEnabled(false);
    	statusTextField.setDisabledTextColor(Color.blue);
    	statusTextField.setBackground(Color.lightGray);

		_focusComponentButton= new JButton(BrireLinProperties.getImageIcon(COMPONENT_FOCUS_IMAGE));
		_focusComponentButton.addMouseListener(this);
		_focusComponentButton.setEnabled(false);
		_focusComponentButton.setPreferredSize(buttonSize);
		_focusComponentButton.setMaximumSize(buttonSize);
		_focusComponentButton.setMinimumSize(buttonSize);
		_focusComponentButton.setSize(buttonSize);
		// A mouse click on this button will not request keyboard focus.
		_focusComponentButton.setRequestFocusEnabled(false);

		_messageTypeButton= new JButton();
		_messageTypeButton.addMouseListener(this);
		_messageTypeButton.setVisible(true);
		_messageTypeButton.setEnabled(false);
		_messageTypeButton.setPreferredSize(buttonSize);
		_messageTypeButton.setMaximumSize(buttonSize);
		_messageTypeButton.setMinimumSize(buttonSize);
		_messageTypeButton.setSize(buttonSize);
		_messageTypeButton.setRequestFocusEnabled(false);

		add(_messageTypeButton,BorderLayout.WEST);
		add(_comboBox, BorderLayout.CENTER);
		add(_focusComponentButton,BorderLayout.EAST);
		// Runs last because showMessage needs the buttons and combo created above.
		initializeValidationErrors(_workspace.getDOM().getController());
	}

	/**
	 * release the error message bar
	 */
	public void release(){
		// The null guards let release() run twice; after the first call _workspace is null and
		// unregistering is skipped.
		if(_workspace!=null && _workspace.getDOM()!=null && _workspace.getDOM().getController()!=null){
			_workspace.getDOM().getController().getErrorController().removeValidationChangeListener(this);
		}
		_workspace =null;

		if(_dialog!=null){
			_dialog.setVisible(false);
			_dialog.dispose();
			_dialog = null;
		}
		if(_messageTablePanel!=null){

			_messageTablePanel.setVisible(false);
			_messageTablePanel =null;
		}

		if(_messageTable!=null){
			_messageTable.release();
			_messageTable=null;
		}
	}

	/**
	 * removeMessage
	 */
	private void removeMessage(com.brirelin.core.error.Error error){

		// Linear search by equals; only the first match is removed, and selecting index 0
		// afterwards refreshes tooltip and icon through actionPerformed.
		ComboBoxModel model =_comboBox.getModel();
		for(int i =0;i<model.getSize();i++){
			if(model.getElementAt(i).equals(error)){
				_comboBox.removeItemAt(i);
				break;
			}
		}
		if(_comboBox.getItemCount() > 0){
			_comboBox.setSelectedIndex(0);
		}
		_treeSet.remove(error);
	}

	/**
	 * resets the errormesagestatusbar
	 */
	public void reset(){
		_comboBox.removeAllItems();
		_treeSet.clear();
	}

	/**
	 * showMessage
	 */
	private void showMessage(com.brirelin.core.error.Error error){
		// A null error is ignored. Any equal entry already listed is removed first, so a recurring
		// error appears once.
		if(error != null){
			//at first remove the old errorstrings
			ComboBoxModel model =_comboBox.getModel();
			for(int i =0;i<model.getSize();i++){
				if(model.getElementAt(i).equals(error)){
					_comboBox.removeItemAt(i);
					break;
				}
			}
			// An error that needs acceptance enables only the message-type button. Note that
			// validationChanged re-enables the combo and focus button afterwards whenever items
			// remain.
			if(error.isNeedingUserAcceptance()){
				_messageTypeButton.setEnabled(true);
				_comboBox.setEnabled(false);
				_focusComponentButton.setEnabled(false);
			}else{
				_messageTypeButton.setEnabled(false);
				_comboBox.setEnabled(true);
				_focusComponentButton.setEnabled(true);
			}
			_focusComponentButton.setToolTipText(error.getHolderXPath());
			// Sorted mode: the combo is emptied and refilled in comparator order, e.g. set A,C
			// plus new B gives A,B,C with B selected.
			if(! _workspace.getDOM().getGlobalDefinition().isUsingChronErrorSequence()){//sortering
				 _treeSet.add(error);

				 //leegmaken van de combobox
				 _comboBox.removeAllItems();

				Iterator it = _treeSet.iterator();
				while(it.hasNext()){
					com.brirelin.core.error.Error tempError = (com.brirelin.core.error.Error)it.next();
					_comboBox.addItem(tempError);
				}
				_comboBox.setSelectedItem(error);
				setErrorIcon(error);
				return;
			}
			// Chronological mode: the error goes to the end of the list.
			_comboBox.addItem(error);
			_comboBox.setSelectedItem(error);
			setErrorIcon(error);
			return;
		}
	}

	/**
	 * update all the ErrorMessages in the Combobox
	 */
	private void updateAll(ValidationChangeEvent event){
		// A full validation replaces the list. getErrors() yields Vectors of errors, which are
		// flattened here. reset() empties the combo and the tree set; the tree set is rebuilt
		// only in sorted mode.
		reset();

		// The event source must be the core Document; its controller supplies the current error
		// set.
		TypeController controller = ((Document)event.getSource()).getController();
		ErrorController errorController =controller.getErrorController();
		if(errorController.hasValidationErrors()){
			Enumeration typeErrors = errorController.getErrors().elements();
			// In chronological mode the tree set stays empty after reset(), so later sorted
			// inserts start from nothing.
			if(! _workspace.getDOM().getGlobalDefinition().isUsingChronErrorSequence()){//sortering

				//vernieuweg de treeset de elementen worden dan toch gesorteerd met een comparator
				_treeSet = new TreeSet(new ErrorTypeComparator());

				while(typeErrors.hasMoreElements()){
					Vector errors = (Vector)typeErrors.nextElement();
					for(int i=0; i<errors.size();i++){
						com.brirelin.core.error.Error error = (com.brirelin.core.error.Error) errors.get(i);
						_treeSet.add(error);
					}
				}
				Iterator it = _treeSet.iterator();
				while(it.hasNext()){
					com.brirelin.core.error.Error tempError = (com.brirelin.core.error.Error)it.next();
					_comboBox.addItem(tempError);
				}
			}else{

				while(typeErrors.hasMoreElements()){
					Vector errors = (Vector)typeErrors.nextElement();
					for(int i=0; i<errors.size();i++){
						com.brirelin.core.error.Error error = (com.brirelin.core.error.Error) errors.get(i);
						_comboBox.addItem(error);
					}
				}
			}
		}
	}

	/**
	 * setErrorIcon
	 * @param error
	 */
	private void setErrorIcon(com.brirelin.core.error.Error error){
		// A null error, or a missing button, clears the icon.
		if(error != null && _messageTypeButton != null){
			_messageTypeButton.setIcon(error.getMessageIcon());
		}else {
			_messageTypeButton.setIcon(null);
		}

	}

	/**
	 * @see ValidationChangeListener#validationChanged(ValidationChangeEvent)
	 */
	public void validationChanged(ValidationChangeEvent event) {
		// Checked in this order; the first flag that is set decides, so an event marked both
		// resolved and occurring only removes.
		if(event.isResolved()){
			removeMessage(event.getError());
		}else if(event.isResolvedAll()){
			reset();
		}else if(event.isFullDOMValidation()){
			updateAll(event);
		}else if(event.isOccuring()){
			showMessage(event.getError());
		}

		// After every event the controls are synced to the list: empty means no icon and
		// everything disabled.
		if(_comboBox.getItemCount() == 0 ){
			setErrorIcon(null);
			_messageTypeButton.setEnabled(false);
			_comboBox.setEnabled(false);
			_focusComponentButton.setEnabled(false);
		}else{
			_comboBox.setEnabled(true);
			_focusComponentButton.setEnabled(true);
		}
	}

	/**
	 * mouseExited
	 */
	public void mouseExited(MouseEvent e){}

	/**
	 * mouseReleased
	 */
	public void mouseReleased(MouseEvent e){}

	/**
	 * mouseEntered
	 */
	public void mouseEntered(MouseEvent e){}

	/**
	 * mousePressed
	 */
	public void mousePressed(MouseEvent e){}

	/**
	 * MouseClicked
	 */
	public void mouseClicked(MouseEvent e) {

		//get the error to pick the component
		com.brirelin.core.error.Error error = (com.brirelin.core.error.Error)_comboBox.getSelectedItem();

		// Clicks act on the selected combo item; with an empty list nothing happens.
		if(error != null){
			if(e.getSource()==_messageTypeButton){

				// Only errors that need acceptance are dismissed by a single click; they leave the
				// bar first, then are reset and removed from their holder's DOM error controller.
				if(e.getClickCount()==1){

					if(error.isNeedingUserAcceptance()){
						removeMessage(error);
						if(_comboBox.getItemCount() == 0 ){
							setErrorIcon(null);

							_focusComponentButton.setEnabled(false);
							_comboBox.setEnabled(false);
							_messageTypeButton.setEnabled(false);
						}else{
							_comboBox.setEnabled(true);
							_focusComponentButton.setEnabled(true);
						}

						error.resetError();
						error.getErrorHolder().getDOM().getController().getErrorController().removeError(error);
					}

				}else if(e.getClickCount()==2){
					// AWT delivers a click count of 1 before 2, so the first click of a double
					// click can already dismiss the selected error.
					getErrorMessagesDialog().show();
				}

			}else if(e.getSource()==_focusComponentButton) {

				// The holder of the selected error is given focus via FocusHelper.
				FocusHelper.focus(error.getErrorHolder());
			}
		}
	}

	/**
	 *
	 * @return JDialog with faster access to all the errormessages
	 */

	private JDialog getErrorMessagesDialog() {

        // Built once and reused; the panel inside is the same shared instance from
        // getMessageTablePanel.
        if (_dialog == null) {
           _dialog = GUITools.createDialogFor(this);
           _dialog.setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
           _dialog.setModal(false);
           _dialog.getContentPane().setLayout(new BorderLayout());
           _dialog.setTitle("Validation messages");
           // Starts at the bar's center with width minus 100 and height plus 200, e.g. an 800x26
           // bar at 0,0 gives x 400, y 13, size 700x226, before GUITools centers it.
           _dialog.setBounds(new Double(getBounds().getCenterX()).intValue(), new Double(getBounds().getCenterY()).intValue(), new Double(getBounds().getWidth()).intValue()-100, new Double(getBounds().getHeight()).intValue()+200);
           _dialog.getContentPane().add(getMessageTablePanel(), BorderLayout.CENTER);
           GUITools.centerRelativeToParentFrame(this, _dialog);
        }
        return _dialog;
     }

	/**
	 * Created lazily from the workspace and editor held at that moment.
	 */
	public MessageTable getMessageTable(){
		if(_messageTable==null){

			_messageTable= new MessageTable(_workspace,_editor);
		}
		return _messageTable;
	}



	/**
	 * Built once; the panel, scroll pane and viewport are all non-focusable, so they do not take
	 * keyboard focus.
	 */
	public JComponent getMessageTablePanel(){

		if(_messageTablePanel==null){

			_messageTablePanel= new JPanel();
			_messageTablePanel.setFocusable(false);
			_messageTablePanel.setLayout(new BorderLayout());
			JScrollPane scrollPane= new JScrollPane(getMessageTable());
			scrollPane.setFocusable(false);
			scrollPane.getViewport().setFocusable(false);
			scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_AS_NEEDED);
			scrollPane.setHorizontalScrollBarPolicy(ScrollPaneConstants.HORIZONTAL_SCROLLBAR_AS_NEEDED);

			_messageTablePanel.add(scrollPane, BorderLayout.CENTER);
		}
		return _messageTablePanel;
	}


//	ophalen uit de Controller van de errorcontroller en deze doorlopen om de huidige errors in de errorBar te krijgen
	private void initializeValidationErrors(TypeController controller){
		// Each error from every per-type Vector goes through showMessage, so ordering mode and
		// button states apply exactly as for live events.
		if(controller.getErrorController().hasValidationErrors()){
			Enumeration typeErrors = controller.getErrorController().getErrors().elements();
			int i = 0;
			while(typeErrors.hasMoreElements()){
				Vector errors = (Vector)typeErrors.nextElement();
				for(int j=0; j<errors.size();j++){
					com.brirelin.core.error.Error error = (com.brirelin.core.error.Error) errors.get(j);
					showMessage(error);
				}
				i++;
			}
		}
	}
}
