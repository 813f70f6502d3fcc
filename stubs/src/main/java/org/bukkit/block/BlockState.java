// Stand-in for Bukkit's BlockState: a copy of a block's state, written back with update().
package org.bukkit.block;

import org.bukkit.Location;

public class BlockState {
    final Block block;

    BlockState(Block block) {
        this.block = block;
    }

    public Location getLocation() {
        return block.getLocation();
    }

    /**
     * Writes nothing back, unlike Bukkit.
     */
    public boolean update() {
        return true;
    }
}
