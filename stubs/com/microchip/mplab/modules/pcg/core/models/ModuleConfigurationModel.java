// Stand-in for the code-configurator host: a mode's configuration, its initializers with the selected
// one and the interrupts it uses, as the generated code reads it.
package com.microchip.mplab.modules.pcg.core.models;

import com.microchip.mplab.modules.pcg.core.elements.Initializer;
import com.microchip.mplab.modules.pcg.core.elements.Interrupt;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleConfigurationModel
{
    private final String name;
    private final List<Initializer> initializers = new ArrayList<>();
    private int selectedInitializer = -1;
    private final Map<String, Interrupt> usedInterrupts = new LinkedHashMap<>();

    public ModuleConfigurationModel(String name)
    {
        this.name = name;
    }

    public String getName() { return name; }
    public List<Initializer> getInitializers() { return initializers; }
    public void addInitializer(Initializer initializer) { initializers.add(initializer); }
    public int getSelectedInitializerIndex() { return selectedInitializer; }
    public Initializer getSelectedInitializer() { return initializers.get(selectedInitializer); }
    public void setSelectedInitializer(int index) { selectedInitializer = index; }

    /** The last initializer is never removed; the one after the removed one (or the new last) is selected. */
    public void removeSelectedInitializer()
    {
        if (initializers.size() < 2)
            return;
        initializers.remove(selectedInitializer);
        selectedInitializer = Math.min(selectedInitializer, initializers.size() - 1);
    }

    public void setSelectedInitializerName(String name) { getSelectedInitializer().setName(name); }
    public void setSelectedInitializerComment(String comment) { getSelectedInitializer().setComment(comment); }

    public void updateSelectedInitializerByAlias(String alias, String value)
    {
        getSelectedInitializer().setOptionByAlias(alias, value);
    }

    public void addUsedInterrupt(Interrupt interrupt) { usedInterrupts.put(interrupt.getName(), interrupt); }
    public boolean usesInterrupt(String interruptName) { return usedInterrupts.containsKey(interruptName); }
    public boolean getUseInterrupt() { return !usedInterrupts.isEmpty(); }
    public void clearUsedInterrupts() { usedInterrupts.clear(); }
}
