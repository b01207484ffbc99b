package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.util.GUIComponentNLS;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.io.BrowserControl;
import com.brirelin.swing.ui.tools.FontTools;
import com.brirelin.swing.ui.tools.HeaderPanel;
import com.brirelin.swing.ui.tools.HyperTextLabel;
import com.jgoodies.forms.layout.FormLayout;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * 
 * Purpose: the about dialog.
 */
public class AboutDialog extends JDialog implements MouseListener {
	
    /**
     * Resource path of the image; getTextPanel replaces null with a default icon.
     */
    private String _imageIcon;
    private String _title;
    private String _link;
    

    public AboutDialog(String imageIcon) {
		// The title is localized with an English fallback, and a default link is used.
		this(imageIcon,
				GUIComponentNLS.getInstance().getNLSText("dialog_aboutBrirelin", "About BrireLin"), 
				"http://www.product-site.example");
	}
    
    
    public AboutDialog(String imageIcon, String title, String link) {
        // The fields are set before init because getTextPanel reads them.
        this._title = title;
        this._link = link;
        this._imageIcon = imageIcon;        
		init();
	}

	/**
	 * For example, a 1920x1080 screen and a 400x600 dialog give the location (760, 240).
	 */
	public void center() {
       Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
       int w = getSize().width;
       int h = getSize().height;
       int x = (dim.width-w)/2;
       int y = (dim.height-h)/2;
       setLocation(x, y);
    }
    

	private JPanel getTextPanel() {
		// All content sits in column 2 between 20-pixel margins; row 1 is 111 pixels tall for the
		// image, and the numeric rows are gaps, so the add constraints below must point at the f:p
		// rows.
		FormLayout layout = new FormLayout(  
				"20,f:p,20",  // columns
				"111,f:p,f:p,10,f:p,10,f:p,10,f:p,20,f:p,f:p,10,f:p,20,f:p,f:p,10,f:p,10,f:p,10,f:p,10,f:p,20");   // rows
		JPanel holder = new JPanel(layout);
		
		JLabel title = new JLabel ("Version Info");
		title.setFont(FontTools.getBoldFont(11));
		
        if(_imageIcon == null) {
        	_imageIcon = "com/brirelin/core/images/files/brirelin.gif";
        }
        JLabel ix = new JLabel(BrireLinProperties.getImageIcon(_imageIcon));
		// The image acts as the link: its tooltip shows the link and a click is handled by
		// mouseClicked.
		ix.setToolTipText(_link);
		ix.addMouseListener(this);

		HeaderPanel sep = new HeaderPanel (""); 

		JLabel textBrirelin = new JLabel ("Version: " + Document.getXUIVersionNo());
		textBrirelin.setFont(FontTools.getBoldFont(11));		
		JLabel build =  new JLabel("Build  : " + Document.getBuildVersion()); 
		JLabel jre = new JLabel("JRE    : " + System.getProperty("java.version")); 

		JLabel title2 = new JLabel ("License Agreement");
		title2.setFont(FontTools.getBoldFont(11));		
		HeaderPanel sep2 = new HeaderPanel (""); 
		
		JTextArea licence = new JTextArea ();

		Font font = new Font("sansserif", java.awt.Font.PLAIN, 10);
		licence.setFont(font);

		licence.setLineWrap(true);
		licence.setWrapStyleWord(true);

		licence.setText(BrireLinProperties.getLicenceText());
		licence.setEditable(false);
		licence.setCaretPosition(0);

		JScrollPane scrollPane = new JScrollPane (licence);
		// Keeps the license area short; the panel's width comes from its widest line.
		scrollPane.setPreferredSize(new Dimension (70, 100));
		
		
		JLabel title3 = new JLabel ("Copyrights");
		title3.setFont(FontTools.getBoldFont(11));		
		HeaderPanel sep3 = new HeaderPanel (""); 

		
		
		JLabel copyright = new JLabel ("(c) 2001-2010. All Rights Reserved. Example Vendor GmbH");
		JLabel copyrightXUI = new JLabel ("BrireLin is a trademark of Example Vendor GmbH, Switzerland");
		JLabel copyrightJava = new JLabel("Java and all java-based trademarks and logos are trademarks of Sun Microsystems, Inc.");
		HyperTextLabel brirelinLink = new HyperTextLabel(_link, true);
		   		
		
		// Places the image in column 2, row 1, spanning one cell, aligned to the bottom right of
		// the 111-pixel row.
		holder.add(ix, "2,1,1,1,right,bottom");
		holder.add(title, "2,2");
		holder.add(sep, "2,3");
		
		holder.add(textBrirelin, "2,5");
		holder.add(build, "2,7");
		holder.add(jre, "2,9");

		holder.add(title2, "2,11");
		holder.add(sep2, "2,12");
		holder.add(scrollPane, "2,14");

		holder.add(title3, "2,16");
		holder.add(sep3, "2,17");

		holder.add(copyright, "2,19");
		holder.add(copyrightXUI, "2,21");
		holder.add(copyrightJava, "2,23");
		holder.add(brirelinLink, "2,25");


		return holder;
	}
	
	private void init() {
		setModal(true);
		BrireLinProperties.getImageIcon("com/brirelin/core/images/files/xcentric_16x16.gif");
		setTitle(_title);
		Container container = getContentPane();
		container.add(getTextPanel());
	    // pack below recomputes the size from the layout's preferred size.
	    setSize(500, 700);
		setResizable(false);
		pack();
	}
		
	protected JComponent initializeWorkspace() {
		return null;
	}
	
	/**
	 * Any click on the image opens the link; the other mouse events do nothing.
	 */
	public void mouseClicked(MouseEvent e) {
		BrowserControl.displayURL(_link);
	}
	public void mouseEntered(MouseEvent e) {
	}
	public void mouseExited(MouseEvent e) {
	}
	public void mousePressed(MouseEvent e) {
	}
	public void mouseReleased(MouseEvent e) {
	}	

}
