package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.DOMChangeEvent;
import com.brirelin.core.dom.DOMChangeListener;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.FlipOrientationTableModel;
import com.brirelin.core.util.sort.FastQSort;
import com.brirelin.core.util.sort.TableColumnComparator;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/** 
 * TableSorter is a decorator for a <code>FlipOrientationTableModel</code>, adding sorting
 * functionality to it. TableSorter does not store or copy the data of its model;
 * instead it maintains a map from the row indexes of the view to the row indexes
 * of the model. Requests like getValueAt(row, col) are passed to the underlying
 * model after the row numbers have been translated via the internal mapping array.
 * <p>
 * The sorter listens to DOM changes of the underlying list and keeps its
 * mapping in line with added, removed and swapped nodes.
 */

public class TableSorter extends TableMap implements DOMChangeListener {
	
	/** Stores the indexes within the array */
	int indexes[];
	
	/** stores the last index which was pressed on */
	int lastSortingColumn;
	
	/** stores the columns which are in sorting state, most recent entry as last element */
	Vector sortingColumns = new Vector();
	
	/** whether the last sort was ascending */
	boolean _isAscending = true;
	
	int compares;
	
	private ListType _listType;
	
	private MouseAdapter _listMouseListener;
	
	private JTable _table;
	
	/** 
	 * Default constructor which takes a <code>FlipOrientationTableModel</code> as argument. The internal model is taken as new 
	 * model of this sorter.  
	 * 
	 * @param model the model to be sorted.
	 */
	public TableSorter(FlipOrientationTableModel model, JTable table) {
		setModel(model);
		_table = table;
		_listType = model.getListType();
		// The mapping exists before the DOM listener is registered, so domChanged always finds an
		// array.
		this.initializeIndexes();
		_listType.getDOM().addDOMChangeListener(this);
	}

	/**
	 * Sets the model to be sorted.
	 */
	public void setModel(FlipOrientationTableModel model) {
		super.setModel(model);
	}

	/**
	 * Initializes the indexes.
	 */
	public void initializeIndexes() {
		int lineCount = model.getRowCount();
		if (isFlipped()) {
			lineCount = model.getColumnCount();
		}

		// Identity mapping: view row i shows model row i, e.g. 3 rows give {0,1,2}. In flipped
		// mode list entries are columns, so the length follows the column count.
		indexes = new int[lineCount];
		for (int row = 0; row < lineCount; row++) {
			indexes[row] = row;
		}
	}
	
	public void checkModel() {
		int lineCount = model.getRowCount();
		if (isFlipped()) {
			lineCount = model.getColumnCount();
		}
		// Only the length is compared, so a change that keeps the count is not detected.
		// Reinitialising discards any sort order.
		if (indexes.length != lineCount) {
			if (LogRegistry.getInstance().logWarnings()) {			
				LogRegistry.getInstance().warn(getClass(), "Sorter not informed of a change in model. Try to reinitialize Indexes");
			}
			initializeIndexes();	
		}
	}
	
	private void sort(int column) {
		// columns are not sorted in flipped mode
		if (!model.isFlipped()) {
			checkModel();
			compares = 0;
			FastQSort fastsort = new FastQSort();
			// String is the fallback class when the column has no formulas.
			Class columnClass = String.class;
			//		get the class of the first cell 
			List formulas = model.getRowFormulas(column);			
			if( formulas.size() > 0) {
				columnClass = ((FormulaExpression) formulas.get(0)).getResultClassForSort();
			}
			try {
				// The comparator gets column - 1, e.g. model column 3 is compared at position 2.
				// If sorting throws, the previous indexes stay and are still published below.
				indexes = fastsort.sort(formulas, new TableColumnComparator(columnClass, column - 1, _isAscending));
			} catch (Exception e) {
			}
			// The new order is stored in the list type and broadcast as a sorted event. domChanged
			// ignores sorted events, so this sorter does not react to its own broadcast.
			_listType.setSortIndexes(indexes);
			_listType.getDOM().fireDOMChanged(DOMChangeEvent.DOM_SORTED(_listType, indexes));
		}
	}
	
