/*
 * Shows a borderless, shadowed startup window that is centred on the screen and holds a loaded
 * image with a progress bar beneath it. Callers call advance to move the bar and change its
 * caption, and dispose to close the window. Every repaint is drawn first into one off-screen image
 * and then copied to the screen. That image holds the picture, the bar and its text, and
 * optionally the version, build and licence lines, plus two footer lines placed relative to the
 * info point.
 */
package com.brirelin.swing.ui.editor;

import com.brirelin.core.dom.Document;
import com.brirelin.core.log.LogRegistry;
import com.brirelin.core.util.BrireLinProperties;
import com.brirelin.core.util.LicenseChecker;
import com.brirelin.core.util.TextTools;
import com.brirelin.core.util.URLHelper;
import com.brirelin.swing.ui.tools.FontTools;
import com.brirelin.swing.ui.tools.ShadowedWindow;

import java.awt.BorderLayout;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.Point;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.JWindow;

/**
* This class provide information about the used BrireLin version. It is either shown when starting a BrireLin Application
* or by pressing the information button at the top right of the BrireLin Designer.
*/
public class SplashScreen extends Canvas {

    // Data
    private String        progressText;
    /**
     * Assigned from the default font in the constructor.
     */
    private FontMetrics   fm;
    /**
     * Stays null when the image cannot be loaded, and then no window is shown.
     */
    private JWindow       win;
    private Image         image;
    /**
     * Off-screen buffer, created on the first paint at the canvas size at that moment and reused
     * after that.
     */
    private Image         offscreenImg;
    private Graphics      offscreenGfx;
    /**
     * Counts advance calls; each call adds one fifth of the inner width to the bar.
     */
    private int           progress;

    /**
     * Pixel height of the progress strip added below the image.
     */
    private static final int PROGRESS_HEIGHT = 20;

    private boolean drawVersionNumber = true; 

    private Point _infoPoint;
    private Point _infoPointVersionNumber;
    private String _versionNumber;

    /**
     * Create a splash screen based (dimensions are calculated automatically from the image).
     * @param imageName image name to load
     */
    public SplashScreen(String imageName, boolean drawVersionNumber)
    {
        // Uses a default info point of (128,72) with no separate version point and no explicit
        // version. The version is then drawn at the info point and taken from Document.
        this(imageName, drawVersionNumber, new Point(128, 72), null, null);
    }

    /**
     * Create a splash screen based with positioning information handling.
     * @param imageName image name to load
     * @param drawVersionNumber print the version number
     * @param infoPoint point to draw information text at (below BrireLin Logo)
     * @param versionNumberPoint point where to draw the version number
     */
    public SplashScreen(String imageName, boolean drawVersionNumber, Point infoPoint, Point versionNumberPoint, String versionNumber) 
    {
        this.drawVersionNumber = drawVersionNumber;
        _infoPointVersionNumber = versionNumberPoint;
        _versionNumber = versionNumber;
        _infoPoint = infoPoint;
        // Initialize and set the cursor.
        setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
        setBackground(Color.white);

        // Use default font.
        Font defaultFont = new Font("Dialog", Font.PLAIN, 10);
        setFont(defaultFont);
        fm = getFontMetrics(defaultFont);
        // Create splash screen image.
        
        this.image = BrireLinProperties.getImage(imageName);
        // With no image there is no window, so the splash stays invisible and dispose does
        // nothing.
        if (image != null) {
            // Ensure splash image is properly loaded.
            MediaTracker mt = new MediaTracker(this);
            mt.addImage(image, 0);
            try {
                // Blocks until the image is fully loaded, because Image.getWidth/getHeight return
                // -1 while the size is still unknown, and the window size below depends on them.
                mt.waitForAll();
            } catch (Exception e) {
                if (LogRegistry.getInstance().logLogs())
                    LogRegistry.getInstance().log(getClass(), e.getMessage());
            }

            // Decodes the image a second time through ImageIO for the shadowed window. If no user
            // URL resolves, a bundled default gif is used; if reading fails, null is passed on.
            BufferedImage shadowImage = null;
            try{
                URL url = URLHelper.getUserURL(imageName);
                if (url == null)
                	url = URLHelper.getUserURL("com/brirelin/core/images/files/brirelin.gif");
                shadowImage = ImageIO.read(URLHelper.openStream(url));
            }
            catch(IOException ex){
                ex.printStackTrace();
            }
            win = new ShadowedWindow(new Frame(), shadowImage);
            Dimension screenDim = getToolkit().getScreenSize();
            // Adds a 1 px border on each side plus the bar strip. A 400x300 image gives a 402x322
            // window.
            Dimension splashSize = new Dimension(image.getWidth(this) + 2,
                                                 image.getHeight(this) + 2 + PROGRESS_HEIGHT);
            win.setSize(splashSize);
            win.getContentPane().setLayout(new BorderLayout());
            // The canvas fills the content pane, so its size matches the window.
            win.getContentPane().add("Center", this);

            // Display splash screen centered on desktop.
            win.setLocation((screenDim.width - splashSize.width) / 2,
                            (screenDim.height - splashSize.height) / 2);
            win.validate();
            win.show();
        }
    }

    /**
     * Dispose splash screen.
     */
    public void dispose()
    {
        if (win != null)
            win.dispose();
    }

    /**
     * Advance progress.
     */
    public synchronized void advance(String text) {
        // Synchronized with paint, so the text and counter never change while a frame is being
        // drawn. repaint later triggers update and then paint.
        this.progressText = text;
        this.progress++;
        repaint();
    }

