/*
 * Shows an image at its own size with a short text centered on it, and blinks it on a background
 * thread. Each blink step swaps between the normal image and the inverse image, or an empty image
 * when there is none, then waits 500 ms. Changing the text or count calls flash, which starts a
 * thread only when none is running. That thread's run holds the view's lock for the whole blink
 * and clears the running flag at the end. Offsets shift the text, and text blinking hides the text
 * while the normal image is shown.
 */
package com.brirelin.swing.ui.tools;

import com.brirelin.core.util.BrireLinProperties;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FlowLayout;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Image;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.JFrame;

public class SignView extends JComponent implements Runnable {

    private Image _bildchen = null;
    private Image _emptyBildchen = null;
    private Image _bildchenToShow = null;
    
    
    /**
     * An ImageIcon made with no image returns null here. So unless an inverse image is given,
     * blinking falls back to the empty image.
     */
    private Image _inverseBildchen = new ImageIcon().getImage();

    /**
     * The value 0 is painted as nothing, so 0 means no text is shown.
     */
    private String _refValue = "0";

    /**
     * Number of image swaps per flash. With -1, the view blinks until setRunning(false) is called.
     */
    private int _blinkCount = 10;

    private boolean _isRunning = false;

    private boolean _isTextBlinking = false;
    
    private Font _font = null;

    private Color _fontColor = Color.darkGray;

    private int _yOffest;

    private int _xOffset;
    /**
     * A negative value means the inverse image is used unchanged. A value of 0 or more is applied
     * with ImageTools.changeBrightness.
     */
    private int _brightness = -1;

  
    
    /**
     * Demo with three arrow signs; the first one shows the text a and starts flashing.
     */
    public static void main(String[] args) {
        JFrame aFrame = new JFrame();
        
        SignView yellow = new SignView("com/brirelin/core/images/files/arrowDown_16x16.gif");

        aFrame.getContentPane().setLayout(new FlowLayout());
        aFrame.getContentPane().add(yellow);
        aFrame.getContentPane().add(new SignView("com/brirelin/core/images/files/arrowUp_16x16.gif"));
        aFrame.getContentPane().add(new SignView("com/brirelin/core/images/files/arrowLeft_16x16.gif"));
        yellow.setText("a");
        yellow.flash();
        aFrame.setSize(300, 300);
        aFrame.setVisible(true);
    }

    public SignView(String imageName) {
        this(imageName,null);
    }
    public SignView(String imageName, String inverseImageName) {
    	setBildchen(BrireLinProperties.getImage(imageName));
        if (inverseImageName != null) {
        	setInverseBildchen(BrireLinProperties.getImage(inverseImageName));
        }
        _bildchenToShow = getBildchen();       
    }
    
    private Font createFont(Graphics g) {
        if (_font == null) {
            // Derived once from the first Graphics' font, made bold at 10 points, and cached for
            // every later paint.
            _font = g.getFont();
            _font = _font.deriveFont(Font.BOLD);
            _font = _font.deriveFont(10.0f);
        }
        return _font;
    }

    public SignView(String imageName, String inverseImageName, int blinkCount) {
        this(imageName, inverseImageName);
        _blinkCount = blinkCount;
    }

    public void paint(Graphics g) {
        g.setFont(createFont(g));
                
        g.drawImage(_bildchenToShow, 0, 0, this);
        if (_bildchenToShow == _bildchen && isTextBlinking()) {
            // with text blinking, no text is painted over the normal image
            return;
        }
        g.setColor(getFontColor());
        int bildchenWidth = _bildchen.getWidth(this);
        int bildchenHeight = _bildchen.getHeight(this);
        FontMetrics fm = g.getFontMetrics();
        
        int width = fm.stringWidth(_refValue);
        
        int height = (fm.getAscent() - fm.getDescent()) ;
        
        // Centers the text on the image. For example, a 16x16 image, text 6 wide and ascent minus
        // descent of 8 give x = 8 - 3 = 5 and a baseline y = 8 + 4 = 12, before the offsets are
        // added.
        int x = (bildchenWidth / 2) - (width / 2);
        int y = (bildchenHeight / 2) + (height / 2);
        String paintValue = "";
        if (   ! _refValue.equals("0")){
            paintValue =_refValue;
        }
        g.drawString(paintValue, x + getXOffset(), y + getYOffest());
    }

    /**
     * Preferred, minimum and maximum sizes all equal the image size. Image.getWidth and getHeight
     * return -1 while the size is still unknown.
     */
    public Dimension getPreferredSize() {
        return new Dimension(getBildchen().getWidth(this), getBildchen().getHeight(this));
    }

    public Dimension getMinimumSize() {
        return new Dimension(getBildchen().getWidth(this), getBildchen().getHeight(this));
    }

    public Dimension getMaximumSize() {
        return new Dimension(getBildchen().getWidth(this), getBildchen().getHeight(this));
    }

