// Stand-in for the Paper server (no registry here serves it): loads plug-ins from their plugin.yml,
// passes events to their listeners, keeps services, players, permissions and commands, and prints
// everything players are sent. Not a game server: no world, network or physics.
package standin;

import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Comparator;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import net.kyori.adventure.text.Component;
import net.kyori.adventure.text.serializer.plain.PlainTextComponentSerializer;

import org.bukkit.Bukkit;
import org.bukkit.Location;
import org.bukkit.OfflinePlayer;
import org.bukkit.Server;
import org.bukkit.World;
import org.bukkit.command.CommandSender;
import org.bukkit.command.ConsoleCommandSender;
import org.bukkit.command.PluginCommand;
import org.bukkit.configuration.file.YamlConfiguration;
import org.bukkit.entity.Player;
import org.bukkit.event.Cancellable;
import org.bukkit.event.Event;
import org.bukkit.event.EventHandler;
import org.bukkit.event.EventPriority;
import org.bukkit.event.Listener;
import org.bukkit.event.player.AsyncPlayerPreLoginEvent;
import org.bukkit.event.player.PlayerJoinEvent;
import org.bukkit.event.player.PlayerQuitEvent;
import org.bukkit.inventory.Inventory;
import org.bukkit.inventory.InventoryHolder;
import org.bukkit.plugin.Plugin;
import org.bukkit.plugin.PluginDescriptionFile;
import org.bukkit.plugin.PluginManager;
import org.bukkit.plugin.RegisteredServiceProvider;
import org.bukkit.plugin.ServicePriority;
import org.bukkit.plugin.ServicesManager;
import org.bukkit.plugin.java.JavaPlugin;

/**
 * Turns plug-in jars into running plug-ins. Each jar's class loader is chained to the previous
 * one, its plugin.yml permission defaults are recorded, and the plug-ins are enabled in dependency
 * order. After that, events, commands and permission checks are answered from in-memory maps.
 * Handlers are called by reflection, and service providers and handlers are dropped when their
 * plug-in is disabled. The constructor installs the server in Bukkit and reads usercache.yml.
 * `join`, and `shutdown` after it, write that file back.
 */
public final class StandInServer implements Server, PluginManager, ServicesManager {
    static final Logger LOG = Logger.getLogger("Server");

    private final File folder;
    private final PrintStream out;
    private final Scheduler scheduler = new Scheduler();
    private final Console console = new Console();
    private final Map<String, JavaPlugin> plugins = new LinkedHashMap<>();
    private final List<Handler> handlers = new CopyOnWriteArrayList<>();
    private final Map<Class<?>, List<RegisteredServiceProvider<?>>> services = new ConcurrentHashMap<>();
    private final Map<String, String> permissionDefaults = new ConcurrentHashMap<>();
    private final Map<UUID, StandInPlayer> online = new LinkedHashMap<>();
    private final Map<UUID, String> users = new ConcurrentHashMap<>();
    private final Set<UUID> ops = ConcurrentHashMap.newKeySet();
    private final Map<UUID, Map<String, Boolean>> grants = new ConcurrentHashMap<>();
    final StandInWorld overworld = new StandInWorld("world", World.Environment.NORMAL);
    final StandInWorld nether = new StandInWorld("world_nether", World.Environment.NETHER);
    private ClassLoader lastJarLoader = getClass().getClassLoader();

    private record Handler(Plugin plugin, Listener listener, Method method, Class<?> type, EventPriority priority,
                           boolean ignoreCancelled) { }

    /** A server whose files (plugins/, usercache.yml) live in {@code folder}, printing to {@code out}. */
    public StandInServer(File folder, PrintStream out) {
        this.folder = folder;
        this.out = out;
        YamlConfiguration cache = YamlConfiguration.loadConfiguration(userCache());
        for (String id : cache.getKeys(false)) users.put(UUID.fromString(id), cache.getString(id));
        Bukkit.setServer(this);
    }

    void print(String line) {
        synchronized (out) {
            out.println(line);
        }
    }

    static String plain(Component component) {
        return component == null ? "" : PlainTextComponentSerializer.plainText().serialize(component);
    }

    // ---- plug-ins ----

    /**
     * Loads a plug-in jar: its plugin.yml, its main class, its data folder plugins/&lt;name&gt;/. Its classes
     * can use those of the jars loaded before it; its resources come from its own jar alone.
     */
    public JavaPlugin loadPluginJar(File jar) throws IOException {
        URLClassLoader loader = new URLClassLoader(new URL[] {jar.toURI().toURL()}, lastJarLoader) {
            @Override
            public URL getResource(String name) {
                return findResource(name);
            }
        };
        lastJarLoader = loader;
        URL yml = loader.findResource("plugin.yml");
        if (yml == null) throw new IOException(jar + " has no plugin.yml");
        return loadPlugin(loader, yml);
    }

