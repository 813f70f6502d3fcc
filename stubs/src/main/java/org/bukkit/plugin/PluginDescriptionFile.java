// Stand-in for Bukkit's PluginDescriptionFile: a plugin.yml's name, version, main class and commands.
package org.bukkit.plugin;

import java.io.InputStream;
import java.util.LinkedHashMap;
import java.util.Map;

import org.yaml.snakeyaml.Yaml;

public class PluginDescriptionFile {
    private final String name, version, main;
    private final Map<String, Object> commands;

    @SuppressWarnings("unchecked")
    public PluginDescriptionFile(InputStream yml) {
        Map<String, Object> m = new Yaml().load(yml);
        // A missing key gives the text "null", where Bukkit rejects the file.
        name = String.valueOf(m.get("name"));
        version = String.valueOf(m.get("version"));
        main = String.valueOf(m.get("main"));
        commands = m.get("commands") == null ? new LinkedHashMap<String, Object>() : (Map<String, Object>) m.get("commands");
    }

    public String getName() {
        return name;
    }

    public String getVersion() {
        return version;
    }

    public String getMain() {
        return main;
    }

    public Map<String, Object> getCommands() {
        return commands;
    }
}