    /**
     * @param _orderRefCount
     *            The _orderRefCount to set.
     */
    public void setOrderRefCount(int _orderRefCount) {
        // Setting the same count again returns early, without flashing.
        if (_refValue.equals("" + _orderRefCount)) {
            return;
        }
        if (_orderRefCount == 0) {
            _refValue = "0";
        } else if (_orderRefCount > 9) {
            _refValue = ">";
        } else {
            _refValue = "" + _orderRefCount;
        }
        flash();
    }

    public void setText(String signText) {
        // Setting the same text again returns early, without flashing.
        if (_refValue.equals("" + signText)) {
            return;
        }
        _refValue = signText;
        flash();
    }

    /**
     * starts the blinking thread unless it is already running
     */
    public void flash() {
        // Only one blink thread should run per view. Calls made during a blink only change the
        // text, which the next repaint picks up.
        if (!isRunning()) {
            setRunning(true);
            (new Thread(this)).start();
        }
    }
    
    private synchronized void blink() {
        // blink loop; -1 blinks until stopped
        for (int i = 0; i < _blinkCount || (_blinkCount == -1 && isRunning()); i++) {
            try {
                // With the default count of 10, this makes ten swaps about 500 ms apart, so a
                // flash lasts about five seconds.
                if (_bildchenToShow == getBildchen()) {
                    if (getInverseBildchen() == null) {
                        _bildchenToShow = getEmptyBildchen();                        
                    } else {
                        _bildchenToShow = getInverseBildchen();
                    }
                } else {
                    _bildchenToShow = getBildchen();
                }
                repaint();
                // wait releases the lock that blink holds while it pauses. An interrupt only cuts
                // the pause short, and the loop carries on.
                wait(500);
            } catch (InterruptedException e) {
            }
        }
        // Whatever the count, even or odd, the view ends on the normal image.
        _bildchenToShow = getBildchen();
        repaint();        
    }

    public synchronized void run() {
        if (isRunning()) {
            blink();
            // The flag is cleared only after blinking has finished, so flash calls made during the
            // blink do not start a second thread.
            setRunning(false);
        }
    }

    /**
     * @param _isRunning
     *            The _isRunning to set.
     */
    public void setRunning(boolean _isRunning) {
        this._isRunning = _isRunning;
    }

    /**
     * @return Returns the _isRunning.
     */
    private boolean isRunning() {
        return _isRunning;
    }

    /**
     * @param brightness The inverse brightness to set.
     */
    public void setInverseBrightness(int brightness) {
        this._brightness = brightness;
        // Reapplies the brightness to the inverse image currently held. If that image is null,
        // nothing changes.
        setInverseBildchen(getInverseBildchen());
    }
    /**
     * @return Returns the inverse brightness.
     */
    private int getInverseBrightness() {
        return _brightness;
    }
    /**
     * @param inverseBildchen The _inverseBildchen to set.
     */
    public void setInverseBildchen(Image inverseBildchen) {
        
        // A null image is ignored, and the previous inverse image is kept.
        if (inverseBildchen != null) {
        if (getInverseBrightness()>=0) {   
            this._inverseBildchen = ImageTools.changeBrightness(inverseBildchen,getInverseBrightness());
        }
        else {
            this._inverseBildchen = inverseBildchen;
        }
    }
    }
    /**
     * @return Returns the _inverseBildchen.
     */
    public Image getInverseBildchen() {
        return _inverseBildchen;
    }
    /**
     * @param bildchen The _bildchen to set.
     */
    public void setBildchen(Image bildchen) {
        this._bildchen = bildchen;
    }
    /**
     * @return Returns the _bildchen.
     */
    public Image getBildchen() {
        return _bildchen;
    }
    /**
     * @param blinks The number of blinks to set.
     */
    public void setBlinks(int blinks) {
        this._blinkCount = blinks;
    }
    /**
     * @return Returns the _fontColor.
     */
    private Color getFontColor() {
        return _fontColor;
    }
    /**
     * @param isTextBlinking The isTextBlinking to set.
     */
    public void setTextBlinking(boolean isTextBlinking) {
        this._isTextBlinking = isTextBlinking;
    }
    /**
     * @return Returns the isTextBlinking.
     */
    private boolean isTextBlinking() {
        return _isTextBlinking;
    }
    /**
     * @param xOffset The xOffset to set.
     * The text inside the image gets hor. shifted
     */
    public void setXOffset(int xOffset) {
        this._xOffset = xOffset;
    }
    /**
     * @return Returns the xOffset.
     */
    public int getXOffset() {
        return _xOffset;
    }
    /**
     * @param yOffest The _yOffest to set.
     * The text inside the image gets vert. shifted
     */
    public void setYOffest(int yOffest) {
        this._yOffest = yOffest;
    }
    /**
     * @return Returns the _yOffest.
     */
    public int getYOffest() {
        return _yOffest;
    }
    /**
     * @return Returns the emptyBildchen.
     */
    private Image getEmptyBildchen() {
        if (_emptyBildchen == null) {
            // Created once, on the first blink that has no inverse image.
            _emptyBildchen = ImageTools.createEmptyImage();
        }
        return _emptyBildchen;
    }
}
