// Stand-in for the code-configurator host: the base of a plug-in's mode (driver) for one module,
// with the host services it calls and the calls the host makes on it.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.ReloadModuleData;
import com.microchip.mplab.modules.pcg.core.elements.SaveConfigurationData;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;
import com.microchip.mplab.modules.pcg.core.models.ModuleConfigurationModel;

import java.util.Map;
import java.util.TreeMap;

public abstract class ModuleMode implements PCGEventListener
{
    protected Module moduleBase;
    private final String displayName;
    private final Map<Integer, String> alerts = new TreeMap<>();

    public ModuleMode(Module moduleBase, String displayName)
    {
        this.moduleBase = moduleBase;
        this.displayName = displayName;
    }

    public String getDisplayName() { return displayName; }
    public String getModuleName() { return moduleBase.getModuleName(); }
    public ModuleData getModuleData() { return moduleBase.getModuleData(); }
    public Map<Integer, String> getAlerts() { return alerts; }

    public void reportAlert(int id, String message)
    {
        alerts.put(id, message);
        System.out.println(getModuleName() + " alert: " + message);
    }

    public void removeAlert(int id)
    {
        String message = alerts.remove(id);
        if (message != null)
            System.out.println(getModuleName() + " alert cleared: " + message);
    }

    public void addToIntSrcList(String name, String display, String function)
    {
        Interrupt interrupt = getModuleData().getInterrupt(name);
        interrupt.setListing(display, function);
        PCGManager.getManager().addInterrupt(interrupt);
        getDataModel().addUsedInterrupt(interrupt);
    }

    public void removeAllInterrupts()
    {
        PCGManager.getManager().removeInterrupts(getModuleName());
        getDataModel().clearUsedInterrupts();
    }

    public void addToGenerateList() { PCGManager.getManager().getGenerateList().add(this); }
    public void removeFromGenerateList() { PCGManager.getManager().getGenerateList().remove(this); }
    public void needsFocus() { PCGManager.getManager().setFocusedMode(this); }

    public abstract void enableMode();
    public abstract void additionalActions();
    public abstract void cleanUp();
    public abstract ModeContainer getViewer();
    public abstract ModuleConfigurationModel getDataModel();
    public abstract String getConfigurationDescription();
    public abstract SaveConfigurationData getSaveConfiguration();
    public abstract String reloadConfiguration(ReloadModuleData data);
    public abstract String getCTemplate();
    public abstract String getHTemplate();
    public abstract void codeGenerationSuccessful();
    public abstract void codeGenerationFailed();
    public abstract String pinAllocated(Pin pin);
    public abstract void pinDeallocated(Pin pin);
}
