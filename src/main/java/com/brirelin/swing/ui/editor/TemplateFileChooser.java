/*
 * A modal dialog gathers the recently used schema, instance and XUI URLs and root names from the
 * stored last-files list, removes duplicates and offers them in a file tab and a JAXForm tab. Open
 * asks the selected tab to load, and Cancel only closes the dialog. Afterwards `isCancelled`
 * reports the outcome, and the URL getters and setters read or change the selections of whichever
 * tab is showing. Further helpers save a document or its NLS texts and build a window title from
 * the current selections. `show` resets the outcome to cancelled each time.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.schema.SchemaCreationException;
import com.brirelin.core.schema.ValidationException;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.LastFile;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.util.URLHelper;
import com.brirelin.core.util.io.FileSelector;
import com.brirelin.core.xui.NLS;
import com.brirelin.swing.ui.layout.ListLayout;
import com.brirelin.swing.ui.tools.Dialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.io.File;
import java.io.IOException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.Iterator;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

public class TemplateFileChooser extends JDialog implements
		ActionListener, ResourceChooser {

	private JTabbedPane _tabPane;
	/**
	 * The file tab. `getSelectedChooserTab` falls back to it when there is no tab pane, and its
	 * preferred height also sizes the JAXForm tab.
	 */
	private ChooserTab _chooserTab;

	private JButton _okButton;
	private JButton _cancelButton;
	/**
	 * Stays true unless Open loads without error, so closing the window counts as cancelling.
	 */
	private boolean _isCancelled = true;

	private boolean _useRemoteUpdate = false;

	public TemplateFileChooser(Frame owner, boolean useRemoteUpdate) {
		super(owner);
		_useRemoteUpdate = useRemoteUpdate;
		init();
		// Centres the dialog on its owner, which needs the size set by `pack` in `init`: an owner
		// at (100,100) of 800x600 with a 580x400 dialog gives (210,200).
		int x = owner.getLocation().x;
		int y = owner.getLocation().y;
		int width = (owner.getSize().width - this.getSize().width) / 2;
		int height = (owner.getSize().height - this.getSize().height) / 2;
		this.setLocation(x + width, y + height);
		// Modal, so `show` blocks until `actionPerformed` disposes the dialog.
		setModal(true);
		setResizable(true);
	}

	/**
	 * If loading fails with a schema error, the message is shown, the outcome goes back to
	 * cancelled and the method returns before `dispose`, so the dialog stays open for another try.
	 */
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _okButton) {
			_isCancelled = false;
			try {
				if (getSelectedChooserTab() != null)
					getSelectedChooserTab().load();
			} catch (SchemaCreationException sce) {
				Dialog.showErrorDialog(this, sce.getMessage());
				_isCancelled = true;
				return;
			}
		} else if (e.getSource() == _cancelButton) {
			_isCancelled = true;
		}
		dispose();
	}

	public String getRootName() {
		return getSelectedChooserTab().getSelectedRootName();
	}

	/**
	 * The cast holds because both tabs added in `init` are ChooserTabs.
	 */
	private ChooserTab getSelectedChooserTab() {
		if (_tabPane != null)
			return (ChooserTab) _tabPane.getSelectedComponent();
		else
			return _chooserTab;
	}

	/**
	 * Returns null on the JAXForm tab, which has no XML chooser.
	 */
	public URL getXmlURL() {
		if (getSelectedChooserTab().getXMLChooser() != null)
			return getSelectedChooserTab().getXMLChooser().getURL();
		return null;
	}

	/**
	 * Both tabs have this chooser; on the JAXForm tab it holds .jax files.
	 */
	public URL getXsdURL() {
		return getSelectedChooserTab().getXSDChooser().getURL();
	}

	public URL getXuiURL() {
		if (getSelectedChooserTab().getXUIChooser() != null)
			return getSelectedChooserTab().getXUIChooser().getURL();
		return null;
	}

	private String formatUrl(String url) {
		return url;
	}

	/**
	 * A null URL clears the selection with an empty string, and the call does nothing if the tab
	 * has no XML chooser.
	 */
	public void setXmlURL(URL xmlURL) {
		if (getSelectedChooserTab().getXMLChooser() != null) {
			if (xmlURL != null)
				getSelectedChooserTab().getXMLChooser()
						.setSelectedItem(xmlURL.toExternalForm());
			else
				getSelectedChooserTab().getXMLChooser().setSelectedItem("");
		}
	}

	/**
	 * Unlike the other setters this has no null check, so `xsdURL` must not be null.
	 */
	public void setXsdURL(URL xsdURL) {
		getSelectedChooserTab().getXSDChooser().setSelectedItem(
				xsdURL.toExternalForm());
	}

	public void setXuiURL(URL xuiURL) {
		if (getSelectedChooserTab().getXUIChooser() != null) {
			if (xuiURL != null)
				getSelectedChooserTab().getXUIChooser().setSelectedItem(
						xuiURL.toExternalForm());
			else
				getSelectedChooserTab().getXUIChooser().setSelectedItem("");
		}
	}

	private void init() {

		Container container = getContentPane();
		// There are 10-pixel margins, a growing row 2 for the tabs, a 15-pixel gap, then row 4 for
		// the buttons.
		FormLayout containerLayout = new FormLayout("10,f:p:g,10",
				"10,f:p:g,15,f:p,10");
		container.setLayout(containerLayout);

		JPanel centerPanel = new JPanel();
		centerPanel.setLayout(new ListLayout());
		centerPanel.setBorder(null);

		// Each URL kind goes into its own list in last-files order, and the `contains` check keeps
		// only the first occurrence; two entries sharing one schema give a single schema item.
		Vector xsdFiles = new Vector<String>();
		Vector xmlFiles = new Vector<String>();
		Vector xuiFiles = new Vector<String>();
		Vector rootNames = new Vector<String>();
		Vector lastFiles = BrireLinProperties.getInstance().getLastFiles();
		Iterator iterator = lastFiles.iterator();

		while (iterator.hasNext()) {
			LastFile lastFile = (LastFile) iterator.next();

			if (lastFile.getXsdURL() != null) {
				String element = formatUrl(lastFile.getXsdURL()
						.toExternalForm());
				if (xsdFiles.contains(element) == false)
					xsdFiles.addElement(element);
			}

			if (lastFile.getXmlURL() != null) {
				String element = formatUrl(lastFile.getXmlURL()
						.toExternalForm());
				if (xmlFiles.contains(element) == false)
					xmlFiles.addElement(element);
			}

			if (lastFile.getXuiURL() != null) {
				String element = formatUrl(lastFile.getXuiURL()
						.toExternalForm());
				if (xuiFiles.contains(element) == false)
					xuiFiles.addElement(element);
			}

			if (lastFile.getRootName() != null) {
				String element = lastFile.getRootName();
				if (rootNames.contains(element) == false)
					rootNames.addElement(element);
			}
		}

		// The tab pane must exist before the two tab builders run, or they skip `addTab` and only
		// the fallback tab would be used.
		_tabPane = new JTabbedPane();
		centerPanel.add(_tabPane);
		initFileNameChooserTab(lastFiles, xsdFiles, xmlFiles, xuiFiles,
				rootNames);
		// The JAXForm tab reuses the schema list for its .jax chooser.
		initFileNameJAXFormChooserTab(lastFiles, xsdFiles, xmlFiles, xuiFiles,
				rootNames);

		_okButton = new JButton(GUIComponentNLS.getInstance().getNLSText(
				"button_open", "Open"));
		_okButton.addActionListener(this);
		_okButton.setDefaultCapable(true);
		// Makes Enter anywhere in the dialog press Open.
		getRootPane().setDefaultButton(_okButton);
		// Keeps the button's own height but fixes the width at 90.
		_okButton.setPreferredSize(new Dimension(90, (int) _okButton
				.getPreferredSize().getHeight()));
		// Enter on a focused button clicks that button, so Enter on Cancel cancels instead of
		// triggering the default Open.
		_okButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
					_okButton.doClick();
			}
		});

		_cancelButton = new JButton(GUIComponentNLS.getInstance().getNLSText(
				"button_cancel", "Cancel"));
		_cancelButton.setPreferredSize(new Dimension(90, (int) _cancelButton
				.getPreferredSize().getHeight()));
		_cancelButton.addActionListener(this);
		_cancelButton.addKeyListener(new KeyAdapter() {
			public void keyPressed(KeyEvent evt) {
				if (evt.getKeyCode() == KeyEvent.VK_ENTER)
					_cancelButton.doClick();
			}
		});

		// The growing first column pushes both buttons to the right edge.
		FormLayout buttonLayout = new FormLayout("p:g,10,p,3", "f:p");
		JPanel buttonPanel = new JPanel(buttonLayout);
		buttonPanel.setBorder(null);
		buttonPanel.add(_okButton, "1,1,r,f");
		buttonPanel.add(_cancelButton, "3,1,r,f");

		getContentPane().add(centerPanel, "2,2");

		getContentPane().add(buttonPanel, "2,4,f,c");

		setTitle(GUIComponentNLS.getInstance().getNLSText("dialog_fileselection",
				"File Selection"));
		pack();
	}

	private void initFileNameChooserTab(Vector lastFiles, Vector xsdFiles,
			Vector xmlFiles, Vector xuiFiles, Vector rootNames) {
		_chooserTab = new ChooserTab(_useRemoteUpdate, lastFiles,
				new FileNameChooserModern("XML Schema (*.xsd)", null, xsdFiles,
						"xsd", false, false), new FileNameChooserModern(
						"XML Instance (*.xml)", null, xmlFiles, "xml", true,
						false), new FileNameChooserModern("XUI (*.xui)", null,
						xuiFiles, "xui", true, false), rootNames,
				false);
		_chooserTab.setPreferredSize(new Dimension(580, _chooserTab
				.getPreferredSize().height));
		_chooserTab.setBorder(null);
		if (_tabPane != null)
			_tabPane.addTab(GUIComponentNLS.getInstance().getNLSText(
					"tabs_file", "File"), _chooserTab);
	}

	private void initFileNameJAXFormChooserTab(Vector lastFiles,
			Vector xsdFiles, Vector xmlFiles, Vector xuiFiles, Vector rootNames) {
		ChooserTab chooserTab = new ChooserTab(_useRemoteUpdate, lastFiles,
				new FileNameChooserModern("JAXForm (*.jax)", null, xsdFiles,
						"jax", false, false), null, null, rootNames, true);
		// Takes the height from the file tab, so that tab must be built first.
		chooserTab.setPreferredSize(new Dimension(480, _chooserTab
				.getPreferredSize().height));
		chooserTab.setBorder(null);
		// This tab's load action does nothing.
		chooserTab.setLoadAction(new AbstractAction() {
			public void actionPerformed(ActionEvent e) {
			}
		});
		if (_tabPane != null)
			_tabPane.addTab(GUIComponentNLS.getInstance().getNLSText(
					"tabs_jaxform", "JAXForm"), chooserTab);
	}

	public boolean isCancelled() {
		return _isCancelled;
	}

	/**
	 * On success the saved URL becomes the current XUI selection. Errors are shown to the user,
	 * validation errors are logged as well.
	 */
	public void save(URL url, Document uiDOM) {
		try {
			uiDOM.saveAs(toFile(url));
			setXuiURL(url);
		} catch (ValidationException ex) {
			LogRegistry.getInstance().error(this.getClass(), ex.getMessage());
			Dialog.showErrorDialog(ex.getMessage());
		} catch (Exception e) {
			Dialog.showErrorDialog(e.getMessage());
		}
	}

	/**
	 * Each showing starts as cancelled, so an earlier Open cannot leak into the new result;
	 * `super.show` blocks because the dialog is modal.
	 */
	public void show() {
		repaint();
		_isCancelled = true;
		super.show();
	}

	/**
	 * Stores the NLS either embedded in the given document or as a sorted NLS
	 * file derived from the given URL and the current language.
	 */
	public void saveNLS(Document uiDOM, URL url, NLS messagesNLS, String title) {

		try {

			if (BrireLinProperties.getInstance().useEmbeddedNLS())
				NLS.storeEmbeddedNLS(uiDOM, messagesNLS);
			else {
				// Any embedded copy is removed before writing the separate file, so the document
				// does not keep both.
				NLS.removeStoredEmbeddedNLS(uiDOM);
				String language = BrireLinProperties.getInstance().getLanguage();

				URL nlsURL = null;
				File file = null;

				nlsURL = URLHelper.createNLSURL(url, language);

				// The path of the NLS URL is used when one can be built; otherwise a file path is
				// derived from the same URL and language.
				if (nlsURL != null) {
					String nlsLocation = nlsURL.getPath();
					file = new File(nlsLocation);
				} else {
					String nlsLocation = URLHelper.createNLSFilePathLocation(
							url, language);
					file = new File(nlsLocation);
				}

				messagesNLS.storeAsSortedNLS(file, title);
			}

		} catch (IOException e) {
			// I/O failures are shown to the user and also logged both as an error and as a
			// warning.
			Dialog.showErrorDialog(this, "Error while storing NLS-File:"
					+ e.getMessage());
			LogRegistry.getInstance().error(this.getClass(), e);
			LogRegistry.getInstance().warn(this.getClass(),
					"Error while storing NLS-File:" + e.getMessage());
		}
	}

	/**
	 * Lets the user choose a file and saves the editor's document to it.
	 * 
	 * @param xsdURL
	 * @param xuiURL
	 * @return the URL of the saved file, or null
	 */
	public URL saveAsChooser(URL xsdURL, URL xuiURL, AbstractEditorPanel panel) {
		File fileToSave = null;
		FileSelector fs = new FileSelector(GUIComponentNLS.getInstance()
				.getNLSText("dialog_save", "Save"));
		fs.setCurrentFileFilter("xui", ".xui", false);

		File rootDir = null;

		// For a new XUI the chooser starts in the schema's folder; otherwise it starts from the
		// existing XUI file.
		if (xuiURL == null) {
			File file = toFile(xsdURL);
			if (file != null && file.exists())
				rootDir = file.getParentFile();
		} else {
			File file = toFile(xuiURL);
			if (file != null && file.exists())
				rootDir = file;
		}

		if (rootDir != null)
			fs.setRootDir(rootDir);

		fs.showSaveDialog(panel);
		// No selected file means the user cancelled, giving null; a failed save also returns null
		// because `newXUIURL` is only set after `saveAs` succeeds.
		if (fs.getSelectedFile() != null) {
			fileToSave = fs.getSelectedFile();
			URL newXUIURL = null;
			try {
				panel.getDOM().saveAs(fileToSave);
				newXUIURL = fileToSave.toURL();
			} catch (ValidationException e) {
				LogRegistry.getInstance().error(this.getClass(), e.getMessage());
				Dialog.showErrorDialog(e.getMessage());
			} catch (IOException e) {
				Dialog.showErrorDialog(e.getMessage());
			}
			return newXUIURL;
		}
		return null;
	}

	/**
	 * The file of a URL. The URL path keeps escapes such as %20, so they are decoded through the
	 * URL's URI; a URL that is no file URI (File.toURL leaves spaces plain) keeps its path, with
	 * only %20 turned back into a space on Windows.
	 */
	private static File toFile(URL url) {
		try {
			return new File(url.toURI());
		} catch (URISyntaxException ex) {
			// plain characters in the path: taken as they are below
		} catch (IllegalArgumentException ex) {
			// not a file URI: its path is taken below
		}
		String fileName = url.getFile();
		if (System.getProperty("os.name").startsWith("Windows"))
			fileName = TextTools.replace(fileName, "%20", " ");
		return new File(fileName);
	}

	/**
	 * Builds, for example, "XUI-Editor v [a.xsd, b.xml, c.xui*]" or "XUI-Editor v [a.xsd, new*]";
	 * the star marks unsaved changes and is added only after the XUI part.
	 */
	public String getTitle(boolean xuiHasChanged) {
		String title = "XUI-Editor " + Document.getXUIVersionNo();
		title = title + " [" + URLHelper.getFileName(getXsdURL());

		String ending = "";

		if (xuiHasChanged)
			ending = "*";

		if (getXmlURL() != null) {
			title = title + ", " + URLHelper.getFileName(getXmlURL());
		}
		if (getXuiURL() != null)
			title = title + ", " + URLHelper.getFileName(getXuiURL()) + ending
					+ "]";
		else
			title = title + ", new" + ending + "]";

		return title;
	}

}
