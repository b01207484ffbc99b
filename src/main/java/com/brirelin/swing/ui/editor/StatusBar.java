package com.brirelin.swing.ui.editor;

import com.alphase.lic.License;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.LicenseChecker;
import com.brirelin.swing.ui.tools.FontTools;
import com.brirelin.swing.ui.tools.HeaderPanel;
import com.brirelin.swing.ui.tools.LicenseCheckerDialog;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.net.URL;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.UIManager;

/**
 * The BrireLin status bar. It also holds the link to the BrireLin Licensing information dialog.
 */
public class StatusBar extends JPanel implements ActionListener {

	private Frame _editor;
    private ImageIcon _bannerImageIcon;
	private String _licenseText;
    private Color _startColor;
    private Color _endColor;

    private String _text; 
    
    private JPanel _textPanel;
    private JPanel _busyPanel;
    private JPanel _timePanel;
    private JPanel _licensePanel;
    private JButton _licenseButton;
    private Thread _busyThread;

	private Component _component;
	
	private boolean _evaluationDaysLeftDone;
	private int _evaluationDaysLeft;
    private LicenseCheckerDialog _licenceDialog;
    private HeaderPanel _bannerPanel; 
    
    private boolean _allowEnterLicense = true;
    private URL _serverAddress;
	/**
	* Constructs a status bar for the current BrireLin Designer editor.
	* @param editor the current BrireLin Designer editor. 
	*/
	public StatusBar(Frame editor) {
		this(editor, null);
	}

    /**
     * Constructs a status bar for the current BrireLin Designer editor.
     * @param editor the current BrireLin Designer editor.
     * @param bannerIcon name of the adjacent image used. The image typically contains the product name/icon. 
     */
    public StatusBar(Frame editor, String bannerIcon) {
        this(editor, bannerIcon, null);
    }

    /**
     * Constructs a status bar for the current BrireLin Designer editor.
     * @param editor the current BrireLin Designer editor.
     * @param bannerIcon name of the adjacent image used. The image typically contains the product name/icon. 
     * @param licenseText the text added at the right of the image. Typically this will be the product name.
     */
    public StatusBar(Frame editor, String bannerIcon, String licenseText) 
    {
        this(editor, bannerIcon, licenseText, null);
    }

    /**
     * Constructs a status bar for the current BrireLin Designer editor with the given footer colors to the right of the banner image.
     * @param editor the current BrireLin Designer editor.
     * @param bannerIconPath path of the adjacent image used. The image typically contains the product name/icon. 
     * @param licenseText the text added at the right of the image. Typically this will be the product name.
     */
    public StatusBar(Frame editor, String bannerIconPath, String licenseText, Color startColor) {
        this(editor, bannerIconPath, licenseText, startColor, null);
    }

    /**
     * Constructs a status bar for the current BrireLin Designer editor with the given footer colors to the right of the banner image.
     * @param editor the current BrireLin Designer editor.
     * @param bannerIconPath path of the adjacent image used. The image typically contains the product name/icon. 
     * @param licenseText the text added at the right of the image. Typically this will be the product name.
     */
    public StatusBar(Frame editor, String bannerIconPath, String licenseText, Color startColor, Color endColor) 
    {
        // Substitutes the default banner path for null before loading the icon. getBannerIconName
        // is static because it runs before this object is constructed.
        this(editor, BrireLinProperties.getImageIcon(getBannerIconName(bannerIconPath)), licenseText, startColor, endColor);
    }

    /**
     * Constructs a status bar for the current BrireLin Designer editor with the given footer colors to the right of the banner image.
     * @param editor the current BrireLin Designer editor.
     * @param _bannerImageIcon the adjacent image used. The image typically contains the product name/icon. 
     * @param licenseText the text added at the right of the image. Typically this will be the product name.
     */
    public StatusBar(Frame editor, ImageIcon _bannerImageIcon, String licenseText, Color startColor, Color endColor) 
    {
        this(editor, _bannerImageIcon, licenseText, startColor, endColor, true);
    }

    /**
     * Constructs a status bar for the current BrireLin Designer editor with the given footer colors to the right of the banner image.
     * @param editor the current BrireLin Designer editor.
     * @param _bannerImageIcon the adjacent image used. The image typically contains the product name/icon. 
     * @param licenseText the text added at the right of the image. Typically this will be the product name.
     */
    public StatusBar(Frame editor, ImageIcon _bannerImageIcon, String licenseText, Color startColor, Color endColor, boolean allowEnterLicense) 
    {
        _editor = editor;
        this._bannerImageIcon = _bannerImageIcon;
        this._licenseText = licenseText;
        this._startColor = startColor;
        this._endColor   = endColor;
        this._allowEnterLicense = allowEnterLicense;
        initialize();
    }

