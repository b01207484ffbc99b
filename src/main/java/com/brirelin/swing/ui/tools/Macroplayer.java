/*
 * Records document edits into a replayable macro, plays it back step by step, and loads or saves
 * it as a file. The panel listens to the document's undo manager. While recording is on, each
 * BrireLinUndoableEdit it hears is shown in the step list, kept in _macroEdits and handed to a
 * second BrireLinUndoManager. That manager then steps through the macro with macroUndo and
 * macroRedo. Every button is backed by a lazily created action, and updateComponentStates
 * refreshes the position field and enables the actions after each change. updateComponentStates
 * uses the undo and redo action fields directly, so build must have created the control panel
 * before it is first called.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.dom.DOMHelper;
import com.brirelin.core.dom.Document;
import com.brirelin.core.util.io.FileSelector;
import com.brirelin.core.util.undo.BrireLinUndoManager;
import com.brirelin.core.util.undo.BrireLinUndoableEdit;

import java.awt.BorderLayout;
import java.awt.event.ActionEvent;
import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.Action;
import javax.swing.DefaultListModel;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;

import org.apache.xerces.xni.parser.XMLParseException;
import org.xml.sax.SAXException;

/**
 * Records UndoableEdit fired by the Form, 
 * can undo/redo these edits
 * manage a stack of recordings
 */
public class Macroplayer extends JPanel implements UndoableEditListener, ListSelectionListener {

    private JPanel _controlPanel;

    private JPanel _stepPanel;

    private JList _stepList;

    /**
     * Edits recorded in this session, in the order they happened. Save writes this list, and clear
     * and save are enabled only while it is non-empty. Loading a file does not add to it.
     */
    private Vector _macroEdits = new Vector();

    /**
     * A separate manager built on the same document, holding only the macro steps. Its next and
     * max indices drive the position field and the undo/redo enablement.
     */
    private BrireLinUndoManager _undoManager;

    /**
     * Toggled by the record action and set back to false by every undo and redo action. Edits are
     * only taken while it is true.
     */
    private boolean _recording;

    private AbstractAction _loadAction;

    private AbstractAction _saveAction;

    private AbstractAction _recordAction;

    /**
     * Its own undo manager, not the macro manager, writes the file on save.
     */
    private Document _saveDom;

    private StringWriter sw = new StringWriter();

    private PrintWriter pw = new PrintWriter(sw);

    private AbstractAction _undoAction;

    private AbstractAction _redoAction;

    private AbstractAction _undoAllAction;

    private AbstractAction _redoAllAction;

    private JTextField _currentPosTF = null;

    private AbstractAction _recClearAction;

    /**
     * Registers for edits before building the UI. This is harmless because _recording starts
     * false, so no edit is handled before the actions exist.
     */
    public Macroplayer(Document dom) {
        _saveDom = dom;
        _undoManager = new BrireLinUndoManager(dom);
        dom.getUndoManager().addUndoableEditListener(this);
        build();
    }

    public void build() {
        this.setLayout(new BorderLayout());
        this.add(getStepPanel(), BorderLayout.CENTER);
        this.add(getControlPanel(), BorderLayout.SOUTH);

    }

    /**
     * Creating the buttons forces creation of every action, each of which starts disabled. Only
     * load and record are then switched on here; the others wait for updateComponentStates.
     */
    private JPanel getControlPanel() {
        if (_controlPanel == null) {
            _controlPanel = new JPanel();
            _controlPanel.add(getCurrentPosTF());
            _controlPanel.add(new JButton(getLoadAction()));
            _controlPanel.add(new JButton(getSaveAction()));
            _controlPanel.add(new JButton(getClearRecordsAction()));
            _controlPanel.add(new JButton(getRecordAction()));
            _controlPanel.add(new JButton(getUndoAction()));
            _controlPanel.add(new JButton(getRedoAction()));
            _controlPanel.add(new JButton(getUndoAllAction()));
            _controlPanel.add(new JButton(getRedoAllAction()));
            getLoadAction().setEnabled(true);
            getRecordAction().setEnabled(true);

        }

        return _controlPanel;
    }

    private JPanel getStepPanel() {
        if (_stepPanel == null) {
            _stepPanel = new JPanel(new BorderLayout());
            _stepPanel.add(new JScrollPane(getStepList()), BorderLayout.CENTER);
        }
        return _stepPanel;
    }

