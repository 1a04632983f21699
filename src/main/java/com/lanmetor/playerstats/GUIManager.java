/*
 * Builds and runs chest menus: a main menu that links to lifetime stats, current-session stats,
 * leaderboards and achievement categories, plus a top-players view for each leaderboard type. Each
 * open method reads an optional config section and sizes the inventory from it. It then places
 * entries through shared helpers that fill in default slots, materials and text, and that log and
 * skip entries whose slot falls outside the menu. Clickable entries store a per-slot action on a
 * new MenuHolder, which is also the inventory's holder. The listeners recognise menus by that
 * holder, cancel clicks and drags, and run the action stored for a clicked menu slot. Leaderboard
 * details are queried off the main thread and built back on it.
 */
package com.lanmetor.playerstats;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.function.Consumer;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.format.TextDecoration;

import org.bukkit.Bukkit;
import org.bukkit.Material;
import org.bukkit.configuration.ConfigurationSection;
import org.bukkit.entity.Player;
import org.bukkit.event.EventHandler;
import org.bukkit.event.Listener;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.inventory.ItemStack;
import org.bukkit.inventory.meta.ItemMeta;

/**
 * Per-menu state lives in each MenuHolder rather than in fields here, so one instance serves every
 * open menu for every player.
 */
public class GUIManager implements Listener {

    private final PlayerStats plugin;

    public GUIManager(PlayerStats plugin) {
        this.plugin = plugin;
    }

    /**
     * Looked up on each use rather than stored, so it returns whatever language manager the plugin
     * holds at that moment.
     */
    private LanguageManager lang() {
        return plugin.getLanguageManager();
    }

    public void openMainMenu(Player player) {
        ConfigurationSection sec = section("gui.main-menu");
        // Falls back to 27 when the section or its size key is absent, and the result is always
        // forced to a multiple of 9 between 9 and 54.
        int size = menuSize(sec, 27, "gui.main-menu");

        MenuHolder holder = new MenuHolder();
        Inventory inv = holder.create(size, title(sec, player, "gui.main-menu.title"));

        // items is null when either the menu section or its items subsection is missing, and place
        // then uses every default.
        ConfigurationSection items = sec == null ? null : sec.getConfigurationSection("items");
        place(inv, holder, items, "stats", size, player, Material.BOOK,
                "gui.main-menu.items.stats", 11, this::openStatsMenu);
        place(inv, holder, items, "leaderboards", size, player, Material.LADDER,
                "gui.main-menu.items.leaderboards", 13, this::openLeaderboardMenu);
        place(inv, holder, items, "achievements", size, player, Material.GOLD_BLOCK,
                "gui.main-menu.items.achievements", 15, this::openAchievementMenu);

        // The session entry, and with it the only route into the session menu, exists only while
        // session tracking is enabled.
        if (plugin.getStatsManager().isSessionEnabled()) {
            place(inv, holder, items, "session", size, player, Material.COMPASS,
                    "gui.main-menu.items.session", 12, this::openSessionMenu);
        }

        // Opened only after every item and click action has been registered on the holder.
        player.openInventory(inv);
    }

