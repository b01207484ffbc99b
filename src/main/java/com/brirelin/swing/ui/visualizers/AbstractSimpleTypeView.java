/*
 * Binds one simple-type model value to a Swing editor and is the base for concrete simple-type
 * views. defaultBuild asks the subclass for the editor through createEditorComponent, registers
 * this view as its focus listener and wraps label and editor in the caption panel. When the first
 * focusable component loses focus, populateModel compares getText() with the model value and
 * writes any change back, then calls populateView. keyPressed predicts whether a key changes the
 * content and tells the controller the document is dirty; numeric types must still parse.
 * markError and resetError swap borders or text colour, and release detaches the view and drops
 * its editor references.
 */
package com.brirelin.swing.ui.visualizers;

import com.brirelin.core.schema.SchemaSimpleType;
import com.brirelin.core.type.SimpleType;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.SimpleTypeVisualizer;
import com.brirelin.core.util.ArrayUtil;
import com.brirelin.core.util.StringUtil;
import com.brirelin.core.xui.StyleDefinition;
import com.brirelin.swing.ui.tools.FocusHelper;
import com.brirelin.swing.ui.tools.HRefMouseAdapter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.math.BigDecimal;

import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.border.Border;
import javax.swing.text.JTextComponent;

import org.apache.xerces.xs.XSConstants;

/**
 * This is the base class for all simple type visualizers.
 * It defines methods for reflecting and populating the model. 
 * Subclasses create the editor component by implementing createEditorComponent() and may change the layout by overwriting defaultBuild().
 */
@SuppressWarnings("serial")
abstract public class AbstractSimpleTypeView extends AbstractView implements ItemListener, FocusListener, SimpleTypeVisualizer, KeyListener {
	
	/**
	 * Optional inner field set through setEditorField. When non-null it takes precedence over
	 * _editorComponent for focus listening, colours, enabling and editability; getEditorField
	 * falls back to _editorComponent when it is null.
	 */
	protected JComponent _editorField;

	public AbstractSimpleTypeView()
	{
		this(null);
	}
	
	public AbstractSimpleTypeView(Type parent)
	{
		super(parent);
	}
	
	/**
	 * Returns a fixed value only when a model exists and is simple. defaultBuild disables the
	 * editor whenever this is non-null, so the user cannot change a fixed value.
	 */
	private String getFixedValue()
	{
		if (getModel() != null && getModel().isSimple())
			return ((SimpleType)getModel()).getFixedValue();

		return null;
	}

	public void setEditorField(JComponent editorField)
	{
		_editorField = editorField;
	}

	/**
	 * The result is stored in _editorComponent. When _editorField is null it is dereferenced
	 * straight away to register the focus listener, so it must not be null when the editor is
	 * visible.
	 */
	protected abstract JComponent createEditorComponent();

	@Override
	protected void defaultBuild()
	{
		StyleDefinition styleDef = getStyle();

		boolean isLabelVisible = styleDef.isLabelVisible();

		boolean isComponentVisible = styleDef.isEditorComponentVisible();

		boolean isComponentEditable = styleDef.isEditable();

		setLayout(new BorderLayout());

        if (isLabelVisible)
        {
        	createLabel();

			Color labelColor = styleDef.getLabelColor();
			if (labelColor != null)
				setLabelColor(labelColor);

			showLabel(isLabelVisible);
        }

        if (isComponentVisible)
        {
			// The focus listener goes on _editorField if present, otherwise on the editor
			// component. A negative result from ArrayUtil.contains means this view is not yet
			// registered, so a second build or a subclass that already added itself does not
			// register it twice.
			_editorComponent = createEditorComponent();

			if (_editorField != null)
			{
				if (ArrayUtil.contains(_editorField.getFocusListeners(), this) < 0)
					_editorField.addFocusListener(this);
			}
			else
			{
				if (ArrayUtil.contains(_editorComponent.getFocusListeners(), this) < 0)
					_editorComponent.addFocusListener(this);
			}

			// If no first focusable component was set, _editorField is used, and it may still be
			// null. focusLost only writes the model for events coming from this component.
			if (_firstFocusableComponent == null)
				setFirstFocusableComponent(_editorField);

			// The link target is the model value read at build time.
			if (getModel().isSimple() && styleDef.isLeafComponentHRef())
			{
				_editorComponent.addMouseListener(new HRefMouseAdapter(_editorComponent, ((SimpleType)getModel()).getValue()));
			}

			if (getEditorComponent() != null)
			{
				// The border is saved before any error marking so that resetError can restore it.
				_originalBorder = getEditorComponent().getBorder();

				if(getFixedValue()!=null)
					getEditorComponent().setEnabled(false);
			}

			// This only affects _editorField when it is a JTextComponent.
			setEditable(isComponentEditable);
        }

		// The visualizer panel combines the label and editor panels and is wrapped by the caption
		// panel, which fills the centre of the BorderLayout.
		_visualizerPanel = createVisualizerPanel(getLabelPanel(getLabel()), getEditorComponentPanel(getEditorComponent()));
        
		add(getCaptionPanel(getVisualizerPanel()), BorderLayout.CENTER);
		
		setParentTablePanel(getEditorComponentPanel());

	}

