/*
 * Serves as a JTable cell editor that picks an editing component from each cell's type. Key simple
 * types get a KeyRefRelationView. Nested lists under a key list get a cached ContextView. Other
 * simple types and simple type lists get their visualizer from TypeVisualizerFactory, and the
 * remaining non-simple types a disabled text field. The editor listens for focus on the chosen
 * component and stops editing when focus is lost, unless the view was released. getCellEditorValue
 * reads the text back from the visualizer of the last edited cell.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.AbstractType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.SimpleTypeList;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.FlipOrientationTableModel;
import com.brirelin.core.ui.SimpleTypeVisualizer;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.swing.ui.tools.TableSorter;

import java.awt.Component;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.util.EventObject;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.event.CellEditorListener;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellEditor;

/**
 * Table cell editor that edits cells through the visualizers of their types.
 */
public class SimpleTypeCellEditor implements TableCellEditor, FocusListener {

   /**
    * Visualizer of the cell last handed out. getCellEditorValue and focusLost read it.
    */
   private Visualizer _visualizer;
   /**
    * Component this editor currently listens on for focus. The listener is removed before the next
    * cell's component is chosen.
    */
   private JComponent _editorComponent;
   protected transient Vector listeners=new Vector();
   protected transient ChangeEvent changeEvent = null;
   
   /**
    * @param l
    * @see javax.swing.CellEditor#addCellEditorListener(CellEditorListener)
    */
   public void addCellEditorListener(CellEditorListener l) {
      listeners.addElement(l);
   }

   /**
    * @see javax.swing.CellEditor#cancelCellEditing()
    */
   public void cancelCellEditing() {
      fireEditingCanceled();
   }

   /**
    * Notifies listeners from last to first.
    */
   protected void fireEditingCanceled() {
       ChangeEvent ce=new ChangeEvent(this);
       for (int i=listeners.size()-1;i>=0;i--)
               ((CellEditorListener)listeners.elementAt(i)).editingCanceled(ce);
  }

   protected void fireEditingStopped() {
       ChangeEvent ce=new ChangeEvent(this);
       if (listeners!=null)
       {
           // Notifies from a clone, so a listener that removes itself during editingStopped does
           // not disturb the loop.
           Vector listenerClone=(Vector)listeners.clone();
           for (int i=listenerClone.size()-1;i>=0;i--)
                   ((CellEditorListener)listenerClone.elementAt(i)).editingStopped(ce);
       }
  }

   /**
    * @return Object
    * @see javax.swing.CellEditor#getCellEditorValue()
    */
   public Object getCellEditorValue() {
      // Returns "" without a visualizer or model, or for visualizer kinds other than the two
      // checked. A view's getText may also return null, which is passed on as is.
      String value="";
      if((_visualizer!=null)&&(_visualizer.getModel()!=null)){
         if(_visualizer instanceof AbstractSimpleTypeView)
         value=((AbstractSimpleTypeView)_visualizer).getText();
         else if(_visualizer instanceof SimpleTypeVisualizer)
         value=((SimpleTypeVisualizer)_visualizer).getText();  
         return value;
      }
      return "";
   }

   /**
    * @param type
    * @return Visualizer
    */
   private Visualizer getVisualizer(Type type) {
      // The factory gets the type's parent list as context together with the type.
      return TypeVisualizerFactory.getInstance().getVisualizer(type, type.getParentList()); 
   }

