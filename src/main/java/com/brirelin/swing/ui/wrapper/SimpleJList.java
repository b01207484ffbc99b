/*
 * Shows each element of a ListModel as a row of this panel, wrapping the rendered component in a
 * SelectablePanel whose selector reports item changes back here. Any model change, renderer change
 * or model swap detaches the listeners from every row, removes all rows and builds them again.
 * Selection state lives in the row panels: getSelectedItems maps selected row positions back to
 * model elements, and itemStateChanged fires a "listSelectionChanged" property change carrying the
 * previous and the new selection lists.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.swing.ui.layout.ListLayout;
import com.brirelin.swing.ui.visualizers.SelectablePanel;

import java.awt.Component;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.util.Vector;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.ListModel;
import javax.swing.event.ListDataEvent;
import javax.swing.event.ListDataListener;

public class SimpleJList extends JPanel implements ListDataListener, ItemListener {
	private ListModel _model;
	
	/**
	 * Fallback renderer used when no renderer is set; it shows each value's toString in a text
	 * field, so a null element fails here.
	 */
	class RendererDelegate implements SimpleJListCellRenderer {
		public Component getListCellComponent(SimpleJList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
			return new JTextField(value.toString());
		}
	}
	
	private boolean _selectAllEnabled = false;
	/**
	 * Row panels in model order, so position i matches model index i; the select-all panel is kept
	 * out of this vector, which keeps that match.
	 */
	private Vector _selectionItems;
	/**
	 * Last list computed by getSelectedItems, kept so itemStateChanged can report it as the old
	 * value.
	 */
	private Vector _selectedItems;
	private boolean _selectionEnabled= true;
	private SelectablePanel _selectAllPanel=null;
	private SimpleJListCellRenderer _renderer;
	private SimpleJListCellRenderer _rendererDelegate = new RendererDelegate();
	
	public SimpleJList(ListModel model) {
		super();
		_model = model;
		model.addListDataListener(this);
		this.setLayout(new ListLayout());
		build();
	}
	public SimpleJList(ListModel model,boolean showSelectAll) {
		super();
		_model = model;
		_selectAllEnabled = showSelectAll;
		model.addListDataListener(this);
		this.setLayout(new ListLayout());
		build();
	}
	
	public void rebuild() {
		// Listeners are detached before removeAll so discarded selectors stop calling
		// itemStateChanged.
		if(_selectAllPanel != null)
			_selectAllPanel.getSelectorComponent().removeItemListener(this);
	
		// Dropping the vector lets getSelectionItems start empty, so old rows cannot shift the
		// indices of new ones.
		setSelectionItems(null);
		
		for(int i=0;i<this.getComponentCount();i++) {
			if(this.getComponent(i) instanceof SelectablePanel) {
				SelectablePanel selectPanel = (SelectablePanel)this.getComponent(i);
				selectPanel.getSelectorComponent().removeItemListener(this);
			}
		}
		this.removeAll();
		
		build();
		this.updateUI();
	}
	
	public void build() {
		// The select-all row is added first, so it sits above the element rows.
		if(_selectAllEnabled) {
			_selectAllPanel = new SelectablePanel(isSelectionEnabled(),"East",new JLabel(""));
			_selectAllPanel.getSelectorComponent().addItemListener(this);
			this.add(_selectAllPanel);
		}
		setSelectionItems(null);
		for(int i=0;i<_model.getSize();i++) {
			Object renderElement = _model.getElementAt(i);
			Component comp = getCellRenderer().getListCellComponent(this,renderElement,i,false,false);
			// The cast requires the renderer to return a JComponent.
			SelectablePanel selectPanel = new SelectablePanel(isSelectionEnabled(),"East",(JComponent)comp);
			selectPanel.getSelectorComponent().addItemListener(this);
			getSelectionItems().add(selectPanel);
			this.add(selectPanel);
		}
	}
	
	public void contentsChanged(ListDataEvent e) {
		rebuild();	
	}
	
	public void intervalAdded(ListDataEvent e) {
		rebuild();		
	}
	
	public void intervalRemoved(ListDataEvent e) {
		rebuild();		
	}
	
	public void setCellRenderer(SimpleJListCellRenderer renderer) {
		if(this._renderer!=renderer) {
			this._renderer = renderer;
			rebuild();
		}
	}

	/**
	 * Lazy default: the custom renderer if one is set, otherwise the text-field delegate.
	 */
	public SimpleJListCellRenderer getCellRenderer() {
		if(this._renderer==null)
			return this._rendererDelegate;
		else
			return this._renderer;
	}
	
	public ListModel getModel() {
		return _model;
	}
	
	public void setModel(ListModel model) {
		if(this._model!=model) {
			this._model.removeListDataListener(this);
			this._model = model;
			model.addListDataListener(this);
			rebuild();
		}
	}
	
	public Vector getSelectedItems() {
		// Example: with rows 0 and 2 checked, the result holds model elements 0 and 2 in that
		// order.
		Vector selectedItems = new Vector();
		for(int i=0;i<getSelectionItems().size();i++) {
			Object o = getSelectionItems().get(i);
			if(o instanceof Selectable) {
				if(((Selectable)o).isSelected()) { 
					selectedItems.add(getModel().getElementAt(i));
				}
			}
		}
		this._selectedItems = selectedItems;
		return selectedItems;
	}
	
	/**
	 * Returns -1 when nothing is selected or there are no rows.
	 */
	public int getFirstSelectedIndex() {
		for(int i=0;i<getSelectionItems().size();i++) {
			Object o = getSelectionItems().get(i);
			if(o instanceof Selectable) {
				if(((Selectable)o).isSelected()) { 
					return i;
				}
			}
		}
		return -1;	
	}
	
	private void setSelectionItems(Vector selectionItems) {
		this._selectionItems = selectionItems;
	}
	
	private Vector getSelectionItems() {
		if(this._selectionItems == null)
			_selectionItems = new Vector();
		return _selectionItems;
	}
	
	/**
	 * Only read while building rows, so a change shows after the next rebuild.
	 */
	public void setSelectionEnabled(boolean selectionEnabled) {
		this._selectionEnabled = selectionEnabled;
	}
	
	public boolean isSelectionEnabled() {
		return this._selectionEnabled;
	}
		
	public void itemStateChanged(ItemEvent e) {
		// Null until getSelectedItems has run once.
		Vector oldSelection = this._selectedItems;
		if(this._selectAllPanel != null && e.getSource()==this._selectAllPanel.getSelectorComponent()) {
			boolean allSelected = this._selectAllPanel.isSelected();
			// Pushes the select-all state to every element row.
			for(int i=0;i<getSelectionItems().size();i++) {
				Object o = getSelectionItems().get(i);
				if(o instanceof Selectable) {
					((Selectable)o).select(allSelected);
				}
			}
		} else if(e.getItem() instanceof JCheckBox) {
			// individual selection changed
		}
		// Listeners are not notified when old and new lists are both non-null and equal by
		// element.
		this.firePropertyChange("listSelectionChanged",oldSelection,this.getSelectedItems());
	}
	
}
