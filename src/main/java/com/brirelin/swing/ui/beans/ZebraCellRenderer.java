/*
 * Renders JTable cells by reusing one opaque label for plain values (strings, booleans,
 * text-and-icon arrays, other objects), and for list or simple model types it returns a visualizer
 * or editor component instead. The value's class picks the component; then selection colors, an
 * alternating-row background, the focus border, the line width, a wrapped HTML tooltip and the
 * table font are applied to whichever component is returned. When the underlying table model is
 * flipped, row and column swap roles, so line info is looked up by row instead of column.
 */
package com.brirelin.swing.ui.beans;

import com.brirelin.core.rule.FormulaExpression;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.FlipOrientationTableModel;
import com.brirelin.core.ui.SimpleTypeVisualizer;
import com.brirelin.core.ui.TypeVisualizerFactory;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.ui.tableModel.ListTypeTableModel;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.xui.ColumnInfo;
import com.brirelin.core.xui.TableInfo;
import com.brirelin.swing.ui.tools.FontFactory;
import com.brirelin.swing.ui.tools.MultiLineTextWraper;
import com.brirelin.swing.ui.tools.TableSorter;
import com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView;
import com.brirelin.swing.ui.visualizers.ContextView;
import com.brirelin.swing.ui.wrapper.JAXJTable;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

public class ZebraCellRenderer extends JLabel implements TableCellRenderer {

	/**
	 * Shared by every instance and created on first use; it is only read for its border, which
	 * editable cells borrow.
	 */
	private static JTextField _staticTextField;

	/** The default factor to change the zebra color. */ 
	private double _zebraFactor = 0.9;

	/** If <code>true</code> using the  cebra look. Default   <code>true</code>*/
	private boolean _useZebraLook = true;
	
	/** Cash the current zebra color. */
	private Color _zebraColor = null;

	/** The selector color is null if you want to use the table selection color coe. */
	private Color _selectorColor = null;

	/** The table font definition this is needed for the editor fields. */
	private Font _tableFont= FontFactory.getTableFontDefinition().createFont();


	/**
	 * Constructs a ZebraCellRenerer with a default background factor.
	 */
	public ZebraCellRenderer() {
		// Delegates so that setOpaque runs; a factor of 0.9 darkens each color channel of odd rows
		// by ten percent.
		this(0.9);
	}
	
	/**
	 * Constructor.
	 * 
	 * @param useZebraLook  use the zebra or not
	 */
	public ZebraCellRenderer(boolean useZebraLook) {
		this(0.9);
		// Set after delegation because this(...) must be the first statement of the constructor.
		_useZebraLook = useZebraLook;		
	}

	/**
	 * Constructs a ZebraCellRenerer with a given background factor.
	 */
	public ZebraCellRenderer(double zebraFactor) {
		// A JLabel is not opaque by default, and without this its selection and zebra backgrounds
		// would not be painted.
		setOpaque(true);		
		_zebraFactor = zebraFactor;
	}

	/**
	 * Constructor.
	 * 
	 * @param selectorColor the selector color if it isnot the same color as the table
	 *                      selection color code.
	 *                           
	 */
	public ZebraCellRenderer(Color selectorColor) {
		// This constructor leaves the zebra factor at its field default of 0.9 and zebra look on.
		setOpaque(true);
		_selectorColor = selectorColor;
	}
	