    /**
     * Update.
     */
    public void update(Graphics g)
    {
        // Overrides the default update, which clears to the background first, so the buffered
        // frame is copied without a blank flash in between.
        paint(g);
    }

    /**
     * Paint splash.
     */
    public synchronized void paint(Graphics g) 
    {
        Dimension d = getSize();
        if (offscreenImg == null) {
            offscreenImg = createImage(d.width, d.height);
            offscreenGfx = offscreenImg.getGraphics();
            offscreenGfx.setFont(getFont());
        }
        // Paint background.
        offscreenGfx.setColor(Color.gray);
        // Outer 3D border. The image is drawn inside it at (1,1).
        offscreenGfx.draw3DRect(0, 0, d.width - 1, d.height - 1, true);

        // Paint image on background.
        offscreenGfx.drawImage(image, 1, 1, this);

        // Paint progress bar.
        offscreenGfx.setColor(new Color(30, 97, 26));
        // Width grows with progress. With a 402 px window, two advances give 400*2/5 = 160 px, and
        // five fill the whole inner width.
        offscreenGfx.fill3DRect(1, 
                                image.getHeight(this) + 1,
                                ((win.getWidth() - 2) * this.progress / 5),
                                PROGRESS_HEIGHT,
                                true);

        // Paint progress text on progress bar.
        if (progressText != null) {
            offscreenGfx.setFont(getFont());
            offscreenGfx.setColor(Color.WHITE);
            // Baseline at image height + 15, inside the strip that runs from image height + 1 to +
            // 21.
            offscreenGfx.drawString(progressText,
                                    5, image.getHeight(this) + PROGRESS_HEIGHT-5);
        }
        // Draw version number on top of logo.
        if (drawVersionNumber)
        {
            // An explicit version point overrides the info point, and an explicit version string
            // overrides the one from Document.
            Point versionPoint = _infoPoint;
            if (_infoPointVersionNumber != null)
                versionPoint = _infoPointVersionNumber;
            String versionNumber = Document.getXUIVersionNo();
            if (_versionNumber != null)
                versionNumber = _versionNumber;
            offscreenGfx.setColor(Color.darkGray);
            offscreenGfx.setFont(FontTools.getBoldFont(20));
            offscreenGfx.drawString("V" + versionNumber, versionPoint.x, versionPoint.y);
            
            // The build line appears only when no explicit version string was given.
            if (_versionNumber == null) {
            	offscreenGfx.setColor(Color.darkGray);
                offscreenGfx.setFont(FontTools.getBoldFont(12));
                offscreenGfx.drawString("Build: " + Document.getBuildVersion(), versionPoint.x, versionPoint.y+18);
            
            }
            
            // Print Evaluation Period or Licence Owner on top of logo.           
            if (LicenseChecker.getInstance().hasValidLicense())
            {
                offscreenGfx.setColor(Color.darkGray);
                offscreenGfx.setFont(FontTools.getBoldFont(10));
                // The label sits 54 px below the version baseline, and printLicense starts 10 px
                // lower, at +64.
                offscreenGfx.drawString("Licensed to: ", versionPoint.x, versionPoint.y + 54);
                printLicense(offscreenGfx, versionPoint);
            }   
        }

        

        // Footer lines are drawn at the info point regardless of drawVersionNumber, 120 and 133 px
        // below it.
        String copyright = "(c) 2001-2010 Example Software Ltd."; 
        offscreenGfx.setColor(Color.GRAY);
        offscreenGfx.setFont(FontTools.getPlainFont(9));
        offscreenGfx.drawString(copyright,_infoPoint.x, _infoPoint.y + 120);

        String linkString = "http://www.product.example"; 
        offscreenGfx.setColor(Color.GRAY);
        offscreenGfx.setFont(FontTools.getPlainFont(9));
        offscreenGfx.drawString(linkString,_infoPoint.x, _infoPoint.y + 133);
        
        // Draw image with border on screen.
        g.drawImage(offscreenImg, 0, 0, this);
        // Wakes one thread, if any, waiting on this object's monitor, once a frame is on screen.
        notify();
    }
    
    /**
     * Draws the licence customer as up to four lines, each 12 px apart. The first line is bold and
     * the rest are plain.
     */
    private void printLicense(Graphics offscreenGfx, Point point)
    {
        offscreenGfx.setColor(Color.GRAY);
        int x = point.x;
        int y = point.y+64;
        // 1. Collect all Registration information
        String text;
        
        StringBuffer sb = new StringBuffer();
        // Customer
        text = LicenseChecker.getLicense().Customer;
        boolean openBracket = false;
        if(text != null)
        {
            // Splits the customer text at commas and opening parentheses; tokens past the fourth
            // are not drawn.
            String[] toks = TextTools.tokenize(text, ",(" );
            for(int i = 0; i < toks.length; ++i)
            {
                if(i > 3)
                {
                    break;
                }

                String tok = toks[i];
                
                if(i > 0) sb.append("<br/>");
                if(i == 0) 
                {
                    // bold name
                    offscreenGfx.setFont(FontTools.getBoldFont(10));
                    offscreenGfx.drawString(tok,x,y);
                }
                else
                {
                    offscreenGfx.setFont(FontTools.getPlainFont(10));
                    offscreenGfx.drawString(tok,x,y);
                }
                
                y += 12;
            }
        }
    }
}