    /**
     * Returns the schema whitespace facet for simple schema types and -1 for any other type.
     */
    protected short getWhiteSpaceType()
    {
        if(getModel().getSchemaType().isSimple())
			return ((SchemaSimpleType)getModel().getSchemaType()).getWhitespace();
        else
            return -1;
    }

	/**
	 * Only non-null style colours are applied. setBackground and setForeground are overridden
	 * below, so they colour the editor field rather than this panel.
	 */
	protected void initColor()
	{
		Color backGroundColor = getStyle().getBackgroundColor();
		Color foreGroundColor = getStyle().getForegroundColor();

		if (backGroundColor != null)
			setBackground(backGroundColor);
		if (foreGroundColor != null)
			setForeground(foreGroundColor);
	}

	/**
	 * The superclass height is used only for a single-line layout: no plug-in, not a list unless
	 * in dialog mode, not multi, no underlined label, and no vertical radio-button enumeration.
	 * Any other case returns 0.0. getStringDefaultComponentHeight repeats this test and returns
	 * "pref" instead, so the two conditions must stay identical.
	 */
	protected double getDefaultComponentHeight()
	{
		StyleDefinition style = getStyle();

		if (!style.isUsingPlugIn() && (!getModel().isList() || style.isDialogMode()) && !style.isComponentMulti() && !style.isLabelUnderlined()
			&& (!style.isEnumerationAsRadioButton() || style.isEnumerationOrientationHorizontal()))
			return super.getDefaultComponentHeight();
		else
			return 0.0;
	} 

	protected String getStringDefaultComponentHeight()
	{
		StyleDefinition style = getStyle();

		if (!style.isUsingPlugIn() && (!getModel().isList() || style.isDialogMode()) && !style.isComponentMulti() && !style.isLabelUnderlined()
			&& (!style.isEnumerationAsRadioButton() || style.isEnumerationOrientationHorizontal()))
			return super.getStringDefaultComponentHeight();
		else
			return "pref";
	}
	
	@Override
	public void focusGained(FocusEvent e)
	{
		// Temporary focus changes, such as switching windows, are ignored.
		if (!e.isTemporary())
		{
			JComponent view = (JComponent)e.getSource();

			checkHelp();

			// A visible view scrolls the focused component into sight. Otherwise focus is passed
			// on, so an invisible view does not keep it.
			if ((view != null) && isVisible())
				scrollToView(view);
			else
				transferFocus();
		}
	}

	/**
	 * When the first focusable component loses focus, updates the model from its content.
	 * @param e event
	 */
	
	public void focusLost(FocusEvent e)
	{
        // Focus loss on any other registered component is ignored, so only the first focusable
        // component triggers a model update.
        if (e.getSource() == getFirstFocusableComponent() && getModel()!=null)
		{
			populateModel();


			if (getEditor() != null)
				getEditor().repaint();
		}
	}

	/**
	 * Must return string representation of content.
	 */
	abstract public String getText();

	/**
	 * _optionalCheckBox enables or disables the view and marks the model as serializable or not.
	 * In both directions the value is reset to the schema default, translated to code-table text
	 * when a code set is configured.
	 */
	public void itemStateChanged(ItemEvent e)
	{
		// only used for optional 'activator' checkbox !
		if (e.getSource() == _optionalCheckBox)
		{
			SimpleType simpleType = (SimpleType)getModel();
			setEnabled(_optionalCheckBox.isSelected(), false);				
			simpleType.setSerializable(_optionalCheckBox.isSelected());
	
			String defaultValue = simpleType.getDefaultValue();
			String codeset = ((SimpleType)getModel()).getStyle().getCodeSetName();
		
			if (codeset != null && defaultValue!=null)
				defaultValue = getDOM().getSchema().getCodeTables().getText(getModel(), codeset, defaultValue, getDOM().getLanguage());
		
			// This view is passed as the source of the change.
			simpleType.setValue(this, defaultValue ,true);
		}
	}