   /**
    * @param table
    * @param value
    * @param isSelected
    * @param row
    * @param column
    * @return Component
    * @see javax.swing.table.TableCellEditor#getTableCellEditorComponent(JTable, Object, boolean, int, int)
    */
   public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column) {	 
	  // Detaches from the previous cell's component, so its later focus loss cannot stop this
	  // edit.
	  if(_editorComponent != null) {
		 _editorComponent.removeFocusListener(this);  
	  }
	
	  Type type = null;
	  
	  if(value instanceof SimpleType) {  
	     type = (SimpleType) value;

	     // A key simple type is edited in a key reference view using the table's selection
	     // colours, with focus tracked on its editor field.
	     if ((type != null) && (type.isKey())){ 
	        KeyRefRelationView keyRefView = new KeyRefRelationView((SimpleType)type);
	        keyRefView.setBackground(table.getSelectionBackground());
	        keyRefView.setForeground(table.getSelectionForeground());
	        keyRefView.getEditorField().addFocusListener(this);
	        _visualizer=keyRefView;
	        _editorComponent = keyRefView.getEditorField();  
	        return (Component)_visualizer;
	     } 
	     
	  }
	  else if((value instanceof ListType) && !(value instanceof SimpleTypeList)) {
	     ListType listType =((ListType)value);
	     type = listType;
	     // A nested list whose grandparent list is a key gets a cached context view. Otherwise it
	     // falls through to the type checks, which show it in a disabled text field.
	     ListType parentList=listType.getParent().getParentList();
	     // This branch does not change _editorComponent or add a focus listener, so losing focus
	     // does not stop editing here.
	     if((parentList!=null)&&(parentList.isKey())){
        	Visualizer visualizer =  TypeVisualizerFactory.getInstance().getVisualizer(listType, false);
			if(visualizer == null) {
				visualizer=new ContextView();
				visualizer.setModel(listType);
				// Caching lets later edits of the same list reuse this view instead of building a
				// new one.
				TypeVisualizerFactory.getInstance().cacheVisualizer(listType, visualizer);
			}
			visualizer.populateView();
			_visualizer = visualizer;
			((JComponent)visualizer).setBackground(table.getSelectionBackground());
			((JComponent)visualizer).setForeground(table.getSelectionForeground());
		    return (JComponent)visualizer;
	     } 
	  }
      else {
    	  // Cells holding other values are resolved through the sorter's underlying model. The
    	  // view column is converted to the model column, since columns may be reordered.
    	  FlipOrientationTableModel model = (FlipOrientationTableModel)((TableSorter)table.getModel()).getModel();
    	  int mappedIndex = table.convertColumnIndexToModel(column);
    	  type = model.getSimpleTypeAt(row,mappedIndex);
      }
      
      // a simple type list stays editable although it is not simple
      if (!type.isSimple() && type.getTypeClassification() != AbstractType.SIMPLE_TYPE_LIST) {
         // other non-simple types are shown in a disabled text field
    	String content = "";
    	// Only a String cell value is shown as text. Anything else gives an empty field.
    	if (value instanceof String) {
        	content = (String) value;
        }
         JTextField textField = new JTextField(content);
         textField.setEnabled(false);
         return textField;
      }
      
      _visualizer = getVisualizer(type);
     
      JComponent comp = (JComponent) _visualizer;
      
      if(_visualizer != null &&( _visualizer instanceof AbstractSimpleTypeView)){
    	 // Plain simple types edit in the bare editor field. Colour, date and plug-in types, and
    	 // simple type lists, use the full editor component.
    	 if(type.isSimple() && !((SimpleType)type).isColor() && !((SimpleType)type).isDate() && !(type.getStyle().isUsingPlugIn())){
    	   comp =  ((SimpleTypeVisualizer)_visualizer).getEditorField();            	 
    	 }
    	 else{
    	   comp=((AbstractSimpleTypeView)_visualizer).getEditorComponent();  
    	 }
    	 comp.setVisible(true);
      }  
    
     if(type.isChoice() && type.getXUIDefinition().getStyle().isChoiceAsComboBox() || type.isKeyRef()){
	    
     }
      _editorComponent = comp;
      // Focus loss on this component triggers focusLost, which stops the edit.
      _editorComponent.addFocusListener(this);
      
      return _editorComponent;
   }

   /**
    * @param anEvent
    * @return boolean
    * @see javax.swing.CellEditor#isCellEditable(EventObject)
    */
   public boolean isCellEditable(EventObject anEvent) {
      // Every cell is editable, for any event.
      return true;
   }

   /**
    * @param l
    * @see javax.swing.CellEditor#removeCellEditorListener(CellEditorListener)
    */
   public void removeCellEditorListener(CellEditorListener l) {
      listeners.remove(l);
   }

   /**
    * @param anEvent
    * @return boolean
    * @see javax.swing.CellEditor#shouldSelectCell(EventObject)
    */
   public boolean shouldSelectCell(EventObject anEvent) {
      return true;
   }

   /**
    * @return boolean
    * @see javax.swing.CellEditor#stopCellEditing()
    */
   public boolean stopCellEditing() {
      fireEditingStopped();
      return true;
   }

	/**
	 * @see java.awt.event.FocusListener#focusGained(FocusEvent)
	 */
    public void focusGained(FocusEvent e) {
    }

    /**
	 * @see java.awt.event.FocusListener#focusLost(FocusEvent)
	 */
    public void focusLost(FocusEvent e) {
    	// Do not stop the cell editing once the view is released.
    	if (!_visualizer.getImplementation().isViewReleased()) {
    		// Ending the edit fires editingStopped, so the table then reads the value through
    		// getCellEditorValue.
    		stopCellEditing(); 
    	}
     
    }

}
