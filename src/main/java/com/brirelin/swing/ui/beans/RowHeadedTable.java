/*
 * Shows a FlipOrientationTableModel as a sortable table inside a scroll pane, with an optional
 * row-header list and corner buttons for flipping orientation and fitting columns. init() rebuilds
 * the data table, corners, row header and selection wiring; the constructor and the flip button
 * call it, and refresh() repeats the same steps while keeping the selection. When flipped, list
 * items are shown as columns. Column drags are then recorded as "from:to" strings by columnMoved
 * and replayed as list swaps when the header mouse is released. Column widths survive rebuilds
 * because each new CustomizedColumnModel copies them from the previous model of the same
 * orientation.
 */
package com.brirelin.swing.ui.beans;

import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleGroupList;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.FlipOrientationTableModel;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.xui.TableInfo;
import com.brirelin.swing.ui.tools.ColumnFitAdapter;
import com.brirelin.swing.ui.tools.SortingHeader;
import com.brirelin.swing.ui.tools.TableSorter;
import com.brirelin.swing.ui.visualizers.AbstractListTypeTable;
import com.brirelin.swing.ui.visualizers.AbstractListTypeView;
import com.brirelin.swing.ui.wrapper.JAXJTable;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.AbstractListModel;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.DefaultListSelectionModel;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

