/*
 * A JLabel whose preferredWidth constructor caps the preferred width at a fixed value while
 * keeping the natural height. The other constructors leave it a plain JLabel.
 */
package com.brirelin.swing.ui.wrapper;

import java.awt.Dimension;

import javax.swing.Icon;
import javax.swing.JLabel;

public class JAXJLabel extends JLabel
{

    /**
     * -1 for every constructor except the capped one, where it gives the maximum width.
     */
    private final int _preferredWidth;
    boolean wrapped = false;

    public JAXJLabel()
    {
        super();
        _preferredWidth = -1;
    }

    public JAXJLabel(String text)
    {
        super(text);
        _preferredWidth = -1;
    }

    public JAXJLabel(Icon image)
    {
        super(image);
        _preferredWidth = -1;
    }

    public JAXJLabel(String text,
                     int horizontalAlignment)
    {
        super(text, horizontalAlignment);
        _preferredWidth = -1;
    }

    public JAXJLabel(Icon image,
                     int horizontalAlignment)
    {
        super(image, horizontalAlignment);
        _preferredWidth = -1;
    }

    public JAXJLabel(String text, Icon icon,
                     int horizontalAlignment)
    {
        super(text, icon, horizontalAlignment);
        _preferredWidth = -1;
    }

    public JAXJLabel(int preferredWidth)
    {

        super();
        _preferredWidth = preferredWidth;
        wrapped = true;
    }

    public Dimension getPreferredSize()
    {
        // wrapped labels are capped at their preferred width
        if (wrapped)
        {
            Dimension superPreferred = super.getPreferredSize();
            // Example: a cap of 200 with a natural size of 350 by 16 gives 200 by 16. A natural
            // width of 150 stays 150, since the smaller width wins.
            return new Dimension((int) Math.min(_preferredWidth, superPreferred.getWidth()), (int) superPreferred.getHeight());
        }
        else
        {
            return super.getPreferredSize();
        }
    }
}