    private void openSessionMenu(Player player) {
        ConfigurationSection sec = section("gui.session-menu");
        int size = menuSize(sec, 27, "gui.session-menu");

        MenuHolder holder = new MenuHolder();
        Inventory inv = holder.create(size, title(sec, player, "gui.session-menu.title"));

        ConfigurationSection items = sec == null ? null : sec.getConfigurationSection("items");
        // Values come from the session object, not from the lifetime totals shown in the stats
        // menu, although the same lore keys are reused.
        SessionStats session = plugin.getPlayerData(player.getUniqueId()).getSession();
        LanguageManager lang = lang();

        // The KDR is formatted to two decimals with the JVM default locale, so 1.5 shows as 1.50,
        // or 1,50 under a comma-decimal locale.
        placeStat(inv, items, "combat", size, player, Material.IRON_SWORD,
                "gui.session-menu.items.combat", 11, List.of(
                        lang.component(player, "gui.stats-menu.lore.kills", "value", session.getKills()),
                        lang.component(player, "gui.stats-menu.lore.deaths", "value", session.getDeaths()),
                        lang.component(player, "gui.stats-menu.lore.kdr", "value",
                                String.format("%.2f", session.getKDRatio()))
                ));

        placeStat(inv, items, "streak", size, player, Material.NETHERITE_SWORD,
                "gui.session-menu.items.streak", 12, List.of(
                        lang.component(player, "gui.stats-menu.lore.streak",
                                "current", session.getCurrentStreak(),
                                "best", session.getBestStreak()),
                        lang.component(player, "gui.session-menu.lore.multikills", "value", session.getMultiKills())
                ));

        placeStat(inv, items, "mining", size, player, Material.IRON_PICKAXE,
                "gui.session-menu.items.mining", 14, List.of(
                        lang.component(player, "gui.stats-menu.lore.blocks", "value", session.getBlocksMined())
                ));

        // Duration is split as seconds: for 7384, hours = 2 and minutes = (7384 % 3600) / 60 = 3,
        // with the remaining 4 seconds dropped.
        placeStat(inv, items, "duration", size, player, Material.CLOCK,
                "gui.session-menu.items.duration", 15, List.of(
                        lang.component(player, "gui.session-menu.lore.duration", "value",
                                lang.string(player, "format.playtime",
                                        "hours", session.getDuration() / 3600,
                                        "minutes", (session.getDuration() % 3600) / 60))
                ));

        // The back button defaults to the last slot, 26 in a 27-slot menu, and returns to the main
        // menu.
        placeBack(inv, holder, sec, size, player, size - 1, this::openMainMenu);

        player.openInventory(inv);
    }

    private void openStatsMenu(Player player) {
        ConfigurationSection sec = section("gui.stats-menu");
        int size = menuSize(sec, 27, "gui.stats-menu");

        MenuHolder holder = new MenuHolder();
        Inventory inv = holder.create(size, title(sec, player, "gui.stats-menu.title"));

        ConfigurationSection items = sec == null ? null : sec.getConfigurationSection("items");
        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        LanguageManager lang = lang();

        placeStat(inv, items, "combat", size, player, Material.DIAMOND_SWORD,
                "gui.stats-menu.items.combat", 10, List.of(
                        lang.component(player, "gui.stats-menu.lore.kills", "value", data.getKills()),
                        lang.component(player, "gui.stats-menu.lore.deaths", "value", data.getDeaths()),
                        lang.component(player, "gui.stats-menu.lore.kdr", "value",
                                String.format("%.2f", data.getKDRatio()))
                ));

        // Mobs and crystal entries have a default slot of -1, so they appear only when their items
        // subsection exists and the stat or tracking is enabled.
        if (plugin.getStatsManager().isStatEnabled("mobs")) {
            placeStat(inv, items, "mobs", size, player, Material.ROTTEN_FLESH,
                    "gui.stats-menu.items.mobs", -1, List.of(
                            lang.component(player, "gui.stats-menu.lore.mobs", "value", data.getMobKills())
                    ));
        }

        if (plugin.getStatsManager().isTrackCrystalPvp()) {
            // The streak line in this entry shows the lifetime current and best streak, unlike the
            // session menu's streak entry.
            placeStat(inv, items, "crystal", size, player, Material.END_CRYSTAL,
                    "gui.stats-menu.items.crystal", -1, List.of(
                            lang.component(player, "gui.stats-menu.lore.crystal-kills", "value", data.getCrystalKills()),
                            lang.component(player, "gui.stats-menu.lore.crystals-placed", "value", data.getCrystalsPlaced()),
                            lang.component(player, "gui.stats-menu.lore.totems-forced", "value", data.getTotemsForced()),
                            lang.component(player, "gui.stats-menu.lore.totems-popped", "value", data.getTotemsPopped()),
                            lang.component(player, "gui.stats-menu.lore.anchors-used", "value", data.getAnchorsUsed()),
                            lang.component(player, "gui.stats-menu.lore.streak",
                                    "current", data.getCurrentStreak(),
                                    "best", data.getBestStreak())
                    ));
        }

        placeStat(inv, items, "mining", size, player, Material.DIAMOND_PICKAXE,
                "gui.stats-menu.items.mining", 12, List.of(
                        lang.component(player, "gui.stats-menu.lore.blocks", "value", data.getBlocksMined())
                ));

        placeStat(inv, items, "playtime", size, player, Material.CLOCK,
                "gui.stats-menu.items.playtime", 14, List.of(
                        lang.component(player, "gui.stats-menu.lore.playtime", "value",
                                lang.string(player, "format.playtime",
                                        "hours", data.getPlaytime() / 3600,
                                        "minutes", (data.getPlaytime() % 3600) / 60))
                ));

        placeBack(inv, holder, sec, size, player, size - 1, this::openMainMenu);

        player.openInventory(inv);
    }

