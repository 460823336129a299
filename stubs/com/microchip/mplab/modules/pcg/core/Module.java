// Stand-in for the code-configurator host: a peripheral module of the device, such as EUSART1.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.ModuleData;

public class Module
{
    private final String moduleName;
    private final ModuleData moduleData;

    public Module(String moduleName, ModuleData moduleData)
    {
        this.moduleName = moduleName;
        this.moduleData = moduleData;
    }

    public String getModuleName() { return moduleName; }
    public ModuleData getModuleData() { return moduleData; }
}
