// Stand-in for Bukkit's Horse, with its colour and style.
package org.bukkit.entity;

import org.bukkit.Location;

public class Horse extends AbstractHorse {
    public enum Color {
        WHITE, CREAMY, CHESTNUT, BROWN, BLACK, GRAY, DARK_BROWN
    }

    public enum Style {
        NONE, WHITE, WHITEFIELD, WHITE_DOTS, BLACK_DOTS
    }

    /**
     * Fixed here, while a horse spawned by the server gets a random colour and style.
     */
    private Color color = Color.BROWN;
    private Style style = Style.NONE;

    public Horse(EntityType type, Location location) {
        super(type, location);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
    }

    public Style getStyle() {
        return style;
    }

    public void setStyle(Style style) {
        this.style = style;
    }
}