    /** Loads one of the stand-in plug-ins that ship with this server: PlaceholderAPI or Vault. */
    public JavaPlugin loadBuiltIn(String name) throws IOException {
        return loadPlugin(getClass().getClassLoader(), getClass().getClassLoader().getResource(name + "/plugin.yml"));
    }

    /** Loads the plug-in that plugin.yml describes, with its classes and resources from {@code loader}. */
    public JavaPlugin loadPlugin(ClassLoader loader, URL pluginYml) throws IOException {
        PluginDescriptionFile description;
        try (Reader reader = new InputStreamReader(pluginYml.openStream(), StandardCharsets.UTF_8)) {
            description = new PluginDescriptionFile(reader);
        }
        JavaPlugin plugin;
        try {
            plugin = (JavaPlugin) Class.forName(description.getMain(), true, loader).getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException | ClassCastException e) {
            throw new IOException("Cannot load main class " + description.getMain(), e);
        }
        plugin.init(this, description, new File(folder, "plugins/" + description.getName()), loader);
        description.getPermissions().forEach((node, settings) ->
                permissionDefaults.put(node, String.valueOf(settings.getOrDefault("default", "op")).toLowerCase(Locale.ROOT)));
        plugins.put(description.getName(), plugin);
        LOG.info("Loaded " + description.getName() + " v" + description.getVersion());
        return plugin;
    }

    /** Enables the loaded plug-ins, each after the ones it depends or soft-depends on. */
    public void enablePlugins() {
        List<JavaPlugin> pending = new ArrayList<>(plugins.values());
        while (!pending.isEmpty()) {
            JavaPlugin next = pending.stream().filter(plugin -> waitsOnNone(plugin, pending)).findFirst().orElse(pending.get(0));
            pending.remove(next);
            for (String needed : next.getDescription().getDepend()) {
                if (!plugins.containsKey(needed)) {
                    LOG.warning(next.getName() + " depends on " + needed + ", which is not installed;"
                            + " a real server would not load it, this stand-in enables it so its own check runs.");
                }
            }
            LOG.info("Enabling " + next.getName() + " v" + next.getDescription().getVersion());
            try {
                // No PluginEnableEvent is fired here, and `disablePlugin` fires no
                // PluginDisableEvent. Bukkit fires both around these calls.
                next.setEnabled(true);
            } catch (Throwable e) {
                LOG.log(Level.SEVERE, "Error occurred while enabling " + next.getName(), e);
                disablePlugin(next);
            }
        }
    }

    private static boolean waitsOnNone(JavaPlugin plugin, List<JavaPlugin> pending) {
        List<String> needs = new ArrayList<>(plugin.getDescription().getDepend());
        needs.addAll(plugin.getDescription().getSoftDepend());
        return pending.stream().noneMatch(other -> needs.contains(other.getName()));
    }

    @Override
    public Plugin getPlugin(String name) {
        return plugins.get(name);
    }

    @Override
    public void disablePlugin(Plugin plugin) {
        if (!plugin.isEnabled()) return;
        LOG.info("Disabling " + plugin.getName());
        try {
            ((JavaPlugin) plugin).setEnabled(false);
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Error occurred while disabling " + plugin.getName(), e);
        }
        handlers.removeIf(handler -> handler.plugin() == plugin);
        scheduler.cancelTasks(plugin);
        services.values().forEach(list -> list.removeIf(provider -> provider.getPlugin() == plugin));
    }

    /** Disables every plug-in, last enabled first, saves the user cache and stops the scheduler. */
    public void shutdown() {
        List<JavaPlugin> all = new ArrayList<>(plugins.values());
        for (int i = all.size() - 1; i >= 0; i--) disablePlugin(all.get(i));
        scheduler.shutdown();
        saveUsers();
    }

    // ---- events ----

    @Override
    public void registerEvents(Listener listener, Plugin plugin) {
        // Only public methods are scanned, so a non-public @EventHandler is ignored. Bukkit also
        // scans declared methods. Bukkit also throws if the plug-in is not yet enabled; nothing
        // here checks that.
        for (Method method : listener.getClass().getMethods()) {
            EventHandler annotation = method.getAnnotation(EventHandler.class);
            if (annotation == null || method.getParameterCount() != 1 || !Event.class.isAssignableFrom(method.getParameterTypes()[0])) {
                continue;
            }
            method.setAccessible(true);
            handlers.add(new Handler(plugin, listener, method, method.getParameterTypes()[0], annotation.priority(),
                    annotation.ignoreCancelled()));
        }
    }

