// Stand-in for the Paper API, which no registry here serves: only the members PlayerStats calls.
package org.bukkit.plugin;

import java.io.Reader;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.yaml.snakeyaml.LoaderOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.constructor.SafeConstructor;

/**
 * What a plugin.yml says: name, main class, version, authors, dependencies, commands and permissions.
 * Read as plain YAML maps, since permission nodes hold dots.
 */
public final class PluginDescriptionFile {
    private final Map<?, ?> yml;

    public PluginDescriptionFile(Reader reader) {
        yml = new Yaml(new SafeConstructor(new LoaderOptions())).load(reader) instanceof Map<?, ?> map ? map : Map.of();
        if (!(yml.get("name") instanceof String) || !(yml.get("main") instanceof String)) {
            throw new IllegalArgumentException("plugin.yml needs a name and a main class");
        }
    }

    public String getName() {
        return (String) yml.get("name");
    }

    public String getMain() {
        return (String) yml.get("main");
    }

    public String getVersion() {
        return String.valueOf(yml.get("version"));
    }

    public List<String> getAuthors() {
        return yml.get("author") != null ? List.of(String.valueOf(yml.get("author"))) : strings(yml.get("authors"));
    }

    public List<String> getDepend() {
        return strings(yml.get("depend"));
    }

    public List<String> getSoftDepend() {
        return strings(yml.get("softdepend"));
    }

    /** Command name to its settings (aliases, usage, description). */
    public Map<String, Map<String, Object>> getCommands() {
        return entries("commands");
    }

    /** Permission node to its settings (default, description). */
    public Map<String, Map<String, Object>> getPermissions() {
        return entries("permissions");
    }

    @SuppressWarnings("unchecked")
    private Map<String, Map<String, Object>> entries(String key) {
        Map<String, Map<String, Object>> out = new LinkedHashMap<>();
        if (yml.get(key) instanceof Map<?, ?> all) {
            all.forEach((name, settings) -> out.put(String.valueOf(name),
                    settings instanceof Map<?, ?> map ? (Map<String, Object>) map : Map.of()));
        }
        return out;
    }

    /** A YAML list, or a single value, as strings. */
    public static List<String> strings(Object value) {
        if (value == null) return List.of();
        if (value instanceof List<?> list) return list.stream().map(String::valueOf).toList();
        return List.of(String.valueOf(value));
    }
}