	/**
	 * A borderless text component gets the error colour as its foreground. Any other borderless
	 * component, and every bordered editor, gets an etched border in the error colour.
	 */
	public void markError()
	{
		FocusHelper.setBorderPanelStates(this, true);

		if (this.getEditorComponent() != null)
		{
			if(_editorComponent.getBorder()==null)
			{
				if(_editorComponent instanceof JTextComponent)
					((JTextComponent)_editorComponent).setForeground(getDOM().getErrorMarkingColor());
				else
				{
					Border border = BorderFactory.createEtchedBorder(getDOM().getErrorMarkingColor(), Color.lightGray);

					_editorComponent.setBorder(border);
				}
			}
			else
			{
				Border border = BorderFactory.createEtchedBorder(getDOM().getErrorMarkingColor(), Color.lightGray);
				_editorComponent.setBorder(border);
			}
		}
	}

	@Override
	public JComponent getEditorField()
	{
		// Subclasses that wrap a separate field expose it here, and all others expose the editor
		// component itself.
		if (_editorField != null)
			return _editorField;
		else
			return getEditorComponent();
	}

	/**
	 * Must update model based on components content.
	 */

	public void populateModel()
	{
		// Nothing happens for a missing or released model. A null model value counts as "", so an
		// empty editor causes no write. Example: model "5" and text "7" stores "7", re-renders the
		// view and repaints the editor; model null and text "" does nothing.
		if (getModel() != null && !getModel().isReleased())
		{
			String modelValue = ((SimpleType)getModel()).getValue();
			if (modelValue == null)
				modelValue = "";

			String currentValue = getText();
			if (!modelValue.equals(currentValue))
			{
				((SimpleType)getModel()).setValue(this, currentValue, false);
				// Re-rendering shows the value as the model stored it.
				populateView();

				if (getEditor() != null)
					getEditor().repaint();
			}
		}
	}

	@Override
	public void removeLabel()
	{
		// The visualizer panel is rebuilt without a label panel, and all children are replaced.
		_visualizerPanel = createVisualizerPanel(null, getEditorComponentPanel());

		removeAll();
		add(getCaptionPanel(getVisualizerPanel()), BorderLayout.CENTER);
	}

	@Override
	public void resetError()
	{
		// A borderless text component gets a null foreground back. A non-text component that
		// markError gave an etched border now has a border, so it takes the else branch and gets
		// _originalBorder restored.
		if (getEditorComponent() != null)
		{
			if(_editorComponent.getBorder()==null)
			{
				if(_editorComponent instanceof JTextComponent)
					((JTextComponent)_editorComponent).setForeground(null);
			}
			else
			{
                if(getEditorComponent() instanceof JTextArea)
                {
                    // TableLayout replaces the default Lookandfeel-border by an EtchedBorder(which is ugly 
                    // in combination with JTextAreas).Therefore use always default border of UIManager.
                    Border border = UIManager.getLookAndFeelDefaults().getBorder("TextField.border");
                    _editorComponent.setBorder(border);
                }
				else
					_editorComponent.setBorder(_originalBorder);
			}
		}
	}

	@Override
	public void setBackground(Color color)
	{
		// A null colour is ignored, and the colour is applied to the editor field only.
		if (color != null && getEditorField() != null)
			getEditorField().setBackground(color);
	}

	@Override
	public void setForeground(Color color)
	{
		if (color != null && getEditorField() != null)
			getEditorField().setForeground(color);
	}

	@Override
	public void setLabelColor(Color color)
	{
		if (color != null && getLabel() != null)
			getLabel().setForeground(color);
	}

	/**
	 * Set component enable.
	 * @param enabled True if enable
	 */

	public void setEnabled(boolean enabled)
	{
		// The two-argument form is applied first, then the same state is set directly on
		// _editorField when it is present.
		setEnabled(enabled, false);
		if (_editorField != null)
			_editorField.setEnabled(enabled);
	}

	/**
	 * Set component editable.
	 * @param editable True to make the editor field editable.
	 */
	public void setEditable(boolean editable)
	{
		// Editor fields that are not text components are left unchanged. A read-only field becomes
		// transparent and non-focusable. Making it editable again restores both and reapplies the
		// style colours.
		if (_editorField != null && _editorField instanceof JTextComponent)
		{
			((JTextComponent)(_editorField)).setEditable(editable);

			if (editable)
			{
				((JTextComponent)(_editorField)).setOpaque(true);
				((JTextComponent)(_editorField)).setFocusable(true);
				initColor();
			}
			else
			{
				((JTextComponent)(_editorField)).setOpaque(false);
				((JTextComponent)(_editorField)).setFocusable(false);
			}
			
		}
	}
	
