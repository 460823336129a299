// Stand-in for the code-configurator host: the one manager of a run. It loads the device file, holds
// the clock, the pin table, the shared properties, the interrupt list and the generate list, and
// generates the code of the modes on that list with FreeMarker.
package com.microchip.mplab.modules.pcg.core;

import com.microchip.mplab.modules.pcg.core.elements.Interrupt;
import com.microchip.mplab.modules.pcg.core.elements.ModuleData;
import com.microchip.mplab.modules.pcg.core.elements.Pin;
import com.microchip.mplab.modules.pcg.core.elements.Register;
import com.microchip.mplab.modules.pcg.core.elements.Setting;
import com.microchip.mplab.modules.pcg.core.events.PCGEvent;
import com.microchip.mplab.modules.pcg.core.events.PCGEventListener;

import freemarker.template.Configuration;
import freemarker.template.TemplateException;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class PCGManager
{
    private static final PCGManager manager = new PCGManager();

    private long clockFrequency;
    private final List<PCGEventListener> pcgListeners = new ArrayList<>();
    private final Map<Pin, Module> pins = new LinkedHashMap<>();
    private final Map<String, Object> properties = new HashMap<>();
    private PropertyChangeSupport propertySupport;
    private final List<Interrupt> interrupts = new ArrayList<>();
    private final Set<ModuleMode> generateList = new LinkedHashSet<>();
    private ModuleMode focusedMode;

    public static PCGManager getManager()
    {
        return manager;
    }

    /**
     * Opens a new project on the device that the file describes: the clock is 16000000 Hz again and
     * pins, properties, listeners and lists start empty. Lines: "pin NAME FUNCTION", "module NAME
     * INTERRUPT...", "register MODULE NAME SETTING...", where a setting is NAME[/ALIAS]@BIT followed
     * by =OPTION,OPTION... for a bit field, or by nothing for a plain number.
     */
    public List<Module> loadDevice(Path file) throws IOException
    {
        clockFrequency = 16000000;
        pcgListeners.clear();
        pins.clear();
        properties.clear();
        propertySupport = new PropertyChangeSupport(this);
        interrupts.clear();
        generateList.clear();
        focusedMode = null;
        Map<String, Module> modules = new LinkedHashMap<>();
        for (String line : Files.readAllLines(file))
        {
            String[] words = line.trim().split("\\s+");
            if (words[0].equals("pin"))
                pins.put(new Pin(words[1], words[2]), null);
            else if (words[0].equals("module"))
            {
                ModuleData data = new ModuleData();
                for (int i = 2; i < words.length; i++)
                    data.addInterrupt(new Interrupt(words[1], words[i]));
                modules.put(words[1], new Module(words[1], data));
            }
            else if (words[0].equals("register"))
            {
                Register register = new Register(words[2]);
                for (int i = 3; i < words.length; i++)
                {
                    String[] field = words[i].split("[@=]");
                    String[] names = field[0].split("/");
                    register.addSetting(new Setting(names[0], names[names.length - 1], Integer.parseInt(field[1]),
                            field.length > 2 ? Arrays.asList(field[2].split(",")) : null));
                }
                modules.get(words[1]).getModuleData().addRegister(register);
            }
        }
        return new ArrayList<>(modules.values());
    }

    public long getClockFrequency() { return clockFrequency; }

    public void setClockFrequency(long clockFrequency)
    {
        this.clockFrequency = clockFrequency;
        PCGEvent event = new PCGEvent(this, "clockChanged");
        for (PCGEventListener listener : new ArrayList<>(pcgListeners))
            listener.pcgSettingChanged(event);
    }

    public void addPCGListener(PCGEventListener listener) { pcgListeners.add(listener); }
    public void removePCGListener(PCGEventListener listener) { pcgListeners.remove(listener); }

    private Pin findPin(String function)
    {
        return pins.keySet().stream().filter(pin -> pin.getFunctionName().equals(function)).findFirst().orElse(null);
    }

    /** A pin carrying the function is free or already the module's. */
    public boolean isPinAvailable(String function, Module module)
    {
        Pin pin = findPin(function);
        return pin != null && (pins.get(pin) == null || pins.get(pin) == module);
    }

    public Pin requestPin(String function, Module module)
    {
        if (!isPinAvailable(function, module))
            return null;
        Pin pin = findPin(function);
        pins.put(pin, module);
        return pin;
    }

    public void releasePin(Pin pin) { pins.put(pin, null); }
    public Module getPinOwner(Pin pin) { return pins.get(pin); }

    public Object getProperty(String key) { return properties.get(key); }

    /** value null takes the property away. module is the one that sets it. */
    public void putProperty(String key, Object value, Module module)
    {
        Object old = value == null ? properties.remove(key) : properties.put(key, value);
        propertySupport.firePropertyChange(key, old, value);
    }

    public void removeProperty(String key)
    {
        propertySupport.firePropertyChange(key, properties.remove(key), null);
    }

    public void addPropertyChangeListener(String key, PropertyChangeListener listener) { propertySupport.addPropertyChangeListener(key, listener); }
    public void removePropertyChangeListener(String key, PropertyChangeListener listener) { propertySupport.removePropertyChangeListener(key, listener); }
    public boolean hasPropertyListeners(String key) { return propertySupport.hasListeners(key); }
    public boolean hasPCGListeners() { return !pcgListeners.isEmpty(); }

    void addInterrupt(Interrupt interrupt)
    {
        if (!interrupts.contains(interrupt))
            interrupts.add(interrupt);
    }

    void removeInterrupts(String moduleName) { interrupts.removeIf(i -> i.getModuleName().equals(moduleName)); }
    public List<Interrupt> getInterruptList() { return interrupts; }
    public Set<ModuleMode> getGenerateList() { return generateList; }
    public ModuleMode getFocusedMode() { return focusedMode; }
    void setFocusedMode(ModuleMode mode) { focusedMode = mode; }

    /** Writes module.c and module.h (the name in lower case) into folder for each mode on the generate list. */
    public void generate(File folder)
    {
        Configuration templates = new Configuration(Configuration.VERSION_2_3_32);
        templates.setClassForTemplateLoading(PCGManager.class, "/");
        folder.mkdirs();
        for (ModuleMode mode : new ArrayList<>(generateList))
        {
            Map<String, Object> root = Map.of("moduleName", mode.getModuleName(), "model", mode.getDataModel());
            String base = mode.getModuleName().toLowerCase();
            try (Writer c = new FileWriter(new File(folder, base + ".c")); Writer h = new FileWriter(new File(folder, base + ".h")))
            {
                templates.getTemplate(mode.getCTemplate()).process(root, c);
                templates.getTemplate(mode.getHTemplate()).process(root, h);
                mode.codeGenerationSuccessful();
            }
            catch (IOException | TemplateException e)
            {
                System.out.println(mode.getModuleName() + ": generation failed: " + e.getMessage());
                mode.codeGenerationFailed();
            }
        }
    }
}
