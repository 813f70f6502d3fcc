/*
 * Runs a parkour course as a Bukkit plugin. An admin command stores a start column and a respawn
 * location in the config, and the move listener checks which pressure plate each player stands on.
 * A stone plate at the stored x/z puts the player's name in the active list. Iron plates set
 * checkpoints, a gold plate finishes the course, and dropping to y 0 or below sends the player to
 * the saved respawn. While a name is listed, other registered commands are cancelled, and quitting
 * removes the name. All player text comes from MessageFormat patterns under Settings in the
 * config.
 */
package me.neo.sbparkour;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerCommandPreprocessEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.help.HelpMap;
import org.bukkit.help.HelpTopic;
import org.bukkit.plugin.java.JavaPlugin;

public class Parkour extends JavaPlugin implements Listener
{
    /**
     * Read once in onEnable, so it keeps the value the config had at that moment.
     */
    String prefix;
    
    /**
     * Names of players currently on the course. The join branch checks contains first, so a name
     * appears at most once.
     */
    ArrayList<String> players = new ArrayList<String>();
    
    /**
     * Last checkpoint per player name. The whole location is stored, but only its truncated x/z is
     * compared later.
     */
    HashMap<String, Location> checkpoint = new HashMap<String, Location>();
    
    public void onEnable()
    {   
        getConfig().options().copyDefaults();
        // Writes the bundled config only when no config file exists, so the Settings keys read
        // below have values on first start.
        saveDefaultConfig();
        
        prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
        
        getCommand("sbparkour").setExecutor(this);
        
        getServer().getPluginManager().registerEvents(this, this);
    }
    
    public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
    {
        if (!(sender instanceof Player))
        {
            return true;
        }
        
        Player p = (Player) sender;
        
        if (args.length == 0)
        {
            if (p.hasPermission("parkour.setup"))
            {
                Location loc = p.getLocation();
                // The cast truncates toward zero, so -3.7 becomes -3. onPlayerMove truncates the
                // same way, which makes the later equality test match the same block column.
                int x = (int) loc.getX();
                int z = (int) loc.getZ();
                
                getConfig().set("World.x", x);
                getConfig().set("World.z", z);
                
                saveConfig();
                
                // Fills {0} with the world name and {1} with the Location's toString.
                sendConfigMessage(p, "created", p.getWorld().getName(), String.valueOf(loc));
                
                return true;
            }
            
            sendConfigMessage(p, "noperm");
            
            return true;
        }
        
        if (args[0].equals("respawn"))
        {
            if (!p.hasPermission("parkour.setup"))
            {
                sendConfigMessage(p, "noperm");
                
                return true;
            }
            
            // serialize() stores world, x, y, z, yaw and pitch under respawn. The void branch
            // reads them back field by field.
            getConfig().set("respawn", p.getLocation().serialize());
            
            saveConfig();
            
            sendConfigMessage(p, "respawn", p.getWorld().getName());
            
            return true;
        }
        
        // Unknown subcommands return true, so Bukkit shows no usage text.
        return true;
    }
    
    @EventHandler
    public void onPlayerLeave(PlayerQuitEvent e)
    {
        Player p = e.getPlayer();
        
        if (players.contains(p.getName()))
        {
            // Only the course list is cleared. Any checkpoint entry for the name stays in the map.
            players.remove(p.getName());
        }
        
        return;
    }
    
    @SuppressWarnings("deprecation")
    @EventHandler
    public void onCommand(PlayerCommandPreprocessEvent event) {
        Player p = event.getPlayer();
        
        if (players.contains(p.getName()))
        {
            // Keeps the slash, so "/spawn home" gives "/spawn", which is the form the comparisons
            // below expect.
            final String command = event.getMessage().split(" ")[0];
   
            final HelpMap map = getServer().getHelpMap();
            final HelpTopic topic = map.getHelpTopic(command);
    
            // Commands with no help topic are let through, so only commands the server knows about
            // get blocked.
            if (topic == null) {
                return;
            }
        
            // Players on the course may only use the parkour commands
            if (!command.equalsIgnoreCase("/pk") && !command.equalsIgnoreCase("/leave") && !command.equalsIgnoreCase("/parkour") && !command.equalsIgnoreCase("/pr"))
            {
                event.setCancelled(true);
            }
        }
    }
    
    @EventHandler
    public void onPlayerMove(PlayerMoveEvent e)
    {
        Player p = e.getPlayer();
        Location loc = p.getLocation();
        
        int x = (int) p.getLocation().getX();
        // Truncation means feet at y 0.9 give 0, which already triggers the void branch.
        int y = (int) p.getLocation().getY();
        int z = (int) p.getLocation().getZ();
        
        int x1 = (int) getConfig().getDouble("World.x");
        // A missing key reads as 0.0, so the start column defaults to x 0, z 0.
        int z1 = (int) getConfig().getDouble("World.z");
        
        if (loc.getBlock() != null)
        {
            if (players.contains(p.getName()) && loc.getBlock().getType().equals(Material.IRON_PLATE))
            {       
                if (checkpoint.containsKey(p.getName()))
                {
                    int xc = (int) checkpoint.get(p.getName()).getX();
                    int zc = (int) checkpoint.get(p.getName()).getZ();
                    int bx = (int) p.getLocation().getX();
                    int bz = (int) p.getLocation().getZ();
                    
                    // A new message appears only when the block column changes. Moving from x 10.2
                    // to 10.8 stays at 10 and sends nothing.
                    if (xc != bx || zc != bz)
                    {
                        sendConfigMessage(p, "checkpoint");
                        checkpoint.put(p.getName(), p.getLocation());
                    }
                } else
                {
                    sendConfigMessage(p, "checkpoint");
                    checkpoint.put(p.getName(), p.getLocation());
                }
                
                return;
            }
            
            else if (loc.getBlock().getType().equals(Material.GOLD_PLATE) && players.contains(p.getName()))
            {     
                // Finishing only removes the name. The checkpoint map is not cleared.
                players.remove(p.getName());
                
                sendConfigMessage(p, "finish");
               
                return;
            } 
            
            // Fell into the void: leave the course and go to the respawn point
            else if (y <= 0 && players.contains(p.getName()))
            {
                players.remove(p.getName());
                
                // These keys match the map written by the respawn subcommand.
                String world = getConfig().getString("respawn.world");
                
                double xr = getConfig().getDouble("respawn.x");
                
                double yr = getConfig().getDouble("respawn.y");
                
                double zr = getConfig().getDouble("respawn.z");
                
                float yaw = (float) getConfig().getDouble("respawn.yaw");
                
                float pitch = (float) getConfig().getDouble("respawn.pitch");
                
                Location locs = new Location(Bukkit.getWorld(world), xr, yr, zr, yaw, pitch);
                
                p.teleport(locs);
                
                sendConfigMessage(p, "respawned");
                
                return;
            }
        }
        
        // The height is not checked. Any stone plate whose truncated x/z equals the stored column
        // starts the course.
        if (loc.getBlock().getType().equals(Material.STONE_PLATE) && x == x1 && z == z1)
        {       
            if (players.contains(p.getName()))
            {
                return;
            }
            
            players.add(p.getName());
            
            sendConfigMessage(p, "parkourjoin");
            
            return;
        }
    }
    
    
    private void sendConfigMessage(CommandSender toSend, String text, String... args) {
        // MessageFormat treats single quotes as escapes, so an apostrophe in a Settings message
        // must be written twice.
        MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
        String message = format.format(args);
        // The & codes are translated after formatting, so codes inside the arguments are converted
        // too.
        toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
    }
}
