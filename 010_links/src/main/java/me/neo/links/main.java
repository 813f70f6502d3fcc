/*
 * Answers four player commands by sending each player a colored chat line built from that
 * command's config section. The prefix comes from Settings.<name>.prefix and the text from
 * Settings.<name>.url.
 */
package me.neo.links;

import java.text.MessageFormat;

import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.Listener;
import org.bukkit.plugin.java.JavaPlugin;

public class main extends JavaPlugin implements Listener
{
    /**
     * Overwritten on every handled command, so it only holds the last command's translated prefix.
     */
    String prefix;

    public void onEnable()
    {
        getConfig().options().copyDefaults();
        // Writes the bundled config.yml only when no config file exists yet.
        saveDefaultConfig();


        getCommand("website").setExecutor(this);
        getCommand("map").setExecutor(this);
        getCommand("forum").setExecutor(this);
        getCommand("vote").setExecutor(this);
    }

    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        // Non-players such as the console get no reply, and returning true suppresses the usage
        // message.
        if(!(sender instanceof Player))
        {
            return true;

        }
        else
        {
            Player p = (Player) sender;

            if(cmd.getLabel().equals("website"))
            {
                // With '&' as the alternate code, "&aSite:" becomes green "Site:".
                prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.website.prefix"));
                sendConfigMessage(p, "website", prefix);
                return true;

            }

            else if (cmd.getLabel().equals("map"))
            {
                prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.map.prefix"));
                sendConfigMessage(p, "map", prefix);
                return true;
            }
            else if (cmd.getLabel().equals("forum"))
            {
                prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.forum.prefix"));
                sendConfigMessage(p, "forum", prefix);
            }
            else if (cmd.getLabel().equals("vote"))
            {
                prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.vote.prefix"));
                sendConfigMessage(p, "vote", prefix);
            }

            return true;
        }
    }
    public void sendConfigMessage(CommandSender toSend, String text, String pref, String... args)
    {

        // The url is parsed as a MessageFormat pattern, so single quotes in it act as quoting and
        // braces as placeholders.
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text + ".url"));

        // No arguments are passed here, so a placeholder such as {0} stays as literal "{0}".
        String message = format.format(args);
        toSend.sendMessage(pref + " " + ChatColor.translateAlternateColorCodes('&', message));
    }

}
