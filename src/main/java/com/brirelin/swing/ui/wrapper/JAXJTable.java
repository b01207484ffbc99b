package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.type.Type;
import com.brirelin.core.ui.tableModel.JAXDataTable;
import com.brirelin.swing.ui.tools.TablePacker;

import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumnModel;
import javax.swing.table.TableModel;

/** 
 * Wrapper Class for JTable; implements the generic "JAXDataTable". <br>
 * 
 */

public class JAXJTable extends JTable implements JAXDataTable {

	private Type _baseType = null;

    private boolean _flipped = false;
    
    private TablePacker _packer = null;
    
    private List _filterList = null;
    private int _rowsIncluded = 0;
    private boolean _alternativeMethod;
    private boolean _distributeExtraArea;
    private boolean _checkShowing;
    private boolean _packEnabled;

	/**
	 * Constructor of JAXJTable
	 */
	public JAXJTable() {

	}

	/**
	 * Constructor of JAXJTable
	 * 
	 * @param numRows
	 *            number of Rows
	 * @param numColumns
	 *            number of Columns
	 */
	public JAXJTable(int numRows, int numColumns) {
		super(numRows, numColumns);
	}

	/**
	 * Constructor of JAXJTable
	 * 
	 * @param dm
	 *            TableModel
	 */
	public JAXJTable(TableModel dm) {
		super(dm);
	}

	/**
	 * <br>
	 * Constructor of JAXJTable
	 * 
	 * @param rowData
	 * @param columnNames
	 */
	public JAXJTable(Object[][] rowData, Object[] columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * <br>
	 * Constructor of JAXJTable
	 * 
	 * @param rowData
	 * @param columnNames
	 */
	public JAXJTable(Vector rowData, Vector columnNames) {
		super(rowData, columnNames);
	}

	/**
	 * <br>
	 * Constructor of JAXJTable
	 * 
	 * @param dm
	 * @param cm
	 */
	public JAXJTable(TableModel dm, TableColumnModel cm) {
		super(dm, cm);
	}

	/**
	 * <br>
	 * Constructor of JAXJTable
	 * 
	 * @param dm
	 * @param cm
	 * @param sm
	 */
	public JAXJTable(TableModel dm, TableColumnModel cm, ListSelectionModel sm) {
		super(dm, cm, sm);
	}

	/**
	 * Returns the filter list, creating an empty one on first access.
	 * 
	 * @return the filter list
	 */
	public List getFilterList() {
		if (_filterList == null) {
			_filterList = new Vector();
		}
		return _filterList;
	}

	/**
	 * BaseType = Type (Composite or List etc.) whose properties are shown in
	 * the JAXTable...
	 * 
	 * @param _baseType
	 */
	public void setBaseType(Type _baseType) {
		this._baseType = _baseType;
	}

	/**
	 * returns set BaseType or null if not set...
	 * 
	 * @return the base type
	 */
	public Type getBaseType() {
		return _baseType;
	}

	/**
	 * Set Flip-Behavior of Table. ie. Rows are displayed as Columns...and vice
	 * versa!
	 * 
	 */
	public void setFlipped(boolean flip) {
		_flipped = flip;
	}

	/**
	 * Tells wheter table is flip-behaved or not...
	 * 
	 * @return true if Flip-Behavior is set
	 */
	public boolean isFlipped() {
		return _flipped;
	}
	
	
	/**
	 * pack column width to content
	 * 
	 * @param rowsIncluded
	 * @param distributeExtraArea distribute ExtraArea, if TableArea > Sum of Columns 
	 * @param checkShowing wait until Table is Showing ?
	 */
	public void pack(int rowsIncluded, boolean distributeExtraArea, boolean checkShowing) {
		// Minimum width -1 is passed to TablePacker; this overload always uses the alternative
		// method.
		_packer = new TablePacker(rowsIncluded,distributeExtraArea, -1);
		try {	
            // Exceptions from packing are swallowed, so a failed pack leaves the column widths
            // unchanged.
            _packer.pack(this, true, checkShowing);
        } catch (Exception e) {
        }
		 // Clearing the packer stops addNotify from packing again with this one-off configuration.
		 _packer = null;	
	}	
	
	public void pack(int rowsIncluded, boolean alternativeMethod, boolean distributeExtraArea, boolean checkShowing) {
		pack(rowsIncluded, alternativeMethod,distributeExtraArea, checkShowing,-1);
	}

    /**
     * pack column width to content
     * 
     * @param rowsIncluded rows to include in the measures
     * @param alternativeMethod use alternative method to compute table column size
     * @param distributeExtraArea distribute ExtraArea, if TableArea > Sum of Columns 
     * @param checkShowing wait until Table is Showing ?
     * @param minWidth minimals columns width
     */		
	public void pack(int rowsIncluded, boolean alternativeMethod, boolean distributeExtraArea, boolean checkShowing, int minWidth) {
		// Same as the shorter overloads, but with a caller-chosen minimum width passed on to
		// TablePacker.
		_packer = new TablePacker(rowsIncluded,distributeExtraArea, minWidth);
		try {	
            _packer.pack(this, alternativeMethod, checkShowing);
        } catch (Exception e) {
        }
		 _packer = null;	
	}	
	

	public void addNotify() {
		super.addNotify();
		// Packs only when setPackEnabled(true) prepared a packer. It runs once after the table
		// joins a hierarchy, with checkShowing false because the table now has a native peer.
		// Unlike pack(), exceptions here are not caught.
		if (_packer != null && _packEnabled) {
			_packer.pack(this, _alternativeMethod, false);
			_packer = null;
		}
	}
	
	public void stopCellEditing() {
		if (getCellEditor() != null) {
			getCellEditor().stopCellEditing();
		}
	}

	/**
	 * @param rowsIncluded
	 * @param alternativeMethod
	 * @param distributeExtraArea
	 * @param checkShowing
	 */
	public void setDefaultPackerBehaviour(int rowsIncluded,
			boolean alternativeMethod, boolean distributeExtraArea,
			boolean checkShowing) {
		// These values only take effect at the next setPackEnabled(true), which builds the packer
		// from them. _checkShowing is stored but not passed on.
		_rowsIncluded = rowsIncluded;
		_alternativeMethod = alternativeMethod;
		_distributeExtraArea =  distributeExtraArea;
		_checkShowing = checkShowing;
		
	}
	/**
	 * Set if table should be packed at next AddNotify 
	 * @param enabled
	 */
	public void setPackEnabled(boolean enabled) {
		_packEnabled = enabled;
		if (enabled) {
			// The packer is built at once from the current defaults, so later
			// setDefaultPackerBehaviour calls do not change it until this is called again.
			_packer = new TablePacker(_rowsIncluded,_distributeExtraArea, -1);			
		} else {
			_packer = null;
		}
		
	}

	

}
