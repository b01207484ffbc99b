/*
 * Shows a recursive type whose content is built only on demand. Almost every view call is passed
 * to an inner visualizer once one exists; otherwise it is ignored or handed to the superclass.
 * defaultBuild lays out a centre panel and, outside lists, a title border with create and delete
 * actions. createRecursion obtains a visualizer from Recursion, places it through
 * addToRecursionPanel and sets _isBuilt. deleteRecursion asks for confirmation, clears the panel
 * and resets that state. getModel and getDOM switch to the inner visualizer's model once it is
 * present, so what callers see changes after creation.
 */
package com.brirelin.swing.ui.wrapper;

import com.brirelin.core.dom.Document;
import com.brirelin.core.type.CompositeType;
import com.brirelin.core.type.ListType;
import com.brirelin.core.type.Recursion;
import com.brirelin.core.type.Type;
import com.brirelin.core.ui.ListVisualizer;
import com.brirelin.core.ui.RecursionVisualizer;
import com.brirelin.core.ui.TabbableView;
import com.brirelin.core.ui.Visualizer;
import com.brirelin.core.ui.tableModel.JAXDataTable;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.swing.ui.tools.BorderActionSet;
import com.brirelin.swing.ui.tools.Dialog;
import com.brirelin.swing.ui.tools.FunctionalTitleBorder;
import com.brirelin.swing.ui.tools.GenericAction;
import com.brirelin.swing.ui.visualizers.AbstractListTypeView;
import com.brirelin.swing.ui.visualizers.AbstractSimpleTypeView;
import com.brirelin.swing.ui.visualizers.AbstractView;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JPanel;

/**
 * Wrapper for Recursions - Adds nessesary Buttons to create or delete a
 * Recursion.
 * 
 */
