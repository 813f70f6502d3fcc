// Stand-in for Bukkit's Scoreboard: its objectives, and the lines of the one in the sidebar.
package org.bukkit.scoreboard;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Scoreboard {
    private final List<Objective> objectives = new ArrayList<>();

    public Objective registerNewObjective(String name, String criteria) {
        Objective o = new Objective();
        objectives.add(o);
        return o;
    }

    /** The sidebar's title, then its entries from the highest score down. */
    public List<String> getSidebar() {
        List<String> lines = new ArrayList<>();
        for (Objective o : objectives) {
            if (o.slot == DisplaySlot.SIDEBAR) {
                lines.add(o.getDisplayName());
                List<Map.Entry<String, Integer>> e = new ArrayList<>(o.scores.entrySet());
                e.sort((a, b) -> b.getValue() - a.getValue());
                for (Map.Entry<String, Integer> s : e) {
                    lines.add(s.getKey());
                }
            }
        }
        return lines;
    }
}
