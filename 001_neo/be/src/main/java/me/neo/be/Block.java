/*
 * Runs the plugin's lobby behaviour. On enable it reads its settings from the plugin config into
 * fields, then registers itself both as the executor of the rocket command and as an event
 * listener. Players start a rocket ride either with the command or by right-clicking the named
 * item, and both paths share the inuse name list as a cooldown that a delayed task clears. Other
 * handlers cancel player damage and unpermitted block breaks, keep the named item from being
 * dropped, and launch anyone standing on a pressure plate placed over a redstone block.
 */
package me.neo.be;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Color;
import org.bukkit.FireworkEffect;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.entity.Firework;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.FireworkMeta;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.util.Vector;

public class Block extends JavaPlugin implements Listener {

	/**
	 * Names of players whose rocket is still on cooldown. Both launch paths add a name here and a
	 * task removes it 100 ticks later, so a player whose name is already present is refused with
	 * the wait message.
	 */
	List<String> inuse = new ArrayList<String>();
	Integer explode;
	Integer slot;
	Integer sec;
	Boolean onJoin;
	Boolean drop;
	/**
	 * Item id from the config, either a bare number or number:data; giveItem may rewrite it, and
	 * onInteract compares it as a string.
	 */
	private String id;
	String name;
	String prefix;

