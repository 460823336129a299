// Stand-in for the code-configurator host: its icons, here the look and feel's own.
package com.microchip.mplab.modules.pcg.core.ui.utils;

import javax.swing.Icon;
import javax.swing.UIManager;

public class PCGIconProvider
{
    public static final Icon WARNING_ICON = UIManager.getIcon("OptionPane.warningIcon");
}
