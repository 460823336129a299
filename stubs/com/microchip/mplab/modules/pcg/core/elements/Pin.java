// Stand-in for the code-configurator host: a device pin carrying one module function, with the
// setup a module gives it. A pin starts as an analog input, high, without weak pull-up.
package com.microchip.mplab.modules.pcg.core.elements;

public class Pin
{
    public static final String INPUT = "input";
    public static final String BIDIRECTIONAL = "bidirectional";

    private final String name;
    private final String functionName;
    private String customName;
    private String direction = INPUT;
    private boolean digital;
    private boolean startingValue = true;
    private boolean wpu;

    public Pin(String name, String functionName)
    {
        this.name = name;
        this.functionName = functionName;
    }

    public String getName() { return name; }
    public String getFunctionName() { return functionName; }
    public String getCustomName() { return customName; }
    public void setCustomName(String customName) { this.customName = customName; }
    public String getDirection() { return direction; }
    public void setDirection(String direction) { this.direction = direction; }
    public boolean isDigital() { return digital; }
    public void setDigital(boolean digital) { this.digital = digital; }
    public boolean getStartingValue() { return startingValue; }
    public void setStartingValue(boolean startingValue) { this.startingValue = startingValue; }
    public boolean isWpuEnabled() { return wpu; }
    public void enableWpu(boolean wpu) { this.wpu = wpu; }
}
