package com.lanmetor.playerstats;

import java.io.File;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.legacy.LegacyComponentSerializer;

import org.bukkit.command.CommandSender;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;

/**
 * Every piece of text the plugin shows, read from a language file in {@code lang/}.
 * Three tiers decide what each string says:
 * <ol>
 *   <li>{@code lang/<code>.yml} from the data folder;</li>
 *   <li>that same file bundled in the jar, used as its defaults;</li>
 *   <li>the built-in English, used behind everything else and when there's no file at all.</li>
 * </ol>
 * Bundled files missing from {@code lang/} are copied out on load, and any other
 * {@code *.yml} placed there is read as a language of its own.
 *
 * <p>With {@code language.default} set to {@code auto}, players get the language of
 * their client locale and everyone else the fallback; otherwise everyone gets the
 * configured language.
 *
 * <p>Text uses legacy {@code &} colour codes.
 */
public final class LanguageManager {

    private static final LegacyComponentSerializer LEGACY = LegacyComponentSerializer.legacyAmpersand();
    /** Languages that ship in the jar. */
    private static final List<String> BUNDLED = List.of("en_us", "id_id");
    private static final String BUILT_IN = "en_us";

    private final PlayerStats plugin;
    /**
     * Which loaded language answers each requested code, filled on first use and
     * cleared on reload.
     */
    private final Map<String, String> resolution = new ConcurrentHashMap<>();

    /**
     * Replaced as a whole on reload, never changed in place. A reader sees either the old set or
     * the new one. After a reload it is never empty.
     */
    private volatile Map<String, YamlConfiguration> languages = Map.of();
    private volatile YamlConfiguration builtIn = new YamlConfiguration();
    /** The translations as they ship in the jar, used as defaults for the matching files in {@code lang/}. */
    private volatile Map<String, YamlConfiguration> bundled = Map.of();
    /** {@code auto} per player, otherwise the one language for everyone. */
    private volatile String configured = "auto";
    /**
     * Always held in normalized form, e.g. "pt_br" rather than "pt-BR".
     */
    private volatile String fallback = BUILT_IN;

    public LanguageManager(PlayerStats plugin) {
        this.plugin = plugin;
        reload();
    }

    /** Reads the config, fills in {@code lang/} and loads every file found there. */
    public void reload() {
        // Only trimmed here, so the warnings echo what the admin wrote. Comparisons go through
        // normalize.
        configured = plugin.getConfig().getString("language.default", "auto").trim();
        fallback = normalize(plugin.getConfig().getString("language.fallback", BUILT_IN));

        // Loaded first, because the jar copies and the folder files below both use it as their
        // defaults.
        builtIn = fromJar(BUILT_IN);

        // The shipped translations, each backed by the built-in English.
        Map<String, YamlConfiguration> jarCopies = new LinkedHashMap<>();
        for (String code : BUNDLED) {
            // English is the built-in itself. An en_us file in the folder gets builtIn as its
            // defaults through readFolder.
            if (code.equals(BUILT_IN)) continue;
            YamlConfiguration copy = fromJar(code);
            copy.setDefaults(builtIn);
            jarCopies.put(code, copy);
        }
        bundled = Map.copyOf(jarCopies);

        File folder = new File(plugin.getDataFolder(), "lang");
        // A missing folder only warns. readFolder then finds no files and answers with the
        // built-in alone.
        if (!folder.isDirectory() && !folder.mkdirs()) {
            plugin.getLogger().warning("Could not create the lang folder, using bundled text.");
        }
        copyBundled(folder);

        Map<String, YamlConfiguration> loaded = readFolder(folder);
        // Compares only the set of codes, so a reload with the same files logs nothing. The first
        // load always differs from the empty initial map.
        boolean changed = !loaded.keySet().equals(languages.keySet());
        languages = Map.copyOf(loaded);
        // Cleared after the swap, so codes resolved against the old set are looked up again.
        resolution.clear();

        warnAboutMissingFiles();

        if (changed) {
            plugin.getLogger().info("Loaded " + languages.size() + " language(s): "
                    + String.join(", ", languages.keySet())
                    + (isAuto() ? " (per-player)" : " (forced: " + configured + ")"));
        }
    }

    /** Copies each bundled language into {@code lang/} unless one is already there. */
    private void copyBundled(File folder) {
        for (String code : BUNDLED) {
            // An existing file is left untouched, so edits in lang/ survive reloads.
            if (new File(folder, code + ".yml").exists()) continue;
            try {
                plugin.saveResource("lang/" + code + ".yml", false);
            } catch (IllegalArgumentException e) {
                plugin.getLogger().warning("Bundled language " + code + " is missing from the jar.");
            }
        }
    }

