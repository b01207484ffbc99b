/*
 * A ButtonGroup that can push one background or foreground colour onto every button it holds at
 * the time of the call; add only delegates to ButtonGroup.
 */
package com.brirelin.swing.ui.wrapper;

import java.awt.Color;
import java.util.Enumeration;

import javax.swing.AbstractButton;
import javax.swing.ButtonGroup;

public class JAXJButtonGroup extends ButtonGroup
{

    public void add(AbstractButton b)
    {
        super.add(b);

    }

    public void setBackground(Color col)
    {
        // Buttons added after this call keep their own background.
        Enumeration buttons = getElements();
        while (buttons.hasMoreElements())
        {
            AbstractButton element = (AbstractButton) buttons.nextElement();
            element.setBackground(col);
        }

    }

    public void setForeground(Color col)
    {
        Enumeration buttons = getElements();
        while (buttons.hasMoreElements())
        {
            AbstractButton element = (AbstractButton) buttons.nextElement();
            element.setForeground(col);
        }
    }
}
