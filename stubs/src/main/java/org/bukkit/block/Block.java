// Stand-in for Bukkit's Block: a world's block at whole coordinates, with its type and, for signs,
// its four lines.
package org.bukkit.block;

import org.bukkit.Location;
import org.bukkit.Material;
import org.bukkit.World;

public class Block {
    private final World world;
    private final int x, y, z;
    private Material type = Material.AIR;
    final String[] lines = {"", "", "", ""};

    public Block(World world, int x, int y, int z) {
        this.world = world;
        this.x = x;
        this.y = y;
        this.z = z;
    }

    public World getWorld() {
        return world;
    }

    public Material getType() {
        return type;
    }

    public void setType(Material type) {
        this.type = type;
        if (!isSign()) {
            java.util.Arrays.fill(lines, "");
        }
    }

    public boolean isSign() {
        return type == Material.WALL_SIGN || type == Material.SIGN_POST;
    }

    public Location getLocation() {
        return new Location(world, x, y, z);
    }

    /** A sign's state for a sign block, a plain state for any other. */
    public BlockState getState() {
        return isSign() ? new Sign(this) : new BlockState(this);
    }
}
