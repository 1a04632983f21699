// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.configuration;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/** A section kept in memory: a map of keys to values or nested sections. */
public class MemorySection implements ConfigurationSection {
    protected final Map<String, Object> map = new LinkedHashMap<>();
    private final MemorySection root;
    private final String fullPath;

    protected MemorySection() {
        this.root = this;
        this.fullPath = "";
    }

    private MemorySection(MemorySection root, String fullPath) {
        this.root = root;
        this.fullPath = fullPath;
    }

    /** The configuration missing values are read from; only a root configuration has one. */
    protected Configuration rootDefaults() {
        return root == this ? null : root.rootDefaults();
    }

    private Object getDefault(String path) {
        Configuration defaults = rootDefaults();
        return defaults == null ? null : defaults.get(fullPath.isEmpty() ? path : fullPath + "." + path);
    }

    @Override
    public Set<String> getKeys(boolean deep) {
        // Only keys set in this section are listed; Bukkit's MemorySection also adds the defaults'
        // keys when the root's copyDefaults option is on.
        Set<String> keys = new LinkedHashSet<>();
        for (Map.Entry<String, Object> entry : map.entrySet()) {
            keys.add(entry.getKey());
            if (deep && entry.getValue() instanceof MemorySection child) {
                for (String key : child.getKeys(true)) keys.add(entry.getKey() + "." + key);
            }
        }
        return keys;
    }

    @Override
    public Object get(String path) {
        return get(path, getDefault(path));
    }

    @Override
    public Object get(String path, Object def) {
        // The separator is always '.' here, while Bukkit reads it from the root's options; an
        // empty path looks up the key "" instead of returning this section as Bukkit does.
        int dot = path.indexOf('.');
        if (dot < 0) return map.getOrDefault(path, def);
        return map.get(path.substring(0, dot)) instanceof MemorySection child ? child.get(path.substring(dot + 1), def) : def;
    }

    @Override
    public void set(String path, Object value) {
        int dot = path.indexOf('.');
        if (dot >= 0) {
            String head = path.substring(0, dot);
            MemorySection child = map.get(head) instanceof MemorySection section ? section : null;
            if (child == null) {
                if (value == null) return;
                child = createSection(head);
            }
            child.set(path.substring(dot + 1), value);
        } else if (value == null) {
            map.remove(path);
        } else if (value instanceof Map<?, ?> values) {
            MemorySection child = createSection(path);
            values.forEach((key, nested) -> child.set(String.valueOf(key), nested));
        } else {
            map.put(path, value);
        }
    }

    /** Replaces whatever is at the single key {@code key} with a new empty section. */
    private MemorySection createSection(String key) {
        MemorySection child = new MemorySection(root, fullPath.isEmpty() ? key : fullPath + "." + key);
        map.put(key, child);
        return child;
    }

    /** Creates the sections along a dotted path as needed and returns the last one. */
    protected MemorySection createPath(String path) {
        MemorySection section = this;
        for (String key : path.split("\\.")) {
            section = section.map.get(key) instanceof MemorySection child ? child : section.createSection(key);
        }
        return section;
    }

    @Override
    public String getString(String path) {
        Object def = getDefault(path);
        return getString(path, def == null ? null : def.toString());
    }

    @Override
    public String getString(String path, String def) {
        Object value = get(path, def);
        return value == null || value instanceof MemorySection ? def : value.toString();
    }

    @Override
    public boolean isString(String path) {
        return get(path) instanceof String;
    }

    @Override
    public int getInt(String path) {
        return getInt(path, getDefault(path) instanceof Number number ? number.intValue() : 0);
    }

    @Override
    public int getInt(String path, int def) {
        return get(path, def) instanceof Number number ? number.intValue() : def;
    }

    @Override
    public long getLong(String path, long def) {
        return get(path, def) instanceof Number number ? number.longValue() : def;
    }

    @Override
    public double getDouble(String path) {
        return getDouble(path, getDefault(path) instanceof Number number ? number.doubleValue() : 0);
    }

    @Override
    public double getDouble(String path, double def) {
        return get(path, def) instanceof Number number ? number.doubleValue() : def;
    }

    @Override
    public boolean getBoolean(String path) {
        return getBoolean(path, getDefault(path) instanceof Boolean flag && flag);
    }

    @Override
    public boolean getBoolean(String path, boolean def) {
        return get(path, def) instanceof Boolean flag ? flag : def;
    }

    private List<?> getList(String path) {
        Object def = getDefault(path);
        return get(path, def) instanceof List<?> list ? list : def instanceof List<?> list ? list : List.of();
    }

    @Override
    public List<String> getStringList(String path) {
        List<String> out = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof String || value instanceof Number || value instanceof Boolean || value instanceof Character) {
                out.add(String.valueOf(value));
            }
        }
        return out;
    }

    @Override
    public List<Integer> getIntegerList(String path) {
        List<Integer> out = new ArrayList<>();
        for (Object value : getList(path)) {
            if (value instanceof Number number) {
                out.add(number.intValue());
            } else if (value instanceof String text) {
                try {
                    // Text is trimmed before parsing here, which Bukkit does not do, and Character
                    // values, which Bukkit turns into their code, are left out.
                    out.add(Integer.valueOf(text.trim()));
                } catch (NumberFormatException ignored) {
                    // Not a number: left out of the list.
                }
            }
        }
        return out;
    }

    @Override
    public ConfigurationSection getConfigurationSection(String path) {
        Object value = get(path, null);
        if (value != null) return value instanceof ConfigurationSection section ? section : null;
        // Present only in the defaults: an empty section is made here, whose getters read the defaults.
        return getDefault(path) instanceof ConfigurationSection ? createPath(path) : null;
    }

    /** Nested plain maps of this section's values, as written to a file. */
    protected Map<String, Object> toMap() {
        Map<String, Object> out = new LinkedHashMap<>();
        map.forEach((key, value) -> out.put(key, value instanceof MemorySection child ? child.toMap() : value));
        return out;
    }
}
