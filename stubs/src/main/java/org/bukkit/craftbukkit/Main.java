// The launcher that plays the server: it makes the stand-in server with world "world", loads each
// plugin jar from its plugin.yml with a class loader of its own, enables them with Vault present,
// and then carries out typed lines, one player's or the console's action a line (see README.md).
package org.bukkit.craftbukkit;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.milkbowl.vault.economy.Economy;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.block.Block;
import org.bukkit.craftbukkit.v1_12_R1.entity.CraftPlayer;
import org.bukkit.entity.AbstractHorse;
import org.bukkit.entity.Creature;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Horse;
import org.bukkit.entity.Item;
import org.bukkit.entity.LivingEntity;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.block.SignChangeEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityTargetEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.ClickType;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.player.PlayerDropItemEvent;
import org.bukkit.event.player.PlayerInteractEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerMoveEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.event.vehicle.VehicleExitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.inventory.ShapedRecipe;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.java.JavaPlugin;
import org.bukkit.plugin.java.PluginClassLoader;

import com.vexsoftware.votifier.model.Vote;
import com.vexsoftware.votifier.model.VotifierEvent;

public class Main {
    public final Server server;
    public final World world;
    public final Economy economy = new Economy();
    private final File folder;
    private final Map<String, Player> known = new HashMap<>();
    private final List<JavaPlugin> plugins = new ArrayList<>();

    /** A server in that folder; with vault, a plugin named "Vault" and its economy are present. */
    public Main(File folder, PrintStream echo, boolean vault) {
        this.folder = folder;
        server = new Server(echo);
        world = server.getWorld("world");
        if (vault) {
            server.getPluginManager().addPlugin(new Plugin() {
                public String getName() {
                    return "Vault";
                }

                public boolean isEnabled() {
                    return true;
                }
            });
            server.getServicesManager().register(Economy.class, economy);
        }
    }

    /** Loads each plugin (a jar or a folder of classes with its plugin.yml), then enables them all. */
    public static Main start(File folder, PrintStream echo, boolean vault, File... jars) throws Exception {
        Main host = new Main(folder, echo, vault);
        host.world.load(new File(folder, "world.txt"));
        for (File jar : jars) {
            host.load(jar);
        }
        for (JavaPlugin p : host.plugins) {
            host.server.getPluginManager().enablePlugin(p);
            host.server.print("[" + p.getName() + "] " + (p.isEnabled() ? "enabled" : "disabled"));
        }
        return host;
    }

