// Stand-in for the Paper server's start (no registry here serves the server): loads PlaceholderAPI
// and Vault stand-ins and the given plug-in jars, ticks 20 times a second, and reads console lines.
package standin;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.logging.ConsoleHandler;
import java.util.logging.Formatter;
import java.util.logging.Level;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

public final class Main {
    private Main() {
    }

    /** Arguments: [--no-vault] [--no-placeholderapi] [--dir folder] plug-in jars... */
    public static void main(String[] args) throws Exception {
        boolean vault = true;
        boolean placeholderApi = true;
        File folder = new File("run");
        List<File> jars = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            switch (args[i]) {
                case "--no-vault" -> vault = false;
                case "--no-placeholderapi" -> placeholderApi = false;
                case "--dir" -> folder = new File(args[++i]);
                default -> jars.add(new File(args[i]));
            }
        }
        logToStandardOut();

        StandInServer server = new StandInServer(folder, System.out);
        if (placeholderApi) server.loadBuiltIn("PlaceholderAPI");
        if (vault) server.loadBuiltIn("Vault");
        for (File jar : jars) server.loadPluginJar(jar);
        server.enablePlugins();
        server.print("Done. Type help for the console lines; stop or end of input stops the server.");

        BlockingQueue<String> lines = new LinkedBlockingQueue<>();
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
                for (String line; (line = in.readLine()) != null; ) lines.add(line);
            } catch (Exception e) {
                Logger.getLogger("Server").log(Level.WARNING, "Console input failed", e);
            }
            lines.add("stop");
        }, "Console reader");
        reader.setDaemon(true);
        reader.start();

        Actions actions = new Actions(server);
        long resumeAt = 0;
        while (true) {
            long started = System.nanoTime();
            // Console lines run on this tick thread, between ticks, and none is taken while a wait
            // from Actions.run is pending. For example, wait 2 read at tick 100 sets resumeAt to
            // 140, so later lines stay queued until tick 140.
            for (String line; server.getScheduler().currentTick() >= resumeAt && (line = lines.poll()) != null; ) {
                if (line.trim().equalsIgnoreCase("stop")) {
                    server.print("Stopping the server");
                    server.shutdown();
                    return;
                }
                resumeAt = server.getScheduler().currentTick() + actions.run(line);
            }
            server.getScheduler().tick();
            long rest = 50 - (System.nanoTime() - started) / 1_000_000;
            if (rest > 0) Thread.sleep(rest);
        }
    }

    /** Log lines as "[LEVEL] [Plugin] message", on standard output with the rest of the console. */
    private static void logToStandardOut() {
        Logger root = Logger.getLogger("");
        for (java.util.logging.Handler handler : root.getHandlers()) root.removeHandler(handler);
        ConsoleHandler handler = new ConsoleHandler() {
            {
                setOutputStream(System.out);
            }
        };
        handler.setFormatter(new Formatter() {
            @Override
            public String format(LogRecord record) {
                String source = record.getLoggerName().equals("Server") ? "" : "[" + record.getLoggerName() + "] ";
                String text = "[" + record.getLevel() + "] " + source + formatMessage(record) + System.lineSeparator();
                if (record.getThrown() == null) return text;
                java.io.StringWriter trace = new java.io.StringWriter();
                record.getThrown().printStackTrace(new java.io.PrintWriter(trace));
                return text + trace;
            }
        });
        root.addHandler(handler);
    }
}