	/**
	 * Gets the value with the passed row and column index.
	 */
	public Object getValueAt(int aRow, int aColumn) {
		checkModel();
		if (isFlipped()) {
			// In flipped mode the mapped index is shifted by one model column, e.g. view column 0
			// mapped to entry 2 reads model column 3.
			return model.getValueAt(aRow, indexes[aColumn] + 1);
		}
		return model.getValueAt(indexes[aRow], aColumn);
	}

	/** 
	 * Sets the value with the passed row and column index.
	 */
	public void setValueAt(Object aValue, int aRow, int aColumn) {
		// internally this sorting index can be outdated. So re-set this by simple check
		checkModel();
		
		if (isFlipped()) {
			// Writes outside the mapping are dropped without an exception.
			if (indexes.length > aColumn) {
				model.setValueAt(aValue, aRow, (indexes[aColumn] + 1));				
			}
		} else {
			if (indexes.length > aRow) {
				model.setValueAt(aValue, indexes[aRow], aColumn);
			}
		}
	}

	private void sortByColumn(int column, boolean isAscending) {
		_isAscending = isAscending;
		lastSortingColumn = column; 
		sortingColumns.removeAllElements();
		sortingColumns.addElement(new Integer(column)); 
		sort(column);
		// A full table change is fired because every row may have moved.
		super.tableChanged(new TableModelEvent(this));
	}
	
	/** The table that shows this sorter now; an added entry goes into cell editing there. */
	public void setTable(JTable table) {
		_table = table;
	}

	/** adds a <code>MouseListener</code> to the header of the passed table */
	public void addMouseListenerToHeaderInTable(JTable table) { 
		final TableSorter sorter = this;
		_table = table;
		_table.setColumnSelectionAllowed(false);		
		_listMouseListener = new MouseAdapter() {

			public void mouseClicked(final MouseEvent e) {
				// the x position of the mouse shows the left edge of the header pressed 
				TableColumnModel columnModel = _table.getColumnModel();
				
				// get the view column index (in case the user reordered the columns, else viewColumn == modelIndex)
				int viewColumn = columnModel.getColumnIndexAtX(e.getX());
				int column = _table.convertColumnIndexToModel(viewColumn);
				// get the column
				TableColumn tc = columnModel.getColumn(viewColumn);
				if (tc != null) {
					// get the actual sort sequence out of the model
					SortingHeader sortingHeader = (SortingHeader) tc.getHeaderRenderer();
					// The renderer must be a SortingHeader. Any sequence other than ASCENDING
					// sorts descending.
					int sortSequence = sortingHeader.getSortSequence(viewColumn);

					// -1 means the click did not map to a model column.
					if (e.getClickCount() == 1 && column != -1) {
						boolean ascending;
						if (sortSequence == SortingHeader.ASCENDING.intValue()) {
							ascending = true;
						} else {
							ascending = false;
						}
						sorter.sortByColumn(column, ascending);
					}
				}
			}

		};
		JTableHeader th = _table.getTableHeader();
		th.addMouseListener(_listMouseListener);
	}
	
	/**
	 * Gets the original row index of the specified row.
	 */
	public int getOriginalRowIndex(int index) {
		return indexes[index];
	}
	
	/**
	 * Gets the original position (list number) of the row with the specified row index.
	 */
	public int getOriginalRowIndexPos(int index) {
		// Returns the view position of a model row, e.g. with {2,0,1}, model row 0 is at position
		// 1. Returns -1 when the row is absent.
		for (int i = 0; i < indexes.length; i++) {
			if (indexes[i] == index) {
				return i;
			}
		}
		return -1;
	}
	
	// implements DOMChangeListener
	