    private void openLeaderboardMenu(Player player) {
        // The layout comes from leaderboards.gui, while the title still uses the
        // gui.leaderboards.title language key.
        ConfigurationSection sec = section("leaderboards.gui");
        int size = menuSize(sec, 27, "leaderboards.gui");

        MenuHolder holder = new MenuHolder();
        Inventory inv = holder.create(size, title(sec, player, "gui.leaderboards.title"));

        ConfigurationSection items = sec == null ? null : sec.getConfigurationSection("items");
        // Without configured items, four fixed types go to slots 10, 12, 14 and 16 with their own
        // materials, and isStatEnabled is not consulted.
        if (items == null) {
            placeLeaderboard(inv, holder, null, "kills", size, player, Material.DIAMOND_SWORD, 10);
            placeLeaderboard(inv, holder, null, "kdr", size, player, Material.GOLDEN_SWORD, 12);
            placeLeaderboard(inv, holder, null, "blocks", size, player, Material.DIAMOND_PICKAXE, 14);
            placeLeaderboard(inv, holder, null, "playtime", size, player, Material.CLOCK, 16);
        } else {
            // The fallback advances only for accepted types, so three accepted types without
            // explicit slots land on 10, 12 and 14; enough types push it past the menu size, and
            // slotOk then skips them.
            int fallbackSlot = 10;
            for (String type : items.getKeys(false)) {
                // Keys are matched case-insensitively against ALL_TYPES, but the subsection is
                // still fetched with the key as written.
                String normalized = type.toLowerCase(Locale.ROOT);
                if (!LeaderboardManager.ALL_TYPES.contains(normalized)) {
                    plugin.getLogger().warning("Unknown leaderboard type '" + type
                            + "' under leaderboards.gui.items; known types: " + LeaderboardManager.ALL_TYPES);
                    continue;
                }
                if (!plugin.getStatsManager().isStatEnabled(normalized)) {
                    continue;
                }
                // Configured types default to paper unless their subsection names a material.
                placeLeaderboard(inv, holder, items.getConfigurationSection(type), normalized, size, player,
                        Material.PAPER, fallbackSlot);
                fallbackSlot += 2;
            }
        }

        placeBack(inv, holder, sec, size, player, size - 1, this::openMainMenu);

        player.openInventory(inv);
    }

