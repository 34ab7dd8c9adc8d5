package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The gas command, items and blocks, played through the program: use and attack aimed at a block 2 ahead. */
class GasTest {
    @TempDir
    Path dir;

    private static long count(List<String> out, String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    /** An overlay or chat line by its translation key, or by a stable part of its translated text. */
    private static boolean says(List<String> out, String key, String text) {
        return Play.find(out, key) != null || Play.find(out, text) != null;
    }

    /** J2: the command sets the worn ODM's gas; once the harness worn is one without gear, it refuses. */
    @Test
    void gasCommandNeedsOdm() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot gas 30", "show",
                "/give kiwy_aot:odm_harness", "press key.hotbar.2", "look 0 -90", "press key.use", "tick",
                "/kiwyaot gas 30", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "legs: {\"id\":\"kiwy_aot:odm_harness\",\"count\":1,\"components\":{\"kiwy_aot:harness_contents\":[{\"id\":\"kiwy_aot:odm_gear\",\"count\":1,\"components\":{\"kiwy_aot:gas\":300}}"), all);
        assertEquals(1, count(out, "[chat] Gas del ODM y de la bombona: 30 %"), all);
        assertNotNull(Play.find(out, "legs: {\"id\":\"kiwy_aot:odm_harness\",\"count\":1,\"components\":{}}"), all);
        assertTrue(says(out, "harness.no_odm", "no lleva equipo ODM"), all);
    }

    /**
     * J9: crouch-use pours a whole stack on a table (until its tank is full: the bottle that overflows comes back part
     * full, with its item bar); at a geyser that bottle is topped up, a full one refused and an empty container filled.
     */
    @Test
    void bottlesPourOnTableAndFillAtGeyser() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:gas_bottle_diamond 16", "/give kiwy_aot:gas_bottle_iron 8",
                "/setblock ~ ~ ~2 kiwy_aot:gas_filling_table", "press key.hotbar.2", "look 0 45", "press key.sneak+key.use",
                "press key.hotbar.3", "press key.sneak+key.use", "tick", "hud", "show",
                "/setblock ~ ~ ~2 kiwy_aot:gas_geyser", "press key.hotbar.5", "press key.use", "press key.hotbar.3", "press key.use",
                "press key.hotbar.4", "press key.use", "tick", "show");
        String all = String.join("\n", out);
        assertTrue(says(out, "tank_full", "lleno"), all);
        assertNotNull(Play.find(out, "inventory 1: {\"id\":\"kiwy_aot:iron_bottle\",\"count\":6,"), all);
        assertNotNull(Play.find(out, "inventory 4: {\"id\":\"kiwy_aot:gas_bottle_iron\",\"count\":1,\"components\":{\"kiwy_aot:gas\":50}}"), all);
        assertNotNull(Play.find(out, "[hud] fill 207,234 211,235 #FF55CCFF"), all);
        assertNotNull(Play.find(out, "inventory 4: {\"id\":\"kiwy_aot:gas_bottle_iron\",\"count\":1,\"components\":{\"kiwy_aot:gas\":150}}"), all);
        assertNotNull(Play.find(out, "inventory 2: {\"id\":\"kiwy_aot:gas_bottle_iron\",\"count\":1,\"components\":{}}"), all);
        assertNotNull(Play.find(out, "{\"id\":\"kiwy_aot:gas_bottle_diamond\",\"count\":1,\"components\":{\"kiwy_aot:gas\":250}}"), all);
        assertNotNull(Play.find(out, "kiwy_aot:gas_geyser{level=3} {\"gas\":3650,"), all);
    }

    /** J10: held use on a geyser fills the canister 10 a tick while held and until full, then says so; crouch-use pours it on a table. */
    @Test
    void canisterDrawsWhileUseHeld() throws Exception {
        List<String> out = Play.run(dir, "/setblock ~ ~ ~2 kiwy_aot:gas_geyser", "/give kiwy_aot:gas_canister",
                "press key.hotbar.2", "look 0 45", "press key.use 5", "tick 3", "show", "press key.use 96", "tick", "show",
                "/setblock ~ ~ ~2 kiwy_aot:gas_filling_table", "press key.sneak+key.use", "tick", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "mainhand: {\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":50}}"), all);
        assertTrue(says(out, "gas_filling_table.full", "llena"), all);
        assertNotNull(Play.find(out, "mainhand: {\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":1000}}"), all);
        assertNotNull(Play.find(out, "kiwy_aot:gas_geyser{level=2} {\"gas\":3000,"), all);
        assertNotNull(Play.find(out, "{\"tank\":1000}"), all);
        assertNotNull(Play.find(out, "mainhand: {\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":0}}"), all);
    }

    /** J11: far from spawn a geyser is TAKEN and refuses while titan_spawning is on; without it, it fills and regenerates 1 per 240 ticks. */
    @Test
    void takenGeyserRefusesAndRegenerates() throws Exception {
        List<String> out = Play.run(dir, "/tp 400 64 0", "/setblock ~ ~ ~2 kiwy_aot:gas_geyser", "/give minecraft:glass_bottle 2",
                "press key.hotbar.2", "look 0 45", "press key.use", "tick", "show",
                "/gamerule kiwy_aot:titan_spawning false", "press key.use", "tick 240", "press key.hotbar.9", "press key.use", "show");
        String all = String.join("\n", out);
        assertTrue(says(out, "gas_geyser.taken", "titanes"), all);
        assertNotNull(Play.find(out, "{\"gas\":4000,\"geyserVersion\":1,\"lastUpdate\":1,\"claim\":2}"), all);
        assertNotNull(Play.find(out, "{\"gas\":3926,\"geyserVersion\":1,"), all);
        assertNotNull(Play.find(out, "{\"id\":\"kiwy_aot:gas_bottle_glass\",\"count\":1,\"components\":{\"kiwy_aot:gas\":75}}"), all);
    }

    /** J13: the tank shows its level as bottles pour in and to an empty hand, and breaking the table drops it as canisters of 1000 gas. */
    @Test
    void tableTankDropsAsCanisters() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:gas_bottle_diamond 20", "/setblock ~ ~ ~2 kiwy_aot:gas_filling_table",
                "press key.hotbar.2", "look 0 45", "press key.sneak+key.use", "press key.hotbar.3", "press key.use", "tick",
                "press key.hotbar.9", "press key.use", "show", "press key.attack 76", "tick", "press key.forward 10", "tick 5", "press key.hotbar.1", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[overlay] Depósito: 4000 / 5000"), all);
        assertEquals(2, count(out, "[overlay] Depósito: 4250 / 5000"), all);
        assertNotNull(Play.find(out, "kiwy_aot:gas_filling_table{loaded=true} {\"tank\":4250}"), all);
        assertEquals(4, count(out, "{\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":1000}}"), all);
        assertEquals(1, count(out, "{\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":250}}"), all);
        assertEquals(1, count(out, "block entity kiwy_aot:gas_filling_table"), all);
    }

    /** J13's table keeps its tank across a restart: its block and block-entity data are saved on stop and loaded on start. */
    @Test
    void tableTankPersists() throws Exception {
        Play.run(dir, "/setblock ~ ~ ~2 kiwy_aot:gas_filling_table", "/give kiwy_aot:gas_bottle_diamond", "press key.hotbar.2",
                "look 0 45", "press key.use", "tick");
        List<String> out = Play.run(dir, "show");
        assertNotNull(Play.find(out, "kiwy_aot:gas_filling_table{loaded=true} {\"tank\":250}"), String.join("\n", out));
    }
}
