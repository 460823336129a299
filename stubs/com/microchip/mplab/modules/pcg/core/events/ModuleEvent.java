// Stand-in for the code-configurator host: a change of a module.
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class ModuleEvent extends EventObject
{
    public ModuleEvent(Object source)
    {
        super(source);
    }
}
