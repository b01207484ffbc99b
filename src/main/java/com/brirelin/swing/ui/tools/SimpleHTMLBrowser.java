package com.brirelin.swing.ui.tools;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.event.HyperlinkEvent;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.Document;
import javax.swing.text.html.HTMLEditorKit;

/**
 *  A simple URL box.
 *  <br><br>
 *  A JEditorPane component as the main view surrounded by a simple toolbar containing one 'home button' and a simple <i>URL</i> text field.<br>
 *  It can handle <i>http:\\</i> and <i>file:\\</i> stream.
 */
public class SimpleHTMLBrowser extends JComponent implements ActionListener, HyperlinkListener, FocusListener {

    private JPanel topPanel;

    private JButton homeButton;

    private JTextField urlField;

    private JLabel urlLabel;

    private JEditorPane htmlPane;

    private URL initialURL;

    private String htmContent;

    private JScrollPane scrollPane;

    private boolean useURLTextfield;
    
    SimpleHTMLBrowser _sharedInstance;
    
    /**
     * Constructor used to show the page of an initial URL.
     * @param initialURL
     * @param useURLTextfield whether URL text fields for entering new url are shown initially.
     */
    public SimpleHTMLBrowser(URL initialURL, boolean useURLTextfield) {
        this.useURLTextfield = useURLTextfield;
        this.initialURL = initialURL;
        htmContent = null;
        initLayout();
        setPage(initialURL);
    }

    /**
     * Constructor used to set HTML content directly as string.
     * 
     * @param initialHtmlContent  HTML content as plain text.
     * @param useURLTextfield whether URL text fields for entering new url are shown initially.
     */
    public SimpleHTMLBrowser(String initialHtmlContent, boolean useURLTextfield) {
        this.useURLTextfield = useURLTextfield;
        this.initialURL = null;
        htmContent = initialHtmlContent;
        initLayout();
        setText(htmContent);
    }

    public SimpleHTMLBrowser(boolean useURLTextfield) {
    	// Starts with empty content and no initial URL, so home restores the latest setText value.
    	this("", useURLTextfield);
    }
    
    
    public SimpleHTMLBrowser() {
    	this("", false);
    }

    SimpleHTMLBrowser getSharedInstance(){
        if (_sharedInstance == null){
            _sharedInstance = new SimpleHTMLBrowser();
        }
        return _sharedInstance;
    }
    
    /** layout method putting browser components */
    private void initLayout() {
        setLayout(new BorderLayout());
        topPanel = new JPanel();
        homeButton = new JButton("Home");
        homeButton.addActionListener(this);
        urlLabel = new JLabel("URL:");
        urlField = new JTextField(30);
        urlField.addFocusListener(this);
        // The controls are added only when requested. topPanel is placed in NORTH even when it is
        // empty.
        if (useURLTextfield) {
            topPanel.add(homeButton);
            topPanel.add(urlField);
            topPanel.add(urlLabel);
        }
        add(topPanel, BorderLayout.NORTH);
        htmlPane = new JEditorPane();
        htmlPane.setEditable(false);
        htmlPane.addHyperlinkListener(this);
        htmlPane.setContentType("text/html");
        scrollPane = new JScrollPane(htmlPane);
        add(scrollPane, BorderLayout.CENTER);
    }

     

    /**
     * ActionListener for the 'home button'.:
     */
    public void actionPerformed(ActionEvent event) {
        if (event.getSource() == homeButton) {
            if (initialURL == null) {
                // With no initial URL, home shows htmContent. setText overwrites htmContent on
                // every call, so home returns to the text set most recently, not the constructor
                // text.
                setText(htmContent);
            } else {
                setPage(initialURL);
            }
        }
    }

    /** Remove the URL text fields from the
     * toolbar. */
    public void removeUrlTextFields() {
        topPanel.remove(homeButton);
        topPanel.remove(urlField);
        topPanel.remove(urlLabel);
    }

    /** Add the URL text fields to the
     * toolbar. Only if the
     * fields were initially set to <code>true</code>
     */
    public void addUrlTextFields() {
        // This does nothing unless the constructor flag was true. removeUrlTextFields works
        // regardless of the flag.
        if (useURLTextfield) {
            topPanel.add(homeButton);
            topPanel.add(urlField);
            topPanel.add(urlLabel);
        }
    }

    

