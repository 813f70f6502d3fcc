/*
 * Runs a lottery on a Bukkit server: players pay Vault economy money for one ticket each, an
 * operator sets a prize and starts a draw, and any prize money that would push the winner past a
 * configured balance cap goes into a per-player bank. State lives both in memory (the counters,
 * maps and parallel lists) and in three YAML files, players.yml, tickets.yml and bank.yml, and
 * each change to a file's configuration is saved before the command returns. onEnable must run
 * first, because it loads the config, the economy and the files. onPlayerJoin puts a returning
 * ticket holder back into memory, and onCommand handles every /lottery subcommand, taking all
 * player-facing text from Settings entries through sendConfigMessage.
 */
package me.neo.lottery;

import io.netty.util.internal.ThreadLocalRandom;

import java.io.File;
import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.command.Command;
import org.bukkit.command.CommandSender;
import org.bukkit.configuration.file.FileConfiguration;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.java.JavaPlugin;

public class system extends JavaPlugin implements Listener
{
	
	/**
	 * Balance cap read from Settings.maxcash; a withdraw or a prize payout never takes a player's
	 * economy balance above it.
	 */
	int max;
	
	/**
	 * Tickets sold this round, mirrored in Tickets.bought; start refuses to draw while it is zero
	 * or less.
	 */
	int bought;

	/**
	 * Prize for the next draw; zero means no prize is set, so start refuses, and every draw resets
	 * it to zero.
	 */
	int winnings;
	
	/**
	 * Parallel to possiblewinneruuid: index i of both lists is the same player, so a draw picks
	 * one index and uses the name for economy calls and the UUID for the bank.
	 */
	ArrayList<String> possiblewinner = new ArrayList<String>();
	
	ArrayList<UUID> possiblewinneruuid = new ArrayList<UUID>();
	
	String prefix;
	
	/**
	 * Name of the last drawn winner; once it is set, the check subcommand shows this name to every
	 * player instead of their own ticket.
	 */
	String winner;
	
 	Boolean start;
 	
 	/**
 	 * In-memory copy of bank amounts by UUID, filled on demand from bank.yml; playermap and
 	 * ticketmap below map player name to ticket number and back.
 	 */
 	HashMap<UUID,Integer> bankmap;
 	HashMap<String,Integer> playermap;
 	HashMap<Integer,String> ticketmap;
 	
 	File playersfile;
    FileConfiguration players;
    
    File ticketfile;
    FileConfiguration ticket;
    
    File bankfile;
    FileConfiguration bank;
 	
	@Override
	public void onEnable() 
	{
		
		if (!setupEconomy() ) {
	        getLogger().severe(String.format("[%s] - Disabled due to no Vault dependency found!", getDescription().getName()));
	        getServer().getPluginManager().disablePlugin(this);
	    }
		
		getConfig().options().copyDefaults();
 		
 		// Writes the bundled config.yml when none exists yet, so the Settings reads below find
 		// values.
 		saveDefaultConfig();
 		
 		max = getConfig().getInt("Settings.maxcash");
 		
 		prefix = ChatColor.translateAlternateColorCodes('&', getConfig().getString("Settings.prefix"));
 		
 		getServer().getPluginManager().registerEvents(this, this);
 		
 		getCommand("lottery").setExecutor(this);
 		
 		// loadConfiguration returns an empty configuration when the file is missing, and the save
 		// right after it creates the file in the data folder.
 		playersfile = new File(getDataFolder(), "players.yml");
        
        players = YamlConfiguration.loadConfiguration(playersfile);
        
        savePlayers();
        
        ticketfile = new File(getDataFolder(), "tickets.yml");
        
        ticket = YamlConfiguration.loadConfiguration(ticketfile);
        
        saveTickets();
        
        bankfile = new File(getDataFolder(), "bank.yml");
        
        bank = YamlConfiguration.loadConfiguration(bankfile);
        
        saveBank();
 		
        // Only the sold count is restored at startup; the ticket maps start empty and are filled
        // again as holders join.
        bought = ticket.getInt("Tickets.bought");
        
        playermap = new HashMap<String,Integer>();
        
        bankmap = new HashMap<UUID,Integer>();
        
        ticketmap = new HashMap<Integer,String>();
	}
	

