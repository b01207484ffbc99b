/*
 * Provides a rich-text editor with a formatting toolbar. getNewEditor builds a separate JTextPane
 * backed by an RTFEditorKit and a DefaultStyledDocument, builds the toolbar and adds a caret
 * listener. Each toolbar control builds a small attribute set and passes it to setAttributeSet,
 * which styles the selection or, with no selection, sets the kit's input attributes for the next
 * typed text. Caret moves go the other way, through showAttributes, which updates the controls
 * from the text at the caret. The _showingAttributes flag stops the combo listeners from applying
 * what is only being shown. getNewEditor must run before getNewToolBar, setCurrentFont, cut, copy,
 * paste or replaceSelection, because they rely on the pane and toolbar it creates.
 */
package com.brirelin.swing.ui.rtf;

import com.brirelin.core.util.BrireLinProperties;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GraphicsEnvironment;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Hashtable;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.JToggleButton;
import javax.swing.JToolBar;
import javax.swing.MenuSelectionManager;
import javax.swing.border.BevelBorder;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.border.EmptyBorder;
import javax.swing.border.EtchedBorder;
import javax.swing.border.MatteBorder;
import javax.swing.event.CaretEvent;
import javax.swing.event.CaretListener;
import javax.swing.text.AttributeSet;
import javax.swing.text.Caret;
import javax.swing.text.DefaultStyledDocument;
import javax.swing.text.Document;
import javax.swing.text.Element;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.SimpleAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.rtf.RTFEditorKit;

/**
 * Although it extends JTextPane, its own text is not what gets edited: cut, copy and paste act on
 * jEditorComboPane, and only cut's isEditable and isEnabled checks read this object.
 */
public class JEditorComboStyledEditor extends JTextPane implements MouseListener {

	private JToolBar _toolBar;
	private JToggleButton _boldButton;
	private JToggleButton _italicButton;
	private JToggleButton _underlineButton;
	/**
	 * The real editing pane; it stays null until getNewEditor runs.
	 */
	private JTextPane jEditorComboPane;
	/**
	 * Bold and italic choices last made with the toggles. showAttributes shows them at the end of
	 * the text and replays them into an empty document.
	 */
	private boolean _lastBoldState;
	private boolean _lastItalicState;
	/**
	 * True only while showAttributes sets the combos, so their listeners return without applying
	 * anything.
	 */
	private boolean _showingAttributes;
	/**
	 * Values last shown in the combos by showAttributes, so a combo is set only when the value
	 * changes. The size listener uses its own local variable, so only showAttributes writes
	 * fontSize.
	 */
	private int fontSize;
	private String fontName;
	private JComboBox cbFonts;
	private JComboBox cbSizes;
	private ColorMenu _popupForeground;
	private ColorMenu _menuBarForeground;
	private Font defaultFont;
	private Font font;
	protected JMenuBar menuBar;
	private JPopupMenu popup;
	/**
	 * Clipboard flavor that paste checks before falling back to plain text.
	 */
	private DataFlavor df;
	private StyleContext context;
	protected DefaultStyledDocument doc;
	private JButton colorMenuButton;
	private JButton colorMenuButton2;
	/**
	 * Shared by every instance and set in the static block; it is passed as the owner on each
	 * copy.
	 */
	private static ClipboardOwner defaultClipboardOwner;

	public JEditorComboStyledEditor() {
		menuBar = new JMenuBar();
		fontSize = 0;
		fontName = "";
		// The monospaced 13-point font is what getCurrentFont returns; setCurrentFont changes only
		// the pane's font.
		defaultFont = new Font("monospaced", Font.PLAIN, 13);
		font = defaultFont;
		popup = new JPopupMenu("General");
		df = new DataFlavor(JEditorComboStyledEditor.class, "StyledText");
	}

	public void mouseExited(MouseEvent e) {}

	public void mouseEntered(MouseEvent e) {}

	public void mouseClicked(MouseEvent e) {}

	public void mousePressed(MouseEvent e) {}

	public void mouseReleased(MouseEvent e) {}

	public Font getCurrentFont() {
		return font;
	}

	public void setCurrentFont(Font font) {
		jEditorComboPane.setFont(font);
	}