public class RecursionWrapper extends AbstractSimpleTypeView implements
		TabbableView, Visualizer, ListVisualizer, RecursionVisualizer {

	/**
	 * Inner visualizer. It is null until createRecursion or addToRecursionPanel sets it, so every
	 * delegating method checks it first.
	 */
	private Visualizer _visualizer;
	/**
	 * Centre container for the inner visualizer; it holds at most one child because
	 * addToRecursionPanel empties it before adding.
	 */
	private JPanel _recursionPanel;
	protected int _originHeight;

	/**
	 * Created only in defaultBuild when the model is not inside a list, so it stays null
	 * otherwise; the enable helpers therefore check for null.
	 */
	private BorderActionSet createRecursionActionSet;

	private BorderActionSet deleteRecursionActionSet;

	/**
	 * Guards createRecursion and deleteRecursion so each acts only in the matching state;
	 * defaultBuild seeds it from the model's hasRecursionBeenBuilt.
	 */
	protected boolean _isBuilt = false;

	/**
	 * @param type
	 */
	public RecursionWrapper(Type type) {
		this.setModel(type);
	}

	/**
	 * Constructor of RecursionWrapper
	 * 
	 * @param type
	 * @param context
	 */
	public RecursionWrapper(Type type, Type context) {
		// The context goes to the superclass before the model is set.
		super(context);
		this.setModel(type);
	}

	/** 
	 * Not used by this wrapper.
	 * 
	 * @return null
	 */
	protected JComponent createEditorComponent() {
		return null;
	}

	/**
	 * Build the component
	 */
	protected void defaultBuild() {
		this.setLayout(new BorderLayout());
		// Buttons are added only when the model has no parent or its parent is not a list; inside
		// a list no border or action sets are made.
		if ((getModel().getParent() == null)
				|| (!getModel().getParent().isList())) {
			// add buttons if not in a list.
			FunctionalTitleBorder funcBorder = new FunctionalTitleBorder(this
					.getModel().getStyle().getCaptionTitleLabel(), this);

			deleteRecursionActionSet = new BorderActionSet(
					"deleteRecursion", new GenericAction("deleteRecursion",
							this, "deleteRecursion"), null, BrireLinProperties
							.getImageIcon("com/brirelin/core/images/files/delete_16x16.gif")
							.getImage(), null, null, null, "deleteRecursion",
					1);

			createRecursionActionSet = new BorderActionSet(
					"createRecursion", new GenericAction("createRecursion",
							this, "createRecursion"), null, BrireLinProperties
							.getImageIcon("com/brirelin/core/images/files/new_16x16.gif").getImage(),
					null, null, null, "createRecursion",
					1);

			funcBorder.addBorderAction(deleteRecursionActionSet);
			funcBorder.addBorderAction(createRecursionActionSet);

			// Existing direct children mean the recursion already exists, so only delete is
			// offered. With 0 children only create is enabled.
			if (getModel().getDirectChildren().size() > 0) {
				this.setDelRecursionEnabled(true);
				this.setCreRecursionEnabled(false);
			} else {
				this.setDelRecursionEnabled(false);
				this.setCreRecursionEnabled(true);
			}

			this.setBorder(funcBorder);
		}
		// The panel is added whether or not the border was built.
		_recursionPanel = new JPanel(new BorderLayout());
		add(_recursionPanel, BorderLayout.CENTER);
		_isBuilt = getModel().hasRecursionBeenBuilt();
	}

	/**
	 * Enables / Disables Buttons if View is a OccuredRecursion / or not.
	 * 
	 * @param deleteable
	 */
	public void setDeleteable(boolean deleteable) {
		// Keeps the two actions opposite: deleteable true enables delete and disables create.
		this.setDelRecursionEnabled(deleteable);
		this.setCreRecursionEnabled(!deleteable);
	}

	/**
	 * enables / disable delete Button
	 * 
	 */
	private void setDelRecursionEnabled(boolean enabled) {
		if (deleteRecursionActionSet != null) {
			deleteRecursionActionSet.setEnabled(enabled);
		}
	}

	/**
	 * enables / disable create Button
	 * 
	 */
	private void setCreRecursionEnabled(boolean enabled) {
		if (createRecursionActionSet != null) {
			createRecursionActionSet.setEnabled(enabled);
		}
	}

	/**
	 * Adds 50 pixels to the height of the wrapped visualizer to make room for
	 * the Button-Panel.
	 * 
	 */
	public Dimension getSize(Dimension dim) {
		// Width comes from the inner visualizer and 50 pixels are added to its height, so 200x100
		// becomes 200x150. Without a visualizer the preferred size is returned and dim is ignored.
		if (_visualizer != null) {
			return new Dimension((int) ((JComponent) _visualizer)
					.getSize(dim).getWidth(), (int) ((JComponent) _visualizer)
					.getSize(dim).getHeight()
					+ 50);
		}
		return super.getPreferredSize();
	}

	public void markError() {
		if (_visualizer != null) {
			_visualizer.markError();
		}
	}

	public void populateModel() {
		if (_visualizer != null) {
			_visualizer.populateModel();
		} else {
			// With no inner visualizer the superclass fills the model; populateView below does
			// nothing in that case.
			super.populateModel();
		}
	}

	public void populateView() {
		if (_visualizer != null) {
			_visualizer.populateView();
		}
	}

	public void resetError() {
		if (_visualizer != null) {
			_visualizer.resetError();
		}
	}

	public void setLabelColor(Color color) {
		if (_visualizer != null) {
			_visualizer.setLabelColor(color);
		}
	}

	public void setRequired(boolean required) {
		if (_visualizer != null) {
			_visualizer.setRequired(required);
		}
	}
	
	 public void setApplicationRequired(boolean required) {
	        if (_visualizer != null) {
	            _visualizer.setApplicationRequired(required);
	        }
	    }

	public void showLabel(boolean show) {
		if (_visualizer != null) {
			_visualizer.showLabel(show);
		}
	}

	/**
	 * Create a new Recursion
	 * 
	 */
	public void createRecursion() {
		// Runs only when not yet built. Recursion builds the visualizer from this wrapper, and
		// addToRecursionPanel stores and shows it.
		if (!_isBuilt) {
			_visualizer = Recursion.createRecursionVisualizer(this);
			addToRecursionPanel(_visualizer);
			this.setDelRecursionEnabled(true);
			this.createRecursionActionSet.setEnabled(false);
			// Once _visualizer is set, getDOM resolves through the new visualizer's model;
			// validating the editor window lays out the added component.
			this.getDOM().getEditor().getWindow().validate();
			_isBuilt = true;
		}
	}

	public Document getDOM() {
		// The inner visualizer's DOM is used only while its view has not been released; otherwise
		// the superclass DOM is returned.
		if ((_visualizer != null) && !_visualizer.isViewReleased()) {
			return _visualizer.getModel().getDOM();
		}

		return super.getDOM();
	}

	/**
	 * Before createRecursion this returns the wrapper's own model, and afterwards the visualizer's
	 * model, so results can differ across calls.
	 */
	public Type getModel() {
		if (_visualizer != null) {
			return _visualizer.getModel();
		}
		return super.getModel();
	}

	/**
	 * deletes a Recursion...
	 * 
	 */
	public void deleteRecursion() {
		if (_isBuilt) {

			boolean shouldBeDeleted = true;

			boolean showDeletionMesssage = true;

			// The local flag is set just above, so the deletion dialog decides every time.
			if (showDeletionMesssage) {
				shouldBeDeleted = Dialog.showListDeletionDialog(getModel(),
						null);
			}

			if (shouldBeDeleted) {
				_recursionPanel.removeAll();
				// Recursion.deleteRecursion receives this wrapper while _visualizer is still set;
				// only afterwards is it cleared, so getModel below returns the superclass model.
				Recursion.deleteRecursion(this);
				_visualizer = null;
				this.setDelRecursionEnabled(false);
				this.setCreRecursionEnabled(true);
				((CompositeType) getModel()).getDOM().getEditor().getWindow()
						.validate();
				// Resetting the flag lets createRecursion build a new recursion later.
				_isBuilt = false;
			}
		}
	}

	public JPanel getRecursionPanel() {
		return _recursionPanel;
	}

	public void jumpTo() {
		if (_visualizer != null) {
			_visualizer.jumpTo();
		}

	}

	public void postInitialization() {
		if (_visualizer != null) {
			_visualizer.postInitialization();
		}
	}

	public void setEditable(boolean enabled) {
		if (_visualizer != null) {
			_visualizer.setEditable(enabled);
		}
		// Unlike setDeleteable, both actions receive the same value here, so enabling turns on
		// create and delete together.
		this.setDelRecursionEnabled(enabled);
		this.setCreRecursionEnabled(enabled);
	}

	public void setVisible(boolean visible) {
		if (_visualizer != null) {
			_visualizer.setVisible(visible);
		}
	}

	public void setEnabled(boolean enabled) {
		if (_visualizer != null) {
			_visualizer.setEnabled(enabled);
		}

		// As in setEditable, both actions get the same enabled state.
		this.setDelRecursionEnabled(enabled);
		this.setCreRecursionEnabled(enabled);

	}

	public String getText() {
		// Text exists only when the inner visualizer is a simple-type view; otherwise null.
		if (_visualizer != null && _visualizer instanceof AbstractSimpleTypeView) {
			return ((AbstractSimpleTypeView) _visualizer).getText();
		}
		return null;
	}

	public Type getContext() {
		// The context is taken from the innermost implementation, so it is null before a
		// visualizer exists.
		return this.getImplementation() != null ? getImplementation()
				.getContext() : null;
	}

	public void showTab(Type type, Object object) {
		if (_visualizer != null) {
			// Tabbable visualizers get a null type and only the object. List views instead select
			// the tab for the model of the object, which must be a Visualizer.
			if (_visualizer instanceof TabbableView) {
				((TabbableView) _visualizer).showTab(null, object);
			} else if (_visualizer instanceof AbstractListTypeView) {
				((AbstractListTypeView) _visualizer).selectTab(((Visualizer) object)
						.getModel());
			}
		}
	}

	public Type getSelectedTabType() {
		if (_visualizer != null && _visualizer instanceof TabbableView) {
			return ((TabbableView) _visualizer).getSelectedTabType();
		}
		return null;
	}

	public JComponent getEditorField() {
		if (_visualizer != null && _visualizer instanceof AbstractSimpleTypeView) {
			return ((AbstractSimpleTypeView) _visualizer).getEditorField();
		}
		// Falls back to the wrapper's own editor component, which createEditorComponent leaves
		// null.
		return this.getEditorComponent();
	}

	public void showHint(String text, boolean isFormula, Color color,
			boolean isBold) {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			((AbstractView) _visualizer).showHint(text, isFormula, color,
					isBold);
		} else {
			super.showHint(text, isFormula, color, isBold);
		}
	}

	public void setCodeSetValues(String url, String codeSetName, String[] values,
			String defaultSelection) {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			((AbstractView) _visualizer).setCodeSetValues(url, codeSetName,
					values, defaultSelection);
		} else {
			super.setCodeSetValues(url, codeSetName, values, defaultSelection);
		}
	}

	public void removeHint() {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			((AbstractView) _visualizer).removeHint();
		} else {
			super.removeHint();
		}
	}

	public void removeMessage() {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			((AbstractView) _visualizer).removeMessage();
		} else {
			super.removeMessage();
		}
	}

	public void setBackground(Color color) {
		if (_visualizer != null) {
			((JComponent) _visualizer).setBackground(color);
		}
	}

	public void setForeground(Color color) {
		if (_visualizer != null) {
			((JComponent) _visualizer).setForeground(color);
		}
	}

	public void setToolTipText(String text) {
		if (_visualizer != null) {
			((JComponent) _visualizer).setToolTipText(text);
		}
	}

	public void setFont(Font font) {
		if (_visualizer != null) {
			((JComponent) _visualizer).setFont(font);
		}
	}

	public Component getFirstFocusableComponent() {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			return ((AbstractView) _visualizer).getFirstFocusableComponent();
		}

		return super.getFirstFocusableComponent();
	}

	public JPanel getEditorComponentPanel() {
		if (_visualizer != null && _visualizer instanceof AbstractView) {
			return ((AbstractView) _visualizer).getEditorComponentPanel();
		}

		return super.getEditorComponentPanel();
	}

	public void selectType(Type type) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).selectType(type);
		}
	}

	public JDialog getEditDialog(Type type, Type root) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			return ((ListVisualizer) _visualizer).getEditDialog(type, root);
		}
		return null;
	}

	public JAXDataTable getDataTable() {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			return ((ListVisualizer) _visualizer).getDataTable();
		}
		return null;
	}

	public void addTab(Type type) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).addTab(type);
		}
	}

	public void removeTab(Type type) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).removeTab(type);
		}
	}

	public void showUpDownButtons(boolean show) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).showUpDownButtons(show);
		}
	}

	public Visualizer getImplementation() {
		if (_visualizer != null) {
			return _visualizer.getImplementation();
		}

		// With no inner visualizer this returns the null field, so callers must handle null.
		return _visualizer;
	}

	public void resetView() {
		// The check is on _visualizer but the cast is on getImplementation, so the innermost
		// implementation must also be a ListVisualizer.
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) this.getImplementation()).resetView();
		}
	}

	public void requestFocus() {
		if (_visualizer != null) {
			((Component) _visualizer).requestFocus();
		} else {
			super.requestFocus();
		}
	}

	public void showModel(Type type) {
		if (_visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).showModel(type);
		}
	}

	public void addToRecursionPanel(Visualizer comp) {
		// Replaces any previous content. Passing null clears the panel and also sets _visualizer
		// to null.
		_recursionPanel.removeAll();
		_visualizer = comp;
		if (comp != null) {
			_recursionPanel.add((Component) comp);
		}
	}

	public void expand(boolean expand) {
		if (expand) {
			// _borderPanel comes from the superclass; expand or collapse is chosen by the flag.
			this._borderPanel.expand();
		} else {
			this._borderPanel.collapse();
		}
	}

	public ListType getListModel() {
		// Only valid when the current model, from getModel, is a ListType.
		return (ListType) getModel();
	}

	public void release() {
		// Skips self-references. The inner visualizer is detached from the model's property change
		// support before release, so it stops receiving change events. The superclass is released
		// in every case.
		if (_visualizer != null && (_visualizer != this)) {
			if (getModel() != null
					&& getModel().getPropertyChangeSupport() != null
					&& _visualizer instanceof PropertyChangeListener) {
				getModel()
						.getPropertyChangeSupport()
						.removePropertyChangeListener(
								(PropertyChangeListener) _visualizer);
			}

			_visualizer.release();
		}
		super.release();

	}

	public void selectType(Type type, boolean isUserAction) {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).selectType(type, isUserAction);
		}
	}

	public void refresh() {
		if (_visualizer != null && _visualizer instanceof ListVisualizer) {
			((ListVisualizer) _visualizer).refresh();
		}
	}
}
