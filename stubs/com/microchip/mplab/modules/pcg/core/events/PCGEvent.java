// Stand-in for the code-configurator host: a change of the host's own settings, such as "clockChanged".
package com.microchip.mplab.modules.pcg.core.events;

import java.util.EventObject;

public class PCGEvent extends EventObject
{
    private final String eventType;

    public PCGEvent(Object source, String eventType)
    {
        super(source);
        this.eventType = eventType;
    }

    public String getEventType() { return eventType; }
}
