// Stand-in for the code-configurator host: one setting of a register, either a bit field with named
// options (the option's index is the field's value) or a plain number that fills the register.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.List;

public class Setting
{
    private final String name;
    private final String alias;
    private final int bitPosition;
    private final List<String> options;
    private String option;
    private String comment;

    /** options is null for a plain number. */
    public Setting(String name, String alias, int bitPosition, List<String> options)
    {
        this.name = name;
        this.alias = alias;
        this.bitPosition = bitPosition;
        this.options = options;
        this.option = options == null ? "0" : options.get(0);
    }

    Setting copy()
    {
        Setting copy = new Setting(name, alias, bitPosition, options);
        copy.option = option;
        copy.comment = comment;
        return copy;
    }

    public String getName() { return name; }
    public String getAlias() { return alias; }
    public String getOption() { return option; }
    public String getComment() { return comment; }
    void setComment(String comment) { this.comment = comment; }

    void setOption(String value)
    {
        if (options == null)
            Integer.parseInt(value);
        else if (!options.contains(value))
            throw new IllegalArgumentException(name + " has no option " + value);
        option = value;
    }

    int getValue()
    {
        return options == null ? Integer.parseInt(option) & 0xFF : options.indexOf(option) << bitPosition;
    }
}
