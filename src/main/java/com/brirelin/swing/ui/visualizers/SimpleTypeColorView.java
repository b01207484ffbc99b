/*
 * Edits a colour-valued simple type as "red,green,blue" text in a text field, next to a colour
 * swatch and a "..." button. The button opens a colour chooser dialog that is built lazily. Its
 * Select button writes the chosen colour back into the field, while Enter in the field only
 * refreshes the swatch. The model is written only when the field loses focus permanently, after
 * which the swatch and button are recoloured from the model. One listener class serves every
 * button and the field, and getColor is the single parser from text to Color.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.util.GUIComponentNLS;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.Point;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.util.StringTokenizer;

import javax.swing.JButton;
import javax.swing.JColorChooser;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;

/**
 * SimpleTypeView for 'color' simple types <br>
 */
public class SimpleTypeColorView extends AbstractSimpleTypeView {

	/**
	 * Colour chooser dialog, built on the first click of the colour button and afterwards only
	 * shown or hidden; release drops it.
	 */
	private ColorPanel _colorPanel;
	private JTextField _textField;
	private JButton _colorButton;

	/**
	 * Created by ColorPanel.init, so these stay null until the dialog has been opened once.
	 */
	private JButton _selectButton;
	private JButton _cancelButton;
	private JColorChooser _colorChooser;

	private JPanel _colorPreview;

	public class ColorPanel extends JDialog {
		public ColorPanel() {
			super();
			init();
		}

		public ColorPanel(Dialog owner) {
			super(owner);
			init();
		}

		public ColorPanel(Frame owner) {
			super(owner);
			init();
		}

		/**
		 * Seeds the chooser with the model's current colour, swaps its preview area for an empty
		 * panel, and shows the dialog at the editor's top-left screen corner. The editor component
		 * must be showing, since getLocationOnScreen requires an on-screen component.
		 */
		private void init() {
			Container content = getContentPane();
			content.setLayout(new BorderLayout());
			JPanel colorPanel = new JPanel();
			JPanel buttonPanel = new JPanel();

			_selectButton = new JButton(GUIComponentNLS.getInstance().getNLSText(getDOM(), "button_select", "Select"));
			_cancelButton = new JButton(GUIComponentNLS.getInstance().getNLSText(getDOM(), "button_cancel", "Cancel"));
			_selectButton.addActionListener(new ButtonListener());
			_cancelButton.addActionListener(new ButtonListener());
			_colorChooser = new JColorChooser(getTypeColor());
			_colorChooser.setPreviewPanel(new JPanel());
			colorPanel.add(_colorChooser);
			buttonPanel.add(_selectButton);
			buttonPanel.add(_cancelButton);

			content.add(colorPanel, BorderLayout.NORTH);
			content.add(buttonPanel, BorderLayout.CENTER);

			Point p = _editorComponent.getLocationOnScreen();
			setLocation(p.x, p.y);
			setVisible(true);
			pack();
			validate();
		}
	}

