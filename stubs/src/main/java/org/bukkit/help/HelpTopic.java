// Stand-in for Bukkit's HelpTopic.
package org.bukkit.help;

public class HelpTopic {
    private final String name;

    public HelpTopic(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }
}
