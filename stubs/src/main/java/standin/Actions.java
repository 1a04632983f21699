// Stand-in for what players do on a real server (no registry here serves the server): each console
// line fires the events a real server fires for that action.
package standin;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import me.clip.placeholderapi.PlaceholderAPI;

import org.bukkit.entity.Entity;
import org.bukkit.entity.EntityType;
import org.bukkit.event.Cancellable;
import org.bukkit.event.block.Action;
import org.bukkit.event.block.BlockBreakEvent;
import org.bukkit.event.entity.EntityDamageByEntityEvent;
import org.bukkit.event.entity.EntityDamageEvent;
import org.bukkit.event.entity.EntityDamageEvent.DamageCause;
import org.bukkit.event.entity.EntityDeathEvent;
import org.bukkit.event.entity.EntityPlaceEvent;
import org.bukkit.event.entity.EntityResurrectEvent;
import org.bukkit.event.entity.PlayerDeathEvent;
import org.bukkit.event.inventory.InventoryClickEvent;
import org.bukkit.event.inventory.InventoryDragEvent;
import org.bukkit.event.player.PlayerInteractEvent;

/** Reads console lines: server commands, and lines that stand in for what players do. */
public final class Actions {
    static final String HELP = """
            Console lines: any server command (pstats ...), or
              join <player> [locale]   quit <player>   op <player>   perm <player> <node> true|false
              <player>: /<command>     tab <player|console> <partial line>
              kill <killer> <victim>   die <victim>    shoot <shooter> <victim>   tnt <igniter> <victim>
              mob <player> <entity type>   mine <player> [count]   crystal <player>
              crystalhit <player> <crystal id>   blast <crystal id> <victim>
              anchor <player> [nether]   anchorblast <victim>   totem <player>
              click <player> <slot>   drag <player>   papi <player> <text>   wait <seconds>   stop""";

    private final StandInServer server;
    private final Map<String, StandInEntity.Crystal> crystals = new HashMap<>();
    private int lastCrystal;

    public Actions(StandInServer server) {
        this.server = server;
    }

