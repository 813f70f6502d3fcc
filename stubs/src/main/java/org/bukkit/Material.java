// Stand-in for Bukkit's Material: the materials that the plugins and their yml files name, with
// their numeric item ids.
package org.bukkit;

public enum Material {
    AIR(0), STONE(1), DIRT(3), COBBLESTONE(4), STATIONARY_WATER(9), STATIONARY_LAVA(11),
    SAND(12), LOG(17), WOOL(35), GOLD_BLOCK(41),
    CHEST(54), SIGN_POST(63), WALL_SIGN(68), STONE_PLATE(70), WOOD_PLATE(72),
    ENDER_CHEST(130), GOLD_PLATE(147), IRON_PLATE(148), REDSTONE_BLOCK(152), CONCRETE(251),
    APPLE(260), DIAMOND(264), IRON_INGOT(265), GOLD_INGOT(266), GOLD_PICKAXE(285), GOLDEN_APPLE(322), SIGN(323),
    MINECART(328), SADDLE(329), BOAT(333), SLIME_BALL(341), STORAGE_MINECART(342), POWERED_MINECART(343),
    COMPASS(345), BED(355), COOKIE(357), EMERALD(388), FIREWORK(401), EXPLOSIVE_MINECART(407),
    HOPPER_MINECART(408), BOAT_SPRUCE(444), BOAT_BIRCH(445), BOAT_JUNGLE(446), BOAT_ACACIA(447), BOAT_DARK_OAK(448);

    private final int id;

    Material(int id) {
        this.id = id;
    }

    public static Material getMaterial(String name) {
        try {
            return name == null ? null : valueOf(name);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }

    public static Material getMaterial(int id) {
        for (Material m : values()) {
            if (m.id == id) {
                return m;
            }
        }
        return null;
    }
}
