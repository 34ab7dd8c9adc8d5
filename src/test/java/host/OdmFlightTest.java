package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ODM gear's mode, hooks, flight, settings, audio and input, through the program as a player plays it. */
class OdmFlightTest {
    @TempDir
    Path dir;

    /** The `show` blocks after each `show` line, in order. */
    private static List<List<String>> shows(List<String> out) {
        List<List<String>> shows = new ArrayList<>();
        for (String line : out) {
            if (line.startsWith("[show] player")) shows.add(new ArrayList<>());
            if (line.startsWith("[show]") && !shows.isEmpty()) shows.getLast().add(line);
        }
        return shows;
    }

    private static long count(List<String> show, String text) {
        return show.stream().filter(line -> line.contains(text)).count();
    }

    /** J24: the toggle needs the grip (need_equipment without it), turns the mode on and off, and spectator mode ends it. */
    @Test
    void modeToggle() throws Exception {
        List<String> out = Play.run(dir, "press key.drop", "tick", "press key.kiwy_aot.toggle_odm", "/give kiwy_aot:grip", "tick",
                "press key.kiwy_aot.toggle_odm", "tick", "/gamemode spectator", "tick 12", "/gamemode survival",
                "press key.kiwy_aot.toggle_odm", "tick", "press key.kiwy_aot.toggle_odm", "tick");
        String all = String.join("\n", out);
        int need = out.indexOf("[overlay] Necesitas el arnés con el equipo ODM y una empuñadura.");
        int on = out.indexOf("[overlay] Modo ODM activado.");
        int lost = out.indexOf("[overlay] Sin equipo: modo ODM desactivado.");
        int off = out.indexOf("[overlay] Modo ODM desactivado.");
        assertTrue(need >= 0 && on > need && lost > on && out.lastIndexOf("[overlay] Modo ODM activado.") > lost && off > lost, all);
    }

