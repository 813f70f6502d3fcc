// Stand-in for Bukkit's Color: the named colours that fireworks use.
package org.bukkit;

public final class Color {
    public static final Color AQUA = new Color("AQUA"), BLACK = new Color("BLACK"), BLUE = new Color("BLUE"),
            FUCHSIA = new Color("FUCHSIA"), GRAY = new Color("GRAY"), GREEN = new Color("GREEN"),
            OLIVE = new Color("OLIVE"), ORANGE = new Color("ORANGE"), YELLOW = new Color("YELLOW"),
            RED = new Color("RED"), WHITE = new Color("WHITE"), TEAL = new Color("TEAL"), LIME = new Color("LIME"),
            NAVY = new Color("NAVY"), SILVER = new Color("SILVER");

    private final String name;

    private Color(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        // The constant's name, where Bukkit's Color prints its RGB value.
        return name;
    }
}
