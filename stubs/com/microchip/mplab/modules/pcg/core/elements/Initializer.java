// Stand-in for the code-configurator host: a named set of register values (with a comment and
// additional settings such as the baud rate) that the generated code writes in one function.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Initializer
{
    private String name;
    private String comment = "";
    private final List<Register> registers = new ArrayList<>();
    private final Map<String, String> additionalSettings = new LinkedHashMap<>();

    public Initializer(String name)
    {
        this.name = name;
    }

    /** base when no initializer has that name yet, else base1, base2 ... */
    public static String getInitializerUniqueName(String base, List<Initializer> initializers)
    {
        for (int i = 0; ; i++)
        {
            String candidate = i == 0 ? base : base + i;
            if (initializers.stream().noneMatch(init -> init.getName().equals(candidate)))
                return candidate;
        }
    }

    public void add(Register register)
    {
        registers.add(register);
    }

    private Setting find(String key, boolean byAlias)
    {
        for (Register register : registers)
            for (Setting setting : register.getSettings())
                if (key.equals(byAlias ? setting.getAlias() : setting.getName()))
                    return setting;
        throw new IllegalArgumentException(name + " has no setting " + key);
    }

    public void setOption(String settingName, String value) { find(settingName, false).setOption(value); }
    public void setOptionByAlias(String alias, String value) { find(alias, true).setOption(value); }
    public String getOptionByAlias(String alias) { return find(alias, true).getOption(); }
    public void setAdditionalCommentForSettingByAlias(String alias, String text) { find(alias, true).setComment(text); }

    public void setAdditionalSetting(String key, String value) { additionalSettings.put(key, value); }
    public String getAdditionalSettingOption(String key) { return additionalSettings.get(key); }
    public Map<String, String> getAdditionalSettings() { return additionalSettings; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }
    public String getComment() { return comment; }
    public void setComment(String comment) { this.comment = comment; }
    public List<Register> getRegisters() { return registers; }
}