    /**
     * The query runs asynchronously and its callback is moved back to the main thread with
     * runTask, where inventories are created and opened; 45 results fill the top five rows of a
     * 54-slot chest.
     */
    private void openLeaderboardDetails(Player player, String type) {
        plugin.runAsync(() -> plugin.getDatabaseManager().getTopPlayers(type, 45,
                entries -> Bukkit.getScheduler().runTask(plugin, () -> {
                    // The player may have left between the click and the query finishing, so
                    // nothing is opened for them.
                    if (!player.isOnline()) return;
                    LanguageManager lang = lang();
                    MenuHolder holder = new MenuHolder();
                    Inventory inv = holder.create(54,
                            lang.component(player, "gui.leaderboards.details.title",
                                    "type", lang.statName(player, type)));

                    int slot = 0;
                    for (LeaderboardEntry entry : entries) {
                        // Stops at the first 45 entries even if the callback hands back more.
                        if (slot >= 45) break;
                        // The name is null for a UUID the server has no record of, so a language
                        // placeholder replaces it.
                        String name = Bukkit.getOfflinePlayer(entry.getUuid()).getName();
                        if (name == null) name = lang.string(player, "format.unknown-player");
                        // Rank is slot + 1, so rank follows the order in which the entries arrive.
                        inv.setItem(slot, createItem(Material.PLAYER_HEAD,
                                lang.component(player, "gui.leaderboards.details.entry",
                                        "rank", slot + 1, "player", name),
                                List.of(lang.component(player, "gui.leaderboards.details.value", "value",
                                        plugin.getLeaderboardManager().formatValue(player, type, entry.getValue())))));
                        slot++;
                    }

                    // The back button has a fixed slot 53 and is the only action here, so clicking
                    // a head does nothing beyond the cancelled click.
                    inv.setItem(53, createItem(Material.BARRIER,
                            lang.component(player, "gui.back"), List.of()));
                    holder.action(53, this::openLeaderboardMenu);

                    player.openInventory(inv);
                })));
    }

    private void openAchievementMenu(Player player) {
        ConfigurationSection sec = section("achievements.gui");
        // Defaults to 54 slots because categories choose their own slots.
        int size = menuSize(sec, 54, "achievements.gui");

        MenuHolder holder = new MenuHolder();
        Inventory inv = holder.create(size, title(sec, player, "gui.achievements.title"));

        PlayerData data = plugin.getPlayerData(player.getUniqueId());
        ConfigurationSection categories =
                plugin.getConfig().getConfigurationSection("achievements.categories");

        if (categories != null) {
            for (String key : categories.getKeys(false)) {
                ConfigurationSection category = categories.getConfigurationSection(key);
                if (category == null) continue;

                // An unset slot becomes 0; two categories with one slot both pass, and the later
                // one in key order replaces the earlier item.
                int slot = category.getInt("slot", 0);
                if (slot < 0 || slot >= size) {
                    plugin.getLogger().warning("Achievement category " + key + " has slot " + slot
                            + " outside the menu (size " + size + "), skipping.");
                    continue;
                }

                String type = category.getString("type", "");
                if (!plugin.getStatsManager().isStatEnabled(type)) {
                    continue;
                }
                String langBase = "gui.achievements.categories." + key;

                List<Component> lore = achievementLore(player, data, type,
                        category.getIntegerList("milestones"),
                        category.getConfigurationSection("descriptions"), langBase, key);
                // A null lore means the type is empty or unknown, and the warning has already been
                // logged.
                if (lore == null) continue;

                Material icon = parseMaterial(category.getString("icon"),
                        Material.STONE, "achievement category " + key);
                // Categories register no click action, so they are display only.
                inv.setItem(slot, createItem(icon, categoryName(player, category, langBase, key), lore));
            }
        }

        placeBack(inv, holder, sec, size, player, size - 1, this::openMainMenu);

        player.openInventory(inv);
    }

    private Component categoryName(Player viewer, ConfigurationSection category, String langBase, String key) {
        // configured name always wins; otherwise the language file; otherwise the raw key
        if (category.isString("name")) {
            return lang().override(viewer, category, "name", langBase + ".name");
        }
        if (lang().has(viewer, langBase + ".name")) {
            return lang().component(viewer, langBase + ".name");
        }
        return Component.text(key);
    }