	/**
	* initialize
	*/
	private void initialize() {
		
		// The first row has four columns: a growing text area, a 50px busy indicator, a 40px
		// license button and a 40px connection indicator. A second, 28px row for the banner is
		// added only when an icon is given and getLicenseFooterBanner returns a panel.
		String cols = "0:g(0.9),50px,40px,40px";
		String rows = "20px";
		
		// Each call to getLicenseFooterBanner builds a new HeaderPanel, so _bannerPanel ends up
		// holding the one built at the add below.
		if (_bannerImageIcon != null && getLicenseFooterBanner() != null)
			rows = "20px,28px";
		FormLayout layout = new FormLayout(cols, rows);
		setLayout(layout);

		_textPanel = new JPanel();
		
		_licenseButton = new JButton();
		String imageIconPath = "com/brirelin/core/images/files/unlock_16x16.gif";
		
		// A positive day count selects the lock icon and a remaining-days tooltip; otherwise the
		// unlock icon is shown. This first call also caches the count.
		if (getEvaluationDaysLeft() > 0)
		{
			imageIconPath = "com/brirelin/core/images/files/lock_16x16.gif";
			_licenseButton.setToolTipText(getEvaluationDaysLeft() + " day(s) left for evaluation.");
		}
		_licenseButton.setIcon(
				BrireLinProperties.getImageIcon(imageIconPath));
		
		cols = "3px,20px,20px";
		rows = "20px";
		_licensePanel = new JPanel(new FormLayout(cols, rows));
		
		_licenseButton.setBorder(null);
        _licenseButton.setFocusable(false);	
		_licenseButton.addActionListener(this);
		
		_licensePanel.add(_licenseButton,"2,1");
		
		_busyPanel = new JPanel();
		_timePanel = new JPanel(new BorderLayout());

		add(_textPanel, "1,1");
		add(_busyPanel, "2,1");
		add(_licensePanel, "3,1");
		add(_timePanel, "4,1");
		if (_bannerImageIcon != null && getLicenseFooterBanner() != null) {
			// The banner spans all four columns of row 2, filled horizontally and centered
			// vertically.
			add(getLicenseFooterBanner(), "1,2,4,1,F,C");
		}
	}

	/**
	* @return a panel for setting the "BrireLin banner".
	*/
	private HeaderPanel getLicenseFooterBanner() {
		// Returns a banner only for a community edition. That means no license, a null product
		// name, or a product name containing "Community Edition". In those cases the title is
		// always getLicenseText().
		License lic = LicenseChecker.getLicense();
        // default for community
        boolean isCommunityLicense = true;
        
        String licenseText = getLicenseText();
        if(lic != null)
        {
        	licenseText = lic.Product;

            if(licenseText != null && licenseText.indexOf("Community Edition") == -1)
                isCommunityLicense = false;
            else
                licenseText = getLicenseText();
        }						

		// do not show the banner 
		if(!isCommunityLicense)
		    return null;
		
		_bannerPanel = new HeaderPanel(null, // header text
				licenseText, // title text
				0, // HAlignment
				2, // VAlignment
				0, Color.black, // border color
				getStartColor(), // start color at left
				getEndColor(), // end color at right
                0, FontTools.getFont("Verdana", 10.0f).deriveFont(Font.BOLD), 
				_bannerImageIcon);
		return _bannerPanel;
	}

    /**
     * Enable linkage to the given url when clicking on the banner. 
     * @param httpLink url to open
     */
    public void setLink(String httpLink)
    {
    	// Has no effect when no banner was built.
    	if (_bannerPanel != null)
    		_bannerPanel.setLink(httpLink);
    }
	
	/**
	* Draws a "busy line" that indicate some unspecified action is taking place.
	* Call endProcess() to stop line drawing.
	* @see #endProcess()
	*/
	public void startProcess(Component component, String processName) {
        // Each call starts a new animation thread. The previous thread stops at its next check
        // because _busyThread no longer refers to it.
        _component = component;
		if(_component != null){
			_component.setCursor(new Cursor(Cursor.WAIT_CURSOR));
		}
        _text = processName;
		_busyThread = new Thread(new ProgressBar(_busyPanel));
		_busyThread.start();
	}

