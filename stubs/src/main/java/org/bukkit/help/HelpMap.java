// Stand-in for Bukkit's HelpMap: a topic for every registered command and alias.
package org.bukkit.help;

import org.bukkit.Server;

public class HelpMap {
    private final Server server;

    public HelpMap(Server server) {
        this.server = server;
    }

    /** The topic of "/name", or null for a command no plugin registers. */
    public HelpTopic getHelpTopic(String topic) {
        if (!topic.startsWith("/") || server.getPluginManager().findCommand(topic.substring(1)) == null) {
            return null;
        }
        return new HelpTopic();
    }
}
