// Stand-in for Bukkit's PluginLogger: records go to the console as "[Plugin] LEVEL: message".
package org.bukkit.plugin;

import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.Bukkit;

public class PluginLogger extends Logger {
    private final String prefix;

    public PluginLogger(Plugin plugin) {
        super(plugin.getName(), null);
        prefix = "[" + plugin.getName() + "] ";
        setLevel(Level.ALL);
    }

    @Override
    public void log(LogRecord record) {
        Bukkit.getServer().print(prefix + record.getLevel() + ": " + record.getMessage());
    }
}
