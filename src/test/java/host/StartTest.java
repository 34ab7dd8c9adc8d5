package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The start and the commands it serves, through the program as a player types them. */
class StartTest {
    @TempDir
    Path dir;

    /** J1: both entrypoints register the mod's content, its keys and its commands; end of input stops cleanly. */
    @Test
    void startRegistersContentAndStopsCleanly() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:gas_canister", "tick", "show", "press key.kiwy_aot.harness");
        assertNotNull(Play.find(out, "Ready"), String.join("\n", out));
        assertNotNull(Play.find(out, "inventory 1: {\"id\":\"kiwy_aot:gas_canister\""), String.join("\n", out));
        assertNull(Play.find(out, "[error]"), String.join("\n", out));
        assertEquals("Stopped.", out.getLast());
        assertTrue(Files.exists(dir.resolve("world/overworld.json")));
    }

    /** J5 and the command rules it rests on: the zone report, and a number out of range refused with its syntax error. */
    @Test
    void zoneReportAndRangeError() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot titans zone", "/kiwyaot gas 150", "/kiwyaot nothing");
        assertNotNull(Play.find(out, "[chat] Zona: Zona segura. Distancia al refugio: 0 bloques."), String.join("\n", out));
        assertNotNull(Play.find(out, "[chat] Integer must not be more than 100, found 150"), String.join("\n", out));
        assertNotNull(Play.find(out, "[chat] Incorrect argument for command: nothing"), String.join("\n", out));
    }

    /** J7: Reset in the HUD editor left without Save puts the gas gauge back where the config file puts it. */
    @Test
    void hudEditorResetUnsaved() throws Exception {
        Files.writeString(Files.createDirectories(dir.resolve("config")).resolve("kiwy-aot-hud.properties"),
                "gas.x=-40\ngas.y=-30\nlayout.version=3\n");
        List<String> out = Play.run(dir, "/kiwyaot_hud", "click 150 55", "close", "hud");
        assertNotNull(Play.find(out, "[hud] text \"5%\" 286,166"), String.join("\n", out));
    }

    /** J8: the client command toggles the perf panel, which the HUD then draws. */
    @Test
    void perfPanelToggles() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot_perf", "hud", "/kiwyaot_perf", "hud");
        int on = out.indexOf("[chat] Panel de rendimiento activado.");
        int off = out.indexOf("[chat] Panel de rendimiento desactivado.");
        assertTrue(on >= 0 && off > on, String.join("\n", out));
        assertEquals(6, out.subList(on, off).stream().filter(line -> line.startsWith("[hud] text") && line.contains(" 6,")).count(),
                String.join("\n", out));
        assertTrue(out.subList(off, out.size()).stream().noneMatch(line -> line.contains("FPS")), String.join("\n", out));
    }
}