	/**
	 * After the first render this returns the table's selection background unless a color was
	 * passed to the constructor.
	 */
	protected Color getSelectorColor() {
		return _selectorColor;
	}
	
	
	public Component getTableCellRendererComponent (JTable table, Object value, boolean isSelected, boolean hasFocus, int row, int column) {
		boolean editableCell = false;		
		JComponent renderer = this;
		// The enabled state is set on every call because the label is shared, so a disabled item
		// must not leave later cells grayed out.
		Type typeModel = getListItemType(row, column, table);
		if(typeModel != null && null != typeModel.getClientProperty("listItem-disabled")) {
			this.setEnabled(false);			
		}
		else {
			this.setEnabled(true);			
		}		
		// The label is shared by all cells, so it starts empty: a cell that sets nothing on it
		// shows no text or icon of the cell painted before.
		setText("");
		setIcon(null);
		
		// A null value keeps the cleared label, so the cell shows only background and border.
		if (value != null) {
			if (value instanceof String) {
				String stringValue = (String) value;
				setText(" " + stringValue);
				setIcon(null);
				
			}
			else if (value instanceof Boolean) {
				Boolean booleanValue = (Boolean)value;
				String stringValue = "";
				if(booleanValue.booleanValue()) {
					// The text is localized using the table's "language" client property, with
					// "Yes" or "No" as fallback.
					stringValue = GUIComponentNLS.getInstance().
						getNLSText((String)table.getClientProperty("language"), "button_yes","Yes");
				}
				else {
					stringValue = GUIComponentNLS.getInstance().
						getNLSText((String)table.getClientProperty("language"), "button_no","No");
				}
				setText(" " + stringValue);
				setIcon(null);
			}
			else if (value instanceof Object[]) {
				// Expects element 0 as the text and element 1 as an icon resource path; no leading
				// space is added here.
				Object[] valueWithIcon = (Object[])value;	
				setText(String.valueOf(valueWithIcon[0]));
				setIcon(BrireLinProperties.getImageIcon(String.valueOf(valueWithIcon[1])));
			}
			else if(value instanceof ListType) {
				ListType listType = (ListType)value;		
				// Only items whose parent list belongs to a key list get a context view; any other
				// list value leaves the label empty.
				ListType keyList = listType.getParent().getParentList();
				
				if( keyList != null && keyList.isKey()) {
					Visualizer visualizer = TypeVisualizerFactory.getInstance().getVisualizer(listType, false);
					// A cached visualizer of another kind is released so a ContextView can be
					// built and cached in its place.
					if(!(visualizer instanceof ContextView)) {
						TypeVisualizerFactory.getInstance().releaseCache(listType);
						visualizer = null;
					}
					
					if(visualizer == null) {						
						boolean allowContextNavigation = true;
						FormulaExpression contextFormEx = null;
						int index = 0;
						// In a flipped table each row is a line of the key list's table info,
						// otherwise each column is.
						if(((TableSorter)table.getModel()).isFlipped()) {
							index = row;
						}
						else {
							index = column;
						}
						TableInfo klTabInfo = keyList.getStyle().getTableInfo();
						ColumnInfo klLInfo = null;
						// Without line info the view allows context navigation and has no context
						// formula.
						if(klTabInfo != null && (klLInfo = klTabInfo.getLineInfo(index)) != null) {
							allowContextNavigation = klLInfo.allowContextNavigation();
							contextFormEx = klLInfo.getContextFormulaExpression();
						}
						
						visualizer = new ContextView(allowContextNavigation, contextFormEx);
						visualizer.setModel(listType);
						TypeVisualizerFactory.getInstance().cacheVisualizer(listType, visualizer);						
					}
										
					// Refreshes the view from its model on every paint, cached or new.
					visualizer.populateView();
					renderer = (JComponent)visualizer;				
				}
			}
			else if(value instanceof SimpleType) {
				// shortcut to determine if an visualizer should be used
				if(((SimpleType)value).getXUIDefinition().getStyle().isUsingPlugIn()) {					
					// For a plug-in style the factory's visualizer is shown; for an
					// AbstractSimpleTypeView only its editor component is returned.
					Visualizer view = TypeVisualizerFactory.getInstance().getVisualizer((Type)value, ((Type)value).getParentList());
					view.populateView();
							
					if(view instanceof AbstractSimpleTypeView) {						
						renderer = ((SimpleTypeVisualizer)view).getEditorComponent();						
					}
					else {
						renderer = (JComponent)view;
					}
					
				}
				else {
					
					SimpleType type = (SimpleType) value;
					String stringValue = type.getValue();
					boolean editorVisibleAlways = false;
					
					TableInfo tableInfo = type.getParentList().getStyle().getTableInfo(); 
					// Only tables that do not use default rendering are checked for an
					// always-visible editor on this line.
					if(tableInfo != null && !tableInfo.isUsingDefaultRendering()) {
						int columnIndex = column;
									 					
						// If the model is not a TableSorter over a FlipOrientationTableModel, the
						// cast fails and the column index stays in use.
						try {							
							TableSorter tableSorter = (TableSorter)table.getModel();						
							FlipOrientationTableModel tableModel = (FlipOrientationTableModel)tableSorter.getModel();							
							if(tableModel.isFlipped()) {
								columnIndex = row;
							}	
						}
						catch (Throwable t) {
							// ignore
						}
						editorVisibleAlways = tableInfo.getLineInfo(columnIndex).isEditorAlwaysVisible();
					}
	
												
					// Shows the live editor in the cell: the editor field for most types, and the
					// full editor component for color and date values.
					if(editorVisibleAlways) {
						Visualizer visualizer = TypeVisualizerFactory.getInstance().getVisualizer(type, type.getParentList());
						renderer =  (JComponent)visualizer;
	
						if(visualizer != null && visualizer instanceof AbstractSimpleTypeView) {						
							
							if(!type.isColor() && !type.isDate()) {
								renderer = ((SimpleTypeVisualizer)visualizer).getEditorField();							
							}
							else {
								renderer = ((AbstractSimpleTypeView)visualizer).getEditorComponent();
							}	
							
							// Only string and number editors count as editable, which gives them
							// the text field border at the end.
							if(type.isString() || type.isNumber()) {
								editableCell = true;
							}
							
							renderer.setVisible(true);
						}
					}
					else {
						// Otherwise the label shows the raw value with no leading space; booleans
						// are localized as above.
						editableCell = true;
						if (type.isBoolean()) {
							Boolean booleanValue = Boolean.valueOf(stringValue);
							if(booleanValue.booleanValue()) {
								stringValue = GUIComponentNLS.getInstance().
									getNLSText((String)table.getClientProperty("language"), "button_yes","Yes");
							}
							else {
								stringValue = GUIComponentNLS.getInstance().
									getNLSText((String)table.getClientProperty("language"), "button_no","No");
							}
						}
						setText(stringValue);
					}
				}				
			}
			else {
				 setText(value.toString());
				 setIcon(null);
			}
		}

		// The first table's selection background is stored in the field and reused for every later
		// call and table.
		if(_selectorColor == null) {
			_selectorColor = table.getSelectionBackground();
		}
					
		if(isSelected) {
			renderer.setBackground(getSelectorColor()); 
			renderer.setForeground(table.getSelectionForeground());						
		}
		else {
			Color background = table.getBackground();
			// Odd rows get the darker color; for example, a white background (255,255,255) with
			// factor 0.9 gives (229,229,229).
			if(_useZebraLook && row % 2 != 0) {
				background = getZebraColor(background);
			}
			renderer.setBackground(background);
			renderer.setForeground(table.getForeground());			
		}

		// For an editable focused cell the look-and-feel focus colors replace the selection or
		// zebra colors set above.
		if(hasFocus) {
			renderer.setBorder(UIManager.getBorder("Table.focusCellHighlightBorder"));
			if(table.isCellEditable(row, column)) {
				renderer.setForeground(UIManager.getColor("Table.focusCellForeground"));
				renderer.setBackground(UIManager.getColor("Table.focusCellBackground"));				
			}
		}
		else {
			renderer.setBorder(null);
		}		

		int lineInfoindex;
		int typeIndex;
		ColumnInfo aLineInfo = null;	
		// Width and tooltip are set only when the model is a TableSorter over a
		// FlipOrientationTableModel with line info; any exception leaves them unchanged.
		try {
			TableSorter tableSorter = (TableSorter)table.getModel();
			FlipOrientationTableModel tableModel = (FlipOrientationTableModel)tableSorter.getModel();
			lineInfoindex = column;
			typeIndex = row;
			if(tableModel.isFlipped()) {
				lineInfoindex = row;
				typeIndex = column;
			}

			aLineInfo = tableModel.getTableInfo().getLineInfo(lineInfoindex);
			// The width goes on this label, not on a returned visualizer; a negative line width
			// clears it so the label measures itself.
			Dimension prefSize = this.getPreferredSize();
			if(aLineInfo.getLineWidth() >= 0) {
				prefSize.width = aLineInfo.getLineWidth();
				this.setPreferredSize(prefSize);
			}
			else {
				this.setPreferredSize(null);
			}

			String toolTip = aLineInfo.getToolTip((Type)tableModel.getListType().getList().get(typeIndex));
			// An empty tooltip, or the text "NULL" in any case, counts as no tooltip.
			if(toolTip != null && toolTip.length() > 0 && !toolTip.equalsIgnoreCase("NULL")) {
			
				// set here the '<HTML>' wrapped info
				FontMetrics fm = getFontMetrics(UIManager.getFont("ToolTip.font"));
				// The text is wrapped to 200 pixels in the tooltip font and put into HTML so Swing
				// shows it on several lines.
				toolTip = "<html><body><p>" + MultiLineTextWraper.wrapText(toolTip, fm, 200, null, true) + "</p></body></html>";
				
				renderer.setToolTipText(toolTip);
			}
			else {
				renderer.setToolTipText(null);
			}
		} catch (Exception ex) {
			//ignore
		}
		
		// Set last so the table font also overrides the font of any returned visualizer or editor.
		renderer.setFont(_tableFont);
		
		// dont paint the border on the text field, there is only the possibility to
		// work with the border on the textfield directly
		if(editableCell) {
			// Replaces the focus border or null border set earlier with a text field's border.
			renderer.setBorder(getStaticTextField().getBorder());
		}
		
		return renderer;
	}
	