    /**
     * Set text of status bar.
     * @param text text to show during process.
     */
    public void setText(String text)
    {
        _text = text;
        drawText(text);
    }
    
	/**
	* Stops a busy line drawn by startProcess().
	* @see #startProcess(Component, String)
	*/
	public void endProcess() {
		// Clearing the field ends the loop in ProgressBar.run() at its next check, within about
		// 300 ms. That thread then clears the busy panel and the text itself.
		_busyThread = null;
		if(_component != null)
		    _component.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
	}

	/**
	* @see java.awt.Component#paint(java.awt.Graphics)
	*/
	public void paint(Graphics g) {
		super.paint(g);
		g.setColor(Color.GRAY);
		g.draw3DRect(0, 0, _textPanel.getWidth(), _textPanel.getHeight()*2-2, true);
		g.draw3DRect(_busyPanel.getX() + 2, 0, _busyPanel.getWidth()-2, _busyPanel.getHeight()*2-2, true);
		g.draw3DRect(_licensePanel.getX() + 2, 0, _licensePanel.getWidth()-2, 18, true);
		
		g.draw3DRect(_timePanel.getX() + 2, 0, _timePanel.getWidth() - 4, _timePanel.getHeight()*2-2, true);
		if (getEvaluationDaysLeft() != -1)
		{
			Font textFont = FontTools.getDefaultFont().deriveFont(8);
			g.setFont(textFont);
			g.setColor(Color.gray);
			g.drawString(String.valueOf(getEvaluationDaysLeft()), _licensePanel.getX()+22, 
                    _licensePanel.getWidth()-26);							
			
			_evaluationDaysLeftDone = true;
		}
	}

    private void drawText(String text)
    {
        clearText();

        if(text != null) {
            // Paints directly through getGraphics, outside the normal paint cycle, so the text is
            // lost on the next repaint of the panel. getGraphics returns null until the panel is
            // displayable, in which case nothing is drawn.
            Graphics g = _textPanel.getGraphics();
            if(g != null)
            {
                Font textFont = FontTools.getDefaultFont().deriveFont(8);
    
                g.setFont(textFont);
                g.setColor(Color.gray);
                g.drawString(text, 2, (int)textFont.getSize2D()-2);
            }
        }
    }    

    private void clearText() 
    {
    	if(_textPanel != null && _textPanel.getGraphics() != null)
            _textPanel.getGraphics().clearRect(2, 0, _textPanel.getWidth()-4, _textPanel.getHeight());
    }
    
	/**
	* Invoke the license registration dialog.
	*/
	public void actionPerformed(ActionEvent e) {
		if (e.getSource() == _licenseButton) {
            showLicenseDialog();
		}
	}

	private int getEvaluationDaysLeft() 
	{
		// Asks LicenseChecker once, then keeps the value for the lifetime of this bar.
		if (_evaluationDaysLeftDone == false)
		{
			_evaluationDaysLeft = LicenseChecker.getEvaluationDaysLeft();
			_evaluationDaysLeftDone = true;
		}
		return _evaluationDaysLeft;
	}

	/**
     * Show the License dialog
     */
    public void showLicenseDialog() {

        showLicenseDialog(_editor);
    }

    /**
     * Show the License dialog
     */
    public void showLicenseDialog(Frame parentFrame) {
        showLicenseDialog(parentFrame, false, false);
    }

    /**
     * Show the License dialog
     */
    public void showLicenseDialog(
        Frame parentFrame,
        boolean closeByError,
        boolean closeIfInvalid) {

        getLicenseDialog(parentFrame, closeByError, closeIfInvalid).show();
    }
    
    /**
     * Return the license dialog
     */
    private LicenseCheckerDialog getLicenseDialog(
        Frame parentFrame,
        boolean closeByError,
        boolean closeIfInvalid, boolean allowEnterLicense) 
    {

        // The dialog is created on the first call and reused. Parent frame, close flags and error
        // code of later calls have no effect, and the dialog uses the allowEnterLicense value
        // given to the constructor.
        if (_licenceDialog == null) {
			_licenceDialog =
			    new LicenseCheckerDialog(
				parentFrame,
				GUIComponentNLS.getInstance().getNLSText("license_manager_title", "BrireLin License Manager"),
				                                   closeByError,
                                                   closeIfInvalid,
                                                   getLicenseError(),
                                                   _allowEnterLicense);

        }
        return _licenceDialog;
    }