    /**
     * Returns one lore line per milestone, or null when the type is empty or unknown. With 50
     * kills and milestones 10, 50, 100, the first two use the completed prefix and suffix and 100
     * stays in progress. An empty milestone list gives empty lore, but the item is still shown.
     */
    private List<Component> achievementLore(Player viewer, PlayerData data, String type,
                                            List<Integer> milestones, ConfigurationSection descriptions,
                                            String langBase, String categoryKey) {
        if (type == null || type.isEmpty()) {
            plugin.getLogger().warning("Achievement category " + categoryKey + " has no type, skipping.");
            return null;
        }
        Integer value = statValue(data, type);
        if (value == null) {
            plugin.getLogger().warning("Invalid achievement type '" + type + "' in category " + categoryKey
                    + "; known types: kills, mobs, deaths, blocks, crystals, crystal_kills, totems,"
                    + " totems_popped, anchors, streak.");
            return null;
        }

        LanguageManager lang = lang();
        List<Component> lore = new ArrayList<>();
        for (int milestone : milestones) {
            // The comparison is inclusive, so reaching the milestone exactly counts as achieved.
            boolean achieved = value >= milestone;
            lore.add(Component.text()
                    .append(lang.component(viewer,
                            achieved ? "gui.achievements.completed" : "gui.achievements.in-progress"))
                    .append(milestoneText(viewer, type, milestone, descriptions, langBase))
                    .append(lang.component(viewer,
                            achieved ? "gui.achievements.completed-suffix" : "gui.achievements.in-progress-suffix"))
                    .build());
        }
        return lore;
    }

    /**
     * Text precedence: a config description keyed by the milestone number, then the language key
     * langBase.milestones.<n>, then the generic fallback with the milestone and stat display name.
     */
    private Component milestoneText(Player viewer, String type, int milestone,
                                    ConfigurationSection descriptions, String langBase) {
        LanguageManager lang = lang();
        String key = langBase + ".milestones." + milestone;
        if (descriptions != null && descriptions.isString(String.valueOf(milestone))) {
            return lang.override(viewer, descriptions, String.valueOf(milestone), key);
        }
        if (lang.has(viewer, key)) {
            return lang.component(viewer, key);
        }
        return lang.component(viewer, "gui.achievements.fallback",
                "milestone", milestone, "type", lang.statName(viewer, type));
    }

    /**
     * Matches case-insensitively and returns null for any type not listed, which achievementLore
     * treats as invalid.
     */
    private Integer statValue(PlayerData data, String type) {
        return switch (type.toLowerCase(Locale.ROOT)) {
            case "kills" -> data.getKills();
            case "mobs" -> data.getMobKills();
            case "deaths" -> data.getDeaths();
            case "blocks" -> data.getBlocksMined();
            case "crystals" -> data.getCrystalsPlaced();
            case "crystal_kills" -> data.getCrystalKills();
            case "totems" -> data.getTotemsForced();
            case "totems_popped" -> data.getTotemsPopped();
            case "anchors" -> data.getAnchorsUsed();
            // Streak milestones are judged on the best streak, so they stay achieved after the
            // current streak resets.
            case "streak" -> data.getBestStreak();
            default -> null;
        };
    }

    // ---- config helpers ----

    private ConfigurationSection section(String path) {
        // Returns null when the path is absent; every caller in this class checks for a null
        // section.
        return plugin.getConfig().getConfigurationSection(path);
    }

    private Component title(ConfigurationSection sec, Player viewer, String langKey) {
        return lang().override(viewer, sec, "title", langKey);
    }

    private int menuSize(ConfigurationSection sec, int fallback, String path) {
        // A size below 9 or above 54, or one that is not a multiple of 9, is corrected and logged
        // in normalizeSize.
        return normalizeSize(sec == null ? fallback : sec.getInt("size", fallback), path);
    }