	/**
	 * Each instance is registered on the colour button, Select, Cancel or the text field, and
	 * tells them apart by comparing the event source against the view's fields.
	 */
	public class ButtonListener implements ActionListener {
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == _colorButton) {
				if (_colorPanel == null) {
					// The dialog is owned by the enclosing Dialog or Frame when there is one and
					// is ownerless otherwise; constructing it also shows it.
					Component root = SwingUtilities.getRoot(_colorButton);
					if (root != null) {
						if (root instanceof Dialog) {
							_colorPanel = new ColorPanel((Dialog) root);
						} else if (root instanceof Frame) {
							_colorPanel = new ColorPanel((Frame) root);
						}
					}
					if (_colorPanel == null) {
						_colorPanel = new ColorPanel();
					}
				} else {
					// Later clicks toggle the dialog, moving it back to the editor each time it
					// reopens; the chooser keeps its last selection instead of rereading the
					// model.
					if (!_colorPanel.isVisible()) {
						Point p = _editorComponent.getLocationOnScreen();
						_colorPanel.setLocation(p.x, p.y);
						_colorPanel.setVisible(true);
					} else {
						_colorPanel.setVisible(false);
					}
				}
			}
			if (e.getSource() == _selectButton) {
				// A selection of (255, 128, 0) becomes "255,128,0", which is then parsed back
				// through getColor for the swatch and button; the model is only written later,
				// when the field loses focus permanently.
				Color currentColor = _colorChooser.getSelectionModel().getSelectedColor();
				String currentValue = "" + currentColor.getRed() + "," + currentColor.getGreen() + "," + currentColor.getBlue();
				_textField.setText(currentValue);
				_colorButton.setBackground(getColor(currentValue));
				_colorPreview.setBackground(getColor(currentValue));
				_textField.requestFocus();
				_colorPanel.setVisible(false);
			}
			if (e.getSource() == _cancelButton) {
				_colorPanel.setVisible(false);
			}
			if (e.getSource() == _textField) {
				_colorButton.setBackground(getColor(_textField.getText()));
				_colorPreview.setBackground(getColor(_textField.getText()));
			}
		}
	}

	public SimpleTypeColorView() {
		super();
	}

	public SimpleTypeColorView(Type simpleType) {
		super();
		setModel(simpleType);
	}

	public SimpleTypeColorView(Type simpleType, Type contextType) {
		super(contextType);
		setModel(simpleType);
	}

	protected JComponent createEditorComponent() {
		_editorComponent = new JPanel(new BorderLayout());
		_textField = new JTextField(getModelValue());
		// One column keeps the preferred width minimal; the BorderLayout centre stretches the
		// field over the space left beside the 100-pixel preview panel.
		_textField.setColumns(1);
		_textField.addActionListener(new ButtonListener());
		_textField.addFocusListener(this);
		setEditorField(_textField);
		setFirstFocusableComponent(_textField);
		_colorButton = new JButton("...");
		_colorButton.addActionListener(new ButtonListener());
		_colorButton.addFocusListener(this);
		_editorComponent.add(_textField, BorderLayout.CENTER);
		JPanel colorPreviewPanel = new JPanel(new BorderLayout());
		colorPreviewPanel.setPreferredSize(new Dimension(100, 10));
		_colorPreview = new JPanel();
		colorPreviewPanel.add(_colorPreview, BorderLayout.CENTER);
		colorPreviewPanel.add(_colorButton, BorderLayout.EAST);
		_editorComponent.add(colorPreviewPanel, BorderLayout.EAST);
		return _editorComponent;
	}

	/**
	 * A missing component defaults to 255, so null or empty text gives white and "10,20" gives
	 * (10, 20, 255); extra tokens are ignored. Three -1 values select the look and feel's
	 * Label.background. A non-numeric token, or a component outside 0..255 that Color rejects,
	 * ends in black through the catch.
	 */
	private Color getColor(String text) {
		Color color = null;
		try {
			int redValue = 255;
			int greenValue = 255;
			int blueValue = 255;
			if (text != null) {
				StringTokenizer tokenizer = new StringTokenizer(text, ",");
				if (tokenizer.hasMoreTokens()) {
					redValue = Integer.parseInt(tokenizer.nextToken());
				}
				if (tokenizer.hasMoreTokens()) {
					greenValue = Integer.parseInt(tokenizer.nextToken());
				}
				if (tokenizer.hasMoreTokens()) {
					blueValue = Integer.parseInt(tokenizer.nextToken());
				}
			}
			if ((redValue == -1) && (greenValue == -1) && (blueValue == -1)) {
				color = UIManager.getLookAndFeelDefaults().getColor("Label.background");
			} else {
				color = new Color(redValue, greenValue, blueValue);
			}
		} catch (Throwable t) {
			color = Color.black;
		}

		return color;
	}

	/**
	 * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#getText()
	 */
	public String getText() {
		return _textField.getText();

	}

	/**
	 * @see com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView#focusLost(FocusEvent)
	 */
	public void focusLost(FocusEvent focusEvent) {
		// Temporary losses such as window switches are ignored; a permanent loss commits the text
		// and recolours from the stored model value, not from the raw text.
		if (focusEvent.getSource() == _textField && !focusEvent.isTemporary()) {
			populateModel();
			if (_colorPreview != null) {
				_colorPreview.setBackground(getTypeColor());
				_colorButton.setBackground(getTypeColor());
			}
		}
	}

	private String getModelValue() {
		if (getModel() != null) {
			return ((SimpleType) getModel()).getValue();
		}
		return "";
	}

	private Color getTypeColor() {
		return getColor(getModelValue());
	}

	public void populateView() {
		// Falls back to the style's leaf default first, then the type's default; if all are empty
		// the field keeps the null or empty value and the swatch turns white.
		String value = ((SimpleType) getModel()).getValue();
		String defaultValue = ((SimpleType) getModel()).getDefaultValue();
		String xuiDefaultValue = getStyle().getLeafDefaultValue();

		if (value == null || value.length() == 0) {
			if (xuiDefaultValue != null && xuiDefaultValue.length() > 0) {
				value = xuiDefaultValue;
			} else if (defaultValue != null && defaultValue.length() > 0) {
				value = defaultValue;
			}
		}

		_textField.setText(value);
		Color color = getColor(value);
		_colorButton.setBackground(color);
		_colorPreview.setBackground(color);
	}

	/**
	 * @see com.brirelin.core.ui.Visualizer#release()
	 */
	public void release() {
		// Detaches the focus listeners added in createEditorComponent and drops the dialog and
		// widget references after the superclass has released.
		super.release();
		if (_textField != null) {
			_textField.removeFocusListener(this);
		}
		if (_colorButton != null) {
			_colorButton.removeFocusListener(this);
		}
		_colorPanel = null;
		_textField = null;
		_colorButton = null;
		_selectButton = null;
		_cancelButton = null;
		_colorChooser = null;
	}
}
