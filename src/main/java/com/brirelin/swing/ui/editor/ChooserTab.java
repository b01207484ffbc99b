/*
 * A Swing panel where the user picks a schema location, one of that schema's global elements as
 * the root node, and optionally XML and XUI locations. The constructor indexes the passed
 * last-file entries by schema URL string, and init then lays out the choosers and registers the
 * panel as listener on the schema chooser and the root combo box. A property change on the schema
 * chooser runs initComboBox, which restores the XML/XUI selections remembered for that schema,
 * rebuilds the schema through inititializeXSD and gathers _foundRoots. The methods share
 * _rootName, _schema and _foundRoots, and each step reads what the previous one wrote. load either
 * delegates to an injected action or rebuilds the schema and pushes the selected root name into
 * it.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.DOMBuilder;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.schema.SchemaCreationException;
import com.brirelin.core.schema.SchemaNode;
import com.brirelin.core.schema.XMLSchema;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.BrireLinURLEntityResolver;
import com.brirelin.core.util.LastFile;
import com.brirelin.swing.ui.tools.Dialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.io.File;
import java.net.URL;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

import javax.swing.AbstractAction;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;

public class ChooserTab extends JPanel implements PropertyChangeListener, ItemListener {

    // container for last files chooser components
    protected Hashtable _lastFiles;

    //the last selected tree root node
    public String _rootName;

    // XMLschema
    private XMLSchema _schema;

    // components
    protected FileLocationChooser _xsdChooser; // chooser for schema
    protected FileLocationChooser _xmlChooser; // chooser for xml
    protected FileLocationChooser _xuiChooser; // chooser for xui
    protected JComboBox _rootNameChooser;

    // possible root node names
    protected Vector _foundRoots;
    /**
     * Set only by the constructor; when true, inititializeXSD calls resolveWSDL instead of the
     * schema builder.
     */
    private boolean _resolveWSDL;
    /**
     * When non-null, load fires this action and does nothing else.
     */
    private AbstractAction _loadAction = null;

    /**
     * When true, each schema build gets a BrireLinURLEntityResolver for the schema URL under the
     * "XMLEntityResolver" argument key.
     */
    private boolean _useRemoteLoader;

    /**
     * lastFiles must hold LastFile objects and xsdChooser must be non-null, because init registers
     * a listener on it; xmlChooser and xuiChooser may be null and are then neither laid out nor
     * updated.
     */
    public ChooserTab(boolean useRemoteLoader, Vector lastFiles, FileLocationChooser xsdChooser, FileLocationChooser xmlChooser,
        FileLocationChooser xuiChooser, Vector rootNames, boolean resolveWSDL) {
        _useRemoteLoader = useRemoteLoader;
        // Must run before init, because init can reach initComboBox, which looks up _lastFiles.
        initLastFiles(lastFiles);
        _resolveWSDL = resolveWSDL;

        _xsdChooser = xsdChooser;
        _xmlChooser = xmlChooser;
        _xuiChooser = xuiChooser;
        init();
    }

    /**
     * Null when the combo box has no selection; items are always the String names from
     * getSchemaGlobals.
     */
    public String getSelectedRootName() {
        return (String)_rootNameChooser.getSelectedItem();
    }

    /**
     * Collects the names of the schema's global elements and Shell-sorts them in place with
     * halving gaps. The comparison is case-sensitive String.compareTo, so "Zeta" sorts before
     * "alpha". Example: for [c, a, b] the size 3 gives a single gap of 1, which is a plain
     * insertion sort and yields [a, b, c].
     */
    public static Vector getSchemaGlobals(XMLSchema schema) {

        // get root names from schema
        Map globalEntities = schema.getGlobalElements();
        Vector globals = new Vector(globalEntities.size());
        Iterator globalCollection = globalEntities.values().iterator();
        while (globalCollection.hasNext()) {
            String name = ((SchemaNode)globalCollection.next()).getName();
            globals.add(name);
        }

        // sort root names
        for (int i = globals.size() / 2; i > 0; i /= 2) {
            int j;
            for (j = i; j < globals.size(); j++) {
                String temp = (String)globals.get(j);
                int k;
                // Shifts earlier, larger names right by one gap until temp's slot is found; k
                // stops at i or above, so k - i never goes negative.
                for (k = j; k >= i && temp.compareTo((String)globals.get(k - i)) < 0; k -= i) {
                    globals.setElementAt(globals.get(k - i), k);
                }
                globals.setElementAt(temp, k);
            }

        }
        return globals;
    }

    public FileLocationChooser getXMLChooser() {
        return _xmlChooser;
    }

    public FileLocationChooser getXSDChooser() {
        return _xsdChooser;
    }

    public FileLocationChooser getXUIChooser() {
        return _xuiChooser;
    }

    /**
     * Walks the vector from last to first, so when two entries share a schema URL the one with the
     * lower index is put last and wins. Entries without a schema URL are skipped.
     */
    private void initLastFiles(Vector lastFiles) {
        _lastFiles = new Hashtable();
        for (int i = lastFiles.size() - 1; i >= 0; i--) {
            LastFile lastFile = (LastFile)lastFiles.get(i);
            if (lastFile.getXsdURL() != null) {
                _lastFiles.put(formatUrl(lastFile.getXsdURL().toExternalForm()), lastFile);
            }
        }
    }

    protected void init() {
        // One column and four rows separated by 10-pixel gaps, holding in order the schema
        // chooser, the root row, the XML chooser and the XUI chooser.
        FormLayout newLayout = new FormLayout("f:p", "f:p,10,f:p,10,f:p,10,f:p");
        setLayout(newLayout);
        setBorder(null);

        _xsdChooser.addPropertyChangeListener(this);

        _rootNameChooser = new JComboBox();
        _rootNameChooser.addItemListener(this);

        // With no schema chosen, the combo box stays empty and disabled until a property change
        // supplies a URL.
        if (getXSDChooser().getURL() == null) {
            _rootNameChooser.setEnabled(false);
        } else {
            // May set _rootName from a matching last-file entry before the schema is built with
            // it.
            initComboBox(getXSDChooser().getURL(), true);
            if (_rootName != null) {
                _rootNameChooser.setSelectedItem(_rootName);
            } else if (!_foundRoots.isEmpty()) {
                _rootName = (String)_foundRoots.firstElement();
                _rootNameChooser.setSelectedItem(_rootName);
            }
        }

        // Label 113 pixels, a 15-pixel right-aligned gap, the combo box 310 pixels and 40 pixels
        // of trailing space.
        FormLayout rootNameLayout = new FormLayout("113,r:15,310,40", "f:p");
        JPanel rootNamePanel = new JPanel(rootNameLayout);
        rootNamePanel.add(new JLabel(GUIComponentNLS.getInstance().getNLSText("tree_root_name", "Root Node") + ":"), "1,1");
        rootNamePanel.add(_rootNameChooser, "3,1");

        add((JComponent)_xsdChooser, "1,1");
        add(rootNamePanel, "1,3");
        if (_xmlChooser != null) {
            add((JComponent)_xmlChooser, "1,5");
        }
        if (_xuiChooser != null) {
            add((JComponent)_xuiChooser, "1,7");
        }
    }

    /**
     * Returns its argument unchanged; keys put into _lastFiles and lookups both pass through it,
     * so they always compare alike.
     */
    private String formatUrl(String url) {

        return url;
    }

    /**
     * Restores the XML/XUI selections stored for this schema URL, or blanks them, then rebuilds
     * the schema and refills _foundRoots.
     */
    protected void initComboBox(URL url, boolean initializeLastFiles) {
        LastFile lastFile = (LastFile)_lastFiles.get(formatUrl(url.toExternalForm()));
        if (lastFile != null) {
            _rootName = lastFile.getRootName();
            if (_xmlChooser != null) {
                if (lastFile.getXmlURL() != null) {
                    _xmlChooser.setEnabled(true);
                    _xmlChooser.setSelectedItem(formatUrl(lastFile.getXmlURL().toExternalForm()));
                } else {
                    _xmlChooser.setEnabled(false);
                }
            }

            if (_xuiChooser != null) {
                if (lastFile.getXuiURL() != null) {
                    _xuiChooser.setEnabled(true);
                    _xuiChooser.setSelectedItem(formatUrl(lastFile.getXuiURL().toExternalForm()));
                } else {
                    _xuiChooser.setEnabled(false);
                }

            }

        } else {
            // A schema without a remembered entry starts with no root name, so the builder and the
            // combo box fall back to the schema's own root.
            _rootName = null;
            if (_xmlChooser != null) {
                _xmlChooser.setSelectedItem("");
            }

            if (_xuiChooser != null) {
                _xuiChooser.setSelectedItem("");
            }
        }

        // initialize schema
        inititializeXSD(url);

        // search for possible root nodes
        if (_foundRoots != null) {
            // The vector is reused so that callers holding it see the refilled contents.
            _foundRoots.removeAllElements();
        } else {
            _foundRoots = new Vector();
        }
        // Keeps the root names from the global last-files list in BrireLinProperties, which is not
        // the constructor's vector, that are global elements of this schema. They stay in that
        // list's order and may repeat.
        if (_schema != null) {
            Vector schemaGlobals = ChooserTab.getSchemaGlobals(_schema);
            Iterator iterator = BrireLinProperties.getInstance().getLastFiles().iterator();
            while (iterator.hasNext()) {
                LastFile temp = (LastFile)iterator.next();
                String root = temp.getRootName();
                if (schemaGlobals != null && schemaGlobals.contains(root)) {
                    _foundRoots.add(root);
                }
            }
        }
    }

    // called when a property of the schema chooser changes
    public void propertyChange(PropertyChangeEvent evt) {
        // Every property change of the schema chooser reloads the schema, whatever property fired.
        if (_xsdChooser.getURL() != null) {
            // fill JComboBox and checkfor root name
            initComboBox(_xsdChooser.getURL(), false);
            // The remembered root is kept only if it is one of the found roots. Otherwise the
            // first found root is chosen, and with none found the selection that inititializeXSD
            // made is left in place.
            if (_rootName != null && _foundRoots.contains(_rootName)) {
                _rootNameChooser.setSelectedItem(_rootName);
            } else {
                if (!_foundRoots.isEmpty()) {
                    _rootName = (String)_foundRoots.firstElement();
                    _rootNameChooser.setSelectedItem(_rootName);
                }
            }

        } else {
            _rootNameChooser.setEnabled(false);
        }
    }

    public static ChooserTab createInstance(Vector xsdFiles, Vector xmlFiles, Vector xuiFiles) {
        return null;
    }

    // set loaded XML schema tree root name
    public void load() {
        // An injected load action replaces the default behaviour entirely.
        if (getLoadAction() != null) {
            getLoadAction().actionPerformed(new ActionEvent(this, 0, "load"));
        } else {
            inititializeXSD(getXSDChooser().getURL());
            // The rebuilt schema is told which root the user picked, after it was built with the
            // previous _rootName.
            if (getSelectedRootName() != null && _schema != null) {
                _schema.setRootName(getSelectedRootName());
            }
        }
    }

    public void refreshXSD() {
        inititializeXSD(_xsdChooser.getURL());
    }

    /*
     * initialize XMLSchema from specified xsdFileName
     */
    private void inititializeXSD(URL url) {
        try {
            if (_resolveWSDL) {
                resolveWSDL(url);
            } else {
                Hashtable args = new Hashtable();
                if (_useRemoteLoader) {
                    args.put("XMLEntityResolver", new BrireLinURLEntityResolver(url));
                }
                // The builder receives the current _rootName, which may be null.
                _schema = DOMBuilder.getInstance().getSchemaBuilder().build(null, url, _rootName, args);
            }
        } catch (SchemaCreationException ex) {
            // A failure whose message mentions the specified root name clears _rootName and builds
            // once more, letting the builder choose the root.
            if (ex.getMessage().indexOf("Specified root name") != -1) {
                _rootName = null;
                inititializeXSD(url);
            } else {
                // Any other failure shows an error dialog and logs a warning if enabled; _schema
                // keeps its earlier value.
                Dialog.showErrorDialog(this, "unable to create XMLSchema from URL: " + url);
                if (LogRegistry.getInstance().logWarnings()) {
                    LogRegistry.getInstance().warn(getClass(), "unable to create XMLSchema from URL: " + url);
                }
            }
        }

        if (_schema != null) {
            // update root node JComboBox
            Vector elements = ChooserTab.getSchemaGlobals(_schema);
            // Refills the combo box with the sorted global element names of the current schema.
            _rootNameChooser.setModel(new DefaultComboBoxModel(elements));
            _rootNameChooser.setEnabled(true);

            if (_rootName != null) { // set selected root node
                _rootNameChooser.setSelectedItem(_rootName);
            } else {
                _rootNameChooser.setSelectedItem(_schema.getRootName());
            }

            // update FileLocationChoosers' default directories
            File xsdDirectory = new File(getXSDChooser().getURL().getFile());
            // The File built from the schema URL's path is given unchanged to the XML and XUI
            // choosers as their default directory.
            if (getXMLChooser() != null) {
                getXMLChooser().setDefaultDirectory(xsdDirectory);
            }
            if (getXUIChooser() != null) {
                getXUIChooser().setDefaultDirectory(xsdDirectory);
            }
        } else {
            // No schema built, so no root can be chosen.
            _rootNameChooser.setEnabled(false);
        }
    }

    public void itemStateChanged(ItemEvent e) {
        // JComboBox sends DESELECTED for the old item and then SELECTED for the new one; both
        // overwrite _rootName, so it ends on the newly selected name.
        if (e.getSource() == _rootNameChooser) {
            String item = (String)e.getItem();
            _rootName = item;
        }
    }

    private void resolveWSDL(URL url) {
    }

    public void setLoadAction(AbstractAction _loadAction) {
        this._loadAction = _loadAction;
    }

    private AbstractAction getLoadAction() {
        return _loadAction;
    }
}
