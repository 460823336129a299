// Stand-in for the code-configurator host: told of a panel's ViewerEvents.
package com.microchip.mplab.modules.pcg.core.events;

public interface ViewerEventListener
{
    void viewerChanged(ViewerEvent event);
}