	private JTextField getStaticTextField() {
		if(_staticTextField == null) {
			_staticTextField = new JTextField();
		}				
		return _staticTextField;
	}
		

	/**
	 * The color is computed from the first background passed in and cached; later backgrounds are
	 * ignored. The factor must keep each channel within 0 to 255, because Color rejects values
	 * above 255.
	 */
	protected Color getZebraColor(Color background) {
		if(_zebraColor == null) {
			_zebraColor = new Color(Math.max((int)(background.getRed() * getZebraFactor()), 0), 
									 Math.max((int)(background.getGreen() * getZebraFactor()), 0), 
									 Math.max((int)(background.getBlue() * getZebraFactor()), 0));					
		}
		return _zebraColor;
	}

	private double getZebraFactor() {
		return _zebraFactor;
	}
	
	/**
	 * With a TableSorter model, the view row is mapped back to the model row and any error gives
	 * null. With a JAXJTable, the column is used in flipped mode and the row otherwise. Any other
	 * table gives null.
	 */
	public static Type getListItemType(int row, int col, JTable table) {
		Type type = null;
		if(table.getModel() instanceof TableSorter) {
			try{		
				TableSorter sorter = (TableSorter)table.getModel();
				type = (Type)sorter.getListType().getList().get(sorter.getOriginalRowIndex(row));
			}
			catch (Throwable t) {
				// ignore
			}
		}
		else if(table instanceof JAXJTable) {	
			JAXJTable jaxTable = (JAXJTable)table;
			ListType list = (ListType)jaxTable.getBaseType();
			if(list != null) {
				type = (Type)list.getList().get(
						ListTypeTableModel.evaluateParentTableRowIndex(table.getModel(), 
								jaxTable.isFlipped()?col:row));
			}
		}
		
		
		return type;
		
	}
	
}
