// Stand-in for Bukkit's FileConfigurationOptions: copyDefaults() with no argument only reads the flag.
package org.bukkit.configuration.file;

public class FileConfigurationOptions {
    private boolean copyDefaults;

    public boolean copyDefaults() {
        return copyDefaults;
    }
}
