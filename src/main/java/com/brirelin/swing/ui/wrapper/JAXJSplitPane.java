/*
 * A JSplitPane that remembers a proportional divider location and defers applying it until the
 * pane is first painted. A location set before that point is stored and applied by paint; a
 * location set afterwards is applied at once. cancelDividerProportionalLocation clears the stored
 * value, so the first paint skips it.
 */
package com.brirelin.swing.ui.wrapper;

import java.awt.Component;
import java.awt.Graphics;

import javax.swing.JSplitPane;

public class JAXJSplitPane extends JSplitPane {


    /**
     * Becomes true on the first paint and is never reset.
     */
    protected boolean _isPainted = false;
    /**
     * Requested fraction between 0 and 1, or -1 when none is pending or remembered.
     */
    protected double _proportionalLocation = -1;



    public JAXJSplitPane()
    {
        super();
    }

    public JAXJSplitPane(int iOrientation)
    {
        super(iOrientation);
    }

    public JAXJSplitPane(int newOrientation,
                      boolean newContinuousLayout)
    {
        super(newOrientation, newContinuousLayout);
    }

    public JAXJSplitPane(int newOrientation,
                      Component newLeftComponent,
                      Component newRightComponent)
    {
        super(newOrientation, newLeftComponent, newRightComponent);
    }

    public JAXJSplitPane(int newOrientation,
                      boolean newContinuousLayout,
                      Component newLeftComponent,
                      Component newRightComponent)
    {
        super(newOrientation, newContinuousLayout,
                newLeftComponent, newRightComponent);
    }


    protected boolean hasProportionalLocation()
    {
        return(_proportionalLocation != -1);
    }

    public void cancelDividerProportionalLocation()
    {
        _proportionalLocation = -1;
    }

    /* the location is applied at once if painted, otherwise on the first paint
    */
    public void setDividerLocation(double dProportionalLocation)
    {
        // Values outside 0 to 1 are rejected before any state changes, so the stored fraction
        // keeps its previous value.
        if((dProportionalLocation < 0) || (dProportionalLocation > 1))
        {
            throw new IllegalArgumentException("Illegal value for divider location: " + dProportionalLocation);
        }

        _proportionalLocation = dProportionalLocation;
        // JSplitPane computes a proportional location from its current size, so before the first
        // paint the value is only stored.
        if (_isPainted)
        {
            super.setDividerLocation(_proportionalLocation);
        }
    }

    public double getProportionalLocation()
    {
        return(_proportionalLocation);
    }

    /* apply the pending proportional divider location on the first paint
    */
    public void paint(Graphics g)
    {
        if(!_isPainted)
        {
            if (hasProportionalLocation())
            {
                super.setDividerLocation(_proportionalLocation);
            }
            // Set after applying the location, so later paints leave the divider where the user
            // drags it.
            _isPainted = true;
        }

        super.paint(g);
    }

}