public class RowHeadedTable
  extends JScrollPane
  implements TableColumnModelListener, TableModelListener, ActionListener, MouseListener
{
  /**
   * Separate column models per orientation, so each orientation keeps its own widths across
   * rebuilds and flips.
   */
  private CustomizedColumnModel _columnModel;
  private CustomizedColumnModel _columnModelFlipped;
  /**
   * Stored and returned only; nothing in this class sizes the table from it.
   */
  private int _noOfDisplayableRows;
  private TableSorter _sorter;
  /**
   * Pending column drags as "from:to" strings, created lazily by getColumnMovements and emptied
   * after each header mouse release.
   */
  private java.util.Vector columnMovements = null;
  private JTable _rowHeaderTable;
  private FlipOrientationTableModel _model;
  private JAXJTable _dataTable;
  /**
   * The selection model the view listens to: the column model's selection when flipped, the
   * table's row selection otherwise.
   */
  private ListSelectionModel _currentSelectionModel;
  private JButton _flipButton;
  private JButton _tableActionButton;
  private AbstractListTypeView _view;
  private Action _tableCornerAction;

  public RowHeadedTable(FlipOrientationTableModel tm, AbstractListTypeView view, int noOfDisplayableRows)
  {
    this._model = tm;
    this._view = view;
    setNoOfDisplayableRows(noOfDisplayableRows);
    
    // Scroll bars appear only as needed when table info exists and forbids flipping; with no table
    // info, or flipping allowed, both bars are always shown.
    if ( view.getModel().getXUIDefinition().getStyle().getTableInfo() != null && ! view.getModel().getXUIDefinition().getStyle().getTableInfo().allowFlippingOnTheFly())
    {
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_AS_NEEDED);
      setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_AS_NEEDED);
    }
    else
    {
      setVerticalScrollBarPolicy(VERTICAL_SCROLLBAR_ALWAYS);
      setHorizontalScrollBarPolicy(HORIZONTAL_SCROLLBAR_ALWAYS);
    }
    init();
  }

  public void actionPerformed(ActionEvent e)
  {
    // The selected index is read before init() replaces the data table, so the chosen item
    // survives the flip. Unflipping turns the selected column into the selected row; flipping does
    // the reverse.
    if (e.getSource() == this._flipButton)
    {
      int selectedIndex = -1;
      if (this._model.isFlipped())
      {
        this._model.setFlipped(false);
        selectedIndex = getDataTable().getSelectedColumn();
      }
      else
      {
        this._model.setFlipped(true);
        selectedIndex = getDataTable().getSelectedRow();
      }
      // Rebuilds everything for the new orientation; getSelectionModel() afterwards returns the
      // model that matches it.
      init();
      if (selectedIndex > -1)
      {
        getSelectionModel().setSelectionInterval(selectedIndex, selectedIndex);

        scrollToSelection(selectedIndex);
      }
      if ( _view != null)
        _view.applyAutoColWidth();
    }
  }

  public void columnAdded(TableColumnModelEvent e)
  {
  }

  public void columnMarginChanged(ChangeEvent e)
  {
  }

  public void columnMoved(TableColumnModelEvent e)
  {
    // Only while flipped, where columns are list items, and only with a column selected, is a drag
    // recorded; mouseReleased later turns the recorded steps into list swaps.
    if ((isFlipped()) && (this._dataTable.getSelectedColumn() > -1))
      addColumnMovement(e.getFromIndex(), e.getToIndex());
  }

  public void columnRemoved(TableColumnModelEvent e)
  {
  }

  public void columnSelectionChanged(ListSelectionEvent e)
  {
  }

  public JAXJTable getDataTable()
  {
    return this._dataTable;
  }

  public FlipOrientationTableModel getModel()
  {
    return this._model;
  }

  public ListSelectionModel getSelectionModel()
  {
    return this._currentSelectionModel;
  }

  private void init()
  {
    // Keeps keyboard focus off the scroll bars and viewport so it reaches the table.
    getViewport().setFocusable(false);
    getHorizontalScrollBar().setFocusable(false);
    getVerticalScrollBar().setFocusable(false);
    
    initDataTable();
    initTableCorners();
    // A row header is shown when the model asks for one, and always when flipped, because the
    // flipped header carries the row names.
    if (!this._model.showRowHeaders() && !this._model.isFlipped())
    {
      setRowHeaderView(null);
    }
    else
    {
      int rowHeaderWidth = initRowHeaderWidth();
      setRowHeaderView(new TableRowHeader(this._dataTable, rowHeaderWidth));
    }
    setViewportView(this._dataTable);
    // Must run after the new data table exists, since it picks that table's selection model for
    // the view.
    initSelectableItems();

    this._view.showUpDownButtons(showUpDownButtons());
    // A flip runs this again, so the listener is removed first and stays registered only once.
    getModel().removeTableModelListener(this);
    getModel().addTableModelListener(this);
  }

  public void refresh()
  {
    // The rebuild installs a fresh selection model, so the old indices are captured here and
    // restored at the end.
    int anchorIndex = getSelectionModel().getAnchorSelectionIndex();
    int leadIndex = getSelectionModel().getLeadSelectionIndex();
    int maxIndex = getSelectionModel().getMaxSelectionIndex();
    int minIndex = getSelectionModel().getMinSelectionIndex();
    // Detached during the rebuild so the structure change fired below reaches this listener only
    // once it is attached to the new table.
    getModel().removeTableModelListener(this);
    initDataTable();
    initTableCorners();
    if (!this._model.showRowHeaders() && !this._model.isFlipped())
    {
      setRowHeaderView(null);
    }
    else
    {
      int rowHeaderWidth = initRowHeaderWidth();
      setRowHeaderView(new TableRowHeader(this._dataTable, rowHeaderWidth));
    }
    setViewportView(this._dataTable);
    initSelectableItems();
    getModel().addTableModelListener(this);
    // Line infos are updated from the current list before the structure change, so the recreated
    // columns pick up current widths and headers.
    getModel().getTableInfo().updateLineInfos(getModel().getListType());
    getModel().fireTableStructureChanged();
    getSelectionModel().setAnchorSelectionIndex(anchorIndex);
    getSelectionModel().setLeadSelectionIndex(leadIndex);
    getSelectionModel().setSelectionInterval(minIndex, maxIndex);
    if (isFlipped() && this._view != null) {
      this._view.applyAutoColWidth();
    }
  }

  private void initDataTable()
  {
    // The new column model is seeded from the previous one of the same orientation. On the first
    // build that model is null, so widths come from initializeWidth instead.
    CustomizedColumnModel oldCm;
    if (this._model.isFlipped())
      oldCm = this._columnModelFlipped;
    else {
      oldCm = this._columnModel;
    }
    CustomizedColumnModel cm = new CustomizedColumnModel(oldCm);
    if (this._model.isFlipped())
      this._columnModelFlipped = cm;
    else {
      this._columnModel = cm;
    }
    // The table being replaced stops listening to the reused sorter.
    if (this._sorter != null)
      this._sorter.removeTableModelListener(this._dataTable);
    // Editable tables are focusable only when the list has items. The non-editable
    // DisabledItemTable is never focusable and refuses selection of disabled items.
    if (this._model.isCellEditableEnabled()) {
      this._dataTable = new AbstractListTypeTable(false);
      this._dataTable.setDefaultPackerBehaviour(0, this._model.getTableInfo().isAltColFitMethod(), true, false);
      this._dataTable.setPackEnabled(this._model.getTableInfo().allowAutoColFit() == true);
      ((AbstractListTypeTable)this._dataTable).setFlipped(this._model.isFlipped());
      if ( getModel().getListType().getList() != null && getModel().getListType().getList().size() > 0)
        this._dataTable.setFocusable(true);
      else
        this._dataTable.setFocusable(false);
    }
    else {
      this._dataTable = new DisabledItemTable();
      this._dataTable.setFocusable(false);
    }
    this._dataTable.putClientProperty("language", this._view.getDOM().getLanguage());
    
    // The sorter is created on the first build and then reused, pointed at each new table.
    if (this._sorter == null)
      this._sorter = new TableSorter(this._model, this._dataTable);
    else
      this._sorter.setTable(this._dataTable);
    if (useSortingHeader())
      this._sorter.addMouseListenerToHeaderInTable(this._dataTable);
    // The column model is set before the sorter model: setModel recreates the columns through
    // CustomizedColumnModel.addColumn, which applies the stored widths and header renderers.
    this._dataTable.setColumnModel(cm);
    this._dataTable.setModel(this._sorter);
    this._dataTable.getTableHeader().setUpdateTableInRealTime(true);
    this._dataTable.getTableHeader().setReorderingAllowed(this._model.getTableInfo().allowReOrdering());
    this._dataTable.setDefaultRenderer(Object.class, new ZebraCellRenderer(this._model.getTableInfo().useZebraLook()));
    
    if (this._view != null)
    {
      if (getModel().isCellEditableEnabled() || this._view.isDialogEditMode() ) {
        this._dataTable.addMouseListener(this._view);
      }
      if (this._view.getPopUpListener() != null) {
        this._dataTable.addMouseListener(this._view.getPopUpListener());
      }
    }
    // This class listens to header mouse releases and to column moves, which together drive the
    // drag-to-reorder path.
    this._dataTable.getTableHeader().addMouseListener(this);
    this._dataTable.getColumnModel().addColumnModelListener(this);

    // Each rebuilt table gets its own selection model; refresh() restores indices into it.
    DefaultListSelectionModel m = new DefaultListSelectionModel();
    m.setValueIsAdjusting(false);

    this._dataTable.setSelectionModel(m);
    
    // A selection mode of "single" gives single selection; any other value allows multiple
    // intervals.
    int selectionMode = ListSelectionModel.SINGLE_SELECTION;
    if (this._model.getTableInfo().getSelectionMode().equals("single"))
      selectionMode = ListSelectionModel.SINGLE_SELECTION;
    else
      selectionMode = ListSelectionModel.MULTIPLE_INTERVAL_SELECTION;
    this._dataTable.setSelectionMode(selectionMode);
    // Cell selection is on by default and is turned off for selection-only or dialog-edit tables,
    // which select whole rows or columns instead.
    this._dataTable.setCellSelectionEnabled(true);
    if (this._model.getTableInfo().isSelectionOnly() ) {
      this._dataTable.setCellSelectionEnabled(false);
    }
    if (this._model.getTableInfo().isDialogEditMode()) {
      this._dataTable.setCellSelectionEnabled(false);
    }
    
    // With exactly one line info the columns stretch to fill the width; otherwise they keep their
    // own widths and the table scrolls horizontally.
    if ( (getModel().getTableInfo() != null) && (getModel().getTableInfo().getLineInfos().size() == 1) )
    {
      this._dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_ALL_COLUMNS);
    }
    else
    {
      this._dataTable.setAutoResizeMode(JTable.AUTO_RESIZE_OFF);
    }
    this._dataTable.getTableHeader().addMouseListener(new ColumnFitAdapter());

    // Bold header font and a fixed preferred height on the header renderer
    if (this._dataTable.getTableHeader().getDefaultRenderer() instanceof JLabel)
    {
        JLabel l = ((JLabel)this._dataTable.getTableHeader().getDefaultRenderer());
        this._dataTable.getTableHeader().setFont( this._dataTable.getTableHeader().getFont().deriveFont(Font.BOLD) );
        l.setPreferredSize(new Dimension(0, 16));
    }
  }
  
  

  /**
   * Computes the row header width with 20 pixels of padding. Flipped, it takes the widest text in
   * model column 0; for example, a widest name of 85 px gives 105. Unflipped, it uses the strategy
   * width, or 20 in total when there are no columns.
   */
  private int initRowHeaderWidth()
  {
    int rows = this._model.getRowCount();
    int cols = this._model.getColumnCount();
    int maxWidth = 0;
    String value = null;
    FontMetrics fm = getFontMetrics(getFont());
    if ( isFlipped())
	{
	  for (int i = 0; i < rows; ++i)
	  {
	    value = this._model.getValueAt(i, 0).toString();
	
	    if (fm.stringWidth(value) > maxWidth) {
	      maxWidth = fm.stringWidth(value);
	    }
	  }
	}
	else
	{
		for (int col = 0; col < cols; ++col)
		{
			maxWidth = _model.getStrategy().getWidth();
		}
	}
    return maxWidth + 20;
  }

  private void initSelectableItems()
  {
    // The view is detached from the old table's selection model so a discarded table cannot send
    // it events.
    if (this._currentSelectionModel != null)
      this._currentSelectionModel.removeListSelectionListener(this._view);
    // Flipped, items are columns, so only column selection is allowed and the view listens to the
    // column model's selection.
    if (this._model.isFlipped()) {
      this._dataTable.setColumnSelectionAllowed(true);
      this._dataTable.setRowSelectionAllowed(false);
      this._currentSelectionModel = this._dataTable.getColumnModel().getSelectionModel();
    } else {
      this._dataTable.setRowSelectionAllowed(true);
      this._dataTable.setColumnSelectionAllowed(false);
      this._currentSelectionModel = this._dataTable.getSelectionModel();
    }
    this._currentSelectionModel.addListSelectionListener(this._view);
  }

  private void initTableCorners() {
    TableInfo info = this._model.getTableInfo();
    // Each call creates new corner buttons that replace the previous ones: flip in the upper
    // right, column fit in the upper left.
    if (info.allowFlippingOnTheFly())
    {
      this._flipButton = new JButton(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/flip_16x16.gif"));
      this._flipButton.setFocusable(false);
      this._flipButton.setEnabled(true);
      this._flipButton.addActionListener(this);
      setCorner(UPPER_RIGHT_CORNER, this._flipButton);
    }
    if (info.allowAutoColFit())
    {
      this._tableActionButton = new JButton(getTableCornerAction());
      this._tableActionButton.setFocusable(false);
      this._tableActionButton.setEnabled(true);
      setCorner(UPPER_LEFT_CORNER, this._tableActionButton);
    }
  }
  /**
   * Created once and shared by every rebuilt fit button; it reads _dataTable when fired, so it
   * always packs the current table.
   */
  private Action getTableCornerAction() {
    if (this._tableCornerAction == null) {
      this._tableCornerAction = new AbstractAction()
      {
        public void actionPerformed(ActionEvent e) {
          if (RowHeadedTable.this._dataTable != null)
            RowHeadedTable.this._dataTable.pack(0, RowHeadedTable.this._model.getTableInfo().isAltColFitMethod(), true, true, RowHeadedTable.this._model.getTableInfo().getDefaultWidth());
        }
      };
      this._tableCornerAction.putValue("SmallIcon", BrireLinProperties.getImageIcon("com/brirelin/core/images/files/fitTo_16x16.gif"));
    }
    return this._tableCornerAction;
  }

  public boolean isFlipped() {
    return this._model.isFlipped();
  }

  /**
   * Forwards only to the tables; the scroll pane's own enabled flag is not changed because super
   * is not called.
   */
  public void setEnabled(boolean enabled)
  {
    if (this._rowHeaderTable != null)
      this._rowHeaderTable.setEnabled(enabled);
    if (this._dataTable != null)
      this._dataTable.setEnabled(enabled);
  }

  /**
   * Up/down buttons are offered only for an unflipped table whose table info allows reordering.
   */
  public boolean showUpDownButtons()
  {
    TableInfo info = this._model.getTableInfo();

    if (this._model.isFlipped()) {
      return false;
    }

    if ( !info.allowReOrdering())
    {
      return false;
    }
    else return true;
  }

  /**
   * Releases the sorter and model and drops references. Call it only when the component is
   * discarded, since init, refresh and the listeners all use _model.
   */
  public void release(){
	  
	  this._rowHeaderTable = null;
	  
	  if ( this._sorter != null )
	  {
		  this._sorter.release();
		  this._sorter = null;
	  }
	  
	  if ( this._model != null)
	  {
		  this._model.release();
		  this._model = null;
	  }
	  
	  this._dataTable = null;
	  this._currentSelectionModel = null;
	  this._flipButton = null;
	  this._view = null;

  }
  
  /**
   * Scrolls only as far as needed to bring the item at rowIndex fully into view: a row when
   * unflipped, a column when flipped. A negative index does nothing.
   */
  public void scrollToSelection(int rowIndex) {
	  	
	    if ( rowIndex > -1 ) {
		  	  	
		  	int currentXPos = (int) getViewport().getViewPosition().getX();
		  	int currentYPos = (int) this.getViewport().getViewPosition().getY();
		  		  		  	
		  	if (!isFlipped())
			{
				//	we are vertically scrolling a non-flipped table
								
				int viewPortHeight = getViewport().getHeight();
				// Rows have a fixed height, so row 10 at 16 px starts at y 160. With a 100 px
				// viewport at y 0 the threshold is 100 + 0 - 16 = 84, which is below 160, so the
				// view moves to 160 - 100 + 16 = 76 and the row's bottom meets the viewport's
				// bottom.
				int rowHeight = getDataTable().getRowHeight();
				int targetYPos = rowHeight * rowIndex;
				int currentYPosAndHeight = viewPortHeight + currentYPos - rowHeight; 
						
				if ( currentYPos > targetYPos )
				{
					this.getViewport().setViewPosition(new Point(currentXPos, targetYPos));
				}
				else if (currentYPosAndHeight < targetYPos )
				{	
					this.getViewport().setViewPosition(new Point(currentXPos, targetYPos-viewPortHeight+rowHeight));
				}
				
			}
		  	else
		  	{
		  		//	we are horizontally scrolling a flipped table
			  	
			  	int viewPortWidth = getViewport().getWidth();
			  	// Columns vary in width, so the target x is the sum of the earlier columns. With
			  	// widths 50, 60 and 70 and index 2, x is 110; in a 150 px viewport at 0, 0 + 150 <
			  	// 110 + 70, so the view moves to 110 - 150 + 70 = 30.
			  	int targetColumnWidth = getDataTable().getColumnModel().getColumn(rowIndex).getWidth();
			  	int colCount = getDataTable().getColumnCount();
			  	getDataTable().getSelectedRow();
			  	
			  	int targetXPos = 0;
			  		  	
		  		if (rowIndex < colCount)
		  		{
			  		for (int column=0; column < rowIndex; column++)
			  		{
			  			targetXPos = targetXPos + this.getDataTable().getColumnModel().getColumn(column).getWidth();
			  		}	  			
		  		}
			  	
			  	if (currentXPos+viewPortWidth < targetXPos+targetColumnWidth)
			  	{
			  		this.getViewport().setViewPosition(new Point(targetXPos-viewPortWidth+targetColumnWidth, currentYPos));	  		
			  	}
			  	else if (currentXPos > targetXPos)
			  	{
			  		this.getViewport().setViewPosition(new Point(targetXPos, currentYPos));	  		
			  	}
		  		
		  	}
		  	
	    }
  }

  /**
   * Sorting headers need sorting allowed and an unflipped table. A SimpleGroupList model qualifies
   * only in dialog mode or when the table is selection-only.
   */
  private boolean useSortingHeader()
  {
    if (this._view.getModel().getXUIDefinition().getStyle().getTableInfo() != null && this._view.getModel().getXUIDefinition().getStyle().getTableInfo().allowSorting() && !this._model.isFlipped()) {
      if (!(this._view.getModel() instanceof SimpleGroupList)) {
        return true;
      }
      if (this._view.getModel().getXUIDefinition().getStyle().isDialogMode()||this._view.getModel().getXUIDefinition().getStyle().getTableInfo().isSelectionOnly()) {
        return true;
      }
    }
    return false;
  }

  private void setNoOfDisplayableRows(int noOfDisplayableRows) {
    this._noOfDisplayableRows = noOfDisplayableRows;
  }

  /**
   * Keeps focusability in step with content after each model change: focusable only if editable
   * and the list has items.
   */
  public void tableChanged(TableModelEvent e) {
    if ( getModel().isCellEditableEnabled() && getModel().getListType() != null && getModel().getListType().getList() != null && getModel().getListType().getList().size() > 0)
      getDataTable().setFocusable(true);
    else
      getDataTable().setFocusable(false);
  }
  /**
   * from and to are view indices under the current sort; they are mapped through the sorter to
   * list positions before the list items and their formulas are swapped together. The row
   * selection then moves to the row after the previous selection.
   */
  private void doMoveAction(int from, int to) {
    ListType listType = this._model.getListType();
    int selectedIndex = this._dataTable.getSelectedRow();
    if ( (selectedIndex>=0) || (selectedIndex<listType.getList().size()) ) {
      if (this._dataTable.isEditing()) {
        this._dataTable.getCellEditor().stopCellEditing();
      }
      int originalFrom = ((TableSorter)this._dataTable.getModel()).getOriginalRowIndex(from);
      int originalTo = ((TableSorter)this._dataTable.getModel()).getOriginalRowIndex(to);
      listType.swap(originalFrom, originalTo);
      this._model.swapFormula(originalFrom, originalTo);
      this._dataTable.getSelectionModel().setSelectionInterval(selectedIndex  + 1, selectedIndex + 1);
    }
  }

  public int getNoOfDisplayableRows()
  {
    return this._noOfDisplayableRows;
  }

  public void mouseClicked(MouseEvent e) {
  }

  public void mouseEntered(MouseEvent e) {
  }

  public void mouseExited(MouseEvent e) {
  }

  public void mousePressed(MouseEvent e) {
  }

  /**
   * Replays the recorded drag steps in order and then clears them; for example, "3:4" swaps list
   * items 3 and 4, and a step whose ends are equal is skipped.
   */
  public void mouseReleased(MouseEvent e) {
    if (e.getSource() == getDataTable().getTableHeader()) {
      for (int i = 0; i < getColumnMovements().size(); ++i) {
        String move = (String)getColumnMovements().get(i);
        int from = Integer.parseInt(move.substring(0, move.indexOf(":")));
        int to = Integer.parseInt(move.substring(move.indexOf(":") + 1));
        if (from != to) doMoveAction(from, to);
      }
      clearColumnMovements();
    }
  }

  private void clearColumnMovements() {
    getColumnMovements().clear();
  }

  /**
   * Moves to the same place are dropped; each other step of a drag is appended as "from:to".
   */
  private void addColumnMovement(int from, int to) {
    if (from != to)
      getColumnMovements().add(new StringBuffer().append(from).append(":").append(to).toString());
  }

  private Vector getColumnMovements()
  {
    if (this.columnMovements == null) {
      this.columnMovements = new Vector();
    }
    return this.columnMovements;
  }

  /**
   * Paints one row-header cell. Font and border become bold and raised when the table's row
   * selection holds the index, and colours follow the list's own selection flag.
   */
  class RowHeaderRenderer extends JLabel
    implements ListCellRenderer
  {
    private JTable myTable;
    private Border mySelectedBorder;
    private Border myNormalBorder;
    private Font mySelectedFont;
    private Font myNormalFont;

    public RowHeaderRenderer(JTable table)
    {
      this.myTable = table;
      

      this.myNormalBorder = UIManager.getBorder("TableHeader.cellBorder");
      this.mySelectedBorder = BorderFactory.createRaisedBevelBorder();
      JTableHeader header = table.getTableHeader();



      this.myNormalFont = header.getFont();
      this.mySelectedFont = this.myNormalFont.deriveFont(this.myNormalFont.getStyle() | Font.BOLD);
      setForeground(header.getForeground());
      setBackground(header.getBackground());
      setOpaque(true);
      setHorizontalAlignment(SwingConstants.RIGHT);
    }

    public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
    {
      if (this.myTable.getSelectionModel().isSelectedIndex(index)) {
        setFont(this.mySelectedFont);
        setBorder(this.mySelectedBorder);
      } else {
        setFont(this.myNormalFont);
        setBorder(this.myNormalBorder);
      }
      if (isSelected) {
        this.myTable.setSelectionBackground(this.myTable.getSelectionBackground());
        this.myTable.setSelectionForeground(this.myTable.getSelectionForeground());
        setBackground(this.myTable.getSelectionBackground());
        setForeground(this.myTable.getSelectionForeground());
      } else {
        setForeground(this.myTable.getTableHeader().getForeground());
        setBackground(this.myTable.getTableHeader().getBackground());
      }
      // Flipped headers show the model's row name. Unflipped ones show the row header entry, or no
      // text when the index runs past that list.
      String label = null;
      if (RowHeadedTable.this.isFlipped())
        label = RowHeadedTable.this.getModel().getRowName(index);
      else if (index < RowHeadedTable.this.getModel().getRowHeaders().size()) {
        label = RowHeadedTable.this.getModel().getRowHeaders().get(index).toString();
      }

      setText(label);
      return this;
    } }

  /**
   * A list sized and aligned to the table rows. It shares the table's selection model, so
   * selecting in either one selects in both.
   */
  class TableRowHeader extends JList {
    private JTable _table;

    public TableRowHeader(JTable table, int width) {
      super(new TableRowHeaderModel(table));
      this._table = table;
      // A fixed cell height equal to the table's row height keeps header cells level with table
      // rows.
      setFixedCellHeight(table.getRowHeight());
      setFixedCellWidth(width);
      setCellRenderer(new RowHeaderRenderer(table));
      
      setBackground(UIManager.getDefaults().getColor("Label.Background"));
      
      setSelectionModel(table.getSelectionModel());
      setFocusable(false);
    }

    /**
     * Bounds come from the table's column 0 cells, so they match the rows even if row heights
     * differ. For rows 2 and 4 at 16 px, y is 32 and the height is 64 + 16 - 32 = 48.
     */
    public Rectangle getCellBounds(int index0, int index1) {
      Rectangle rect0 = this._table.getCellRect(index0, 0, true);
      Rectangle rect1 = this._table.getCellRect(index1, 0, true);
      int y;
      int height;
      if (rect0.y < rect1.y) {
        y = rect0.y;
        height = rect1.y + rect1.height - y;
      } else {
        y = rect1.y;
        height = rect0.y + rect0.height - y;
      }

      return new Rectangle(0, y, getFixedCellWidth(), height);
    }
  }

  class TableRowHeaderModel extends AbstractListModel
  {
    private JTable table;

    public TableRowHeaderModel(JTable table)
    {
      this.table = table;
    }

    /**
     * The size follows the table's current row count; each element is its own index, and the
     * renderer takes its text from the model rather than from that value.
     */
    public int getSize() {
      return this.table.getRowCount();
    }

    public Object getElementAt(int index) {
      return new Integer(index++);
    }
  }

  class DisabledItemTable extends JAXJTable
  {
    DisabledItemTable()
    {
    }

    /**
     * A cell whose list item type has the "listItem-disabled" property is never reported as
     * selected, whatever the selection model holds.
     */
    public boolean isCellSelected(int row, int column)
    {
      Type type = ZebraCellRenderer.getListItemType(row, column, this);
      if ((type != null) && (type.getClientProperty("listItem-disabled") != null)) {
        return false;
      }
      return super.isCellSelected(row, column);
    } }

  /**
   * _widths holds the previous model's column widths in that model's column order; addColumn looks
   * them up by each new column's model index.
   */
  private class CustomizedColumnModel extends DefaultTableColumnModel {
    private int[] _widths;

    public CustomizedColumnModel(RowHeadedTable.CustomizedColumnModel cm) {
      if (cm != null)
        initializeWidths(cm);
    }

    public void addColumn(TableColumn tc) {
      // Columns without a header value are not added at all. Those with an index past the snapshot
      // get the table info's default width, and with no snapshot initializeWidth decides.
      if (tc.getHeaderValue() != null) {
        // An out-of-range lookup is swallowed so the column is still added, keeping its existing
        // width.
        try
        {
          int modelIndex = tc.getModelIndex();
          int width;
          if (this._widths != null) {
            if (modelIndex >= this._widths.length) {
              width = RowHeadedTable.this._model.getTableInfo().getDefaultWidth();
            }
            else
              width = this._widths[tc.getModelIndex()];
          }
          else {
            width = initializeWidth(tc.getModelIndex());
          }

          tc.setWidth(width);
          tc.setPreferredWidth(width);
          if (RowHeadedTable.this.useSortingHeader())
            tc.setHeaderRenderer(new SortingHeader());
        }
        catch (ArrayIndexOutOfBoundsException ex)
        {
        }

        super.addColumn(tc);
      }
    }

    /**
     * An index past the end falls back step by step to the last column: with 3 columns, index 5
     * returns column 2. With no columns, index 0 reaches -1 and returns null.
     */
    public TableColumn getColumn(int columnIndex)
    {
      if (columnIndex != -1) {
        if (columnIndex < this.tableColumns.size())
          return super.getColumn(columnIndex);
        return getColumn(columnIndex - 1);
      }
      return null;
    }

    /**
     * Flipped columns all use the default width. Unflipped columns use their line's configured
     * width, or 10 when the index has no line info.
     */
    private int initializeWidth(int index)
    {
      int width = 10;
      if (RowHeadedTable.this._model.isFlipped())
        width = RowHeadedTable.this._model.getTableInfo().getDefaultWidth();
      else if ((index >= 0) && (index < RowHeadedTable.this._model.getTableInfo().getLineInfos().size())) {
        width = RowHeadedTable.this._model.getTableInfo().getWidthForLine(index);
      }
      return width;
    }

    private void initializeWidths(RowHeadedTable.CustomizedColumnModel cm) {
      this._widths = new int[cm.getColumnCount()];
      for (int i = 0; i < cm.getColumnCount(); ++i) {
        TableColumn column = cm.getColumn(i);
        this._widths[i] = column.getWidth();
      }
    }
  }
}