    public JavaPlugin load(File jar) throws Exception {
        PluginClassLoader loader = new PluginClassLoader(jar.toURI().toURL(), Main.class.getClassLoader());
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) {
            throw new IllegalArgumentException(jar + " has no plugin.yml");
        }
        PluginDescriptionFile desc;
        try (InputStream in = yml.openStream()) {
            desc = new PluginDescriptionFile(in);
        }
        JavaPlugin p = (JavaPlugin) Class.forName(desc.getMain(), true, loader).getDeclaredConstructor().newInstance();
        p.init(server, desc, new File(folder, "plugins/" + desc.getName()), loader);
        server.getPluginManager().addPlugin(p);
        plugins.add(p);
        return p;
    }

    public void stop() {
        for (JavaPlugin p : plugins) {
            server.getPluginManager().disablePlugin(p);
        }
        try {
            folder.mkdirs();
            world.save(new File(folder, "world.txt"));
        } catch (IOException e) {
            server.report("saving the world", e);
        }
    }

    /** The online player of that name; a name seen for the first time, or offline, joins first. */
    public Player player(String name) {
        Player p = known.get(name);
        if (p == null) {
            p = new CraftPlayer(name, world.getSpawnLocation());
            known.put(name, p);
        }
        if (server.getPlayer(name) == null) {
            server.setOnline(p, true);
            call(new PlayerJoinEvent(p));
        }
        return p;
    }

    private boolean call(Event e) {
        server.getPluginManager().callEvent(e);
        return e instanceof Cancellable && ((Cancellable) e).isCancelled();
    }

    private Entity entity(String id) {
        for (Entity e : new ArrayList<>(world.entities)) {
            if (String.valueOf(e.getEntityId()).equals(id)) {
                return e;
            }
        }
        throw new IllegalArgumentException("no entity " + id);
    }

    private Block block(String[] w, int i) {
        return world.getBlockAt(Integer.parseInt(w[i]), Integer.parseInt(w[i + 1]), Integer.parseInt(w[i + 2]));
    }

    /** Carries out one typed line; what goes wrong is reported and the server goes on. */
    public void type(String line) {
        try {
            act(line.trim());
        } catch (Exception e) {
            server.report("line '" + line + "'", e);
        }
    }

    private void act(String line) {
        int colon = line.indexOf(": ");
        if (colon > 0 && line.substring(0, colon).matches("\\w+")) {
            String who = line.substring(0, colon), what = line.substring(colon + 2);
            if (who.equals("console")) {
                server.dispatchCommand(server.getConsoleSender(), what);
            } else {
                player(who).chat(what);
            }
            return;
        }
        String[] w = line.split("\\s+");
        Player p = w.length > 1 && !w[0].matches("block|spawn|kill|forget|wait|hurt") ? player(w[1]) : null;
        switch (w[0]) {
            case "join":
                break;
            case "quit":
                call(new PlayerQuitEvent(p));
                server.setOnline(p, false);
                break;
            case "op":
                p.setOp(true);
                break;
            case "perm":
                p.permissions.add(w[2]);
                break;
            case "money":
                economy.depositPlayer(p.getName(), Double.parseDouble(w[2]));
                break;
            case "give": {
                ItemStack item = new ItemStack(Material.valueOf(w[2].toUpperCase()), w.length > 3 ? Integer.parseInt(w[3]) : 1);
                if (w.length > 4) {
                    p.getInventory().setItem(Integer.parseInt(w[4]), item);
                } else {
                    p.getInventory().addItem(item);
                }
                break;
            }
            case "hold":
                p.getInventory().setHeldItemSlot(Integer.parseInt(w[2]));
                break;
            case "goto": {
                Location from = p.getLocation();
                Location to = new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]), Double.parseDouble(w[4]),
                        from.getYaw(), from.getPitch());
                p.teleport(to);
                if (call(new PlayerMoveEvent(p, from, to.clone()))) {
                    p.teleport(from);
                }
                break;
            }
            case "block":
                block(w, 1).setType(Material.valueOf(w[4].toUpperCase()));
                break;
            case "look":
                p.lookingAt = block(w, 2).getLocation();
                break;
            case "write": {
                Block b = block(w, 2);
                if (!b.isSign()) {
                    b.setType(Material.WALL_SIGN);
                }
                String[] lines = Arrays.copyOf(line.split("\\s+", 6)[5].split("\\|", -1), 4);
                for (int i = 0; i < 4; i++) {
                    lines[i] = lines[i] == null ? "" : lines[i];
                }
                SignChangeEvent e = new SignChangeEvent(b, p, lines);
                if (!call(e)) {
                    org.bukkit.block.Sign s = (org.bukkit.block.Sign) b.getState();
                    for (int i = 0; i < 4; i++) {
                        s.setLine(i, e.getLine(i));
                    }
                    s.update();
                }
                break;
            }
            case "break": {
                Block b = block(w, 2);
                if (!call(new BlockBreakEvent(b, p))) {
                    b.setType(Material.AIR);
                }
                break;
            }
            case "rightclick": {
                ItemStack held = p.getInventory().getItem(p.getInventory().getHeldItemSlot());
                Block b = w.length > 4 ? block(w, 2) : null;
                if (call(new PlayerInteractEvent(p, b != null ? Action.RIGHT_CLICK_BLOCK : Action.RIGHT_CLICK_AIR, held, b))) {
                    server.print("use by " + p.getName() + " cancelled");
                }
                break;
            }
            case "click": {
                Inventory top = p.getOpenInventory() != null ? p.getOpenInventory() : p.getInventory();
                Inventory clicked = w.length > 4 && w[4].equals("own") ? p.getInventory() : top;
                int slot = Integer.parseInt(w[2]);
                if (!call(new InventoryClickEvent(p, top, clicked, slot, ClickType.valueOf(w[3].toUpperCase())))) {
                    clicked.setItem(slot, null);
                }
                break;
            }
            case "drop": {
                PlayerInventory inv = p.getInventory();
                ItemStack held = inv.getItem(inv.getHeldItemSlot());
                if (held == null) {
                    break;
                }
                inv.setItem(inv.getHeldItemSlot(), null);
                Item item = world.add(new Item(p.getLocation(), held));
                if (call(new PlayerDropItemEvent(p, item))) {
                    item.remove();
                    inv.addItem(held);
                }
                break;
            }
            case "hurt": {
                Entity e = server.getPlayer(w[1]) != null ? server.getPlayer(w[1]) : entity(w[1]);
                // Each hurt takes one point of health, where Bukkit's damage event carries an
                // amount that listeners can change.
                if (call(new EntityDamageEvent(e))) {
                    server.print("damage to " + name(e) + " cancelled");
                } else if (e instanceof LivingEntity) {
                    ((LivingEntity) e).setHealth(Math.max(0, ((LivingEntity) e).getHealth() - 1));
                    server.print(name(e) + " is hurt");
                }
                break;
            }
            case "die": {
                List<ItemStack> drops = new ArrayList<>();
                for (ItemStack i : p.getInventory().getContents()) {
                    if (i != null) {
                        drops.add(i);
                    }
                }
                p.setDead(true);
                call(new PlayerDeathEvent(p, drops));
                p.getInventory().clear();
                for (ItemStack i : drops) {
                    world.add(new Item(p.getLocation(), i));
                }
                for (Entity e : new ArrayList<>(world.entities)) {
                    if (e instanceof Creature && ((Creature) e).getTarget() == p
                            && !call(new EntityTargetEvent(e, EntityTargetEvent.TargetReason.TARGET_DIED))) {
                        ((Creature) e).setTarget(null);
                    }
                }
                break;
            }
            case "ride":
                entity(w[2]).setPassenger(p);
                break;
            case "dismount":
                if (p.getVehicle() != null && !call(new VehicleExitEvent(p.getVehicle()))) {
                    p.getVehicle().eject();
                }
                break;
            case "spawn": {
                Entity e = world.spawnEntity(new Location(world, Double.parseDouble(w[2]), Double.parseDouble(w[3]),
                        Double.parseDouble(w[4])), EntityType.valueOf(w[1].toUpperCase()));
                server.print("spawned " + e.getType() + " " + e.getEntityId());
                break;
            }
            case "kill": {
                Entity e = entity(w[1]);
                if (e instanceof LivingEntity) {
                    ((LivingEntity) e).setKiller(w.length > 2 ? player(w[2]) : null);
                    e.setDead(true);
                    // The death event gets an empty drop list, where Bukkit passes the drops the
                    // entity would leave.
                    call(new EntityDeathEvent((LivingEntity) e, new ArrayList<ItemStack>()));
                }
                e.remove();
                break;
            }
            case "forget": {
                Entity e = entity(w[1]);
                if (!call(new EntityTargetEvent(e, EntityTargetEvent.TargetReason.FORGOT_TARGET)) && e instanceof Creature) {
                    ((Creature) e).setTarget(null);
                }
                break;
            }
            case "vote":
                call(new VotifierEvent(new Vote(w[1], w[2])));
                break;
            case "wait":
                server.getScheduler().advance(Long.parseLong(w[1]));
                break;
            case "show":
                show(p);
                break;
            case "entities":
                for (Entity e : world.entities) {
                    server.print(describe(e));
                }
                break;
            case "recipes":
                for (ShapedRecipe r : server.recipes) {
                    server.print("recipe " + r.getResult() + " from " + String.join("/", r.getShape()) + " " + r.getIngredientMap());
                }
                break;
            default:
                server.print("unknown action: " + line);
        }
    }

    private static String name(Entity e) {
        return e instanceof Player ? ((Player) e).getName() : e.getType() + " " + e.getEntityId();
    }

    private static String place(Location l) {
        return l.getWorld().getName() + " " + l.getX() + "," + l.getY() + "," + l.getZ();
    }

    private void show(Player p) {
        server.print(p.getName() + " at " + place(p.getLocation()) + ", " + p.getGameMode() + ", level " + p.getLevel()
                + ", velocity " + p.getVelocity() + ", balance " + economy.getBalance(p.getName()) + ", riding "
                + (p.getVehicle() == null ? "nothing" : name(p.getVehicle())) + ", holding slot "
                + p.getInventory().getHeldItemSlot());
        showSlots("inventory", p.getInventory());
        if (p.getOpenInventory() != null) {
            showSlots("open \"" + p.getOpenInventory().getName() + "\"", p.getOpenInventory());
        }
        if (p.getScoreboard() != null) {
            server.print("sidebar: " + String.join(" | ", p.getScoreboard().getSidebar()));
        }
        List<String> hidden = new ArrayList<>();
        for (Player h : p.hidden) {
            hidden.add(h.getName());
        }
        server.print("hidden: " + hidden + ", last title: " + p.lastTitle);
    }

    private void showSlots(String what, Inventory inv) {
        StringBuilder b = new StringBuilder(what + ":");
        for (int i = 0; i < inv.getSize(); i++) {
            if (inv.getItem(i) != null) {
                b.append(" [").append(i).append("] ").append(inv.getItem(i));
            }
        }
        server.print(b.toString());
    }

    private static String describe(Entity e) {
        StringBuilder b = new StringBuilder("#" + e.getEntityId() + " " + e.getType() + " at " + place(e.getLocation()));
        if (e.getCustomName() != null) {
            b.append(", name ").append(e.getCustomName());
        }
        if (e instanceof AbstractHorse) {
            AbstractHorse h = (AbstractHorse) e;
            b.append(", owner ").append(h.getOwner() == null ? "none" : h.getOwner().getName()).append(", tamed ").append(h.isTamed())
                    .append(", jump ").append(h.getJumpStrength()).append(", speed ")
                    .append(h.getAttribute(org.bukkit.attribute.Attribute.GENERIC_MOVEMENT_SPEED).getBaseValue());
        }
        if (e instanceof Horse) {
            b.append(", colour ").append(((Horse) e).getColor()).append(", style ").append(((Horse) e).getStyle());
        }
        if (e instanceof LivingEntity) {
            b.append(", health ").append(((LivingEntity) e).getHealth()).append("/").append(((LivingEntity) e).getMaxHealth());
        }
        if (e instanceof Creature && ((Creature) e).getTarget() != null) {
            b.append(", target ").append(name(((Creature) e).getTarget()));
        }
        if (e instanceof Item) {
            b.append(", ").append(((Item) e).getItemStack());
        }
        if (e.getPassenger() != null) {
            b.append(", rider ").append(name(e.getPassenger()));
        }
        return b.toString();
    }

    /** java -jar stubs.jar <server folder> <plugin jar>...: then one action a line on standard input. */
    public static void main(String[] args) throws Exception {
        // Takes the folder and plugin jars from the arguments, then action lines from standard
        // input until "stop", where CraftBukkit's Main parses server options and starts a
        // Minecraft server that loads plugins from its plugins folder.
        File[] jars = new File[args.length - 1];
        for (int i = 1; i < args.length; i++) {
            jars[i - 1] = new File(args[i]);
        }
        Main host = start(new File(args[0]), System.out, true, jars);
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        for (String line; (line = in.readLine()) != null && !line.trim().equals("stop");) {
            if (!line.trim().isEmpty() && !line.startsWith("#")) {
                host.type(line);
            }
        }
        host.stop();
        host.server.print("stopped");
    }
}
