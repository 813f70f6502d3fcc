// Stand-in for mcMMO's ExperienceAPI: levels kept per player and skill, under one level cap that
// is this stand-in's setting (system property mcmmo.levelcap, 1000 unless set).
package com.gmail.nossr50.api;

import java.util.HashMap;
import java.util.Map;

import org.bukkit.entity.Player;

public final class ExperienceAPI {
    private static final Map<String, Integer> LEVELS = new HashMap<>();

    private ExperienceAPI() {
    }

    private static String key(Player p, String skill) {
        return p.getUniqueId() + "." + skill.toLowerCase();
    }

    public static int getLevel(Player p, String skill) {
        Integer l = LEVELS.get(key(p, skill));
        return l == null ? 0 : l;
    }

    public static void addLevel(Player p, String skill, int levels) {
        LEVELS.put(key(p, skill), getLevel(p, skill) + levels);
    }

    /**
     * Skill is ignored: one cap, unlike mcMMO's per-skill caps.
     */
    public static int getLevelCap(String skill) {
        return Integer.getInteger("mcmmo.levelcap", 1000);
    }
}