    /** Carries out one line; returns how many ticks to wait before the next (non-zero only for wait). */
    public long run(String line) {
        String[] words = line.trim().split("\\s+");
        if (words[0].isEmpty() || words[0].startsWith("#")) return 0;
        try {
            if (words[0].endsWith(":")) {
                server.dispatch(player(words[0].substring(0, words[0].length() - 1)), rest(line, 1));
                return 0;
            }
            switch (words[0].toLowerCase(Locale.ROOT)) {
                case "join" -> server.join(words[1], words.length > 2 ? Locale.forLanguageTag(words[2].replace('_', '-')) : Locale.US);
                case "quit" -> server.quit(player(words[1]));
                case "op" -> server.setOp(words[1], true);
                case "perm" -> server.setPermission(words[1], words[2], Boolean.parseBoolean(words[3]));
                case "tab" -> {
                    List<String> offered = server.tabComplete(
                            words[1].equalsIgnoreCase("console") ? server.getConsoleSender() : player(words[1]), rest(line, 2));
                    server.print("[tab] " + String.join(", ", offered));
                }
                case "kill" -> {
                    StandInPlayer killer = player(words[1]);
                    StandInPlayer victim = player(words[2]);
                    // A whole fight is one damage event followed by death here. A real server
                    // fires a damage event for every hit until the victim's health runs out, and
                    // the victims here have no health.
                    damage(killer, victim, DamageCause.ENTITY_ATTACK);
                    victim.killer = killer;
                    die(victim);
                }
                case "die" -> die(player(words[1]));
                case "shoot" -> damage(new StandInEntity.Arrow(player(words[1])), player(words[2]), DamageCause.PROJECTILE);
                case "tnt" -> damage(new StandInEntity.Tnt(player(words[1])), player(words[2]), DamageCause.ENTITY_EXPLOSION);
                case "mob" -> {
                    StandInPlayer killer = player(words[1]);
                    StandInEntity.Mob mob = new StandInEntity.Mob(EntityType.valueOf(words[2].toUpperCase(Locale.ROOT)), killer);
                    damage(killer, mob, DamageCause.ENTITY_ATTACK);
                    server.callEvent(new EntityDeathEvent(mob));
                    server.print(killer.getName() + " slew a " + mob.getType());
                }
                case "mine" -> {
                    StandInPlayer miner = player(words[1]);
                    int count = words.length > 2 ? Integer.parseInt(words[2]) : 1;
                    int broken = 0;
                    for (int i = 0; i < count; i++) {
                        BlockBreakEvent event = new BlockBreakEvent(miner);
                        server.callEvent(event);
                        if (!event.isCancelled()) broken++;
                    }
                    server.print(miner.getName() + " broke " + broken + " block(s)");
                }
                case "crystal" -> {
                    StandInPlayer placer = player(words[1]);
                    StandInEntity.Crystal crystal = new StandInEntity.Crystal(placer.getLocation());
                    EntityPlaceEvent event = new EntityPlaceEvent(crystal, placer);
                    server.callEvent(event);
                    if (cancelled(event, "crystal placement")) return 0;
                    String id = String.valueOf(++lastCrystal);
                    crystals.put(id, crystal);
                    server.print(placer.getName() + " placed crystal " + id);
                }
                // Only the damage event fires, and the crystal stays in the map. In the game, a
                // crystal struck by a player explodes at once; here that explosion is the separate
                // blast line, which also removes the crystal.
                case "crystalhit" -> damage(player(words[1]), crystal(words[2]), DamageCause.ENTITY_ATTACK);
                case "blast" -> {
                    damage(crystal(words[1]), player(words[2]), DamageCause.ENTITY_EXPLOSION);
                    crystals.remove(words[1]);
                }
                case "anchor" -> {
                    StandInPlayer user = player(words[1]);
                    // In the game, a charged anchor used outside the Nether explodes by itself.
                    // Here only the interact event fires, whichever world is chosen; the explosion
                    // is the separate anchorblast line.
                    StandInWorld world = words.length > 2 && words[2].equalsIgnoreCase("nether") ? server.nether : server.overworld;
                    PlayerInteractEvent event = new PlayerInteractEvent(user, Action.RIGHT_CLICK_BLOCK,
                            world.anchorAt(1, 64, 0, 4));
                    server.callEvent(event);
                    if (!cancelled(event, "anchor use")) server.print(user.getName() + " used a charged respawn anchor in " + world.getName());
                }
                case "anchorblast" -> damage(null, player(words[1]), DamageCause.BLOCK_EXPLOSION);
                case "totem" -> {
                    EntityResurrectEvent event = new EntityResurrectEvent(player(words[1]));
                    server.callEvent(event);
                    if (!cancelled(event, "totem")) server.print(words[1] + " popped a totem");
                }
                case "click" -> {
                    InventoryClickEvent event = new InventoryClickEvent(menu(words[1]), Integer.parseInt(words[2]));
                    server.callEvent(event);
                    server.print("[" + words[1] + "] click " + words[2] + (event.isCancelled() ? ": cancelled" : ": allowed"));
                }
                case "drag" -> {
                    InventoryDragEvent event = new InventoryDragEvent(menu(words[1]));
                    server.callEvent(event);
                    server.print("[" + words[1] + "] drag" + (event.isCancelled() ? ": cancelled" : ": allowed"));
                }
                case "papi" -> server.print("[papi] " + PlaceholderAPI.setPlaceholders(server.getOfflinePlayer(words[1]), rest(line, 2)));
                case "wait" -> {
                    return Math.round(Double.parseDouble(words[1]) * 20);
                }
                case "help", "?" -> server.print(HELP);
                default -> server.dispatch(server.getConsoleSender(), line);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            server.print("Missing words; type help for the console lines.");
        } catch (IllegalArgumentException e) {
            server.print(e.getMessage());
        }
        return 0;
    }

    private static String rest(String line, int skipWords) {
        String[] parts = line.stripLeading().split("\\s+", skipWords + 1);
        return parts.length > skipWords ? parts[skipWords] : "";
    }

    private StandInPlayer player(String name) {
        StandInPlayer player = (StandInPlayer) server.getPlayerExact(name);
        if (player == null) throw new IllegalArgumentException(name + " is not online");
        return player;
    }

    /** The menu the player has open. */
    private Menu.View menu(String name) {
        Menu.View view = player(name).view;
        if (view == null) throw new IllegalArgumentException(name + " has no menu open");
        return view;
    }

    private StandInEntity.Crystal crystal(String id) {
        StandInEntity.Crystal crystal = crystals.get(id);
        if (crystal == null) throw new IllegalArgumentException("No crystal " + id);
        return crystal;
    }

    private boolean cancelled(Cancellable event, String what) {
        if (event.isCancelled()) server.print(what + " cancelled by a plug-in");
        return event.isCancelled();
    }

    /** A hit on the victim, by an entity or (damager null) by a block explosion. */
    private void damage(Entity damager, Entity victim, DamageCause cause) {
        server.callEvent(damager == null
                ? new EntityDamageEvent(victim, cause)
                : new EntityDamageByEntityEvent(damager, victim, cause));
    }

    /** The victim dies of their last damage; the killer is whoever dealt a killing melee blow, or no one. */
    private void die(StandInPlayer victim) {
        server.callEvent(new PlayerDeathEvent(victim));
        server.print(victim.getName() + " died" + (victim.killer != null ? ", killed by " + victim.killer.getName() : ""));
        victim.killer = null;
    }
}
