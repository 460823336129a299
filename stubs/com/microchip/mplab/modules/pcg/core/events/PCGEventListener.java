// Stand-in for the code-configurator host: told of the host's PCGEvents.
package com.microchip.mplab.modules.pcg.core.events;

public interface PCGEventListener
{
    void pcgSettingChanged(PCGEvent event);
}