    /**
     * The model is a DefaultListModel, which load, clear and edit recording all cast to when they
     * change the list.
     */
    private JList getStepList() {
        if (_stepList == null) {
            _stepList = new JList();
            _stepList.setModel(new DefaultListModel());
            _stepList.addListSelectionListener(this);
        }
        return _stepList;
    }

    /**
     * Stand-alone demo on a Document built from three null arguments.
     */
    public static void main(String[] args) {

        JFrame f = new JFrame();
        f.getContentPane().add(new Macroplayer(new Document(null, null, null)));
        f.setSize(400, 200);
        f.setVisible(true);

    }

    public Action getLoadAction() {
        if (_loadAction == null) {
            _loadAction = new AbstractAction("load Macro") {
                public void actionPerformed(ActionEvent e) {
                    FileSelector fs = new FileSelector("load Macro");
                    fs.showOpenDialog(getControlPanel());
                    if (fs.getSelectedFile() != null) {
                        try {
                            // The parsed file replaces the macro steps in the manager, and the
                            // step list below with them.
                            _undoManager.createFromSerialize(DOMHelper.createDocument(fs.getSelectedFile()));
                            ((DefaultListModel) getStepList().getModel()).removeAllElements();
                            fillStepList(_undoManager.getEditSteps());
                            updateComponentStates();
                                                        
                        } catch (XMLParseException e1) {
                            e1.printStackTrace();
                        } catch (SAXException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                        
                        // Runs whether or not loading succeeded, so after a parse or IO error the
                        // field and the undo/redo buttons still show the manager's current
                        // indices.
                        getCurrentPosTF().setText(_undoManager.getNextEditIndex() + "/" + _undoManager.getMaxEditIndex());
                        _undoAction.setEnabled(_undoManager.canMacroUndo());
                        _redoAction.setEnabled(_undoManager.canMacroRedo());
                    }
                }
            };
            // Stays disabled until getControlPanel enables it after the buttons are built.
            _loadAction.setEnabled(false);
        }
        return _loadAction;
    }

    public Action getRecordAction() {
        if (_recordAction == null) {
            _recordAction = new AbstractAction("record") {
                public void actionPerformed(ActionEvent e) {
                    // Flips recording on or off. On refresh, the position field gains or loses its
                    // r! prefix.
                    _recording = !_recording;
                    updateComponentStates();

                }
            };
            _recordAction.setEnabled(false);
        }
        return _recordAction;
    }

    public Action getClearRecordsAction() {
        if (_recClearAction == null) {
            _recClearAction = new AbstractAction("clear Records") {
                public void actionPerformed(ActionEvent e) {
                    // Empties the macro manager, the recorded list and the visible steps together.
                    // After this, clear and save disable themselves because _macroEdits is empty.
                    _undoManager.discardAllEdits();                    
                    _macroEdits.clear();
                    ((DefaultListModel)getStepList().getModel()).removeAllElements();                                        
                    updateComponentStates();
                    
                }
            };
            _recClearAction.setEnabled(false);
        }
        return _recClearAction;
    }

    public Action getSaveAction() {
        if (_saveAction == null) {
            _saveAction = new AbstractAction("save Macro") {
                public void actionPerformed(ActionEvent e) {
                    FileSelector fs = new FileSelector("save Macro");
                    fs.showSaveDialog(getControlPanel());
                    if (fs.getSelectedFile() != null) {
                        try {                           
                            // Passes the recorded edits to the document's undo manager for
                            // writing. Steps that came only from a loaded file are not part of
                            // _macroEdits.
                            _saveDom.getUndoManager().serializeUndoManager(fs.getSelectedFile(), _macroEdits);
                        } catch (XMLParseException e1) {
                            e1.printStackTrace();
                        } catch (IOException e1) {
                            e1.printStackTrace();
                        }
                    }
                }
            };
            _saveAction.setEnabled(false);
        }
        return _saveAction;
    }

    private void updateComponentStates() {
        int selectedIndex = getStepList().getSelectedIndex();
        // Builds next/max from the macro manager. For example, next 2 of max 5 while recording
        // gives r!2/5, and 2/5 otherwise.
        String tfText = _undoManager.getNextEditIndex() + "/" + _undoManager.getMaxEditIndex();
        if (_recording) {
            tfText = "r!" + tfText;
        }
        getCurrentPosTF().setText(tfText);
        if (getStepList().getSelectedIndex() != selectedIndex) {
            getStepList().setSelectedIndex(_undoManager.getNextEditIndex());
        }
        // Undo and undo-all share one test, and redo and redo-all share the other, so each pair is
        // always enabled together.
        _undoAction.setEnabled(_undoManager.canMacroUndo());
        _redoAction.setEnabled(_undoManager.canMacroRedo());
        _undoAllAction.setEnabled(_undoManager.canMacroUndo());
        _redoAllAction.setEnabled(_undoManager.canMacroRedo());
        // Only recorded edits count here, not steps loaded from a file.
        getClearRecordsAction().setEnabled(_macroEdits.size()>0);
        getSaveAction().setEnabled(_macroEdits.size()>0);
    }

    /**
     * @return Returns the _undoAction.
     */
    public Action getUndoAction() {
        if (_undoAction == null) {
            _undoAction = new AbstractAction("undo") {
                public void actionPerformed(ActionEvent e) {
                	// Stepping back always ends recording first, so the refreshed field drops its
                	// r! prefix.
                	_recording = false;
                    if (_undoManager.canMacroUndo()) {
                        _undoManager.macroUndo();
                        updateComponentStates();
                    }

                }
            };
            _undoAction.setEnabled(false);
        }
        return _undoAction;
    }

    /**
     * @return Returns the _redoAction.
     */
    public Action getRedoAction() {
        if (_redoAction == null) {
            _redoAction = new AbstractAction("redo") {
                public void actionPerformed(ActionEvent e) {
                	// Stepping forward also ends recording before the macro moves.
                	_recording = false;
                    if (_undoManager.canMacroRedo()) {
                        _undoManager.macroRedo();
                        updateComponentStates();
                    }

                }
            };
            _redoAction.setEnabled(false);
        }
        return _redoAction;
    }

    /**
     * @return Returns the _undoAllAction.
     */
    public Action getUndoAllAction() {
        if (_undoAllAction == null) {
            _undoAllAction = new AbstractAction("undoAll") {
                public void actionPerformed(ActionEvent e) {
                	_recording = false;
                    // Undoes until the manager reports nothing left, then refreshes once at the
                    // end rather than after each step.
                    while (_undoManager.canMacroUndo()) {
                        _undoManager.macroUndo();
                    }
                    updateComponentStates();
                }
            };
            _undoAllAction.setEnabled(false);
        }
        return _undoAllAction;
    }

    /**
     * @return Returns the _redoAllAction.
     */
    public Action getRedoAllAction() {
        if (_redoAllAction == null) {
            _redoAllAction = new AbstractAction("redoAll") {
                public void actionPerformed(ActionEvent e) {
                	_recording = false;
                    // Redoes until the manager reports nothing left, with one refresh at the end.
                    while (_undoManager.canMacroRedo()) {
                        _undoManager.macroRedo();
                    }
                    updateComponentStates();
                }
            };
            _redoAllAction.setEnabled(false);
        }
        return _redoAllAction;
    }

    public JTextField getCurrentPosTF() {
        if (_currentPosTF == null) {
            // Eight columns wide, which is enough for a next/max pair with the r! prefix.
            _currentPosTF = new JTextField(8);
        }
        return _currentPosTF;
    }

    /**
     * Only acts while recording. Edits that are not BrireLinUndoableEdit are ignored, but the
     * controls are still refreshed. An accepted edit goes to the step list, the recorded list and
     * the macro manager, in that order.
     */
    public void undoableEditHappened(UndoableEditEvent e) {
        if (_recording) {
            if (e.getEdit() instanceof BrireLinUndoableEdit) {
                StringWriter aSw = new StringWriter();
                PrintWriter aPw = new PrintWriter(aSw);
                ((BrireLinUndoableEdit) e.getEdit()).serialize(aPw);                
                ((DefaultListModel) getStepList().getModel()).addElement(((BrireLinUndoableEdit) e.getEdit()).getInfo());
                _macroEdits.add(e.getEdit());
                _undoManager.addMacroEdit(e.getEdit());
            }
            updateComponentStates();
        }
    }

    /**
     * Appends one entry per edit. Every element must be a BrireLinUndoableEdit, or the cast throws
     * ClassCastException.
     */
    private void fillStepList(List edits) {
        for (int l = 0; l < edits.size(); l++) {
            ((DefaultListModel) getStepList().getModel()).addElement(((BrireLinUndoableEdit) edits.get(l)).getInfo());
        }
    }

    /*
	 * (non-Javadoc)
	 * 
	 * @see javax.swing.event.ListSelectionListener#valueChanged(javax.swing.event.ListSelectionEvent)
	 */
    public void valueChanged(ListSelectionEvent e) {
    }
}