    /** Reads every {@code *.yml} in the folder, each falling back to its bundled twin. */
    private Map<String, YamlConfiguration> readFolder(File folder) {
        Map<String, YamlConfiguration> loaded = new LinkedHashMap<>();
        // The extension check ignores case, so "DE.YML" is read as well.
        File[] files = folder.listFiles((dir, name) -> name.toLowerCase(Locale.ROOT).endsWith(".yml"));
        if (files != null) {
            for (File file : files) {
                // Drops ".yml" and normalizes, so "pt-BR.yml" becomes "pt_br". Two files that
                // normalize to the same code overwrite each other in listing order.
                String code = normalize(file.getName().substring(0, file.getName().length() - 4));
                try {
                    YamlConfiguration cfg = YamlConfiguration.loadConfiguration(file);
                    // Shipped translations fall back to their jar copy, and through it to English.
                    // Any other language falls back to English directly.
                    cfg.setDefaults(bundled.getOrDefault(code, builtIn));
                    loaded.put(code, cfg);
                } catch (Exception e) {
                    plugin.getLogger().log(Level.WARNING, "Could not read lang/" + file.getName(), e);
                }
            }
        }
        // Never hand callers an empty map; the built-in is always there to answer.
        if (loaded.isEmpty()) loaded.put(BUILT_IN, builtIn);
        return loaded;
    }

    private void warnAboutMissingFiles() {
        // Only a warning. pick() still ends at BUILT_IN when the fallback has no file.
        if (!languages.containsKey(fallback)) {
            plugin.getLogger().warning("language.fallback '" + fallback
                    + "' has no file in lang/, using " + BUILT_IN + ".");
        }
        if (!isAuto() && !languages.containsKey(normalize(configured))) {
            plugin.getLogger().warning("language.default '" + configured
                    + "' has no file in lang/; use 'auto' or add lang/"
                    + configured + ".yml.");
        }
    }

    private YamlConfiguration fromJar(String code) {
        try (InputStream in = plugin.getResource("lang/" + code + ".yml")) {
            if (in == null) {
                plugin.getLogger().severe("lang/" + code + ".yml missing from the jar,"
                        + " messages will show key names.");
                // An empty config has no keys, so string() then returns key names.
                return new YamlConfiguration();
            }
            try (Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                return YamlConfiguration.loadConfiguration(reader);
            }
        } catch (Exception e) {
            plugin.getLogger().log(Level.SEVERE, "Could not read the bundled language file", e);
            return new YamlConfiguration();
        }
    }

    public List<String> available() {
        return List.copyOf(languages.keySet());
    }

    private boolean isAuto() {
        return "auto".equalsIgnoreCase(configured);
    }

    /**
     * The language file for this viewer: the forced {@code language.default}, the
     * player's locale when it's {@code auto}, or the fallback for anyone who isn't a
     * player. Each requested code is resolved once through {@link #pick} and remembered.
     */
    private YamlConfiguration forViewer(CommandSender viewer) {
        String want;
        if (!isAuto()) {
            want = normalize(configured);
        } else if (viewer instanceof Player player) {
            want = localeCode(player);
        } else {
            want = fallback;
        }
        // Each distinct requested code is resolved once and cached until the next reload. The
        // result can name BUILT_IN with no file behind it, which is why null falls through to
        // builtIn.
        YamlConfiguration cfg = languages.get(resolution.computeIfAbsent(want, this::pick));
        return cfg != null ? cfg : builtIn;
    }

    /** The language file to use for {@code want}, even when it has no file of its own. */
    private String pick(String want) {
        Map<String, YamlConfiguration> langs = languages;
        if (langs.containsKey(want)) return want;

        // "it_it" has no file, but "it" reads well enough.
        int underscore = want.indexOf('_');
        // With no underscore, or one at index 0, the whole code is the base. "it_it" gives "it".
        String language = underscore > 0 ? want.substring(0, underscore) : want;
        if (langs.containsKey(language)) return language;

        // A regional file where the base was what was asked for: "es" answers with "es_es".
        for (String candidate : langs.keySet()) {
            if (candidate.startsWith(language + "_")) return candidate;
        }
        return langs.containsKey(fallback) ? fallback : BUILT_IN;
    }

