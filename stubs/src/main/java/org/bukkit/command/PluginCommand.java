// Stand-in for Bukkit's PluginCommand: a plugin.yml command, run by its plugin until setExecutor.
package org.bukkit.command;

import java.util.List;

import org.bukkit.plugin.java.JavaPlugin;

public class PluginCommand extends Command {
    private final JavaPlugin plugin;
    private CommandExecutor executor;

    public PluginCommand(String name, List<String> aliases, JavaPlugin plugin) {
        super(name, aliases);
        this.plugin = plugin;
        this.executor = plugin;
    }

    public JavaPlugin getPlugin() {
        return plugin;
    }

    public void setExecutor(CommandExecutor executor) {
        this.executor = executor;
    }

    public boolean execute(CommandSender sender, String label, String[] args) {
        // Unlike Bukkit, this makes no enabled or permission check and sends no usage on false.
        return executor.onCommand(sender, this, label, args);
    }
}
