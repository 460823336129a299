// Stand-in for the code-configurator host: an interrupt source of a module, with the text and
// handler name it is listed under once a mode uses it.
package com.microchip.mplab.modules.pcg.core.elements;

public class Interrupt
{
    private final String moduleName;
    private final String name;
    private String display;
    private String function;

    public Interrupt(String moduleName, String name)
    {
        this.moduleName = moduleName;
        this.name = name;
    }

    public String getModuleName() { return moduleName; }
    public String getName() { return name; }
    public String getDisplay() { return display; }
    public String getFunction() { return function; }

    public void setListing(String display, String function)
    {
        this.display = display;
        this.function = function;
    }
}