	/**
	 * Settings are read only here, so config edits take effect only after the plugin is enabled
	 * again. saveDefaultConfig writes the bundled config only when none exists yet, and ampersand
	 * colour codes become chat colours for the prefix and the item name.
	 */
	public void onEnable() {
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
		explode = getConfig().getInt("Settings.explode");
		slot = getConfig().getInt("Settings.slot");
		sec = getConfig().getInt("Settings.sec");
		onJoin = getConfig().getBoolean("Settings.onjoin");
		drop = getConfig().getBoolean("Settings.drop");
		id = getConfig().getString("Settings.id");
		name = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.name"));
		getCommand("rocket").setExecutor(this);
		getServer().getPluginManager().registerEvents(this, this);
	}

	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		if (onJoin) {
			Player p = e.getPlayer();
			p.getInventory().clear();
			giveItem(p);
		}
	}
	
	private void giveItem(Player p) {
		Integer itemId = null;
		// With a colon only the part before it is used, so 7:2 gives item 7. A bare value is
		// parsed and written back, so a config value of 007 becomes 7 in id.
		if (id.split(":").length > 1) {
			itemId = Integer.parseInt(id.split(":")[0]);
		} else {
			itemId = Integer.parseInt(id);
			id = String.valueOf(itemId);
		}
		ItemStack i = new ItemStack(itemId);
		ItemMeta m = i.getItemMeta();
		m.setDisplayName(name);
		i.setItemMeta(m);
		p.getInventory().setItem(slot, i);
		i = new ItemStack(Material.COMPASS);
		m = i.getItemMeta();
		m.setDisplayName(ChatColor.AQUA + "Server Selector");
		i.setItemMeta(m);
		p.getInventory().addItem(i);
		p.updateInventory();
	}
	
	@EventHandler
	public void onDrop(PlayerDropItemEvent e) {
		Player p = e.getPlayer();
		// Items without a display name can never match the configured name, and returning here
		// also keeps equalsIgnoreCase off a null.
		if (e.getItemDrop().getItemStack().getItemMeta().getDisplayName() == null) return;
		if (!drop) {
			if (e.getItemDrop().getItemStack().getItemMeta().getDisplayName().equalsIgnoreCase(name)) {
				if (e.getItemDrop().getItemStack().getItemMeta().getDisplayName() != null) {
					// When dropping is off, the dropped entity is deleted and its item is put back
					// in the slot, which keeps the item in the inventory.
					e.getItemDrop().remove();
					p.getInventory().setItem(slot, e.getItemDrop().getItemStack());
				}
			}
		}
	}

	public boolean onCommand(final CommandSender sender, final Command cmd, final String label, final String[] args) {
		// Non-player senders are ignored, since the launch needs a location and a passenger.
		if (!(sender instanceof Player)) return true;
		if (label.equals("rocket")) {
			final Player p = (Player) sender;
			if (!p.hasPermission("rocket.command")) {
				sendConfigMessage(p, "nopermission");
				return true;
			}
			if (inuse.contains(p.getName())) {
				sendConfigMessage(p, "wait");
				return true;
			}
			inuse.add(p.getName());
			final Location loc = p.getLocation();
			firework(p, loc);
			// The delay is 100 server ticks, about five seconds at the normal 20 ticks per second,
			// after which the name leaves inuse and the player may launch again.
			Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
				@Override
				public void run() {
					inuse.remove(p.getName());
				}
			}, 100L);
			// Five more fireworks with no passenger go off at the same spot for show.
			for(int i = 0; i < 5; i++) {
				displayFirework(loc);
			}
			
		}
		return true;
	}

	@EventHandler
	public void onInteract(PlayerInteractEvent e) {
		final Player p = e.getPlayer();
		// The item path runs only when the configured id is exactly this string; a bare number, as
		// giveItem writes back, never matches it.
		if (!id.equals("401:0")) return;
		if (p.getInventory().getItemInMainHand() == null) return;
		if (p.getInventory().getItemInMainHand().getType().equals(Material.FIREWORK)) {
			if (e.getItem().getItemMeta().getDisplayName() != null) {
				if (e.getItem().getItemMeta().getDisplayName().equalsIgnoreCase(name)) {
					if (inuse.contains(p.getName())) {
						sendConfigMessage(p, "wait");
						e.setCancelled(true);
						return;
					}
					// Cancelling stops the held firework from being used normally, so only the
					// plugin's ridden firework flies.
					e.setCancelled(true);
					inuse.add(p.getName());
					final Location loc = p.getLocation();
					firework(p, loc);
					Bukkit.getScheduler().scheduleSyncDelayedTask(this, new Runnable() {
						@Override
						public void run() {
							inuse.remove(p.getName());
						}
					}, 100L);
					for(int i = 0; i < 5; i++) {
						displayFirework(loc);
					}
				}
			}
		} else if (p.getInventory().getItemInMainHand().getType().equals(Material.COMPASS)) {
			// Any compass in the main hand, named or not, makes the player run this menu command.
			p.performCommand("deluxemenu open example");
		}
	}
	
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p = e.getPlayer();
		// Without the permission every block break by that player is cancelled and the player is
		// told why.
		if (!p.hasPermission("hub.manage")) {
			sendConfigMessage(p, "nopermission");
			e.setCancelled(true);
		}
	}

	private void firework(Player p, Location loc) {
		// The firework spawns at the block's location, the corner of the block the player stands
		// in, not at the exact player position.
		Firework fw = loc.getBlock().getWorld().spawn(loc.getBlock().getLocation(), Firework.class);
		Random r = new Random();
		FireworkMeta meta = fw.getFireworkMeta();
		// nextInt(5)+1 gives 1..5, one type each.
		int fType = r.nextInt(5) + 1;
		FireworkEffect.Type type;
		switch(fType) {
			case 1:
			default:
				type = FireworkEffect.Type.BALL;
				break;
			case 2:
				type = FireworkEffect.Type.BALL_LARGE;
				break;
			case 3:
				type = FireworkEffect.Type.STAR;
				break;
			case 4:
				type = FireworkEffect.Type.BURST;
				break;
			case 5:
				type = FireworkEffect.Type.CREEPER;
				break;
		}
		// Colour indices run 1 to 16, and both 1 and 16 reach AQUA in getColour, so AQUA comes up
		// 2 times in 16 and each other colour 1 in 16.
		int c1i = r.nextInt(16) + 1;
		int c2i = r.nextInt(16) + 1;
		Color c1 = getColour(c1i);
		Color c2 = getColour(c2i);
		FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(c1).withFade(c2).with(type).trail(r.nextBoolean()).build();
		meta.addEffect(effect);
		int power = r.nextInt(2) + 1;
		meta.setPower(power);
		fw.setFireworkMeta(meta);
		// Seating the player on the firework is what carries them up with it.
		fw.setPassenger(p);
	}

	private Color getColour(int c) {
		switch(c) {
			case 2:
				return Color.BLACK;
			case 3:
				return Color.BLUE;
			case 4:
				return Color.FUCHSIA;
			case 5:
				return Color.GRAY;
			case 6:
				return Color.GREEN;
			case 7:
				return Color.OLIVE;
			case 8:
				return Color.ORANGE;
			case 9:
				return Color.YELLOW;
			case 10:
				return Color.RED;
			case 11:
				return Color.WHITE;
			case 12:
				return Color.TEAL;
			case 13:
				return Color.LIME;
			case 14:
				return Color.NAVY;
			case 15:
				return Color.SILVER;
			case 1:
			default:
				return Color.AQUA;
		}
	}

	private void displayFirework(Location loc) {
		Firework fw = loc.getBlock().getWorld().spawn(loc.getBlock().getLocation(), Firework.class);
		Random r = new Random();
		FireworkMeta meta = fw.getFireworkMeta();
		int fType = r.nextInt(5) + 1;
		FireworkEffect.Type type;
		switch(fType) {
			case 1:
			default:
				type = FireworkEffect.Type.BALL;
				break;
			case 2:
				type = FireworkEffect.Type.BALL_LARGE;
				break;
			case 3:
				type = FireworkEffect.Type.STAR;
				break;
			case 4:
				type = FireworkEffect.Type.BURST;
				break;
			case 5:
				type = FireworkEffect.Type.CREEPER;
				break;
		}
		int c1i = r.nextInt(16) + 1;
		int c2i = r.nextInt(16) + 1;
		Color c1 = getColour(c1i);
		Color c2 = getColour(c2i);
		FireworkEffect effect = FireworkEffect.builder().flicker(r.nextBoolean()).withColor(c1).withFade(c2).with(type).trail(r.nextBoolean()).build();
		meta.addEffect(effect);
		int power = r.nextInt(2) + 1;
		meta.setPower(power);
		fw.setFireworkMeta(meta);
	}

	@EventHandler
	public void onPlayerDamage(EntityDamageEvent e) {
		// Every kind of damage to a player is cancelled; other entities are left alone.
		if (!(e.getEntity() instanceof Player)) return;
		e.setCancelled(true);
	}
	/**
	 * The text under Settings plus the given key is used as a MessageFormat pattern, so
	 * placeholders such as {0} are filled from args in order; colour codes are translated after
	 * formatting, and the prefix and a space go in front.
	 */
	public void sendConfigMessage(CommandSender toSend, String text, String... args) {
		MessageFormat format = new MessageFormat(getConfig().getString("Settings." + text));
		String message = format.format(args);
		toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}

	@EventHandler
	public void onPlayerMove(PlayerMoveEvent e) {
		Player p = e.getPlayer();
		Location loc = e.getPlayer().getLocation();
		// Launch pad: stone pressure plate on top of a redstone block
		if ((loc.getBlock().getType().equals(Material.STONE_PLATE)) && (loc.add(0.0D, -1.0D, 0.0D).getBlock().getType().equals(Material.REDSTONE_BLOCK))) {
			// The look direction times 6 gives the horizontal push; the next line keeps its x and
			// z and sets the vertical part to 4. Looking flat along x gives (6, 0, 0), then (6, 4,
			// 0).
			p.setVelocity(p.getLocation().getDirection().multiply(6));
			p.setVelocity(new Vector(p.getVelocity().getX(), 4, p.getVelocity().getZ()));
		}
	}
}