	// appends the REQUIRED MANDATORY sign to the label text if required, removes it otherwise
	private void handleAlternativeRequiredMarker(boolean required)
	{
		// A null or empty global marker turns this off. The table label is preferred over the
		// view's own label. The endsWith checks keep repeated calls stable. Example: marker "*"
		// turns "Name" into "Name*", a second call leaves it as is, and required=false gives
		// "Name" again.
		String reqErrorMarker = getDOM().getGlobalDefinition().getRequiredMandatoryMarker();

		if (reqErrorMarker != null && reqErrorMarker.length() > 0)
		{
		    JComponent labcomp = getTableLabelComponent();
		    if (labcomp == null)
		        labcomp = getLabel();
		    
			if(labcomp!=null && labcomp instanceof JLabel)
			{
			    String lText = ((JLabel)labcomp).getText();
		    
				if (required)
				{
					if (!lText.endsWith(reqErrorMarker))
						((JLabel)labcomp).setText(lText + reqErrorMarker);
				}
				else
				{
					if (lText.endsWith(reqErrorMarker))
						((JLabel)labcomp).setText(lText.substring(0, lText.length() - reqErrorMarker.length()));
				}
			}
		}
	}
	
	/**
	 * Updates component depending on whether the model is required or not.
	 * @param required True if required.
	 */
	
	public void setRequired(boolean required)
	{
	    // Has no effect without an editor field, and background colours apply only to editable
	    // styles. An explicit style background always wins. Otherwise a required field gets the
	    // application or schema required colour, and an optional field gets the optional colour.
	    if(getEditorField()!=null)
	    {
	        handleAlternativeRequiredMarker(required);
	        
	        if(getStyle().isEditable())
			{
				if (getStyle().getBackgroundColor() != null)
					setBackground(getStyle().getBackgroundColor());
				else if (required)
				{
					if (getStyle().isApplicationRequired())
						setBackground(getDOM().getApplicationFieldColor());
					else
						setBackground(getDOM().getSchemaRequiredFieldColor());
				}
				else
					setBackground(getDOM().getOptionalFieldColor());
			}
	    }
	}

	@Override
	public void setApplicationRequired(boolean required)
	{
		// Clearing the application requirement falls back to the schema. Example: a
		// schema-required field called with false still shows as required.
		super.setApplicationRequired(required);
		
		// if not used, inherit from schema
		if (!required)
			required = getModel().isRequired();
		
		setRequired(required); 
	}	
	
    @Override
	public void release()
    {
    	// Listeners are detached and references cleared before the superclass releases its own
    	// state.
    	removePropertyChangeListener(this);
    	
   		if (_editorComponent != null)
			_editorComponent.removeFocusListener(this);
			
		_editorComponent = null;
		_editorField = null;

    	super.release();
    }

	@Override
	public void setChoosenKeyContextValue(String xpathRelativeToChoosenKeyContext, String newValue) {}

    /**
     * The cast is unchecked, so callers must know that the model is simple; keyPressed checks
     * isSimple() first.
     */
    public SimpleType getSimpleModel()
    {
        return (SimpleType)getModel();
    }

