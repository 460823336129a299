// Stand-in for the code-configurator host: what a mode gives to be saved with the project. The
// stand-in writes it into java.util.Properties under the module's name (read back by ReloadModuleData).
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

public class SaveConfigurationData
{
    private final List<Initializer> initializers;
    private final Map<String, String> settings = new LinkedHashMap<>();

    public SaveConfigurationData(List<Initializer> initializers)
    {
        this.initializers = initializers;
    }

    public void addSetting(String key, String value)
    {
        settings.put(key, value);
    }

    public void store(Properties project, String moduleName)
    {
        project.setProperty(moduleName + ".initializers", Integer.toString(initializers.size()));
        for (int i = 0; i < initializers.size(); i++)
        {
            Initializer init = initializers.get(i);
            String prefix = moduleName + "." + i + ".";
            project.setProperty(prefix + "name", init.getName());
            project.setProperty(prefix + "comment", init.getComment());
            for (Register register : init.getRegisters())
                for (Setting setting : register.getSettings())
                    project.setProperty(prefix + "setting." + setting.getName(), setting.getOption());
            init.getAdditionalSettings().forEach((key, value) -> project.setProperty(prefix + "additional." + key, value));
        }
        settings.forEach((key, value) -> project.setProperty(moduleName + ".other." + key, value));
    }
}