    /** Passes the event to each handler for its type, LOWEST to MONITOR, skipping cancelled events where asked. */
    @Override
    public void callEvent(Event event) {
        // There is no thread check here, unlike Bukkit, which throws when an asynchronous event is
        // fired on the server thread or a synchronous one off it.
        List<Handler> matching = new ArrayList<>();
        for (Handler handler : handlers) {
            if (handler.type().isInstance(event)) matching.add(handler);
        }
        matching.sort(Comparator.comparing(Handler::priority));
        for (Handler handler : matching) {
            if (!handler.plugin().isEnabled()) continue;
            if (handler.ignoreCancelled() && event instanceof Cancellable cancellable && cancellable.isCancelled()) continue;
            try {
                handler.method().invoke(handler.listener(), event);
            } catch (InvocationTargetException e) {
                LOG.log(Level.SEVERE, "Could not pass event " + event.getEventName() + " to " + handler.plugin().getName(), e.getCause());
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    // ---- services ----

    @Override
    public <T> void register(Class<T> service, T provider, Plugin plugin, ServicePriority priority) {
        // No ServiceRegisterEvent is fired, unlike Bukkit.
        services.computeIfAbsent(service, key -> new CopyOnWriteArrayList<>())
                .add(new RegisteredServiceProvider<>(provider, priority, plugin));
    }

    @Override
    @SuppressWarnings("unchecked")
    public <T> RegisteredServiceProvider<T> getRegistration(Class<T> service) {
        return (RegisteredServiceProvider<T>) services.getOrDefault(service, List.of()).stream()
                .max(Comparator.comparing(RegisteredServiceProvider::getPriority)).orElse(null);
    }

    @Override
    public PluginManager getPluginManager() {
        return this;
    }

    @Override
    public ServicesManager getServicesManager() {
        return this;
    }

    @Override
    public Scheduler getScheduler() {
        return scheduler;
    }

    // ---- players ----

    /** The UUID a server without online-mode gives the name. */
    static UUID uuidOf(String name) {
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Logs a player in as a real server does: the async pre-login event off the server thread, then
     * the player enters the world and the join event fires.
     */
    public StandInPlayer join(String name, Locale locale) {
        UUID id = uuidOf(name);
        StandInPlayer already = (StandInPlayer) getPlayer(id);
        if (already != null) return already;
        // The event's login result is never read, so a handler that disallows the login does not
        // stop the join. A real server refuses the connection instead.
        scheduler.runOffThread(() -> callEvent(new AsyncPlayerPreLoginEvent(id)));
        StandInPlayer player = new StandInPlayer(this, name, id, locale, users.containsKey(id),
                new Location(overworld, 0, 64, 0));
        users.put(id, name);
        saveUsers();
        synchronized (online) {
            online.put(id, player);
        }
        print(name + " joined the game");
        callEvent(new PlayerJoinEvent(player));
        return player;
    }

    /** The quit event fires while the player is still online; then they are gone. */
    public void quit(StandInPlayer player) {
        callEvent(new PlayerQuitEvent(player));
        synchronized (online) {
            online.remove(player.getUniqueId());
        }
        print(player.getName() + " left the game");
    }

    private File userCache() {
        return new File(folder, "usercache.yml");
    }

    private void saveUsers() {
        YamlConfiguration cache = new YamlConfiguration();
        users.forEach((id, name) -> cache.set(id.toString(), name));
        try {
            cache.save(userCache());
        } catch (IOException e) {
            LOG.log(Level.WARNING, "Could not save the user cache", e);
        }
    }

    @Override
    public Collection<? extends Player> getOnlinePlayers() {
        synchronized (online) {
            return List.copyOf(online.values());
        }
    }

    @Override
    public Player getPlayer(UUID id) {
        synchronized (online) {
            return online.get(id);
        }
    }

    @Override
    public Player getPlayerExact(String name) {
        return getOnlinePlayers().stream().filter(player -> player.getName().equalsIgnoreCase(name)).findFirst().orElse(null);
    }

    @Override
    public OfflinePlayer getOfflinePlayer(UUID id) {
        Player player = getPlayer(id);
        return player != null ? player : new OfflineUser(id, users.get(id));
    }

    @Override
    public OfflinePlayer getOfflinePlayer(String name) {
        Player player = getPlayerExact(name);
        return player != null ? player : new OfflineUser(uuidOf(name), users.getOrDefault(uuidOf(name), name));
    }

    /** Someone who may have played here once, known by UUID. */
    private final class OfflineUser implements OfflinePlayer {
        private final UUID id;
        private final String name;

        private OfflineUser(UUID id, String name) {
            this.id = id;
            this.name = name;
        }

        @Override
        public String getName() {
            return name;
        }

        @Override
        public UUID getUniqueId() {
            return id;
        }

        @Override
        public boolean isOnline() {
            return getPlayer() != null;
        }

        @Override
        public boolean hasPlayedBefore() {
            return users.containsKey(id);
        }

        @Override
        public Player getPlayer() {
            return StandInServer.this.getPlayer(id);
        }
    }

    // ---- permissions ----

    public void setOp(String name, boolean op) {
        if (op) ops.add(uuidOf(name));
        else ops.remove(uuidOf(name));
    }

    /** Sets a permission for a player, as a permissions plug-in would. */
    public void setPermission(String name, String node, boolean value) {
        grants.computeIfAbsent(uuidOf(name), key -> new ConcurrentHashMap<>()).put(node, value);
    }

    /** A set permission wins; otherwise the plugin.yml default (true, false, op, not op); undeclared nodes are op-only. */
    boolean hasPermission(UUID id, String node) {
        Boolean set = grants.getOrDefault(id, Map.of()).get(node);
        if (set != null) return set;
        boolean op = ops.contains(id);
        // The plugin.yml `children` of a permission are not expanded. Only the node's own default
        // or grant counts, whereas in Bukkit granting a parent also grants its children.
        return switch (permissionDefaults.getOrDefault(node, "op")) {
            case "true" -> true;
            case "false" -> false;
            case "not op", "notop", "!op" -> !op;
            default -> op;
        };
    }

    // ---- commands ----

    private PluginCommand command(String label) {
        for (JavaPlugin plugin : plugins.values()) {
            PluginCommand command = plugin.getCommand(label);
            if (command != null) return command;
        }
        return null;
    }

    /** Runs a command line ("pstats top kills", with or without the slash) as the sender. */
    public void dispatch(CommandSender sender, String line) {
        String[] words = line.trim().replaceFirst("^/", "").split(" ");
        PluginCommand command = command(words[0]);
        if (command == null) {
            sender.sendMessage(Component.text("Unknown command. Type \"/help\" for help."));
            return;
        }
        if (!command.getPlugin().isEnabled()) {
            sender.sendMessage(Component.text("Cannot execute command '" + words[0] + "' in plugin "
                    + command.getPlugin().getName() + " - plugin is disabled."));
            return;
        }
        try {
            if (!command.execute(sender, words[0], Arrays.copyOfRange(words, 1, words.length))) {
                sender.sendMessage(Component.text(command.getUsage().replace("<command>", words[0])));
            }
        } catch (Throwable e) {
            LOG.log(Level.SEVERE, "Unhandled exception executing command '" + line + "' in plugin "
                    + command.getPlugin().getName(), e);
            sender.sendMessage(Component.text("An internal error occurred while attempting to perform this command"));
        }
    }

    /** What pressing tab after the partial line offers; the names of online players where the command leaves it open. */
    public List<String> tabComplete(CommandSender sender, String line) {
        String[] words = line.replaceFirst("^/", "").split(" ", -1);
        String last = words[words.length - 1].toLowerCase(Locale.ROOT);
        if (words.length == 1) {
            Set<String> labels = new HashSet<>();
            for (JavaPlugin plugin : plugins.values()) {
                plugin.getDescription().getCommands().forEach((name, settings) -> {
                    labels.add(name);
                    labels.addAll(PluginDescriptionFile.strings(settings.get("aliases")));
                });
            }
            return labels.stream().filter(label -> label.startsWith(last)).sorted().toList();
        }
        PluginCommand command = command(words[0]);
        if (command == null) return List.of();
        List<String> offered = command.tabComplete(sender, words[0], Arrays.copyOfRange(words, 1, words.length));
        if (offered != null) return offered;
        return getOnlinePlayers().stream().map(Player::getName)
                .filter(name -> name.toLowerCase(Locale.ROOT).startsWith(last)).toList();
    }

    @Override
    public Console getConsoleSender() {
        return console;
    }

    /** The console: allowed everything; what it is sent is printed as is. */
    public final class Console implements ConsoleCommandSender {
        private final List<String> received = new CopyOnWriteArrayList<>();

        @Override
        public String getName() {
            return "CONSOLE";
        }

        @Override
        public boolean hasPermission(String permission) {
            // Everything is allowed here. Bukkit treats the console as an operator, so a node
            // whose default is false is denied to it there.
            return true;
        }

        @Override
        public void sendMessage(Component message) {
            received.add(plain(message));
            print(plain(message));
        }

        /** Every message the console was sent, as plain text. */
        public List<String> received() {
            return received;
        }
    }

    // ---- inventories ----

    @Override
    public Inventory createInventory(InventoryHolder owner, int size, Component title) {
        return new Menu(owner, size, title);
    }
}
