package com.lanmetor.playerstats;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Handler;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import org.bukkit.configuration.file.YamlConfiguration;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.io.TempDir;

import standin.Actions;
import standin.StandInPlayer;
import standin.StandInServer;

/**
 * Starts the stand-in server with PlaceholderAPI, Vault and the real PlayerStats loaded from its
 * plugin.yml, as the host does, and drives it with the stand-in's console lines.
 */
abstract class ServerTest {
    /** Held so the plugin's logger, and the handler on it, live as long as the test. */
    private static final Logger PLUGIN_LOG = Logger.getLogger("PlayerStats");
    /** The stand-in server's own lines, quieted to warnings; held so the level stays set. */
    private static final Logger SERVER_LOG = Logger.getLogger("Server");

    static {
        SERVER_LOG.setLevel(Level.WARNING);
    }

    @TempDir
    Path folder;
    StandInServer server;
    Actions actions;
    PlayerStats plugin;
    final List<String> log = new CopyOnWriteArrayList<>();
    private final Handler capture = new Handler() {
        @Override
        public void publish(LogRecord record) {
            log.add(record.getMessage());
        }

        @Override
        public void flush() {
        }

        @Override
        public void close() {
        }
    };

    @BeforeEach
    void start() throws IOException {
        start(true, true);
    }

    void start(boolean vault, boolean placeholderApi) throws IOException {
        PLUGIN_LOG.setUseParentHandlers(false);
        PLUGIN_LOG.addHandler(capture);
        server = new StandInServer(folder.toFile(), new PrintStream(OutputStream.nullOutputStream()));
        if (placeholderApi) server.loadBuiltIn("PlaceholderAPI");
        if (vault) server.loadBuiltIn("Vault");
        ClassLoader loader = getClass().getClassLoader();
        server.loadPlugin(loader, loader.getResource("plugin.yml"));
        server.enablePlugins();
        actions = new Actions(server);
        plugin = PlayerStats.getInstance();
    }

    @AfterEach
    void stop() {
        server.shutdown();
        PLUGIN_LOG.removeHandler(capture);
    }

    /** Stops the server and starts a new one on the same folder. */
    void restart() throws IOException {
        stop();
        start();
    }

    /** Runs console lines in order, advancing the ticks a wait line asks for. */
    void run(String... lines) {
        for (String line : lines) tick((int) actions.run(line));
    }

    void tick(int ticks) {
        server.getScheduler().tick(ticks);
    }

    StandInPlayer player(String name) {
        return (StandInPlayer) server.getPlayerExact(name);
    }

    UUID uuid(String name) {
        return server.getOfflinePlayer(name).getUniqueId();
    }

    PlayerData data(String name) {
        return plugin.getPlayerData(uuid(name));
    }

    /** The chat messages the player was sent, as plain text. */
    List<String> messages(String name) {
        return player(name).received().stream().filter(line -> line.startsWith("message: "))
                .map(line -> line.substring("message: ".length())).toList();
    }

    File dataFile(String name) {
        return new File(plugin.getDataFolder(), name);
    }

    /** Sets config.yml values (path, value, path, value...) and reloads the plugin as /pstats reload does. */
    void config(Object... pathsAndValues) throws IOException {
        YamlConfiguration yml = YamlConfiguration.loadConfiguration(dataFile("config.yml"));
        for (int i = 0; i < pathsAndValues.length; i += 2) yml.set((String) pathsAndValues[i], pathsAndValues[i + 1]);
        yml.save(dataFile("config.yml"));
        plugin.reloadPlugin();
    }

    /** playerdata.yml as the plugin last wrote it. */
    YamlConfiguration stored() {
        return YamlConfiguration.loadConfiguration(dataFile("playerdata.yml"));
    }
}
