/*
 * Checks which language each reader gets, using the first line of the help as a marker for English
 * or Indonesian. Players get the file matching their client locale, the console and unmatched
 * locales the configured fallback, and a forced default overrides every player. Files added to the
 * lang folder become languages after a reload, with missing keys filled from English or from the
 * bundled translation.
 */
package com.lanmetor.playerstats;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

import org.junit.jupiter.api.Test;

class LanguageTest extends ServerTest {
    private static final String ENGLISH = "PlayerStats - Commands";
    private static final String INDONESIAN = "PlayerStats - Daftar perintah";

    private String helpHeader(String name) {
        run(name + ": /pstats");
        List<String> messages = messages(name);
        // A non-op's help has seven lines, so the header is the seventh from the end.
        return messages.get(messages.size() - 7);
    }

    @Test
    void playersReadTheirClientLanguageAndTheConsoleTheFallback() throws IOException {
        run("join Alice", "join Budi id_ID", "join Cici id", "join Paulo pt_BR", "pstats");
        assertEquals(ENGLISH, helpHeader("Alice"));
        assertEquals(INDONESIAN, helpHeader("Budi"));
        assertEquals(INDONESIAN, helpHeader("Cici"), "a bare language finds its regional file");
        assertEquals(ENGLISH, helpHeader("Paulo"), "no file: the fallback");
        assertEquals(ENGLISH, server.getConsoleSender().received().get(0));

        config("language.fallback", "id-ID");
        run("pstats");
        // The console also sees the four admin lines, so its first help fills indices 0 to 10.
        assertEquals(INDONESIAN, server.getConsoleSender().received().get(11));
        assertEquals(INDONESIAN, helpHeader("Paulo"));
    }

    @Test
    void aForcedLanguageIsReadByEveryone() throws IOException {
        config("language.default", "id_id");
        run("join Alice");
        assertEquals(INDONESIAN, helpHeader("Alice"));
    }

    @Test
    void extraFilesAreLanguagesAndMissingKeysFallBack() throws IOException {
        Files.writeString(dataFile("lang/de_de.yml").toPath(), "command:\n  help:\n    header: \"&6PlayerStats - Befehle\"\n");
        Files.writeString(dataFile("lang/id_id.yml").toPath(), "stat:\n  kills: \"Pembunuhan\"\n");
        run("pstats reload", "join Dieter de_DE", "join Budi id_ID");
        assertEquals("PlayerStats - Befehle", helpHeader("Dieter"));
        assertEquals("/pstats stats [player] - View statistics", messages("Dieter").get(1), "English behind a new language");
        assertEquals(INDONESIAN, helpHeader("Budi"), "the bundled translation behind an edited one");
        run("Budi: /pstats stats");
        // After the seven help lines, index 7 is the stats header and 8 the kills line with the
        // edited label.
        assertEquals("Pembunuhan: 0", messages("Budi").get(8));
    }
}