    /** A slot/material/name/lore entry in which every field defaults when unset. */
    private void place(Inventory inv, MenuHolder holder, ConfigurationSection items, String key,
                       int size, Player viewer, Material defMaterial, String langBase,
                       int defSlot, Consumer<Player> action) {
        ConfigurationSection item = items == null ? null : items.getConfigurationSection(key);
        int slot = item == null ? defSlot : item.getInt("slot", defSlot);
        // An out-of-range slot skips both the item and its action, so no invisible click target is
        // left behind.
        if (!slotOk(slot, size, key)) return;
        inv.setItem(slot, createItem(
                parseMaterial(item == null ? null : item.getString("material"), defMaterial, key),
                lang().override(viewer, item, "name", langBase + ".name"),
                lang().overrideLines(viewer, item, "lore", langBase + ".lore")));
        // Actions are keyed by slot, so an entry placed later on the same slot replaces both the
        // item and the action.
        holder.action(slot, action);
    }

    /** An informational entry: when present, its slot is honoured. */
    private void placeStat(Inventory inv, ConfigurationSection items, String key, int size,
                           Player viewer, Material defMaterial, String langBase, int defSlot,
                           List<Component> lore) {
        ConfigurationSection item = items == null ? null : items.getConfigurationSection(key);
        if (item == null && defSlot < 0) return; // no default slot: only shown when configured
        int slot = item == null ? defSlot : item.getInt("slot", defSlot);
        // Informational entries register no action, so clicking them does nothing.
        if (!slotOk(slot, size, key)) return;
        inv.setItem(slot, createItem(
                parseMaterial(item == null ? null : item.getString("material"), defMaterial, key),
                lang().override(viewer, item, "name", langBase + ".name"), lore));
    }

    /**
     * Choosing whether the type's own language keys exist decides both name and lore together, so
     * defining only base.name also switches the lore to base.lore.
     */
    private void placeLeaderboard(Inventory inv, MenuHolder holder, ConfigurationSection item,
                                  String type, int size, Player viewer, Material defMaterial,
                                  int defSlot) {
        int slot = item == null ? defSlot : item.getInt("slot", defSlot);
        if (!slotOk(slot, size, type)) return;

        LanguageManager lang = lang();
        String base = "gui.leaderboards.items." + type;
        // Use the language file's <base>.name/.lore when defined; otherwise fall back to the
        // generic fallback messages with type = the stat's display name.
        boolean named = lang.has(viewer, base + ".name");
        String typeName = lang.statName(viewer, type);
        Component name = named
                ? lang.override(viewer, item, "name", base + ".name")
                : lang.override(viewer, item, "name", "gui.leaderboards.fallback-name", "type", typeName);
        List<Component> lore = named
                ? lang.overrideLines(viewer, item, "lore", base + ".lore")
                : lang.overrideLines(viewer, item, "lore", "gui.leaderboards.fallback-lore", "type", typeName);
        inv.setItem(slot, createItem(
                parseMaterial(item == null ? null : item.getString("material"), defMaterial, type),
                name, lore));
        // The type is captured per slot, so each entry opens the details for its own leaderboard
        // for whoever clicks.
        holder.action(slot, p -> openLeaderboardDetails(p, type));
    }

    private void placeBack(Inventory inv, MenuHolder holder, ConfigurationSection sec, int size,
                           Player viewer, int defSlot, Consumer<Player> action) {
        // The back-button subsection can override the slot, material and name; the lore is always
        // empty.
        ConfigurationSection back = sec == null ? null : sec.getConfigurationSection("back-button");
        int slot = back == null ? defSlot : back.getInt("slot", defSlot);
        if (!slotOk(slot, size, "back-button")) return;
        inv.setItem(slot, createItem(
                parseMaterial(back == null ? null : back.getString("material"), Material.BARRIER, "back-button"),
                lang().override(viewer, back, "name", "gui.back-button"),
                List.of()));
        holder.action(slot, action);
    }