	public void domChanged(DOMChangeEvent event) {
		// Temporary changes never alter the mapping.
		if (event.isTemporary()) return;  
		
		if (!event.isCancelled() && !event.isAboutToSave() && !event.isAboutToValidate() && !event.isSorted() && !event.isFinishedBinding() ) {
			Object source = event.getSource();
			if (source == null) return;
			if (!(source instanceof Type)) return;
			Type type = (Type) event.getSource();
			
			// do nothing if no changes in current list
			if (type.getParentList() != _listType) {
				return;
			}
			
			if (event.isAddingNode()) {
				reallocateIndexes(-1);					
				// to immediately go into editmode
				if (this.model.isCellEditableEnabled()) {
					// Deferred so the table has processed the new row. The last view row is
					// targeted because reallocateIndexes appends the new node at the end.
					SwingUtilities.invokeLater(new Runnable() {
						public void run() {
							int row = getRowCount() - 1;							
							int firstEditableColumn = getFirstEditableColumn(row);							
							if (firstEditableColumn >= 0) {
								boolean success = _table.editCellAt(row, firstEditableColumn, null);
								if (success) {								
									boolean toggle = false;
									boolean extend = false;
								}
							}
						}
					});	
				}
			
			} else if (event.isRemovingNode() && (event.getIndex() != -1)) {
				reallocateIndexes(event.getIndex());					
			} else if (event.isSwappingNode()) {
				int from = event.getMovedFromIndex();
				int to = event.getMovedToIndex();
				// Swaps are applied to the model. The mapping itself is left unchanged.
				model.swapFormula(from, to);
			}
		} else if (event.isFinishedBinding() && (event.getSource() == getListType())) {
			// Once binding of this list finishes, the mapping resets to identity.
			initializeIndexes();
		}
	}
	
	
	/**
	 * Returns the first editable column of the given row, or -1 if there is none.
	 * @param row
	 */
	private int getFirstEditableColumn(int row) {
		int firstEditableColumn = -1;
		for (int i = 0; i < getColumnCount(); i++) {
			if (isCellEditable(row, i)) {
				firstEditableColumn = i;
				break;
			}
		}
		return firstEditableColumn;		
	}

	/**
	 * Reallocates the indexes array. If the index parameter is -1 the indexes array is reallocated
	 * for a new row added. Else index is the position of the node which is to be removed.
	 */
	private void reallocateIndexes(int index) {
		if (index == -1) {
			int newSize = _listType.getList().size();
			if (newSize != 0) {
				int newIndexes[] = new int[newSize];
				// is this a new node in the following list? Else we have a fresh init done 
				if (newIndexes.length >= indexes.length) {
					for (int i = 0; i < indexes.length; i++) {
						newIndexes[i] = indexes[i];
					}
				}
				newIndexes[newSize - 1] = newSize - 1;
				indexes = newIndexes;
			} 
		} else {
			int newSize = _listType.getList().size();
			int newIndexes[] = new int[newSize];
			// rebuild indexes
			int counter = 0;
			// The removed model index is dropped and higher ones shift down while view order is
			// kept, e.g. {2,0,1} removing 0 gives {1,0}.
			for (int i = 0; i < indexes.length; i++) {
				int currentIndex = indexes[i];
				if (currentIndex != index) {
					if (currentIndex > index) {
						currentIndex--;
					}
					newIndexes[counter] = currentIndex;
					counter++;	
				}
			}
			indexes = newIndexes;
		}
	}
	
	/** Returns the sort index */
	public int[] getSortIndexes(){
		return indexes;	
	}

	public void release() {
		// Both listeners are detached before the references are cleared, so later DOM changes or
		// header clicks no longer reach this sorter.
		if ((_listType != null) && (_listType.getDOM() != null)) {			
			_listType.getDOM().removeDOMChangeListener(this);	
		}
		sortingColumns = null;		
		_listType = null;
		if (_table != null) {
			_table.getTableHeader().removeMouseListener(_listMouseListener);
			_table = null;
			_listMouseListener = null;
		}
		super.release();
	}

	public ListType getListType() {
		return _listType;
	}

	public boolean isFlipped() {
		return model.isFlipped();
	}
}