	/**
	 * Orders caret dot and mark into a range, removes the range, then hands the insertion to
	 * content at the range start. Example: dot 10 and mark 4 give start 4 and end 10, so 6
	 * characters are removed and content goes in at offset 4. A null content only removes. Any
	 * exception is swallowed and leaves the document as far as it got.
	 */
	public void replaceSelection(StyledText content) {
		Document document = jEditorComboPane.getDocument();
		Caret caret = jEditorComboPane.getCaret();
		int insertPos = 0;
		if (document != null) {
			try {
				int start = Math.min(caret.getDot(), caret.getMark());
				int end = Math.max(caret.getDot(), caret.getMark());
				if (start != end)
					document.remove(start, end - start);
				if (content != null)
					content.insert(document, start);
			} catch (Exception e) {}
		}
	}

	/**
	 * Copies before removing, so the styled selection reaches the clipboard before
	 * replaceSelection("") deletes it.
	 */
	public void cut() {
		if (isEditable() && isEnabled()) {
			copy();
			jEditorComboPane.replaceSelection("");
		}
	}

	/**
	 * Wraps the pane's selection in a StyledTextSelection and puts it on the system clipboard with
	 * the shared owner; a failure is swallowed and the clipboard keeps its old contents.
	 */
	public void copy() {
		try {
			StyledText st = new StyledText(this, jEditorComboPane);
			StyledTextSelection contents = new StyledTextSelection(st);
			Clipboard clipboard = jEditorComboPane.getToolkit().getSystemClipboard();
			clipboard.setContents(contents, defaultClipboardOwner);
		} catch (Exception e) {}
	}

	/**
	 * Prefers the df flavor and inserts it through replaceSelection(StyledText); otherwise it
	 * inserts plain text through the pane's own replaceSelection. Empty clipboards and failed
	 * transfers do nothing.
	 */
	public void paste() {
		Clipboard clipboard = getToolkit().getSystemClipboard();
		Transferable content = clipboard.getContents(this);
		if (content != null)
			try {
				if (content.isDataFlavorSupported(df)) {
					StyledText st = (StyledText)content.getTransferData(df);
					replaceSelection(st);
				} else
				if (content.isDataFlavorSupported(DataFlavor.stringFlavor)) {
					String text = (String)content.getTransferData(DataFlavor.stringFlavor);
					jEditorComboPane.replaceSelection(text);
				}
			} catch (Exception e) {}
	}

	/**
	 * setDocument must follow setEditorKit, because setEditorKit installs the kit's own default
	 * document. showAttributes and setAttributeSet read the doc field directly, so the pane has to
	 * hold doc. initToolBar must come before showAttributes(0), which uses the toggle buttons.
	 */
	public JTextPane getNewEditor() {
		jEditorComboPane = new JTextPane();
		jEditorComboPane.setEditorKit(new RTFEditorKit());
		context = new StyleContext();
		doc = new DefaultStyledDocument(context);
		jEditorComboPane.setDocument(doc);
		initToolBar();
		CaretListener lst = new CaretListener() {
			public void caretUpdate(CaretEvent e) {
				showAttributes(e.getDot());
			}
		};
		jEditorComboPane.addCaretListener(lst);
		jEditorComboPane.addMouseListener(this);
		// On the new, empty document both remembered states start false, so this only sets the
		// bold and italic buttons to unselected.
		showAttributes(0);
		setCurrentFont(new Font("arial", Font.PLAIN, 14));
		return jEditorComboPane;
	}

	/**
	 * Returns null until getNewEditor has built the toolbar.
	 */
	public JToolBar getNewToolBar() {
		return _toolBar;
	}

