/*
 * Vault plugin entry that needs an economy provider; without one it disables itself before loading
 * anything. It loads English and Dutch message files and playerdata.yml, reads menu settings, and
 * registers the worth command and its own listeners. Breaking a block opens a chooser menu built
 * from GuiItems, and a privatebank action there opens a bank menu built from GuiWithdrawBalance.
 * In the bank, left and shift-left clicks withdraw 1 or 10 of the clicked block. Right and
 * shift-right clicks deposit 1 or 10 from the inventory, and stored counts are saved per player
 * UUID. Menus are recognised only by title.
 */
package me.neo.MT;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.HashMap;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.Material;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class Main extends JavaPlugin implements Listener {

	/*
	 * Config
	 */
	String bankchooseTitle;
	/**
	 * Colour-translated title that onInventoryClick compares against to recognise the bank menu.
	 */
	String privatebanktitle;
	String language;
	/**
	 * Upper bound of the GuiItems indices scanned, 0 to totalItems-1, by both bankchoose and the
	 * chooser click handler.
	 */
	int totalItems;
	/**
	 * Size of the chooser inventory; Bukkit only accepts a multiple of 9 here.
	 */
	int guislots;
	/**
	 * Serves both as the bank inventory size and as the number of GuiWithdrawBalance indices
	 * scanned by openPrivateBank and onPlayerJoin.
	 */
	int privateguislot;
	
	/*
	 * Language data
	 */
	HashMap<UUID, String> playerlanguage = new HashMap<>();

	File msgenFile;
	FileConfiguration msgen;
	
	File msgdutchFile;
	FileConfiguration msgdu;
	
	/*
	 * Player data for block storage
	 */
	File pFile;
	/**
	 * Stored counts, keyed as the player UUID, then blocklist, then the block name.
	 */
	FileConfiguration players;
	
	
	public static Main me;
	
	/**
	 * Static so Commands can reach it as Main.econ; setupEconomy sets it during onEnable.
	 */
	public static Economy econ = null;
	
	@Override
	public void onEnable() {
		getConfig().options().copyDefaults();
		saveDefaultConfig();
		
		//Economy
		if (!setupEconomy()) {
		    // Returning here leaves files, settings, the command and listeners unset once the
		    // plugin is disabled.
		    getLogger().severe(String.format("[%s] - Disabled due to no Vault/Economy dependency found!", getDescription().getName()));
		    getServer().getPluginManager().disablePlugin(this);
		    return;
		}
		
		//Message language data english
		msgenFile = new File(getDataFolder(), "messageenglish.yml");
		msgen = YamlConfiguration.loadConfiguration(msgenFile);
		// Saving straight after loading creates the file if it is absent, so the Messages check in
		// saveMsgEn can fill it from the bundled resource.
		saveMsgEn();
		
		//Message language data dutch
		msgdutchFile = new File(getDataFolder(), "messagedutch.yml");
		msgdu = YamlConfiguration.loadConfiguration(msgdutchFile);
		saveDutch();
		
		//Player data
		pFile = new File(getDataFolder(), "playerdata.yml");
		players = YamlConfiguration.loadConfiguration(pFile);
		savePlayer();

		
		//Load config
		load();
		
		// The command and listeners are wired only after load, since clicks compare against the
		// titles it sets.
		getCommand("worth").setExecutor(new Commands(this));
		PluginManager pm = Bukkit.getPluginManager();
		pm.registerEvents(this, this);
		
	}
	private void savePlayer() {
		try
		{
			players.save(pFile);
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void saveDutch() {
		try
		{
			msgdu.save(msgdutchFile);
			if(msgdu.getString("Messages") == null) {
				// When the file on disk has no Messages section it is overwritten with the bundled
				// copy, which is then read in.
				saveResource("messagedutch.yml", true);
				msgdu = YamlConfiguration.loadConfiguration(msgdutchFile);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	/**
	 * Works like saveDutch, for the English message file.
	 */
	private void saveMsgEn() {
		try
		{
			msgen.save(msgenFile);
			if(msgen.getString("Messages") == null) {
				saveResource("messageenglish.yml", true);
				msgen = YamlConfiguration.loadConfiguration(msgenFile);
			}
		}catch (IOException e) {
			e.printStackTrace();
		}
	}
	private void load() {
		// Colour codes are translated here so the title equals the inventory name compared in
		// onInventoryClick.
		bankchooseTitle = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.bankchoosetitle"));
		System.out.println("Title " + bankchooseTitle);
		language = getConfig().getString("Settings.language");
		totalItems = getConfig().getInt("GuiItems.totalitems");
		guislots = getConfig().getInt("GuiItems.slots");
		privatebanktitle = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.privateguititle"));
		privateguislot = getConfig().getInt("GuiWithdrawBalance.slots");
	}
	/**
	 * Returns false when Vault is not installed or no Economy service is registered; either case
	 * makes onEnable disable the plugin.
	 */
	private boolean setupEconomy()
    {
        if (getServer().getPluginManager().getPlugin("Vault") == null) {
            return false;
        }
        RegisteredServiceProvider<Economy> rsp = getServer().getServicesManager().getRegistration(Economy.class);
        if (rsp == null) {
            return false;
        }
        econ = rsp.getProvider();
        return econ != null;
    }
	public static Main get() {
		return me;
	}
	@EventHandler
	public void onBlockBreak(BlockBreakEvent e) {
		Player p  = e.getPlayer();
		p.sendMessage("hey");
		// The break event is not cancelled; the block still breaks and the chooser opens on top.
		bankchoose(p);
	}
	/**
	 * Each index with a block entry becomes one named icon at its configured slot, and indices
	 * without one are skipped. For example, block 'chest' is upper-cased to look up CHEST.
	 */
	public void bankchoose(Player p) {
		 Inventory inventory = Bukkit.createInventory(null, guislots, bankchooseTitle);
		for(int i = 0; i < totalItems; i++) {
			if(getConfig().getString("GuiItems." + i + ".block") != null) {
			p.sendMessage(getConfig().getString("GuiItems." + i + ".block").toUpperCase());
		ItemStack pv = new ItemStack(Material.getMaterial(getConfig().getString("GuiItems." + i + ".block").toUpperCase()));
		int invslot = getConfig().getInt("GuiItems." + i + ".slot");
		ItemMeta m = pv.getItemMeta();
		m.setDisplayName(ChatColor.translateAlternateColorCodes('&', getConfig().getString("GuiItems." + i + ".name")));
		pv.setItemMeta(m);
		inventory.setItem(invslot, pv);
			}
		}
		p.openInventory(inventory);
	
	}
	@EventHandler
	public void onInventoryClick(InventoryClickEvent e) {
			if(e.getInventory().getName().equalsIgnoreCase(this.bankchooseTitle)) {
				// Cancelling keeps icons from being taken out of the menu.
				e.setCancelled(true);
				Player p = (Player) e.getWhoClicked();
				// Clicks in the player's own inventory or outside the window are cancelled too, so
				// items cannot be moved while the menu is open.
				if(e.getClickedInventory() == null || e.getClickedInventory().equals(p.getInventory())) {
					e.setCancelled(true);
					return;
				}
				if(e.getCurrentItem() == null||
						e.getCurrentItem().getType().equals(Material.AIR)){
				return;
					
				}
				int slot = e.getSlot();
				// The clicked slot is matched against every entry's slot, and the loop stops at
				// the first match whose action is privatebank or businessbank.
				for(int i = 0; i < totalItems; i++) {
					p.sendMessage("Test " + getConfig().getString("GuiItems." + i + ".block"));
					if(getConfig().getInt("GuiItems." + i + ".slot") == slot) {
						String action = getConfig().getString("GuiItems." + i + ".action");
						p.sendMessage("Action is " + action);
						if(action.equals("privatebank")) {
							p.sendMessage("Private bank");
							openPrivateBank(p);
							break;
						}
						if(action.equals("businessbank")) {
							p.sendMessage("Businessbank");
							p.closeInventory();
							break;
						}
						
					}
					
				}
				
		}
		// Title match, case-insensitive, for the bank menu opened by openPrivateBank.
		if(e.getInventory().getName().equalsIgnoreCase(this.privatebanktitle)) {
			e.getWhoClicked().sendMessage("hey");
			e.setCancelled(true);
			Player p = (Player) e.getWhoClicked();
			if(e.getClickedInventory() == null || e.getClickedInventory().equals(p.getInventory())) {
				e.setCancelled(true);
				return;
			}
			if(e.getCurrentItem() == null||
					e.getCurrentItem().getType().equals(Material.AIR)){
			return;
				
			}
			// Lower-cased so it matches the blocklist keys; for example, DIAMOND becomes diamond.
			String item = e.getCurrentItem().getType().name().toLowerCase();
			p.sendMessage("Item is " + item);
			ClickType action = e.getClick();
			if(action.equals(ClickType.LEFT)) {
				//Check how many of the item are stored
				int amount = this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item);
				if(amount <= 0) {
					return;
				}
				if(amount > 0) {
					amount--;
					// The count is saved before the item is given; what addItem cannot fit in a
					// full inventory is added back to it.
					this.players.set(p.getUniqueId().toString() + ".blocklist." + item, amount);
					savePlayer();
					ItemStack i = new ItemStack(Material.getMaterial(item.toUpperCase()));
					// addItem returns what did not fit. For example, 5 stored and one withdrawn
					// saves 4, and with a full inventory the one left over restores 5.
					for(ItemStack left : p.getInventory().addItem(i).values()) {
						this.players.set(p.getUniqueId().toString() + ".blocklist." + item, amount + left.getAmount());
						savePlayer();
					}
					// Reopening rebuilds the menu so the icon shows the new count.
					openPrivateBank(p);
					
				}
				
			}
			if(action.equals(ClickType.SHIFT_LEFT)) {
				//Check how many of the item are stored
				int amount = this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item);
				// At least 10 must be stored; for example, 12 stored leaves 2 after the
				// withdrawal.
				if(amount < 10) {
					return;
				}
				
					amount -= 10;
					this.players.set(p.getUniqueId().toString() + ".blocklist." + item, amount);
					savePlayer();
					ItemStack i = new ItemStack(Material.getMaterial(item.toUpperCase()), 10);
					for(ItemStack left : p.getInventory().addItem(i).values()) {
						this.players.set(p.getUniqueId().toString() + ".blocklist." + item, amount + left.getAmount());
						savePlayer();
					}
					openPrivateBank(p);
				
			}
			if(action.equals(ClickType.RIGHT)) {
				// Deposits one from the first slot, 0 to 35, holding the clicked block. For
				// example, a stack of 64 becomes 63 and the stored count rises by 1.
				for(int i = 0; i < 36; i++) {
					ItemStack slot = p.getInventory().getItem(i);
					if(slot != null) {
					int am = slot.getAmount();
				String items = p.getInventory().getItem(i).getType().name();
				if(item.equalsIgnoreCase(items)) {
				ItemStack itemstack = new ItemStack(Material.getMaterial(item.toUpperCase()), am - 1);
				p.getInventory().setItem(i, itemstack);
				p.updateInventory();
				this.players.set(p.getUniqueId().toString() + ".blocklist." + item, this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item) + 1);
				savePlayer();
				
				openPrivateBank(p);
				break;
				}
				}
				}
				
				
			}
			if(action.equals(ClickType.SHIFT_RIGHT)) {
				// Deposits 10 from the first stack of the clicked block holding at least 10. For
				// example, with stacks of 5 then 20, the 5 is passed over, the 20 becomes 10, and
				// the count rises by 10.
				for(int i = 0; i < 36; i++) {
					ItemStack slot = p.getInventory().getItem(i);
					if(slot != null) {
					int am = slot.getAmount();
					// A stack of the clicked block holding fewer than 10 is passed over, as are other
					// materials.
					if(am < 10 && item.equalsIgnoreCase(slot.getType().name())){
						continue;
						
					}
					
				String items = p.getInventory().getItem(i).getType().name();
				if(item.equalsIgnoreCase(items)) {
				ItemStack itemstack = new ItemStack(Material.getMaterial(item.toUpperCase()), am - 10);
				p.getInventory().setItem(i, itemstack);
				p.updateInventory();
				this.players.set(p.getUniqueId().toString() + ".blocklist." + item, this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item) + 10);
				savePlayer();
				
				openPrivateBank(p);
				// Returning ends the scan after one stack, as break does for a single deposit.
				return;
				}
				}
				}
				
			}
			
				
			
			
		}
	}
	/**
	 * Builds a fresh menu on every call, showing each configured block as a stack sized to the
	 * player's stored count.
	 */
	public void openPrivateBank(Player p) {
		Inventory inventory = Bukkit.createInventory(null, privateguislot, privatebanktitle);
		
			for(int i = 0; i < privateguislot; i++) {
				String item  = getConfig().getString("GuiWithdrawBalance." + i + ".block");
				p.sendMessage("Items is " + item);
				int amount;
				// A count of 0 is shown as 1 so the icon still appears in the menu.
				if(this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item) == 0) {
					amount = 1;
				}else amount = this.players.getInt(p.getUniqueId().toString() + ".blocklist." + item);
				if(getConfig().getString("GuiWithdrawBalance." + i + ".block") != null) {
					ItemStack pv = new ItemStack(Material.getMaterial(getConfig().getString("GuiWithdrawBalance." + i + ".block").toUpperCase()), amount);
					int invslot = getConfig().getInt("GuiWithdrawBalance." + i + ".slot");
					inventory.setItem(invslot, pv);
						}
				
				
				
			}
			p.openInventory(inventory);
		
		
	}
	/*
	 * Language system with message arguments
	 */
	public void sendPlayerConfigMessage(Player p, String text, String... args) {
		// A player with no playerlanguage entry gets the config language: dutch picks the Dutch
		// file, and anything else picks English. MessageFormat fills {0}-style placeholders from
		// args, so 'Worth: {0}' with 128 gives 'Worth: 128'.
		String message;
		if(playerlanguage.get(p.getUniqueId()) == null) {
			if(language.equals("dutch")) {
					
				MessageFormat format = new MessageFormat(msgdu.getString("Messages." + text));
	message = format.format(args);				
			}
			else {
				MessageFormat format = new MessageFormat(msgen.getString("Messages." + text));
	message = format.format(args);				
			}
		} else if(playerlanguage.get(p.getUniqueId()).equals("dutch")){
			
			MessageFormat format = new MessageFormat(msgdu.getString("Messages." + text));
message = format.format(args);
		}else {
			MessageFormat format = new MessageFormat(msgen.getString("Messages." + text));
message = format.format(args);
		}
	
		// Colour codes are translated after formatting, so argument text is translated too.
		p.sendMessage(ChatColor.translateAlternateColorCodes('&', message));
		
	}
	
	/*
	 * Create missing blocklist entries for the player on join
	 */
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e) {
		Player p = e.getPlayer();
		// Adds a 0 count for each configured bank block the player lacks, so existing counts are
		// kept and each new entry is saved at once.
		for(int i = 0; i < privateguislot; i++) {
				if(getConfig().getString("GuiWithdrawBalance." + i + ".block") != null) {
					String item = 		getConfig().getString("GuiWithdrawBalance." + i + ".block");
					if(this.players.getString(p.getUniqueId().toString() + ".blocklist." + item) == null) {
						this.players.set(p.getUniqueId().toString() + ".blocklist." + item, 0);
						savePlayer();
					}
				}
					
			
		}
	}
	
}
