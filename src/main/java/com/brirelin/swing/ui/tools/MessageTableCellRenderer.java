/*
 * Draws the cells of a three-column message table. Column 0 shows an Error's message icon and
 * classification. Column 1 puts the message String into a word-wrapping text area inside a
 * borderless scroll pane, and grows or shrinks the row to the text's preferred height. Column 2
 * shows the error holder's short caption and context icon, with its XPath as the tooltip.
 * Selection and normal colors come from the look-and-feel defaults.
 */
package com.brirelin.swing.ui.tools;

import java.awt.Color;
import java.awt.Component;

import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.JTextArea;
import javax.swing.UIDefaults;
import javax.swing.UIManager;
import javax.swing.table.DefaultTableCellRenderer;

public class MessageTableCellRenderer extends DefaultTableCellRenderer {
	private JTextArea _textArea = new JTextArea();
    private JScrollPane _scrollPane = new JScrollPane(_textArea);
    /**
     * The defaults and the four colors are read once, when the renderer is constructed. A later
     * look-and-feel change does not reach this renderer.
     */
    private UIDefaults defaults = UIManager.getLookAndFeelDefaults();
    private Color selectionBackground = defaults.getColor("Table.selectionBackground");
    private Color selectionForeground = defaults.getColor("Table.selectionForeground");
    private Color background = defaults.getColor("Table.background");
    private Color foreground = defaults.getColor("Table.foreground");
    
    
    
	/* (non-Javadoc)
	 * @see javax.swing.table.TableCellRenderer#getTableCellRendererComponent(javax.swing.JTable, java.lang.Object, boolean, boolean, int, int)
	 */
	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected, boolean hasFocus, int rowIndex, int vColIndex) {
	
            // Both the label and the text area are colored, because either one may be the
            // component returned for a cell.
            if (isSelected) {
                _textArea.setBackground(selectionBackground);
                _textArea.setForeground(selectionForeground);
                setBackground(selectionBackground);
                setForeground(selectionForeground);
            }
            else {
                _textArea.setBackground(background);
                _textArea.setForeground(foreground);
                setBackground(background);
                setForeground(foreground);
            }
            // A null value keeps only the colors just set and returns the label.
            if (value != null) {
                // Any Throwable raised below, such as a ClassCastException when a column 1 value
                // is not a String, is swallowed, and the label is returned instead.
                try {
                    // icon and type
                    if (vColIndex == 0) {
                        if (value instanceof com.brirelin.core.error.Error) {
                            setIcon(((com.brirelin.core.error.Error) value).getMessageIcon());
                            String messageClassification = ((com.brirelin.core.error.Error) value).getMessageClassification();
                            setText(messageClassification);
                            setToolTipText(messageClassification);
                            setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
                            setFont(defaults.getFont("Table.font"));

                        }
                    }
                    
                    // message
                    if (vColIndex == 1) {
                        
                            _textArea.setWrapStyleWord(true);
                            _textArea.setLineWrap(true);
                            _textArea.setText((String) value);
                            _textArea.setFont(defaults.getFont("Table.font"));
                           // The row height is set only when it differs from the wanted height, so
                           // painting a row whose height already fits does not resize the table
                           // again.
                           int height_wanted = (int) _textArea.getPreferredSize().getHeight();
                            if (height_wanted != table.getRowHeight(rowIndex)) {  
                                table.setRowHeight(rowIndex, height_wanted);
                            }
                            
                            // With both scroll bars turned off and no border, the pane serves only
                            // as a plain holder for the text area.
                            _scrollPane.setHorizontalScrollBarPolicy(JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
                            _scrollPane.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_NEVER);
                            _scrollPane.setBorder(null);
                            _scrollPane.setToolTipText((String) value);
                            return _scrollPane;
                    }
                    
                    // context of the error holder
                    if (vColIndex == 2) {
                        if (value instanceof com.brirelin.core.error.Error) {
                            setIcon(((com.brirelin.core.error.Error) value).getMessageContextIcon());
                            // The XPath goes only into the tooltip, while the cell text is the
                            // holder's short caption.
                            String messageContext = ((com.brirelin.core.error.Error) value).getHolderXPath();
                            setText(((com.brirelin.core.error.Error) value).getErrorHolder().getShortCaption());
                            setToolTipText(messageContext);
                            setHorizontalAlignment(DefaultTableCellRenderer.LEFT);
                            setFont(defaults.getFont("Table.font"));
                        }
                    }
                }
                catch (Throwable t) {
                }
            }
    
		return this;
	}


    /**
     * These empty overrides drop layout and property-change notifications while the renderer is
     * stamped during painting. This includes text changes, which DefaultTableCellRenderer would
     * otherwise pass on.
     */
    public void validate() {
      }
    public void revalidate() {
      }
    protected void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
      }  
    public void firePropertyChange(String propertyName, boolean oldValue, boolean newValue) {
      }
}
