/*
 * Renders each list entry as a word-wrapping text area, switching between the list's selection and
 * normal backgrounds and painting one red highlight range on a chosen selected row. Its preferred
 * width is either a fixed width or the measured length of the last rendered text, and a fixed
 * height replaces the wrapped height.
 */
package com.brirelin.swing.ui.beans;

import com.brirelin.core.util.TextTools;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;

import javax.swing.JList;
import javax.swing.JTextArea;
import javax.swing.ListCellRenderer;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultHighlighter;
import javax.swing.text.Highlighter;
import javax.swing.text.JTextComponent;

public class JTextAreaListRenderer extends JTextArea implements ListCellRenderer {
	private Color selectionBackground;
	private Color background;
	private int _highlightFrom = -1;
	private int _highlightTo = -1;
	private int _row = -1;
	Highlighter.HighlightPainter myHighlightPainter = new MyHighlightPainter(Color.red);
	
	class MyHighlightPainter extends DefaultHighlighter.DefaultHighlightPainter {     
		public MyHighlightPainter(Color color)
		{
      super(color);
    }
  }
	
	private int _fixedWidth = -1;
	private int _fixedHeight = -1;
	public Dimension getPreferredSize() {
		// Sizing to the fixed width first makes the text area wrap at that width, so super returns
		// the matching wrapped height.
		if (_fixedWidth!=-1) setSize(_fixedWidth, Short.MAX_VALUE);
		Dimension dim = super.getPreferredSize();
		if (_fixedWidth!=-1) dim.width = _fixedWidth;
		else dim.width = _width;
		if (_fixedHeight!=-1) dim.height = _fixedHeight;
		return dim;
	}
	
	public JTextAreaListRenderer(JList list) {
		selectionBackground = list.getSelectionBackground();
		background = list.getBackground();
		setLineWrap(true);
		setWrapStyleWord(true);
	}

	public void setFixedWidth(int width) {
		_fixedWidth = width;
	}
	
	public void setFixedHeight(int height) {
		_fixedHeight = height;
	}
	
	
	private int _width; 
	public Component getListCellRendererComponent(JList list, Object object, int index, boolean isSelected, boolean cellHasFocus) {
		// A value that is not a String throws ClassCastException here.
		setText((String) object);
		
		setBackground(isSelected ? selectionBackground : background);
		// Only on the row given to setTextHighlighting, while it is selected and both offsets are
		// set; the default -1 turns highlighting off.
		if(isSelected && _row == index && _highlightFrom >= 0 && _highlightTo >= 0)
			highlight(this, _highlightFrom, _highlightTo);
		
		if (getText()!=null)
			this._width = TextTools.calculateTextLength(getFont(), getText());
		return this;
	}
	
	public void setTextHighlighting(int row, int from, int to) {
		_highlightFrom = from;
		_highlightTo = to;
		_row = row;
	}
	
	public void highlight(JTextComponent textComp, int from, int to)
	{
		// Clearing first keeps at most one red range from this painter on the component.
		removeHighlights(textComp); 
		try
		{
			Highlighter hilite = textComp.getHighlighter();
			hilite.addHighlight(from, to, myHighlightPainter); 
		}
		catch(BadLocationException e) {}
	}
	
	public void removeHighlights(JTextComponent textComp)
	{
    Highlighter hilite = textComp.getHighlighter();
    Highlighter.Highlight[] hilites = hilite.getHighlights();

    for (int i=0; i < hilites.length; i++) {
      // Only highlights made by this painter are removed, so any others on the component stay.
      if (hilites[i].getPainter() instanceof MyHighlightPainter) {
        hilite.removeHighlight(hilites[i]);
      }
    }
  }
}