	/** Handle key stroke of a single key:
	 * Fires a dirty change if the key may modify the content.
	 * For number types the resulting text must parse as the data type.
	 */	
	public void keyPressed(KeyEvent event)
	{
	    // The key event is never consumed, so the character still reaches the field. Only the
	    // dirty notification depends on the checks below.
	    int pos = -1;
	    
	    boolean isLastChar = false;
	    boolean isFirstChar = false;
	    boolean isDeleting = false;
	    
        // The predicted text is built from the current text, the caret position and the typed
        // character through StringUtil.insert, then trimmed. The numeric parse checks test this
        // predicted text.
        String newText=getText();

		boolean dispatch = false;
		
		if (getEditorField() != null && getText()!=null && getEditorField() instanceof JTextComponent)
		{
			pos = ((JTextComponent)getEditorField()).getCaretPosition();
			
        	// Caret at the end or at the start; Delete and Backspace use these to tell whether
        	// anything would be removed.
        	isLastChar = (pos==getText().length());
        	isFirstChar = (pos==0);

		    newText=StringUtil.insert(newText,pos,event.getKeyChar());
		    newText=newText.trim();
		}

		// precheck on this keys if they might have an effect to the content
		
		boolean controlPressed = event.getModifiers()==InputEvent.CTRL_MASK;
			
		// The baseline counts key codes of 31 and above, or VK_UNDEFINED, excluding action keys
		// such as arrows. It also excludes Ctrl when Ctrl is the only modifier, because
		// controlPressed uses an exact comparison, so Ctrl+Shift does not count as Ctrl.
		dispatch=((event.getKeyCode()>=31 ) || event.getKeyCode()==KeyEvent.VK_UNDEFINED)
			&& !event.isActionKey()&& !controlPressed;
			
		// control keys allowed for all sorts of simpleTypes
		switch (event.getKeyCode())
		{
			// Delete (code 127) dirties only when there is text and the caret is not at the end.
			// Backspace (code 8, below the baseline) dirties only when there is text and the caret
			// is not at the start. isDeleting is set either way for the double handling.
			case KeyEvent.VK_DELETE:

			    if(getText()!=null && getText().length() > 0 && !isLastChar)
					dispatch = true;
				else
					dispatch = false;
				isDeleting = true;
			break;
							
			case KeyEvent.VK_BACK_SPACE:
	
				if (getText()!=null && getText().length() > 0)
				{
					if(!isFirstChar)
						dispatch = true;
				}
				isDeleting = true;
			break;
	
			// Tab always counts as a change, and so do Ctrl+V and Ctrl+X on non-empty text. Ctrl+C
			// never counts, because copying leaves the content unchanged.
			case KeyEvent.VK_TAB:
	  			dispatch=true;
				break;
	
			case KeyEvent.VK_X:	
				if(controlPressed  && getText()!=null && getText().length() > 0)
					dispatch=true;
				break;
	
			case KeyEvent.VK_V:	
				if(controlPressed)
					dispatch=true;
				break;
	
			case KeyEvent.VK_C:				
			   if(controlPressed)
					dispatch=false;
			break;
	
			default:
	
			break;
		}

		// For numeric models the predicted text must parse as the primitive type, and any
		// exception clears dispatch. Example: an int field "12" plus 'a' gives "12a", which fails
		// to parse, so no dirty change is fired. Primitive types without a case here are not
		// checked.
		if(getModel().isSimple() && getSimpleModel().isNumber())
		{
			try
			{
				switch(getSimpleModel().getPrimitiveDataType())
				{
		            case XSConstants.SHORT_DT:
		            	Short.valueOf(newText);
		            break;
		            
		            case XSConstants.INTEGER_DT:
		            case XSConstants.INT_DT:
		            	Integer.valueOf(newText);
		            break;
		            
					case XSConstants.LONG_DT:
			            Long.valueOf(newText);
		            break;
		            
		             case XSConstants.DECIMAL_DT:
		             	new BigDecimal(newText);
		             break;
		             
		             case XSConstants.FLOAT_DT:
			             Float.valueOf(newText);
		             break;
		            
					case XSConstants.DOUBLE_DT:
			            // Text editors get special doubles completed rather than parsed. Typing
			            // text that starts with "-i", "i" or "n" in any case replaces the field
			            // with "-INF", "INF" or "NaN". While deleting, a predicted text equal to
			            // one of these clears the field.
			            if(getEditorComponent() instanceof JTextComponent)
			            {
			            	// check for special/invisible doubles
			            	if(isDeleting)
			            	{
			            		if(newText.equals("-INF"))
					            	((JTextComponent)getEditorComponent()).setText("");
						        else if(newText.equals("INF"))
							    	((JTextComponent)getEditorComponent()).setText("");
			            		else if(newText.equals("NaN"))
							    	((JTextComponent)getEditorComponent()).setText("");
			            	}
			            	else if(newText.toLowerCase().startsWith("-i"))
			            		((JTextComponent)getEditorComponent()).setText("-INF");
			            	else if(newText.toLowerCase().startsWith("i"))
						    	((JTextComponent)getEditorComponent()).setText("INF");

			            	else if(newText.toLowerCase().startsWith("n"))
						    	((JTextComponent)getEditorComponent()).setText("NaN");
			            	else
			            		Double.valueOf(newText);
	            		}
	            		else
		            		Double.valueOf(newText);
	            	break;
				}
			}
			catch(Exception e)
			{
				dispatch = false;
			}
			
			// For floating types the decimal separator always counts, even when the partial text
			// failed to parse. Example: with a comma separator, "12," fails to parse but still
			// fires.
			if(getSimpleModel().isFloatingNumber() && event.getKeyChar()==getDOM().getGlobalDefinition().getDecimalSeparator())
			{
				dispatch=true;
			}
		}

		if(dispatch)
			getDOM().getController().fireDirtyChange();	
	}

	/**
	 * Only keyPressed takes part in dirty tracking; the released and typed callbacks do nothing.
	 */
	public void keyReleased(KeyEvent event)
	{
	}

	public void keyTyped(KeyEvent event)
	{
	}
}
