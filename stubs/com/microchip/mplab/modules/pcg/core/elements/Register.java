// Stand-in for the code-configurator host: a device register made of settings. Each initializer
// holds its own copy, from getRegisterInterface().
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.List;

public class Register
{
    private final String name;
    private final List<Setting> settings = new ArrayList<>();

    public Register(String name)
    {
        this.name = name;
    }

    public void addSetting(Setting setting)
    {
        settings.add(setting);
    }

    public Register getRegisterInterface()
    {
        Register copy = new Register(name);
        for (Setting setting : settings)
            copy.addSetting(setting.copy());
        return copy;
    }

    public String getName() { return name; }
    public List<Setting> getSettings() { return settings; }

    /** The register's value from its settings, as "0x10". */
    public String getValue()
    {
        int value = 0;
        for (Setting setting : settings)
            value |= setting.getValue();
        return String.format("0x%02X", value);
    }

    /** The comments of its settings, or null when none has one. */
    public String getComment()
    {
        StringBuilder comment = new StringBuilder();
        for (Setting setting : settings)
            if (setting.getComment() != null)
                comment.append(comment.length() == 0 ? "" : "; ").append(setting.getComment());
        return comment.length() == 0 ? null : comment.toString();
    }
}