    /** J25: hooks fire through cobwebs at a wall 40 blocks off, latch and draw; not with no gas (range 25) nor at open sky. */
    @Test
    void hooks() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot gas 0", "press key.kiwy_aot.toggle_odm", "/fill -3 64 40 3 90 40 minecraft:stone",
                "/fill -3 64 20 3 90 20 minecraft:cobweb",
                "look 0 -20", "press key.kiwy_aot.hook 4", "show", "tick", "/kiwyaot gas 100", "look 0 -90", "press key.kiwy_aot.hook 4",
                "show", "tick", "look 0 -20", "press key.kiwy_aot.hook 4", "show", "hud");
        List<List<String>> shows = shows(out);
        String all = String.join("\n", out);
        assertEquals(0, count(shows.get(0), "kiwy_aot:hook"), all);
        assertEquals(0, count(shows.get(1), "kiwy_aot:hook"), all);
        assertEquals(2, count(shows.get(2), " 40.00"), all);
        assertTrue(out.stream().anyMatch(line -> line.startsWith("[render] kiwy_aot:hook#") && line.contains("custom geometry")), all);
    }

    /** J26: boost lifts and spends gas; a fall hurts; the cushion guards it with gas and rolls it (a fifth) without; a wall shot needs gas. */
    @Test
    void flightMoves() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot gas 100", "press key.kiwy_aot.toggle_odm", "/fill -3 64 12 3 90 12 minecraft:stone",
                "look 0 -45", "press key.kiwy_aot.hook+key.jump 30", "show", "tick 30", "show",
                "/tp 0.5 74 0.5", "tick 15", "press key.sneak", "tick 10", "show",
                "/kiwyaot gas 0", "/tp 0.5 74 0.5", "tick 15", "press key.sneak", "tick 10", "show", "press key.kiwy_aot.wall");
        List<List<String>> shows = shows(out);
        String all = String.join("\n", out);
        assertTrue(shows.get(0).getFirst().contains(" 77.13 11.70 ") && count(shows.get(0), "\"kiwy_aot:gas\":994") == 1, all);
        assertTrue(shows.get(1).getFirst().contains("on ground health 8.0/20.0"), all);
        assertTrue(shows.get(2).getFirst().contains("health 8.0/20.0") && count(shows.get(2), "\"kiwy_aot:gas\":981") == 1, all);
        assertTrue(shows.get(3).getFirst().contains("health 6.6/20.0"), all);
        assertEquals("[overlay] Sin gas.", out.get(out.size() - 2), all);
    }

    /** J33: bound keys toggle assist and auto lock into the JSON file (only while ODM is on; a broken file gives defaults); smartHook picks one hook or two. */
    @Test
    void settingsFiles() throws Exception {
        Files.writeString(dir.resolve("options.txt"),
                "key_key.kiwy_aot.toggle_assist:key.keyboard.k\nkey_key.kiwy_aot.toggle_auto_lock:key.keyboard.l\n");
        Files.createDirectories(dir.resolve("config"));
        Path file = dir.resolve("config/kiwy-aot-odm.json");
        Files.writeString(file, "{ broken");
        String[] hook = {"/fill -20 64 12 20 90 12 minecraft:stone", "look 30 -20", "press key.kiwy_aot.hook 5", "show"};
        List<String> out = Play.run(dir, "press key.kiwy_aot.toggle_assist", "tick", "press key.kiwy_aot.toggle_odm", "tick",
                "press key.kiwy_aot.toggle_assist", "tick", "press key.kiwy_aot.toggle_auto_lock", hook[0], hook[1], hook[2], hook[3]);
        String all = String.join("\n", out);
        int on = out.indexOf("[overlay] Modo ODM activado.");
        assertTrue(on >= 0 && out.indexOf("[overlay] Asistencia desactivada.") > on, all);
        assertNotNull(Play.find(out, "[overlay] Fijado automático desactivado."), all);
        assertEquals(1, count(shows(out).get(0), "kiwy_aot:hook at"), all);
        String json = Files.readString(file);
        assertTrue(json.contains("\"assistedSwingAttack\":false") && json.contains("\"autoRelock\":false")
                && json.contains("\"smartHook\":true"), json);
        assertTrue(Files.readString(dir.resolve("config/kiwy-aot-radial.properties")).contains("sensitivity=1.0"));
        Files.writeString(file, json.replace("\"smartHook\":true", "\"smartHook\":false"));
        out = Play.run(dir, "press key.kiwy_aot.toggle_odm", "tick", hook[0], hook[1], hook[2], hook[3]);
        assertEquals(2, count(shows(out).get(0), "kiwy_aot:hook at"), String.join("\n", out));
    }

    /** J34: refilling from the canister (the server's announcement) and boosting on a rope play the loops, which fade out after landing; none with ODM off. */
    @Test
    void audioLoops() throws Exception {
        List<String> out = Play.run(dir, "/tp 0.5 80 0.5", "tick 12", "show", "tick 20", "/give kiwy_aot:gas_canister",
                "press key.kiwy_aot.harness", "tick", "click 159 216 shift", "close", "/kiwyaot gas 30", "press key.kiwy_aot.reload 30",
                "show", "/kiwyaot gas 100", "press key.kiwy_aot.toggle_odm", "/fill -3 64 12 3 90 12 minecraft:stone", "look 0 -45",
                "press key.kiwy_aot.hook+key.jump 12", "show", "tick 40", "show");
        List<List<String>> shows = shows(out);
        String all = String.join("\n", out);
        assertEquals(0, count(shows.get(0), "[show] sound"), all);
        assertEquals(1, count(shows.get(1), "[show] sound kiwy_aot:odm.gas"), all);
        for (String loop : List.of("odm.gas", "odm.reel", "odm.wind")) {
            assertEquals(1, count(shows.get(2), "[show] sound kiwy_aot:" + loop), all);
        }
        assertEquals(0, count(shows.get(3), "[show] sound"), all);
    }

    /**
     * J38: with ODM on and the grip in hand, use does not reach the flare gun in the offhand (it fires once ODM is off); hanging
     * from the ropes, the left key steers only by the rope (vanilla air control would carry the player to x 0.99).
     */
    @Test
    void useGateAndAirControl() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:flare_gun", "/give kiwy_aot:flare_red", "press key.hotbar.2",
                "press key.swapOffhand", "press key.hotbar.1", "press key.kiwy_aot.toggle_odm", "press key.use", "tick 5", "show",
                "press key.kiwy_aot.toggle_odm", "press key.use", "tick 5", "show", "press key.kiwy_aot.toggle_odm",
                "/fill -3 64 12 3 90 12 minecraft:stone", "look 0 -45", "hold key.kiwy_aot.hook", "tick 3", "press key.jump 1",
                "hold key.left", "tick 4", "show");
        List<List<String>> shows = shows(out);
        String all = String.join("\n", out);
        assertTrue(count(shows.get(0), "offhand: {\"id\":\"kiwy_aot:flare_gun\"") == 1 && count(shows.get(0), "kiwy_aot:flare at") == 0, all);
        assertEquals(1, count(shows.get(1), "kiwy_aot:flare at"), all);
        assertTrue(shows.get(2).getFirst().contains(" at 0.80 65.24 1.00 "), all);
    }

    /** J38: with ODM on, drop does nothing and hotbar keys and the wheel leave the slot (the wheel cycles the lock); with it off they act. */
    @Test
    void inputWhileOn() throws Exception {
        List<String> out = Play.run(dir, "press key.kiwy_aot.toggle_odm", "tick", "press key.drop", "press key.hotbar.3",
                "scroll -1", "/summon minecraft:zombie 0.5 64 8", "/summon minecraft:zombie 2.5 64 8", "tick", "look 0 10",
                "press key.kiwy_aot.lock_target", "scroll -1", "tick", "show",
                "press key.kiwy_aot.toggle_odm", "tick", "scroll -1", "tick", "show", "press key.hotbar.3", "show");
        List<List<String>> shows = shows(out);
        String all = String.join("\n", out);
        assertTrue(shows.get(0).getFirst().endsWith("slot 0") && count(shows.get(0), "kiwy_aot:grip") == 2, all);
        assertEquals(2, out.stream().filter(line -> line.startsWith("[overlay] Fijado: ")).count(), all);
        assertTrue(shows.get(1).getFirst().endsWith("slot 1"), all);
        assertTrue(shows.get(2).getFirst().endsWith("slot 2"), all);
        assertNull(Play.find(out, "[error]"), all);
    }
}
