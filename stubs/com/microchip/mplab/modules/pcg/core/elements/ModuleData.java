// Stand-in for the code-configurator host: a module's registers and interrupts, from the device file.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class ModuleData
{
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, Interrupt> interrupts = new LinkedHashMap<>();

    public void addRegister(Register register) { registers.add(register); }
    public void addInterrupt(Interrupt interrupt) { interrupts.put(interrupt.getName(), interrupt); }

    public Iterator<Register> getRegistersIterator() { return registers.iterator(); }
    public Interrupt getInterrupt(String name) { return interrupts.get(name); }

    public boolean containsSettingByAlias(String alias)
    {
        return registers.stream().flatMap(r -> r.getSettings().stream()).anyMatch(s -> alias.equals(s.getAlias()));
    }
}