	private void savePlayers() 
	{
		try 
		{
			players.save(playersfile);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}

	
	private void saveTickets() 
	{
		try 
		{
			ticket.save(ticketfile);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private void saveBank() 
	{
		try 
		{
			bank.save(bankfile);
		} 
		catch (IOException e) 
		{
			e.printStackTrace();
		}
	}
	
	private static Economy econ = null;

	
	/**
	 * Returns true only when the Vault plugin is loaded and some plugin has registered an Economy
	 * provider, which is then kept in the static econ field for balance checks and payments.
	 */
	private boolean setupEconomy() {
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
	
	@EventHandler
	public void onPlayerJoin(PlayerJoinEvent e)
	{
		Player p = e.getPlayer();
		
		// Re-reads the counter in case it is still zero after startup.
		if(bought == 0)
		{
			bought = ticket.getInt("Tickets.bought");
		}
		
		if(winnings == 0)
		{
			// The prize is stored as the raw text of the winnings argument, so it is parsed back
			// into an int here.
			if(ticket.get("Tickets.winnings") != null)
			{
				String s = ticket.getString("Tickets.winnings");
				
				System.out.println("Ticket winning "+s);
				
				winnings = Integer.parseInt(s);
				
				p.sendMessage("Winnings: "+winnings);	
			}
		}
		
		// Ticket holders are keyed by player name in players.yml, not by UUID.
		if(players.getString("Players."+p.getName()+".ticket") != null)
		{
			int ticketnumber = players.getInt("Players."+p.getName()+".ticket");
			
			playermap.put(p.getName(), ticketnumber);
			
			ticketmap.put(ticketnumber, p.getName());
			
			// The UUID check stops a player who joins more than once, or who bought this session,
			// from being added to the draw lists twice.
			if(!possiblewinneruuid.contains(p.getUniqueId()))
			{
				possiblewinner.add(p.getName());
				possiblewinneruuid.add(p.getUniqueId());
			}
			System.out.println("Data for "+p.getName()+" succesfully loaded!");
		}
		
		sendConfigMessage(p, "joinmsg");
	}
	

	public boolean onCommand(CommandSender sender, Command cmd, String label, String[] args)
	{
		
		// Non-player senders are ignored; the method always returns true, so Bukkit never prints
		// the command's usage text.
		if (!(sender instanceof Player)) return true;

		Player p = (Player) sender;
		
		if(args.length == 0)
		{		
			if(p.isOp())
			{
				help(p);
				
				helpAdmin(p);
			}
			else
			{
				help(p);
			}
		}
		else
		{
			if(args[0].equals("help"))
			{
				if(p.isOp())
				{
					help(p);
				
					helpAdmin(p);
				}
				else
				{
					help(p);
				}
			}
			else
			{
				if(args[0].equals("bank"))
				{
					// The stored amount in bank.yml replaces the cached value each time, so this
					// report follows the file.
					if(bank.getString("Bank."+p.getUniqueId()+".amount") != null)
					{
						bankmap.put(p.getUniqueId(), bank.getInt("Bank."+p.getUniqueId()+".amount"));
					}
					
					if(!(bankmap.containsKey(p.getUniqueId())))
					{
						sendConfigMessage(p, "nobank");
						
						return true;
					}
					
					sendConfigMessage(p, "bank", String.valueOf(bankmap.get(p.getUniqueId())));
					
				}
				else
				{
					if(args[0].equals("withdraw"))
					{
						// The cache is only filled here when it has no entry yet for this player.
						if(bank.getString("Bank."+p.getUniqueId()+".amount") != null && bankmap.get(p.getUniqueId()) == null)
						{
							bankmap.put(p.getUniqueId(), bank.getInt("Bank."+p.getUniqueId()+".amount"));
							
							p.sendMessage("Bank Loaded.");
						}
						
						if(!(bankmap.containsKey(p.getUniqueId())))
						{
							sendConfigMessage(p, "nobank");
							
							return true;
						}
						
						if(args.length != 2)
						{
							sendConfigMessage(p, "withsyntax");
							
							return true;
						}
						
						// number is the stored bank amount and money is what would remain after
						// the withdrawal, for example 500 stored minus 200 requested leaves 300.
						int number = bank.getInt("Bank."+p.getUniqueId()+".amount");
						
						int money;
						
						try
						{
							money = number - Integer.valueOf(args[1]);
						}
						catch(NumberFormatException e)
						{
							sendConfigMessage(p, "number");
							
							return true;
						}
						
						// Requests above the cached amount are refused before any payment.
						if(Integer.valueOf(args[1]) > bankmap.get(p.getUniqueId()))
						{
							sendConfigMessage(p, "lackofmoney",String.valueOf(bankmap.get(p.getUniqueId())));
							
							return true;
						}
						
						if(Integer.valueOf(args[1]) > 0 && bankmap.get(p.getUniqueId()) <= 0)
						{
							sendConfigMessage(p, "lackofmoney",String.valueOf(bankmap.get(p.getUniqueId())));
							
							return true;
						}
						
						// With max 1000, a balance of exactly 1000 gets maxed, and a balance of
						// 900 asking for 200 reaches 1100 and gets overdrawn.
						if(econ.getBalance(p.getName()) == max)
						{
							sendConfigMessage(p, "maxed");
							
							return true;
						}
						
						if(econ.getBalance(p.getName()) + Integer.valueOf(args[1]) > max)
						{
							sendConfigMessage(p, "overdrawn");
							
							return true;
						}
						
						if(money < 0)
						{
							// A negative remainder pays out the whole stored amount and empties
							// the bank.
							econ.depositPlayer(p.getName(), bank.getInt("Bank."+p.getUniqueId()+".amount"));

							sendConfigMessage(p, "withdrawn",String.valueOf(bank.getInt("Bank."+p.getUniqueId()+".amount")),String.valueOf(0));
								
							bank.set("Bank."+p.getUniqueId()+".amount", 0);
							
							saveBank();							
						}
						else
						{
							int amount = bank.getInt("Bank."+p.getUniqueId()+".amount");
							
							// total is the amount paid out: 500 stored minus 300 remaining pays
							// 200, and the bank keeps 300.
							int total = amount - money;
							
							econ.depositPlayer(p.getName(), total);
							
							bank.set("Bank."+p.getUniqueId()+".amount", money);
						
							saveBank();
						
							sendConfigMessage(p, "withdrawn",String.valueOf(total),String.valueOf(money));
						}
						
						// Brings the cache back in line with the amount just saved.
						bankmap.put(p.getUniqueId(), bank.getInt("Bank."+p.getUniqueId()+".amount"));
					}
					else
					{
						if(args[0].equals("winnings") && p.isOp())
						{
							try
							{
								// Parsing first makes sure only a valid integer is stored, even
								// though it is saved as text.
								winnings = Integer.parseInt(args[1]);
							}
							catch(NumberFormatException e)
							{
								sendConfigMessage(p, "number");
								
								return true;
							}
							
							ticket.set("Tickets.winnings", args[1]);
							
							saveTickets();
							
							sendConfigMessage(p, "winnings");
						}
						else
						{
							if(args[0].equals("buy"))
							{
								// One ticket per player name per round.
								if(playermap.containsKey(p.getName()))
								{
									sendConfigMessage(p, "alreadybought",String.valueOf(playermap.get(p.getName())));
									
									return true;
								}
								
								if(bank.getString("Bank."+p.getUniqueId()+".amount") != null && bankmap.get(p.getUniqueId()) == null)
								{
									bankmap.put(p.getUniqueId(), bank.getInt("Bank."+p.getUniqueId()+".amount"));
									
									p.sendMessage("Bank Loaded "+bankmap.get(p.getUniqueId()));
								}
								
								// A player with a positive bank cannot buy while
								// Settings.bankisbank is the string false.
								if(bankmap.get(p.getUniqueId()) != null && bankmap.get(p.getUniqueId()) > 0)
								{
									if(getConfig().getString("Settings.bankisbank").equals("false"))
									{
										sendConfigMessage(p, "emptybank");
										
										return true;
									}
								}
									
								
								int price = getConfig().getInt("Settings.ticketprice");
								
								// The economy balance is cut to an int before it is compared with
								// the price.
								int money = (int) econ.getBalance(p.getName());
								
								if(money < price)
								{
									sendConfigMessage(p, "nomoney");
									
									return true;
								}
								else
								{
									// The upper bound is exclusive, so numbers run from 1000000 to
									// 9999998, always seven digits.
									int ticketnumber = ThreadLocalRandom.current().nextInt(1000000, 9999999);
									
									playermap.put(p.getName(), ticketnumber);
									
									ticketmap.put(ticketnumber, p.getName());
									
									players.set("Players."+p.getName()+".ticket", ticketnumber);
									
									savePlayers();
									
									ticket.set("Tickets."+ticketnumber+".name", p.getName());
									
									saveTickets();
									
									// The new count is saved by the saveTickets call after the
									// draw lists are updated.
									bought = bought + 1;
									
									ticket.set("Tickets.bought", bought);
									
									possiblewinner.add(p.getName());
									possiblewinneruuid.add(p.getUniqueId());
									saveTickets();
									
									// Money is taken only after the ticket is recorded in memory
									// and on disk.
									econ.withdrawPlayer(p.getName(), price);
									
									sendConfigMessage(p, "bought",   String.valueOf(ticketnumber));
								}
							}
							else
							{
								if(args[0].equals("check"))
								{
									if(winner == null)
									{
										if(playermap.containsKey(p.getName()))
										{
											sendConfigMessage(p, "numbercheck", String.valueOf(playermap.get(p.getName())));
										}
										else
										{
											sendConfigMessage(p, "noticket");
										}
									}
									else
									{
										sendConfigMessage(p, "winner", winner);
									}
								}
								else
								{
									if(args[0].equals("start") && p.isOp())
									{
										if(winnings == 0)
										{
											sendConfigMessage(p, "nowinnings");
											
											return true;
										}
										
										// Only players who bought or rejoined since the plugin was
										// enabled are in possiblewinner.
										if(bought <= 0 || possiblewinner.isEmpty())
										{
											sendConfigMessage(p, "failstart");
											
											return true;
										}
										
										for(Player op : Bukkit.getOnlinePlayers())
										{
											sendConfigMessage(op, "start");
										}
										
										Random r = new Random();
										
										// Coin flip: decides whether this round has a winner at all
										int who = r.nextInt(2);
										
										if(who == 1)
										{
											int length = possiblewinner.size();
											
											// Every listed ticket holder has the same chance.
											int win = r.nextInt(length);
											
											winner = possiblewinner.get(win);
									    	
											// The winning ticket must be read before the Players
											// section is cleared further down.
											int winningnumber = players.getInt("Players."+possiblewinner.get(win)+".ticket");
											
											for(Player op : Bukkit.getOnlinePlayers())
											{
												sendConfigMessage(op, "broadcastmsg", possiblewinner.get(win),String.valueOf(winningnumber));
											}
											
											// Clearing the whole Tickets section also removes the
											// stored prize and the ticket names; the count is then
											// written back as zero.
											ticket.set("Tickets", null);
											
											ticket.set("Tickets.bought", 0);
											
											bought = 0;
											
											saveTickets();
											
											players.set("Players", null);
											
											savePlayers();
											
											int money = (int) econ.getBalance(possiblewinner.get(win));
											
											// With max 1000, a balance of 800 and a prize of 500,
											// the total is 1300: the player gets 200, and the 300
											// overflow goes to the bank.
											int amount = money + winnings;
											
											if(amount > max)
											{
												econ.depositPlayer(possiblewinner.get(win), max - money);
												
												int banksalary = amount - max;
												
												// When bankisbank is false, the overflow replaces
												// any earlier bank amount instead of being added to
												// it.
												if(getConfig().getString("Settings.bankisbank").equals("false"))
												{
													bank.set("Bank."+possiblewinneruuid.get(win)+".amount",banksalary);
													saveBank();
												}
												else
												{
													int bankamount = bank.getInt("Bank."+possiblewinneruuid.get(win)+".amount");
													
													bank.set("Bank."+possiblewinneruuid.get(win)+".amount", bankamount + banksalary);
													saveBank();
												}
												
												// The cache holds only this round's overflow; the
												// bank subcommand re-reads the file.
												bankmap.put(possiblewinneruuid.get(win), banksalary);	
											}
											else
											{
												econ.depositPlayer(possiblewinner.get(win), winnings);
											}
											
											winnings = 0;
									    	
											bought = 0;
											
									    	// New collections replace the old ones, which resets
									    	// the round for the next sales.
									    	playermap = new HashMap<String,Integer>();
									    	
									    	ticketmap = new HashMap<Integer,String>();
									    	
									    	possiblewinner = new ArrayList<String>();
									    	
									    	possiblewinneruuid = new ArrayList<UUID>();
									    	
										}
										else
										{
											// No winner: tickets and prize are cleared without any
											// payout.
											for(Player op : Bukkit.getOnlinePlayers())
											{
												sendConfigMessage(op, "nowinner");
											}
											
											ticket.set("Tickets", null);
											
											ticket.set("Tickets.bought", 0);
											
											saveTickets();
											
											players.set("Players", null);
											
											savePlayers();
											
											winnings = 0;
									    	
											bought = 0;
											
									    	playermap = new HashMap<String,Integer>();
									    	
									    	ticketmap = new HashMap<Integer,String>();
									    	
									    	possiblewinner = new ArrayList<String>();
									    	
									    	possiblewinneruuid = new ArrayList<UUID>();
										}
									}
								}
							}
						}
					}
				}
			}
		}
		return true;
	}
	
	private void helpAdmin(Player p)
	{		
		// Each configured line is sent after & colour codes are translated; help below does the
		// same for the player list.
		List<String> rules = getConfig().getStringList("Settings.helpadmin");
		
		for(String s : rules)
		{	
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',s));
		}
	}
	
	private void help(Player p)
	{
		List<String> rules = getConfig().getStringList("Settings.help");
		
		for(String s : rules)
		{	
			p.sendMessage(ChatColor.translateAlternateColorCodes('&',s));
		}
	}
	
	/**
	 * Fills the {0}, {1} placeholders of Settings.<text> from args in order, then translates
	 * colours and adds the prefix; MessageFormat treats single quotes as escapes, so an apostrophe
	 * in a template must be written twice.
	 */
	private void sendConfigMessage(CommandSender toSend, String text, String... args)
	{
		MessageFormat format = new MessageFormat(this.getConfig().getString("Settings."+text));
		
		String message = format.format(args);
		
		toSend.sendMessage(prefix + " " + ChatColor.translateAlternateColorCodes('&', message));
	}
}
