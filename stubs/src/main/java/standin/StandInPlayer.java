// Stand-in for the Paper server's players (no registry here serves the server): everything a player
// is sent (messages, action bars, titles, sounds, menus) is kept and printed as plain text.
package standin;

import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.title.Title;

import org.bukkit.Location;
import org.bukkit.Sound;
import org.bukkit.entity.EntityType;
import org.bukkit.entity.Player;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryView;

public final class StandInPlayer extends StandInEntity implements Player {
    private final StandInServer server;
    private final String name;
    private final Locale locale;
    private final boolean playedBefore;
    private final Inventory own = new Menu(null, 36, Component.text("Inventory"));
    private final List<String> received = new CopyOnWriteArrayList<>();
    private volatile String lastActionBar;
    volatile Player killer;
    volatile Menu.View view;

    StandInPlayer(StandInServer server, String name, UUID id, Locale locale, boolean playedBefore, Location location) {
        super(id, EntityType.PLAYER, location);
        this.server = server;
        this.name = name;
        this.locale = locale;
        this.playedBefore = playedBefore;
    }

    /** Everything this player was sent, one line each: "message: ...", "action bar: ...", "title: ...", "sound: ...", "menu: ...". */
    public List<String> received() {
        return received;
    }

    private void receive(String line) {
        received.add(line);
        server.print("[" + name + "] " + line);
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public Locale locale() {
        return locale;
    }

    @Override
    public boolean hasPermission(String permission) {
        return server.hasPermission(getUniqueId(), permission);
    }

    @Override
    public void sendMessage(Component message) {
        receive("message: " + StandInServer.plain(message));
    }

    /** Kept every time; printed only when it differs from the last one, since it is redrawn every second. */
    @Override
    public void sendActionBar(Component message) {
        String text = StandInServer.plain(message);
        received.add("action bar: " + text);
        if (!text.equals(lastActionBar)) server.print("[" + name + "] action bar: " + text);
        lastActionBar = text;
    }

    @Override
    public void showTitle(Title title) {
        receive("title: " + StandInServer.plain(title.title()) + " / " + StandInServer.plain(title.subtitle()));
    }

    @Override
    public void playSound(Location location, Sound sound, float volume, float pitch) {
        receive("sound: " + sound);
    }

    @Override
    public InventoryView openInventory(Inventory inventory) {
        view = new Menu.View(inventory, own, this);
        ((Menu) inventory).describe().forEach(this::receive);
        return view;
    }

    /** The menu open now, or null. */
    public InventoryView openView() {
        return view;
    }

    @Override
    public Player getKiller() {
        return killer;
    }

    @Override
    public boolean isOnline() {
        return server.getPlayer(getUniqueId()) == this;
    }

    @Override
    public boolean hasPlayedBefore() {
        return playedBefore;
    }

    @Override
    public Player getPlayer() {
        return isOnline() ? this : null;
    }

    @Override
    public String toString() {
        return name;
    }
}
