// Stand-in for the code-configurator host: a module's saved configuration, read back from the
// java.util.Properties that SaveConfigurationData.store wrote.
package com.microchip.mplab.modules.pcg.core.elements;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.TreeMap;

public class ReloadModuleData
{
    public static class ReloadedInitializer
    {
        private final String name;
        private final String comment;
        private final Map<String, String> settings = new TreeMap<>();
        private final Map<String, String> additionalSettings = new TreeMap<>();

        ReloadedInitializer(String name, String comment)
        {
            this.name = name;
            this.comment = comment;
        }

        public String getName() { return name; }
        public String getComment() { return comment; }
        public Iterator<String> getSettings() { return settings.keySet().iterator(); }
        public String getOption(String setting) { return settings.get(setting); }
        public Iterator<String> getAdditionalSettings() { return additionalSettings.keySet().iterator(); }
        public String getAdditionalSetting(String key) { return additionalSettings.get(key); }
    }

    private final List<ReloadedInitializer> initializers = new ArrayList<>();
    private final Properties project;
    private final String moduleName;

    public ReloadModuleData(Properties project, String moduleName)
    {
        this.project = project;
        this.moduleName = moduleName;
        int count = Integer.parseInt(project.getProperty(moduleName + ".initializers", "0"));
        for (int i = 0; i < count; i++)
        {
            String prefix = moduleName + "." + i + ".";
            ReloadedInitializer init = new ReloadedInitializer(project.getProperty(prefix + "name"), project.getProperty(prefix + "comment", ""));
            for (String key : project.stringPropertyNames())
            {
                if (key.startsWith(prefix + "setting."))
                    init.settings.put(key.substring(prefix.length() + 8), project.getProperty(key));
                else if (key.startsWith(prefix + "additional."))
                    init.additionalSettings.put(key.substring(prefix.length() + 11), project.getProperty(key));
            }
            initializers.add(init);
        }
    }

    public Iterator<ReloadedInitializer> getInitializersIterator() { return initializers.iterator(); }

    public String getOtherSettingOption(String key)
    {
        return project.getProperty(moduleName + ".other." + key);
    }
}
