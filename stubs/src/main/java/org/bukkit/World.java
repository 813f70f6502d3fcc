// Stand-in for Bukkit's World: blocks at whole coordinates (AIR until set) and the entities in it.
package org.bukkit;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.bukkit.block.Block;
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
        return new Location(this, 0.5, 64, 0.5);
    }

    public Block getBlockAt(int x, int y, int z) {
        String key = x + "," + y + "," + z;
        Block b = blocks.get(key);
        if (b == null) {
            b = new Block(this, x, y, z);
            blocks.put(key, b);
        }
        return b;
    }

    public Entity spawnEntity(Location loc, EntityType type) {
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