    /**
     * Logs each time a menu is opened with the bad slot, not just once.
     */
    private boolean slotOk(int slot, int size, String what) {
        if (slot >= 0 && slot < size) return true;
        plugin.getLogger().warning("GUI entry '" + what + "' has slot " + slot
                + " outside the menu (size " + size + "), skipping it.");
        return false;
    }

    // ---- GUI infrastructure ----

    /** Identifies our menus by their holder and keeps the per-slot click actions. */
    private static final class MenuHolder implements InventoryHolder {
        /**
         * Maps menu slot numbers to actions; the click handler only consults it for clicks inside
         * the menu itself.
         */
        private final Map<Integer, Consumer<Player>> actions = new HashMap<>();
        /**
         * Set by create; getInventory returns null before that.
         */
        private Inventory inventory;

        private Inventory create(int size, Component title) {
            // Passing this as the holder is what lets the listeners recognise the inventory as one
            // of these menus.
            inventory = Bukkit.createInventory(this, size, title);
            return inventory;
        }

        private void action(int slot, Consumer<Player> action) {
            actions.put(slot, action);
        }

        @Override
        public Inventory getInventory() {
            return inventory;
        }
    }

    @EventHandler
    public void onInventoryClick(InventoryClickEvent event) {
        // Cancels before any other check, so clicks in the player's own inventory, such as
        // shift-clicks, are blocked while a menu is open.
        if (!(event.getInventory().getHolder() instanceof MenuHolder holder)) return;
        event.setCancelled(true);
        if (!(event.getWhoClicked() instanceof Player player)) return;
        // Clicks in the bottom inventory use their own slot numbers, which would otherwise collide
        // with menu slots and trigger actions.
        if (event.getClickedInventory() == null || !event.getClickedInventory().equals(event.getInventory())) return;
        Consumer<Player> action = holder.actions.get(event.getSlot());
        if (action != null) {
            // Actions usually open another inventory, which replaces the current one.
            action.accept(player);
        }
    }

    @EventHandler
    public void onInventoryDrag(InventoryDragEvent event) {
        // Any drag into or across an open menu is cancelled, so items cannot be moved into it.
        if (event.getInventory().getHolder() instanceof MenuHolder) {
            event.setCancelled(true);
        }
    }

    /**
     * An unset name returns the fallback silently, while a name matchMaterial cannot resolve is
     * logged before falling back.
     */
    private Material parseMaterial(String name, Material fallback, String context) {
        if (name == null) return fallback;
        Material material = Material.matchMaterial(name);
        if (material == null) {
            plugin.getLogger().warning("Invalid material '" + name + "' for " + context
                    + ", falling back to " + fallback);
            return fallback;
        }
        return material;
    }

    private int normalizeSize(int size, String path) {
        // Clamps first, then rounds down to a multiple of 9: 30 becomes 27, 60 becomes 54 and 0
        // becomes 9.
        int clamped = Math.max(9, Math.min(54, size));
        int rounded = (clamped / 9) * 9;
        // Warns whenever the result differs from the configured value, including when it is only
        // out of range.
        if (rounded != size) {
            plugin.getLogger().warning(path + ".size " + size + " is not a valid chest size, using " + rounded);
        }
        return rounded;
    }

    /**
     * Materials that have no item meta are returned as bare stacks without a name or lore.
     */
    private ItemStack createItem(Material material, Component name, List<Component> lore) {
        ItemStack item = new ItemStack(material);
        ItemMeta meta = item.getItemMeta();
        if (meta == null) return item;

        // Italic is turned off explicitly because custom item names and lore otherwise render in
        // italics.
        meta.displayName(name.decoration(TextDecoration.ITALIC, false));
        // An empty lore list leaves the lore unset rather than setting an empty list.
        if (!lore.isEmpty()) {
            List<Component> styled = new ArrayList<>(lore.size());
            for (Component line : lore) {
                styled.add(line.decoration(TextDecoration.ITALIC, false));
            }
            meta.lore(styled);
        }

        item.setItemMeta(meta);
        return item;
    }
}