	private void initToolBar() {
		_toolBar = new JToolBar();
		_toolBar.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		// Replaces the empty border set just above, so only the etched border remains.
		_toolBar.setBorder(new EtchedBorder());
		_toolBar.setFloatable(false);
		GraphicsEnvironment ge = GraphicsEnvironment.getLocalGraphicsEnvironment();
		String fontNames[] = ge.getAvailableFontFamilyNames();
		// The combo is editable, so a typed family name that is not installed is still applied as
		// the family attribute.
		cbFonts = new JComboBox(fontNames);
		cbFonts.setMaximumSize(cbFonts.getPreferredSize());
		cbFonts.setEditable(true);
		ActionListener actionListener = new ActionListener() {

				// Skipped while showAttributes is syncing. Otherwise the chosen family goes to the
				// selection or the input attributes, and focus goes back to the text.
				public void actionPerformed(ActionEvent e) {
					if (_showingAttributes)
						return;
					fontName = cbFonts.getSelectedItem().toString();
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setFontFamily(attr, fontName);
					setAttributeSet(attr);
					jEditorComboPane.grabFocus();
				}
		};
		cbFonts.addActionListener(actionListener);
		_toolBar.add(cbFonts);
		_toolBar.addSeparator();
		cbSizes = new JComboBox(new String[] {
			"8", "9", "10", "11", "12", "14", "16", "18", "20", "22",
			"24", "26", "28", "36", "48", "72"
		});
		cbSizes.setMaximumSize(cbSizes.getPreferredSize());
		cbSizes.setEditable(true);
		actionListener = new ActionListener() {

				// A typed "14" parses to 14 and is applied. Text such as "abc" or an empty entry
				// hits NumberFormatException and returns without changing anything.
				public void actionPerformed(ActionEvent e) {
					if (_showingAttributes)
						return;
					int fontSize = 0;
					try {
						fontSize = Integer.parseInt(cbSizes.getSelectedItem().toString());
					} catch (NumberFormatException ex) {
						return;
					}
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setFontSize(attr, fontSize);
					setAttributeSet(attr);
					jEditorComboPane.grabFocus();
				}
		};
		cbSizes.addActionListener(actionListener);
		_toolBar.add(cbSizes);
		_toolBar.addSeparator();
		Insets insets = new Insets(2, 2, 2, 2);
		Icon boldIcon = BrireLinProperties.getImageIcon("com/brirelin/swing/images/files/bold.gif");
		Action boldAction = new AbstractAction() {

				// Applies the button's new state and records it in _lastBoldState, which
				// showAttributes later reads at the end of the text and in an empty document.
				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setBold(attr, _boldButton.isSelected());
					setAttributeSet(attr);
					jEditorComboPane.grabFocus();
					_lastBoldState = _boldButton.isSelected();
				}
		};
		_boldButton = new JToggleButton(boldAction);
		_boldButton.setToolTipText("Set font bold");
		_boldButton.setIcon(boldIcon);
		_boldButton.setMargin(insets);
		_toolBar.add(_boldButton);
		_toolBar.addSeparator();
		Icon italicIcon = BrireLinProperties.getImageIcon("com/brirelin/swing/images/files/italic.gif");
		Action italicAction = new AbstractAction() {

				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setItalic(attr, _italicButton.isSelected());
					setAttributeSet(attr);
					jEditorComboPane.grabFocus();
					_lastItalicState = _italicButton.isSelected();
				}
		};
		_italicButton = new JToggleButton(italicAction);
		_italicButton.setIcon(italicIcon);
		_italicButton.setToolTipText("Set font italic");
		_italicButton.setMargin(insets);
		_toolBar.add(_italicButton);
		_toolBar.addSeparator();
		Action underlineAction = new AbstractAction() {

				// Unlike bold and italic, the underline state is not recorded, and showAttributes
				// never updates this button.
				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setUnderline(attr, _underlineButton.isSelected());
					setAttributeSet(attr);
					jEditorComboPane.grabFocus();
				}
		};
		_underlineButton = new JToggleButton(underlineAction);
		_underlineButton.setIcon(boldIcon);
		_underlineButton.setToolTipText("Set font underlined");
		_underlineButton.setMargin(insets);
		_toolBar.add(_underlineButton);
		Action leftAction = new AbstractAction() {

				// Alignment bypasses setAttributeSet. It always targets the whole paragraph
				// containing the caret, and replace=true discards that paragraph's other paragraph
				// attributes.
				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setAlignment(attr, StyleConstants.ALIGN_LEFT);
					Element el = jEditorComboPane.getStyledDocument().getParagraphElement(jEditorComboPane.getCaretPosition());
					jEditorComboPane.getStyledDocument().setParagraphAttributes(el.getStartOffset(), el.getEndOffset() - el.getStartOffset(), attr, true);
				}
		};
		// The three alignment toggles belong to no ButtonGroup, so each keeps its own selected
		// state regardless of the others.
		JToggleButton leftButton = new JToggleButton(leftAction);
		_toolBar.add(leftButton);
		Action centerAction = new AbstractAction() {

				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setAlignment(attr, StyleConstants.ALIGN_CENTER);
					Element el = jEditorComboPane.getStyledDocument().getParagraphElement(jEditorComboPane.getCaretPosition());
					jEditorComboPane.getStyledDocument().setParagraphAttributes(el.getStartOffset(), el.getEndOffset() - el.getStartOffset(), attr, true);
				}
		};
		JToggleButton centerButton = new JToggleButton(centerAction);
		_toolBar.add(centerButton);
		Action rightAction = new AbstractAction() {

				public void actionPerformed(ActionEvent event) {
					MutableAttributeSet attr = new SimpleAttributeSet();
					StyleConstants.setAlignment(attr, StyleConstants.ALIGN_RIGHT);
					Element el = jEditorComboPane.getStyledDocument().getParagraphElement(jEditorComboPane.getCaretPosition());
					jEditorComboPane.getStyledDocument().setParagraphAttributes(el.getStartOffset(), el.getEndOffset() - el.getStartOffset(), attr, true);
				}
		};
		JToggleButton rightButton = new JToggleButton(rightAction);
		_toolBar.add(rightButton);
	}

	/**
	 * Reads the attributes of the character element at p, then takes one of three branches: start
	 * of the text, end of the text, or anywhere between. Only the last branch updates the font
	 * combos.
	 */
	private void showAttributes(int p) {

		AttributeSet attributes = doc.getCharacterElement(p).getAttributes();

		if (p == 0) {
			boolean bold = StyleConstants.isBold(attributes);
			if (doc.getLength() == 0) {
				// In an empty document, a bold state that differs from the remembered one is
				// replayed. The button is flipped, and doClick flips it back and runs the bold
				// action, so the button's prior state goes into the input attributes and into
				// _lastBoldState.
				if (bold != _lastBoldState) {
					_boldButton.setSelected(!_boldButton.isSelected());
					_boldButton.doClick();
				} else {
					_boldButton.setSelected(bold);
				}
			} else {
				_boldButton.setSelected(bold);
			}

			boolean italic = StyleConstants.isItalic(attributes);
			if (doc.getLength() == 0) {
				if (italic != _lastItalicState) {
					// The button is set to the opposite of the remembered choice, so doClick toggles
					// it back and the action pushes that choice into the input attributes.
					_italicButton.setSelected(!_lastItalicState);
					_italicButton.doClick();
				}
				_italicButton.setSelected(_lastItalicState);
			} else {
				_italicButton.setSelected(italic);
			}

		} else if (p == doc.getLength()) {
			_boldButton.setSelected(_lastBoldState);
			_italicButton.setSelected(_lastItalicState);
		} else {
			// Middle of the text: the combos and buttons follow the character at the caret.
			String name = StyleConstants.getFontFamily(attributes);

			// setSelectedItem fires the combo's action listener; while _showingAttributes is set it
			// returns at once, so the shown family is not applied to the selection or the input
			// attributes.
			_showingAttributes = true;
			if (!fontName.equals(name)) {
				fontName = name;
				cbFonts.setSelectedItem(name);
			}
			int size = StyleConstants.getFontSize(attributes);
			if (fontSize != size) {
				fontSize = size;
				cbSizes.setSelectedItem(Integer.toString(fontSize));
			}
			_showingAttributes = false;

			// setSelected on a toggle does not fire its action, so these updates are only shown
			// and apply no style.
			boolean bold = StyleConstants.isBold(attributes);
			if (bold != _boldButton.isSelected()) {
				_boldButton.setSelected(bold);
			}

			boolean italic = StyleConstants.isItalic(attributes);
			if (italic != _italicButton.isSelected()) {
				_italicButton.setSelected(italic);
			}
		}
	}

	/**
	 * With a selection, merges attr into that range, keeping other character attributes
	 * (replace=false). For example, selection 3 to 8 styles 5 characters. With no selection, it
	 * adds attr to the input attributes used for the next typed text. The cast needs the pane's
	 * kit to be the RTFEditorKit set in getNewEditor.
	 */
	private void setAttributeSet(AttributeSet attr) {
		int xStart = jEditorComboPane.getSelectionStart();
		int xFinish = jEditorComboPane.getSelectionEnd();
		if (xStart != xFinish) {
			doc.setCharacterAttributes(xStart, xFinish - xStart, attr, false);
		} else {
			MutableAttributeSet inputAttributes = ((RTFEditorKit)jEditorComboPane.getEditorKit()).getInputAttributes();
			inputAttributes.addAttributes(attr);
		}
	}

	void this_mouseReleased(MouseEvent e) {}

	void this_mouseClicked(MouseEvent e) {
		if (e.getClickCount() > 1) {}
	}

	/**
	 * A menu holding a palette of colour swatches plus a "More colors" button that opens a
	 * chooser.
	 */
	class ColorMenu extends JMenu implements ActionListener {

		/**
		 * One swatch. Its border shows selected, unselected or under the mouse.
		 */
		class ColorPane extends JPanel implements MouseListener {

			public Color getColor() {
				return _color;
			}

			/**
			 * Preferred, minimum and maximum sizes are all a fixed 15 by 15.
			 */
			public Dimension getPreferredSize() {
				return new Dimension(15, 15);
			}

			public Dimension getMaximumSize() {
				return getPreferredSize();
			}

			public Dimension getMinimumSize() {
				return getPreferredSize();
			}

			public void setSelected(boolean selected) {
				_selected = selected;
				if (_selected)
					setBorder(_selectedBorder);
				else
					setBorder(_unselectedBorder);
			}

			public boolean isSelected() {
				return _selected;
			}

			public void mousePressed(MouseEvent e) {}

			public void mouseClicked(MouseEvent e) {}

			/**
			 * Selects this swatch's colour in the menu, closes any open menus, then fires the
			 * menu's action event.
			 */
			public void mouseReleased(MouseEvent e) {
				ColorMenu.this.setColor(_color);
				MenuSelectionManager.defaultManager().clearSelectedPath();
				ColorMenu.this.doSelection();
			}

			public void mouseEntered(MouseEvent e) {
				setBorder(_activeBorder);
			}

			public void mouseExited(MouseEvent e) {
				// Leaving the swatch restores the border that matches its selection state.
				setBorder(_selected ? _selectedBorder : _unselectedBorder);
			}

			private Color _color;
			private boolean _selected;

			public ColorPane(Color c) {
				_color = c;
				setBackground(c);
				setBorder(_unselectedBorder);
				// A pure red swatch shows "R 255, G 0, B 0".
				setToolTipText("R " + c.getRed() + ", G " + c.getGreen() + ", B " + c.getBlue());
				addMouseListener(this);
			}
		}

		/**
		 * Looks the colour up among the swatches; a colour missing from the palette is ignored and
		 * the current selection is kept. Otherwise the previous swatch is deselected before the
		 * new one is selected.
		 */
		public void setColor(Color c) {
			Object pane = _panes.get(c);
			if (pane == null)
				return;
			if (_selected != null)
				_selected.setSelected(false);
			_selected = (ColorPane)pane;
			_selected.setSelected(true);
		}

		public Color getColor() {
			if (_selected == null)
				return null;
			else
				return _selected.getColor();
		}

		/**
		 * Notifies listeners registered on this menu, passing the menu's action command.
		 */
		public void doSelection() {
			fireActionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, getActionCommand()));
		}

		public void actionPerformed(ActionEvent e) {}

		public ColorMenu(String name) {
			super(name);
			// Selected panes get a red frame and the pane under the mouse a blue one.
			_unselectedBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, getBackground()), new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
			_selectedBorder = new CompoundBorder(new MatteBorder(2, 2, 2, 2, Color.red), new MatteBorder(1, 1, 1, 1, getBackground()));
			_activeBorder = new CompoundBorder(new MatteBorder(2, 2, 2, 2, Color.blue), new MatteBorder(1, 1, 1, 1, getBackground()));
			// The borders must exist before the loop below, because each ColorPane constructor
			// uses _unselectedBorder.
			JPanel mainPanel = new JPanel();
			JPanel p = new JPanel();
			JPanel bottomPanel = new JPanel();
			BorderLayout border = new BorderLayout();
			p.setBorder(new EmptyBorder(5, 5, 5, 5));
			p.setLayout(new GridLayout(8, 8));
			_panes = new Hashtable();
			int r = 0;
			// Four levels per channel give 4 x 4 x 4 = 64 colours, which fills the 8 by 8 grid.
			// Red varies slowest, so the first swatches are (0,0,0), (0,0,128), (0,0,192) and
			// (0,0,255).
			int values[] = {
				0, 128, 192, 255
			};
			for(; r < values.length; r++) {
				for (int g = 0; g < values.length; g++) {
					for(int b = 0; b < values.length; b++) {
						Color c = new Color(values[r], values[g], values[b]);
						ColorPane pn = new ColorPane(c);
						p.add(pn);
						// Color equality compares RGB values, so setColor finds a swatch with any
						// equal Color, not only this instance.
						_panes.put(c, pn);
					}
				}
			}
			mainPanel.setLayout(border);
			bottomPanel.add(colorMenuButton = new JButton("More colors"));
			colorMenuButton.addActionListener(_colorChooserListener);
			mainPanel.add(p, "North");
			mainPanel.add(bottomPanel, "South");
			add(mainPanel);
		}

		/**
		 * Builds the same palette, except that its button is stored in colorMenuButton2; number is
		 * not read.
		 */
		public ColorMenu(String name, int number) {
			super(name);
			_unselectedBorder = new CompoundBorder(new MatteBorder(1, 1, 1, 1, getBackground()), new BevelBorder(BevelBorder.LOWERED, Color.white, Color.gray));
			_selectedBorder = new CompoundBorder(new MatteBorder(2, 2, 2, 2, Color.red), new MatteBorder(1, 1, 1, 1, getBackground()));
			_activeBorder = new CompoundBorder(new MatteBorder(2, 2, 2, 2, Color.blue), new MatteBorder(1, 1, 1, 1, getBackground()));
			JPanel mainPanel = new JPanel();
			JPanel p = new JPanel();
			JPanel bottomPanel = new JPanel();
			BorderLayout border = new BorderLayout();
			p.setBorder(new EmptyBorder(5, 5, 5, 5));
			p.setLayout(new GridLayout(8, 8));
			_panes = new Hashtable();
			int r = 0;
			int values[] = {
				0, 128, 192, 255
			};
			for(; r < values.length; r++) {
				for (int g = 0; g < values.length; g++) {
					for(int b = 0; b < values.length; b++) {
						Color c = new Color(values[r], values[g], values[b]);
						ColorPane pn = new ColorPane(c);
						p.add(pn);
						_panes.put(c, pn);
					}
				}
			}
			mainPanel.setLayout(border);
			bottomPanel.add(colorMenuButton2 = new JButton("More colors"));
			colorMenuButton2.addActionListener(_colorChooserListener);
			mainPanel.add(p, "North");
			mainPanel.add(bottomPanel, "South");
			add(mainPanel);
		}

		private Border _unselectedBorder;
		private Border _selectedBorder;
		private Border _activeBorder;
		private Hashtable _panes;
		private ColorPane _selected;
		// Assigned before the body of either constructor, so the "More colors" button of both
		// gets it.
		ActionListener _colorChooserListener = new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				// Compares against the outer fields, which hold the button from the menu last
				// built by each constructor.
				if (e.getSource() == JEditorComboStyledEditor.this.colorMenuButton || e.getSource() == colorMenuButton2) {
					// The wait cursor shows while the modal chooser is open; the text cursor is
					// restored afterwards.
					jEditorComboPane.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					// Modal; returns null when the dialog is cancelled.
					Color newColor = JColorChooser.showDialog(jEditorComboPane, "Select Custom Color", Color.white);
					if (newColor != null) {
						MutableAttributeSet attr = new SimpleAttributeSet();
						StyleConstants.setForeground(attr, newColor);
						// The chosen colour becomes the selection's foreground, or the foreground
						// for the next typed text.
						setAttributeSet(attr);
						MenuSelectionManager.defaultManager().clearSelectedPath();
					} else {
						if (newColor == null) {
							MenuSelectionManager.defaultManager().clearSelectedPath();
							jEditorComboPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
							return;
						}
					}
				}
				jEditorComboPane.setCursor(Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR));
			}
		};
	}

	/**
	 * Sets up the single clipboard owner shared by all editors.
	 */
	static
	{
		defaultClipboardOwner = new ClipboardObserver();
	}

	/**
	 * Its lostOwnership does nothing, so another program replacing the clipboard has no effect on
	 * the editor.
	 */
	static class ClipboardObserver implements ClipboardOwner {

		public void lostOwnership(Clipboard clipboard, Transferable transferable) {}
	}
}
