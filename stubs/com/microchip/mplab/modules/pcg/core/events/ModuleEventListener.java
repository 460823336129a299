// Stand-in for the code-configurator host: told of ModuleEvents.
package com.microchip.mplab.modules.pcg.core.events;

public interface ModuleEventListener
{
    void moduleChanged(ModuleEvent event);
}
