// Stand-in for Bukkit's Player: name, id, permissions, messages received, inventory, place, game
// mode, velocity, level, hidden players, scoreboard, metadata and what the player looks at.
package org.bukkit.entity;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import org.bukkit.Bukkit;
import org.bukkit.ChatColor;
import org.bukkit.GameMode;
import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.block.Block;
import org.bukkit.command.CommandSender;
import org.bukkit.event.player.AsyncPlayerChatEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.PlayerInventory;
import org.bukkit.metadata.MetadataValue;
import org.bukkit.scoreboard.Scoreboard;
import org.bukkit.util.Vector;

public class Player extends LivingEntity implements CommandSender {
    private final String name;
    private final UUID uuid;
    public final Set<String> permissions = new HashSet<>();
    public final List<String> messages = new ArrayList<>();
    public final Set<Player> hidden = new LinkedHashSet<>();
    private final PlayerInventory inventory = new PlayerInventory(this);
    private final Map<String, List<MetadataValue>> metadata = new HashMap<>();
    private boolean op;
    private GameMode gameMode = GameMode.SURVIVAL;
    private Vector velocity = new Vector(0, 0, 0);
    private int level;
    private Scoreboard scoreboard;
    private Inventory open;
    public Location lookingAt;
    public String lastTitle;

    public Player(String name, Location location) {
        super(EntityType.PLAYER, location);
        this.name = name;
        this.uuid = UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    public String getName() {
        return name;
    }

    public UUID getUniqueId() {
        return uuid;
    }

    @Override
    public void sendMessage(String message) {
        // Keeps the text without colour codes and prints it to the console instead of sending it
        // to a client.
        String text = ChatColor.stripColor(message);
        messages.add(text);
        Bukkit.getServer().print("[" + name + "] " + text);
    }

    @Override
    public boolean hasPermission(String node) {
        // Op passes every node here, whereas in Bukkit an op is still denied a node set to false.
        return op || permissions.contains(node);
    }

    public boolean isOp() {
        return op;
    }

    public void setOp(boolean op) {
        this.op = op;
    }

    public PlayerInventory getInventory() {
        return inventory;
    }

    public void updateInventory() {
    }

    public void openInventory(Inventory inv) {
        open = inv;
    }

    public Inventory getOpenInventory() {
        return open;
    }

    public void closeInventory() {
        open = null;
    }

    public GameMode getGameMode() {
        return gameMode;
    }

    public void setGameMode(GameMode mode) {
        gameMode = mode;
    }

    public Vector getVelocity() {
        return velocity;
    }

    public void setVelocity(Vector v) {
        velocity = v;
    }

    public int getLevel() {
        return level;
    }

    public void setLevel(int level) {
        this.level = level;
    }

    public void hidePlayer(Player other) {
        hidden.add(other);
    }

    public void showPlayer(Player other) {
        hidden.remove(other);
    }

    public Scoreboard getScoreboard() {
        return scoreboard;
    }

    public void setScoreboard(Scoreboard scoreboard) {
        this.scoreboard = scoreboard;
    }

    /**
     * Replaces every value under the key, while Bukkit keeps one value for each owning plugin.
     */
    public void setMetadata(String key, MetadataValue value) {
        List<MetadataValue> list = new ArrayList<>();
        list.add(value);
        metadata.put(key, list);
    }

    public List<MetadataValue> getMetadata(String key) {
        List<MetadataValue> list = metadata.get(key);
        return list == null ? new ArrayList<MetadataValue>() : list;
    }

    /**
     * Ignores both the transparent set and the distance, giving the block at lookingAt or else at
     * the player's own location.
     */
    public Block getTargetBlock(Set<Material> transparent, int maxDistance) {
        return (lookingAt != null ? lookingAt : getLocation()).getBlock();
    }

    public Block getTargetBlock(HashSet<Byte> transparent, int maxDistance) {
        return getTargetBlock((Set<Material>) null, maxDistance);
    }

    /** A line starting with "/" is a command (with the preprocess event); other text is chat. */
    public void chat(String message) {
        if (message.startsWith("/")) {
            Bukkit.getServer().playerCommand(this, message);
            return;
        }
        AsyncPlayerChatEvent e = new AsyncPlayerChatEvent(this, message);
        Bukkit.getServer().getPluginManager().callEvent(e);
        if (!e.isCancelled()) {
            String line = String.format(e.getFormat(), name, e.getMessage());
            for (Player p : Bukkit.getOnlinePlayers()) {
                p.sendMessage(line);
            }
        }
    }

    public boolean performCommand(String line) {
        return Bukkit.getServer().dispatchCommand(this, line);
    }
}
