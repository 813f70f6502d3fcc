// Stand-in for Bukkit's ConfigurationSection: values under dotted paths, with the root's defaults
// behind them. Keys are text whatever YAML made of them; a Map that is set is kept as a section.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class ConfigurationSection {
    private final Map<String, Object> map = new LinkedHashMap<>();
    private final ConfigurationSection root;
    private final String path;
    protected ConfigurationSection defaults;

    protected ConfigurationSection() {
        root = this;
        path = "";
    }

    private ConfigurationSection(ConfigurationSection root, String path) {
        this.root = root;
        this.path = path;
    }

    private Object own(String p) {
        int dot = p.indexOf('.');
        if (dot < 0) {
            return map.get(p);
        }
        Object s = map.get(p.substring(0, dot));
        return s instanceof ConfigurationSection ? ((ConfigurationSection) s).own(p.substring(dot + 1)) : null;
    }

    public Object get(String p) {
        Object v = own(p);
        if (v == null && root.defaults != null) {
            v = root.defaults.own(path.isEmpty() ? p : path + "." + p);
        }
        return v;
    }

    public void set(String p, Object value) {
        int dot = p.indexOf('.');
        if (dot >= 0) {
            String key = p.substring(0, dot);
            Object s = map.get(key);
            if (!(s instanceof ConfigurationSection)) {
                if (value == null) {
                    return;
                }
                s = new ConfigurationSection(root, path.isEmpty() ? key : path + "." + key);
                map.put(key, s);
            }
            ((ConfigurationSection) s).set(p.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(p);
        } else if (value instanceof Map) {
            ConfigurationSection s = new ConfigurationSection(root, path.isEmpty() ? p : path + "." + p);
            for (Map.Entry<?, ?> e : ((Map<?, ?>) value).entrySet()) {
                s.set(String.valueOf(e.getKey()), e.getValue());
            }
            map.put(p, s);
        } else {
            map.put(p, value);
        }
    }

    public String getString(String p) {
        Object v = get(p);
        return v == null ? null : v.toString();
    }

    public int getInt(String p) {
        // Truncates the double, so the text "2.7" gives 2, where Bukkit's getInt gives 0 for text
        // that is not a whole number.
        return (int) getDouble(p);
    }

    public double getDouble(String p) {
        Object v = get(p);
        if (v instanceof Number) {
            return ((Number) v).doubleValue();
        }
        try {
            return v == null ? 0 : Double.parseDouble(v.toString());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    public boolean getBoolean(String p) {
        Object v = get(p);
        return v instanceof Boolean ? (Boolean) v : false;
    }

    public List<String> getStringList(String p) {
        List<String> list = new ArrayList<>();
        Object v = get(p);
        if (v instanceof List) {
            for (Object o : (List<?>) v) {
                if (o != null) {
                    // Keeps any element as text, where Bukkit's getStringList keeps only strings,
                    // numbers, booleans and characters.
                    list.add(String.valueOf(o));
                }
            }
        }
        return list;
    }

    public ConfigurationSection getConfigurationSection(String p) {
        Object v = get(p);
        return v instanceof ConfigurationSection ? (ConfigurationSection) v : null;
    }

    public Set<String> getKeys(boolean deep) {
        // The deep flag is ignored and only this section's own keys come back, where Bukkit with
        // true also lists nested paths such as "a.b".
        return new LinkedHashSet<>(map.keySet());
    }

    public Map<String, Object> getValues(boolean deep) {
        return new LinkedHashMap<>(map);
    }

    /** The section as plain maps and lists, as YAML writes it. */
    protected Map<String, Object> toPlain() {
        Map<String, Object> m = new LinkedHashMap<>();
        for (Map.Entry<String, Object> e : map.entrySet()) {
            Object v = e.getValue();
            m.put(e.getKey(), v instanceof ConfigurationSection ? ((ConfigurationSection) v).toPlain() : v);
        }
        return m;
    }

    @Override
    public String toString() {
        return toPlain().toString();
    }
}