    /**
     * HTML link listener.
     */
    public void hyperlinkUpdate(HyperlinkEvent event) {
        if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
            // Only clicks navigate. Hover (ENTERED/EXITED) events are ignored.
            setPage(event.getURL());
    
        }
    }

    /**
     *  Method for setting a new URL from a String argument.
     * 
     * @param newURLAdress URL location as string.
     */
    public void setPage(String newURLAdress) {
        try {
            // A malformed string is reported in a dialog and not thrown to the caller.
            URL newAdress = new URL(newURLAdress);
            setPage(newAdress);

        } catch (MalformedURLException ioe) {
            warnUser("Malformed URL: " + newURLAdress + ": \n" + ioe);
        }
    }

    /**
     * Method for setting a new URL from an URL argument.
     * 
     * @param newAdress
     */
    public void setPage(URL newAdress) {
        try {
            htmlPane.setPage(newAdress);
            // The address field changes only after the page has loaded. On IOException it keeps
            // showing the previous address.
            urlField.setText(newAdress.toExternalForm());

        } catch (IOException ioe) {
            warnUser("Can't follow link to " + newAdress
                    + ": \n" + ioe);
        }
    }

    /**
     * Method for setting a new text from a String argument.
     *  
     * @param htmlText
     */
    public void setText(String htmlText) {
    	// A new empty HTML document replaces the old one before the text is set, so nothing from a
    	// previously loaded page stays in the new content.
    	htmlPane.setDocument ( new HTMLEditorKit().createDefaultDocument() );
    	
        htmContent = htmlText;
        // getPage() reads this property, so after this call getPage() returns null. clone() then
        // copies the text instead of a URL, and focusLost treats any address as new.
        htmlPane.getDocument().putProperty(Document.StreamDescriptionProperty,
                null);
        htmlPane.setText(htmlText);
        // Shows the start of the new text.
        htmlPane.setCaretPosition(0);
        // clear url text line
        urlField.setText("");
    }

    /**
     * Returns the text (html formatted) from the EditorPane.
     * @return the text (html formatted) from the EditorPane.
     */
    public String getText() {
        return htmlPane.getText();
    }

    /**
     * Method for dialoging error message to the user:
     */
    private void warnUser(String message) {
        // Shows a modal dialog centred on this component and blocks until it is dismissed.
        JOptionPane.showMessageDialog(this, message, "Error",
                JOptionPane.ERROR_MESSAGE);
    }

    /**
     * Code to test this class:
     * @param args
     * @throws IOException
     */
    public static void main(String args[]) throws IOException {
        SimpleHTMLBrowser browser = null;
        if (args.length == 0) {
            browser = new SimpleHTMLBrowser(new URL(
            		"file:/C:/WINNT/Profiles/user1/workspace/MyTest/src/docs/test/JavaDoc.html"),
                    false);
        } else {
            browser = new SimpleHTMLBrowser(args[0], false);
        }
        JFrame frame = new JFrame("test");
        frame.getContentPane().setLayout(new BorderLayout());
        frame.getContentPane().add(browser, BorderLayout.CENTER);
        frame.setSize(new Dimension(600, 800));
        frame.show();
    }

    /**
     * Implementation of the <code>FocusListener</code> interface.
     */
    public void focusGained(FocusEvent e) {
    }

    /**
     * Implementation of the <code>FocusListener</code> interface.
     */
    public void focusLost(FocusEvent e) {
        if (e.getSource() == urlField) {
            String url = urlField.getText();
            // An address without a scheme, such as www.example.com, is taken as http.
            if (url.length() > 0 && url.matches("[a-zA-Z][a-zA-Z0-9+.-]*:/.*") == false) {
                url = "http://" + url;
            }
            // A page is reloaded only when the address differs from the one shown, so leaving the
            // field unchanged does not fetch again. When text content is shown there is no page,
            // so any address loads; an empty field loads nothing.
            if (url.length() > 0 && (htmlPane.getPage()==null ||  (htmlPane.getPage().toExternalForm().equals(url) == false))) {
                setPage(url);
            }
        }
    }

    /**
     * Creates a clone of this browser.
     * @return clone of this instance.
     */
    public Object clone() {
        // A loaded URL takes precedence over the pane's text. The clone's home button returns to
        // this snapshot, not to this browser's initial page.
        URL url = htmlPane.getPage();
        String content = htmlPane.getText();
        SimpleHTMLBrowser clone = null;
        if (url != null) {
            clone = new SimpleHTMLBrowser(url, useURLTextfield);
        } else {
            clone = new SimpleHTMLBrowser(content, useURLTextfield);
        }
        return clone;
    }
}
