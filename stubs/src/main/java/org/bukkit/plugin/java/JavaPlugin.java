// Stand-in for Bukkit's JavaPlugin: the plugin.yml's name, version and commands, a data folder
// plugins/<name>/, the jar's resources, and config.yml with the jar's copy behind it as defaults.
package org.bukkit.plugin.java;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.bukkit.Server;
import org.bukkit.command.Command;
import org.bukkit.command.CommandExecutor;
import org.bukkit.command.CommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginLogger;

public abstract class JavaPlugin implements Plugin, CommandExecutor {
    private Server server;
    private PluginDescriptionFile description;
    private File dataFolder, configFile;
    private PluginClassLoader loader;
    private FileConfiguration config;
    private Logger logger;
    private boolean enabled;

    /** Called by the host once the plugin is made from its plugin.yml's main class. */
    public final void init(Server server, PluginDescriptionFile description, File dataFolder, PluginClassLoader loader) {
        this.server = server;
        this.description = description;
        this.dataFolder = dataFolder;
        this.configFile = new File(dataFolder, "config.yml");
        this.loader = loader;
        this.logger = new PluginLogger(this);
        for (Map.Entry<String, Object> e : description.getCommands().entrySet()) {
            List<String> aliases = new ArrayList<>();
            Object spec = e.getValue();
            Object a = spec instanceof Map ? ((Map<?, ?>) spec).get("aliases") : null;
            if (a instanceof List) {
                for (Object o : (List<?>) a) {
                    aliases.add(String.valueOf(o));
                }
            } else if (a != null) {
                aliases.add(String.valueOf(a));
            }
            server.getPluginManager().addCommand(new PluginCommand(e.getKey(), aliases, this));
        }
    }

    public void onEnable() {
    }

    public void onDisable() {
    }

    @Override
    public boolean onCommand(CommandSender sender, Command command, String label, String[] args) {
        return false;
    }

    public final void setEnabled(boolean on) {
        if (enabled != on) {
            enabled = on;
            if (on) {
                onEnable();
            } else {
                onDisable();
            }
        }
    }

    @Override
    public final boolean isEnabled() {
        return enabled;
    }

    @Override
    public final String getName() {
        return description.getName();
    }

    public final PluginDescriptionFile getDescription() {
        return description;
    }

    public final Server getServer() {
        return server;
    }

    public final Logger getLogger() {
        return logger;
    }

    public final File getDataFolder() {
        return dataFolder;
    }

    public PluginCommand getCommand(String name) {
        PluginCommand c = server.getPluginManager().findCommand(name);
        return c != null && c.getPlugin() == this ? c : null;
    }

    public FileConfiguration getConfig() {
        if (config == null) {
            reloadConfig();
        }
        return config;
    }

    public void reloadConfig() {
        config = YamlConfiguration.loadConfiguration(configFile);
        URL jarCopy = loader.findResource("config.yml");
        if (jarCopy != null) {
            try (InputStream in = jarCopy.openStream()) {
                config.setDefaults(YamlConfiguration.loadConfiguration(new InputStreamReader(in, StandardCharsets.UTF_8)));
            } catch (IOException e) {
                logger.log(Level.SEVERE, "Cannot read the jar's config.yml: " + e);
            }
        }
    }

    public void saveConfig() {
        try {
            getConfig().save(configFile);
        } catch (IOException e) {
            logger.log(Level.SEVERE, "config.yml not written to " + configFile + ": " + e);
        }
    }

    /** Writes the jar's config.yml only when none exists. */
    public void saveDefaultConfig() {
        if (!configFile.exists()) {
            saveResource("config.yml", false);
        }
    }

    public void saveResource(String name, boolean replace) {
        URL res = loader.findResource(name);
        if (res == null) {
            throw new IllegalArgumentException("no " + name + " in the plugin jar");
        }
        File out = new File(dataFolder, name);
        // Returns silently, where Bukkit logs a warning that the file already exists.
        if (out.exists() && !replace) {
            return;
        }
        try (InputStream in = res.openStream()) {
            // Only the data folder is made, so a name in a subfolder that does not exist fails and
            // is logged, where Bukkit creates that folder.
            dataFolder.mkdirs();
            Files.copy(in, out.toPath(), StandardCopyOption.REPLACE_EXISTING);
        } catch (IOException e) {
            logger.log(Level.SEVERE, name + " not copied out of the plugin jar: " + e);
        }
    }
}