    /**
     * Return the license dialog
     */
    private LicenseCheckerDialog getLicenseDialog(
        Frame parentFrame,
        boolean closeByError,
        boolean closeIfInvalid) 
    {
        return getLicenseDialog(parentFrame,closeByError,closeIfInvalid,true);
	}

	/**
	* @return the license error number.
	*/
	private int getLicenseError() 
    {
	    // Returns 0 when no license is installed.
	    if (LicenseChecker.getLicense() != null)
        {
	        return LicenseChecker.getLicense().LicenseVal;
	    }
		return 0;
	}

    private static String getBannerIconName(String bannerIconPath)
	{
		if(bannerIconPath == null)
			bannerIconPath = "com/brirelin/core/images/files/brirelin-banner.gif";
		return bannerIconPath;
	}

	private String getLicenseText()
	{
        if(_licenseText == null)
        {
            // Default banner title when none was given.
            _licenseText = " Free Community Edition";
        }
		return _licenseText;
	}
	
    private Color getStartColor()
	{
        if(_startColor == null)
        {
            _startColor = Color.BLACK;
        }
		return _startColor;
	}
	
    private Color getEndColor()
	{
        if(_endColor == null)
        {
            // The gradient ends in the current look and feel's panel background, so the banner
            // blends into the bar.
            _endColor = UIManager.getColor("Panel.background");
        }
		return _endColor;
	}

	/**
	 * Replaces the connection indicator. A non-null address gives a green ball with host and path
	 * in the tooltip; null gives a red ball.
	 */
	public void setServerAddress(URL serverAddress) {
		_serverAddress = serverAddress;
		_timePanel.removeAll();
		JButton timeButton = null;
		if (_serverAddress != null){
			timeButton = new JButton(); 
			timeButton.setIcon(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/greenBall.gif"));
			timeButton.setToolTipText("Connected to: " + _serverAddress.getHost() + "/" + _serverAddress.getPath());
		}
		else {
			timeButton = new JButton(); 
			timeButton.setIcon(BrireLinProperties.getImageIcon("com/brirelin/core/images/files/redBall.gif"));
			timeButton.setToolTipText("Not connected");
		}
		_timePanel.add(timeButton, BorderLayout.CENTER);
		_timePanel.updateUI();

	}

    /**
     * Runs on its own thread, filling ten green segments 300 ms apart, then clearing and repeating
     * until _busyThread stops referring to this thread.
     */
    private class ProgressBar implements Runnable {

		private JPanel _panel;
		private Image _panelImage;
        private    Graphics _panelGraphics;

		/**
		 * Constructor for ProgressBar.
		 */
		public ProgressBar(JPanel panel) {
			this._panel = panel;
		}

		/**
		 * If it is a activity bar, then show the progress bar animation till
		 * process stops.
		 *
		 * @see java.lang.Runnable#run()
		 */
		public void run() {

			Thread myThread = Thread.currentThread();
			
            if(_text != null) {
                drawText(_text);
			}

			while (_busyThread == myThread) {

				// Change the status bar to percentage
				// progress bar
				int offSet = (_panel.getWidth() - 8) / 10;

				int x = 0, y = 0;
				if(_panelImage == null)
				{
					_panelImage  = createImage(_panel.getWidth(), _panel.getHeight());
					_panelGraphics = _panel.getGraphics();
                    _panelGraphics.setFont(getFont());
				}
				// Checking _busyThread inside the loop lets endProcess stop the sweep part way
				// through, not only after all ten segments.
				for (int i = 0; i < 10 && _busyThread == myThread; i++) {
													
					x = i * offSet + 6;
					y = 1;
					_panelGraphics.setColor(Color.green);
					_panelGraphics.fillRect(x, y, offSet, _panel.getHeight() - 2);

					try {
						// Interruption is ignored; only endProcess or a new startProcess ends the
						// loop.
						Thread.sleep(300);
					} catch (InterruptedException interEx) {
					}
				}
				_panelGraphics.clearRect(5, 0, _panel.getWidth()-5, _panel.getHeight());
			}

			if (_panelGraphics != null && _panel != null)
				_panelGraphics.clearRect(5, 0, _panel.getWidth()-5, _panel.getHeight());
            
			_panelImage = null;
			clearText();

			updateUI();

		}

	}
}
