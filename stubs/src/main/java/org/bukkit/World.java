// Stand-in for Bukkit's World: blocks at whole coordinates (AIR until set) and the entities in it.
package org.bukkit;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
import org.bukkit.block.Sign;
import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.entity.EntitySpawnEvent;

public class World {
    private final String name;
    private final Map<String, Block> blocks = new HashMap<>();
    public final List<Entity> entities = new ArrayList<>();

    public World(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public Location getSpawnLocation() {
        // Fixed at 0.5, 64, 0.5, where Bukkit gives the spawn that was set for the world.
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        Block b = blocks.get(key);
        // Any position not set before is AIR, where a Bukkit world has its terrain.
        if (b == null) {
            b = new Block(this, x, y, z);
            blocks.put(key, b);
        }
        return b;
    }

    /** Writes the blocks that are not air, with a sign's lines, one a line, for the next start. */
    public void save(File file) throws IOException {
        List<String> lines = new ArrayList<>();
        for (Map.Entry<String, Block> e : blocks.entrySet()) {
            Block b = e.getValue();
            if (b.getType() != Material.AIR) {
                lines.add(e.getKey() + "," + b.getType() + (b.isSign() ? "\t" + String.join("\t", ((Sign) b.getState()).getLines()) : ""));
            }
        }
        Files.write(file.toPath(), lines, StandardCharsets.UTF_8);
    }

    public void load(File file) throws IOException {
        for (String line : file.isFile() ? Files.readAllLines(file.toPath(), StandardCharsets.UTF_8) : new ArrayList<String>()) {
            String[] text = line.split("\t", -1), at = text[0].split(",");
            Block b = getBlockAt(Integer.parseInt(at[0]), Integer.parseInt(at[1]), Integer.parseInt(at[2]));
            b.setType(Material.valueOf(at[3]));
            if (b.isSign()) {
                Sign s = (Sign) b.getState();
                for (int i = 0; i < 4; i++) {
                    s.setLine(i, text[i + 1]);
                }
                s.update();
            }
        }
    }

    public Entity spawnEntity(Location loc, EntityType type) {
        // The entity is listed before the spawn event and kept whatever listeners do; Bukkit skips
        // a spawn whose event is cancelled.
        return add(type.create(loc));
    }

    public <T extends Entity> T spawn(Location loc, Class<T> kind) {
        for (EntityType t : EntityType.values()) {
            if (t.kind == kind) {
                return kind.cast(spawnEntity(loc, t));
            }
        }
        throw new IllegalArgumentException("Cannot spawn " + kind);
    }

    public <T extends Entity> T add(T e) {
        entities.add(e);
        Bukkit.getServer().getPluginManager().callEvent(new EntitySpawnEvent(e));
        return e;
    }
}