    /** Reduces a Minecraft locale ({@code pt_br}, {@code en_us}, {@code de}) to a language code. */
    private String localeCode(Player player) {
        Locale locale;
        try {
            // Any failure reading the locale is treated like having no locale.
            locale = player.locale();
        } catch (Exception e) {
            return fallback;
        }
        if (locale == null) return fallback;
        String language = locale.getLanguage().toLowerCase(Locale.ROOT);
        if (language.isEmpty()) return fallback;

        String country = locale.getCountry().toLowerCase(Locale.ROOT);
        // A locale of language "pt" and country "BR" gives "pt_br". One without a country gives
        // "pt".
        return country.isEmpty() ? language : language + '_' + country;
    }

    private static String normalize(String code) {
        // null maps to the built-in code. " pt-BR" becomes "pt_br".
        return code == null ? BUILT_IN : code.trim().toLowerCase(Locale.ROOT).replace('-', '_');
    }

    /** The text for {@code key} with {@code {name}} placeholders replaced, or the key itself if it's missing. */
    public String string(CommandSender viewer, String key, Object... replacements) {
        String value = forViewer(viewer).getString(key);
        // A missing key comes back as the key itself, with no placeholders replaced.
        return value == null ? key : apply(value, replacements);
    }

    /** Whether {@code viewer}'s language defines {@code key}. */
    public boolean has(CommandSender viewer, String key) {
        // getString consults the defaults, so this is true when any tier defines the key.
        return forViewer(viewer).getString(key) != null;
    }

    /** A single message as a component. */
    public Component component(CommandSender viewer, String key, Object... replacements) {
        return LEGACY.deserialize(string(viewer, key, replacements));
    }

    /** Sends a single message, written for the viewer. */
    public void send(CommandSender viewer, String key, Object... replacements) {
        viewer.sendMessage(component(viewer, key, replacements));
    }

    /**
     * A list of lines for the viewer's language.
     * Accepts either a YAML list or a single string.
     */
    public List<Component> lines(CommandSender viewer, String key, Object... replacements) {
        YamlConfiguration cfg = forViewer(viewer);
        // getStringList is empty when the value is a plain string, so a single string is tried
        // next.
        List<String> raw = cfg.getStringList(key);
        if (raw.isEmpty()) {
            String single = cfg.getString(key);
            // A missing or empty value yields no lines, not a line holding the key.
            if (single == null || single.isEmpty()) return List.of();
            raw = List.of(single);
        }
        return deserialize(raw, replacements);
    }

    /** The translated name of a stat, for the viewer's language. */
    public String statName(CommandSender viewer, String type) {
        return string(viewer, "stat." + type.toLowerCase(Locale.ROOT));
    }

    // ── Per-key overrides from a configuration section ───────────────────────

    /** A single-line override if present, otherwise the translated string. */
    public Component override(CommandSender viewer, ConfigurationSection section,
                              String path, String key, Object... replacements) {
        // Only a string at path counts. A list there is ignored and the translation is used.
        if (section != null && section.isString(path)) {
            return LEGACY.deserialize(apply(section.getString(path), replacements));
        }
        return component(viewer, key, replacements);
    }

    /** A single-line override if present, otherwise the translated string. */
    public String overrideString(CommandSender viewer, ConfigurationSection section,
                                 String path, String key, Object... replacements) {
        if (section != null && section.isString(path)) {
            return apply(section.getString(path), replacements);
        }
        return string(viewer, key, replacements);
    }

    /** A multi-line override if present, otherwise the translated lines. */
    public List<Component> overrideLines(CommandSender viewer, ConfigurationSection section,
                                         String path, String key, Object... replacements) {
        if (section != null) {
            // A list at path wins over a string.
            List<String> list = section.getStringList(path);
            if (!list.isEmpty()) return deserialize(list, replacements);
            if (section.isString(path)) {
                return List.of(LEGACY.deserialize(apply(section.getString(path), replacements)));
            }
        }
        return lines(viewer, key, replacements);
    }

    private static List<Component> deserialize(List<String> raw, Object... replacements) {
        List<Component> out = new ArrayList<>(raw.size());
        for (String line : raw) out.add(LEGACY.deserialize(apply(line, replacements)));
        return out;
    }

    /**
     * Replaces {@code {name}} placeholders; {@code replacements} alternates names and
     * the values that go in their place.
     */
    private static String apply(String template, Object... replacements) {
        // A null template passes through unchanged, so callers may get null back.
        if (template == null || replacements.length == 0) return template;
        String out = template;
        // Pairs are applied in order, and an odd trailing name is ignored. ("player", "Steve",
        // "count", 3) turns "{player} has {count}" into "Steve has 3".
        for (int i = 0; i + 1 < replacements.length; i += 2) {
            out = out.replace('{' + String.valueOf(replacements[i]) + '}',
                    String.valueOf(replacements[i + 1]));
        }
        return out;
    }
}
