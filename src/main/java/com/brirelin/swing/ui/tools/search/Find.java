package com.brirelin.swing.ui.tools.search;

import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.search.AbstractResultProcessor;
import com.brirelin.core.util.search.Search;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.List;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.KeyStroke;
import javax.swing.ListCellRenderer;
import javax.swing.ListSelectionModel;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

/**
 * The find dialog. "Find next" runs the searcher on the entered text and hands the matches, one
 * per press and in turn, to the result processor; after the last match it starts at the first
 * again and says so, and it says when there is no match. In list mode all matches are also listed,
 * and choosing one processes it.
 */
public class Find extends JDialog {

	/**
	 * One dialog shared by all callers; it is replaced when requested for a different owner.
	 */
	private static Find _sharedInstance;

	private Search _searcher;
	private AbstractResultProcessor _resultProcessor;
	private List _results = new Vector();
	/**
	 * -1 before the first match; findNext advances it before using it.
	 */
	private int _index = -1;
	/**
	 * Null forces a new search at the next press, even for the same text.
	 */
	private String _searchedText;

	private JTextField _searchField = new JTextField(20);
	private JLabel _statusLabel = new JLabel(" ");
	private JList _resultList = new JList();
	private JScrollPane _resultPane = new JScrollPane(_resultList);
	/** Set while the list shows the current match, so that this is not taken as a choice. */
	private boolean _showingResult = false;

	private Find(Window owner) {
		super(owner, GUIComponentNLS.getInstance().getNLSText("title_find", "Find"));
		setModal(false);
		// Hidden rather than disposed on close, so the shared instance can be shown again.
		setDefaultCloseOperation(HIDE_ON_CLOSE);
		init();
	}

	/**
	 * The one find dialog, made anew when the owner differs from the last one's.
	 */
	public static Find getSharedInstance(Window owner) {
		// A dialog's owner cannot change, so another owner needs a new dialog, and the old one is
		// disposed.
		if (_sharedInstance == null || _sharedInstance.getOwner() != owner) {
			if (_sharedInstance != null) {
				_sharedInstance.dispose();
			}
			_sharedInstance = new Find(owner);
		}
		return _sharedInstance;
	}

	private void init() {
		_searchField.setName("searchText");
		_statusLabel.setName("status");
		_resultList.setName("results");
		_resultList.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		_resultList.addListSelectionListener(new ListSelectionListener() {
			public void valueChanged(ListSelectionEvent e) {
				int selected = _resultList.getSelectedIndex();
				// Ignores selections made by showResult and interim drag events. A choice moves
				// the position, so the next press continues after it.
				if (!_showingResult && !e.getValueIsAdjusting() && selected >= 0) {
					_index = selected;
					showResult(GUIComponentNLS.getInstance().getNLSText("find_match", "Match") + " " + (_index + 1) + " / " + _results.size());
				}
			}
		});

		JButton findButton = new JButton(new AbstractAction(GUIComponentNLS.getInstance().getNLSText("button_find_next", "Find next")) {
			public void actionPerformed(ActionEvent e) {
				findNext();
			}
		});
		findButton.setName("findNext");
		AbstractAction closeAction = new AbstractAction(GUIComponentNLS.getInstance().getNLSText("button_close", "Close")) {
			public void actionPerformed(ActionEvent e) {
				setVisible(false);
			}
		};
		JButton closeButton = new JButton(closeAction);
		// Enter runs Find next.
		getRootPane().setDefaultButton(findButton);
		// Escape hides the dialog from anywhere in it.
		getRootPane().getInputMap(JComponent.WHEN_IN_FOCUSED_WINDOW).put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "close");
		getRootPane().getActionMap().put("close", closeAction);

		JPanel top = new JPanel(new BorderLayout(5, 5));
		top.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		top.add(new JLabel(GUIComponentNLS.getInstance().getNLSText("label_find_what", "Find what:")), BorderLayout.WEST);
		top.add(_searchField, BorderLayout.CENTER);
		top.add(_statusLabel, BorderLayout.SOUTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(findButton);
		buttons.add(closeButton);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(_resultPane, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
	}

	public void setSearcher(Search searcher) {
		_searcher = searcher;
		// A new searcher makes the stored matches stale.
		_searchedText = null;
	}

	public void setResultProcessor(AbstractResultProcessor resultProcessor) {
		_resultProcessor = resultProcessor;
	}

	public void setListRenderer(ListCellRenderer renderer) {
		_resultList.setCellRenderer(renderer);
	}

	/** Shows the dialog with the list of matches, for the searcher set before. */
	public void showFind() {
		_resultPane.setVisible(true);
		open();
	}

	/** Shows the dialog, without a list, to search the searcher's text component. */
	public void showFind(TextComponentSearcher searcher) {
		setSearcher(searcher.getSearch());
		_resultPane.setVisible(false);
		open();
	}

	private void open() {
		_statusLabel.setText(" ");
		// Each opening starts a fresh search and clears the list.
		_searchedText = null;
		_results = new Vector();
		_resultList.setListData(new Vector());
		pack();
		// Centred only when it is not already showing, so an open dialog keeps its place.
		if (!isVisible()) {
			setLocationRelativeTo(getOwner());
		}
		setVisible(true);
		// Selecting the old text lets typing replace it.
		_searchField.selectAll();
		_searchField.requestFocusInWindow();
	}

	/**
	 * Goes to the next match of the entered text; a changed text searches anew from the first.
	 */
	private void findNext() {
		String text = _searchField.getText();
		// Does nothing without a searcher or with empty text.
		if (_searcher == null || text.length() == 0) {
			return;
		}
		// The same text steps through the stored matches; the searcher runs again only when the
		// text changes.
		if (!text.equals(_searchedText)) {
			_searchedText = text;
			_results = _searcher.search(text);
			_index = -1;
			_resultList.setListData(new Vector(_results));
		}
		if (_results.isEmpty()) {
			_statusLabel.setText(GUIComponentNLS.getInstance().getNLSText("find_not_found", "Not found:") + " " + text);
			Toolkit.getDefaultToolkit().beep();
			return;
		}
		String status;
		_index++;
		// Wraps round. For example, with 3 matches successive presses show 1, 2, 3, then 1 with
		// the note.
		if (_index >= _results.size()) {
			_index = 0;
			status = GUIComponentNLS.getInstance().getNLSText("find_wrapped", "Continued from the start.") + " ";
		} else {
			status = "";
		}
		showResult(status + GUIComponentNLS.getInstance().getNLSText("find_match", "Match") + " " + (_index + 1) + " / " + _results.size());
	}

	private void showResult(String status) {
		_statusLabel.setText(status);
		// Set around the selection, so the list listener does not treat it as a user's choice.
		_showingResult = true;
		_resultList.setSelectedIndex(_index);
		_resultList.ensureIndexIsVisible(_index);
		_showingResult = false;
		if (_resultProcessor != null) {
			// The processor receives the match object itself, as found or as chosen in the list.
			_resultProcessor.process(_results.get(_index));
		}
	}
}
