// Stand-in for the code-configurator host: a combo box whose list opens at least as wide as its
// widest item, however narrow the box is laid out.
package com.microchip.mplab.modules.pcg.core.ui;

import java.awt.Dimension;

import javax.swing.JComboBox;

@SuppressWarnings("rawtypes")
public class WideComboBox extends JComboBox
{
    private boolean layingOut;

    @Override
    public void doLayout()
    {
        layingOut = true;
        super.doLayout();
        layingOut = false;
    }

    @Override
    public Dimension getSize()
    {
        Dimension size = super.getSize();
        if (!layingOut)
            size.width = Math.max(size.width, getPreferredSize().width);
        return size;
    }
}
