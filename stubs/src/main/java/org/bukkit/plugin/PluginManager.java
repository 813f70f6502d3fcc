// Stand-in for Bukkit's PluginManager: the plugins by name, their commands, and the event
// handlers that registerEvents finds (private ones too), called for every event their parameter fits.
package org.bukkit.plugin;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.Server;
import org.bukkit.command.PluginCommand;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class PluginManager {
    private final Server server;
    private final Map<String, Plugin> plugins = new LinkedHashMap<>();
    private final Map<String, PluginCommand> commands = new LinkedHashMap<>();
    private final List<Object[]> handlers = new ArrayList<>();

    public PluginManager(Server server) {
        this.server = server;
    }

    public void addPlugin(Plugin plugin) {
        plugins.put(plugin.getName(), plugin);
    }

    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    /** Its name and each alias, lower case, point at the command. */
    public void addCommand(PluginCommand cmd) {
        commands.put(cmd.getName().toLowerCase(), cmd);
        for (String a : cmd.getAliases()) {
            commands.put(a.toLowerCase(), cmd);
        }
    }

    /** The enabled plugin's command of that name or alias, or null. */
    public PluginCommand findCommand(String label) {
        PluginCommand c = commands.get(label.toLowerCase());
        return c != null && c.getPlugin().isEnabled() ? c : null;
    }

    public void enablePlugin(JavaPlugin plugin) {
        try {
            plugin.setEnabled(true);
        } catch (Throwable t) {
            server.report("enabling " + plugin.getName(), t);
            disablePlugin(plugin);
        }
    }

    public void disablePlugin(Plugin plugin) {
        if (plugin instanceof JavaPlugin && plugin.isEnabled()) {
            ((JavaPlugin) plugin).setEnabled(false);
            server.getScheduler().cancelTasks(plugin);
        }
    }

    public void registerEvents(Listener listener, Plugin plugin) {
        for (Class<?> c = listener.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            for (Method m : c.getDeclaredMethods()) {
                if (m.isAnnotationPresent(EventHandler.class) && m.getParameterTypes().length == 1) {
                    m.setAccessible(true);
                    handlers.add(new Object[] {plugin, listener, m});
                }
            }
        }
    }

    public void callEvent(Event event) {
        // Handlers run in the order they were registered, where Bukkit orders them by priority.
        for (Object[] h : new ArrayList<>(handlers)) {
            Method m = (Method) h[2];
            if (((Plugin) h[0]).isEnabled() && m.getParameterTypes()[0].isInstance(event)) {
                try {
                    m.invoke(h[1], event);
                } catch (InvocationTargetException e) {
                    server.report(((Plugin) h[0]).getName() + " handling " + event.getClass().getSimpleName(), e.getCause());
                } catch (IllegalAccessException e) {
                    throw new IllegalStateException(e);
                }
            }
        }
    }
}
