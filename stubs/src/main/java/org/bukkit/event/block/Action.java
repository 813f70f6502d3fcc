// Stand-in for Bukkit's interact Action.
package org.bukkit.event.block;

public enum Action {
    RIGHT_CLICK_BLOCK, RIGHT_CLICK_AIR, PHYSICAL
}
