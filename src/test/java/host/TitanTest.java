package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Titans (J3, J4, J12, J40-J45), through the program as a player types. */
class TitanTest {
    @TempDir
    Path dir;

    private static long count(List<String> out, String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    /** J3, J4: the command spawns a ring, refuses an unknown body or kind and a count out of range; clear removes them. */
    @Test
    void spawnRingAndClear() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot titans 3 gordo", "/kiwyaot titans 99", "/kiwyaot titans 2 comun 10 weird",
                "/kiwyaot titans 2 mix 10 abnormal", "tick", "show", "/kiwyaot titans clear", "tick", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[chat] Cuerpo desconocido: gordo"), all);
        assertNotNull(Play.find(out, "[chat] Integer must not be more than 50, found 99"), all);
        assertNotNull(Play.find(out, "[chat] Tipo desconocido: weird"), all);
        assertNotNull(Play.find(out, "[chat] Aparecieron 2 titanes."), all);
        assertNotNull(Play.find(out, "[chat] Se quitaron 2 titanes."), all);
        assertEquals(2, count(out, "kiwy_aot:titan at"), all);
    }

    /** J40: zone titles on a far walk; wanderers spawn outside the refuge, go when no player is near, and not with the rule off. */
    @Test
    void naturalSpawningZonesAndDespawn() throws Exception {
        List<String> out = Play.run(dir, "/gamemode creative", "tick 20", "/tp 3000 64 0", "tick 1000", "/kiwyaot titans clear",
                "tick 600", "/tp 0 64 0", "tick 200", "/kiwyaot titans clear",
                "/gamerule kiwy_aot:titan_spawning false", "/tp 3000 64 0", "tick 600", "/kiwyaot titans clear");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[subtitle] Sales del refugio: aquí aparecen titanes."), all);
        assertNotNull(Play.find(out, "[title] Zona 3"), all);
        assertNotNull(Play.find(out, "[title] Zona segura"), all);
        List<String> cleared = out.stream().filter(line -> line.startsWith("[chat] Se quitaron")).toList();
        assertEquals(3, cleared.size(), all);
        assertTrue(!cleared.get(0).equals("[chat] Se quitaron 0 titanes."), all);
        assertEquals("[chat] Se quitaron 0 titanes.", cleared.get(1), all);
        assertEquals("[chat] Se quitaron 0 titanes.", cleared.get(2), all);
    }

    /** J41: at night a normal titan sits still; by day it comes for the player and strikes. */
    @Test
    void titanSitsAtNightAndHuntsByDay() throws Exception {
        List<String> out = Play.run(dir, "/time set night", "/kiwyaot titans 1 comun 15 normal", "tick 100", "show",
                "/time set day", "tick 150", "show");
        String all = String.join("\n", out);
        List<String> titans = out.stream().filter(line -> line.contains("kiwy_aot:titan at")).toList();
        assertTrue(titans.getFirst().contains(" at 32.00 64.00 0.50"), all);
        assertNotNull(Play.find(out, "health 20.0/20.0"), all);
        assertTrue(titans.size() == 2 && Double.parseDouble(titans.get(1).split(" at ")[1].split(" ")[0]) < 15, all);
        assertTrue(Play.find(out, "[overlay] ¡Un titán te ha atrapado!") != null || Play.find(out, "[chat] Tu bandera") != null
                || out.stream().anyMatch(line -> line.startsWith("[show] player") && !line.contains("health 20.0/")), all);
    }

    /** J42: a bladed hit on foot does a tenth, an ODM cut lands in full; a kill leaves the body for its death sequence, drops a sample and experience. */
    @Test
    void damageDeathDropAndExperience() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:blade_new 2", "press key.kiwy_aot.harness", "tick", "click 159 216 shift",
                "close", "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12", "/time set night",
                "/kiwyaot titans 1 comun 8 normal", "/tp 20 64 0", "tick 30", "look -90 0", "press key.attack", "show",
                "press key.kiwy_aot.toggle_odm", "press key.attack", "tick 20", "show", "/kill kiwy_aot:titan", "tick 20", "show",
                "tick 50", "/tp 23 64 0", "tick 2", "/tp 24 64 1", "tick 2", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "kiwy_aot:titan at 23.60 64.00 0.50 health 199.4"), all);
        assertNotNull(Play.find(out, "kiwy_aot:titan at 23.60 64.00 0.50 health 190.4"), all);
        assertNotNull(Play.find(out, "kiwy_aot:titan at 23.60 64.00 0.50 health 0.0"), all);
        assertNotNull(Play.find(out, "xp 1 (14)"), all);
        assertEquals(3, count(out, "kiwy_aot:titan at"), all);
        assertNotNull(Play.find(out, "\"id\":\"kiwy_aot:titan_sample\""), all);
    }

    /** J43: a grabbed player is carried up in the titan's hand, gets free with dodge presses and is shoved up and away. */
    @Test
    void grabAndEscape() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/kiwyaot titans 1 comun 15 normal"));
        for (int i = 0; i < 150; i++) lines.addAll(List.of("tick 3", "hud", "press key.kiwy_aot.dodge"));
        List<String> out = Play.run(dir, lines.toArray(String[]::new));
        String all = String.join("\n", out);
        int grabbed = out.indexOf("[overlay] ¡Un titán te ha atrapado! Esquiva para soltarte.");
        int escaped = out.indexOf("[overlay] ¡Te has soltado!");
        assertTrue(grabbed >= 0 && escaped > grabbed, all);
        // The camera's height follows the client's player: up in the hand while held, higher still after the shove.
        List<Double> held = out.subList(grabbed, escaped).stream().filter(line -> line.startsWith("[camera]"))
                .map(line -> Double.parseDouble(line.split(" at ")[1].split(",")[1])).toList();
        double shoved = Double.parseDouble(Play.find(out.subList(escaped, out.size()), "[camera]").split(" at ")[1].split(",")[1]);
        assertTrue(held.getLast() > 70 && shoved > held.getLast(), all);
    }

    /** J44: with the griefing rule a chasing titan breaks the leaves beside its path; without it they stay. */
    @Test
    void griefingBreaksLeaves() throws Exception {
        String fill = "/fill 6 65 3 26 66 3 minecraft:oak_leaves";
        List<String> off = Play.run(dir, fill, "/kiwyaot titans 1 comun 15 normal", "tick 80", fill);
        List<String> on = Play.run(Files.createDirectories(dir.resolve("on")), "/gamerule kiwy_aot:titan_griefing true", fill, "/kiwyaot titans 1 comun 15 normal",
                "tick 80", fill);
        assertEquals(List.of("[chat] Successfully filled 42 block(s)", "[chat] No blocks were filled"),
                off.stream().filter(line -> line.contains("filled")).toList(), String.join("\n", off));
        assertTrue(on.stream().filter(line -> line.contains("filled")).toList().getLast().startsWith("[chat] Successfully filled"),
                String.join("\n", on));
    }

    /** J12: a taken geyser gets guardians when a player comes near; the last one's death frees it. */
    @Test
    void geyserGuardians() throws Exception {
        List<String> out = Play.run(dir, "/gamemode creative", "tick 20", "/tp 500 64 0", "/setblock 510 63 0 kiwy_aot:gas_geyser",
                "tick 40", "show", "/kill kiwy_aot:titan", "tick", "show");
        String all = String.join("\n", out);
        assertTrue(count(out, "kiwy_aot:titan at") >= 4, all);
        assertNotNull(Play.find(out, "\"claim\":2,\"guardians\":[\""), all);
        assertNotNull(Play.find(out, "[overlay] El géiser vuelve a estar libre."), all);
        assertNotNull(Play.find(out, "\"claim\":3"), all);
    }

    /** J45: titans drawn as meshes on the CPU path (GPU refused); past six at the middle level the budget drops the rest a level. */
    @Test
    void meshLodBudget() throws Exception {
        List<String> out = Play.run(dir, "/time set night", "/kiwyaot titans 8 comun 15 normal", "tick", "hud", "hud");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "GPU skinning unavailable; using CPU"), all);
        List<String> frame = out.stream().filter(line -> line.startsWith("[render] kiwy_aot:titan#")).toList();
        frame = frame.subList(frame.size() - 8, frame.size());
        assertEquals(6, frame.stream().filter(line -> line.endsWith("titan_mesh_white.png] (432 vertices)")).count(), all);
        assertEquals(2, frame.stream().filter(line -> line.endsWith("titan_mesh_white.png] (360 vertices)")).count(), all);
    }

    /** Two blades into the harness and one on the grip, gas full, a 15 m titan sitting still at night. */
    private static final List<String> ODM_AT_NIGHT = List.of("/give kiwy_aot:blade_new 2", "press key.kiwy_aot.harness", "tick",
            "click 159 216 shift", "close", "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12",
            "/kiwyaot gas 100", "/time set night", "/kiwyaot titans 1 comun 15 normal", "tick 40");

    private List<String> play(List<String> first, String... lines) throws Exception {
        List<String> all = new ArrayList<>(first);
        all.addAll(List.of(lines));
        return Play.run(dir, all.toArray(String[]::new));
    }

    /** J42: hooked in from behind, a fast strike locked on the nape kills the titan outright. */
    @Test
    void napeKillFromBehind() throws Exception {
        List<String> out = play(ODM_AT_NIGHT, "/tp 48 76 0.5", "look 90 10", "press key.kiwy_aot.toggle_odm",
                "press key.kiwy_aot.lock_target", "press key.kiwy_aot.hook+key.jump 14", "press key.attack", "tick 10", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[overlay] Fijado: titán, nuca"), all);
        assertNotNull(Play.find(out, "[overlay] ¡Titán abatido!"), all);
        assertNotNull(Play.find(out, "kiwy_aot:titan at 32.00 64.00 0.50 health 0.0"), all);
    }

    /** J42: a strike locked on one leg wounds it; the other leg too and the titan kneels. */
    @Test
    void bothLegsWoundedKneel() throws Exception {
        List<String> out = play(ODM_AT_NIGHT, "/tp 29 76 16", "look 180 10", "press key.kiwy_aot.toggle_odm",
                "press key.kiwy_aot.lock_target", "scroll 6", "press key.kiwy_aot.hook+key.jump 14", "press key.attack", "tick 20",
                "show", "/tp 29 76 16", "look 180 10", "scroll 1", "press key.kiwy_aot.hook+key.jump 14", "press key.attack", "tick 10",
                "show");
        String all = String.join("\n", out);
        List<String> titans = out.stream().filter(line -> line.contains("kiwy_aot:titan at")).toList();
        assertTrue(titans.get(0).endsWith("wounds 128 kneeling false") && titans.get(1).endsWith("wounds 384 kneeling true"), all);
    }

    /** J41: a titan with no one to see walks to where an ODM player's hook is out. */
    @Test
    void followsOdmNoise() throws Exception {
        List<String> out = Play.run(dir, "/gamemode creative", "/kiwyaot titans 1 comun 15 normal",
                "/fill -3 64 -12 3 70 -12 minecraft:stone", "press key.kiwy_aot.toggle_odm", "look 180 -10", "press key.kiwy_aot.hook 2",
                "tick 100", "show");
        String titan = Play.find(out, "kiwy_aot:titan at");
        assertTrue(Double.parseDouble(titan.split(" at ")[1].split(" ")[0]) < 10, String.join("\n", out));
    }

    /** J41: a titan penned in with a hook in its body winds up an arm and cuts the rope; the held key fires a new hook. */
    @Test
    void hookSwipeCutsRope() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/gamemode creative", "/fill 27 64 -5 37 66 6 minecraft:stone",
                "/fill 28 64 -4 36 66 5 minecraft:air", "/kiwyaot titans 1 comun 15 normal", "press key.kiwy_aot.toggle_odm",
                "look -90 -15", "tick 2", "hold key.kiwy_aot.hook"));
        for (int i = 0; i < 200; i++) lines.addAll(List.of("tick 4", "show"));
        List<String> out = Play.run(dir, lines.toArray(String[]::new));
        String all = String.join("\n", out);
        assertTrue(out.stream().anyMatch(line -> line.contains("kiwy_aot:titan at") && line.matches(".* arm_[lr] 1[0-9][0-9]\\..*")), all);
        assertTrue(out.stream().filter(line -> line.contains("kiwy_aot:hook at")).map(line -> line.split(" ")[2]).distinct().count() >= 2, all);
    }

    /** J43: held in the titan's hand, a charged spin cut wounds that hand and the grab is cut. */
    @Test
    void handWoundCutsGrab() throws Exception {
        List<String> lines = new ArrayList<>(ODM_AT_NIGHT.subList(0, 9));
        lines.addAll(List.of("/kiwyaot titans 1 comun 15 normal", "press key.kiwy_aot.toggle_odm", "look 0 -90"));
        for (int i = 0; i < 60; i++) lines.addAll(List.of("press key.attack 12", "tick 2"));
        List<String> out = Play.run(dir, lines.toArray(String[]::new));
        int grabbed = out.indexOf("[overlay] ¡Un titán te ha atrapado! Esquiva para soltarte.");
        assertTrue(grabbed >= 0 && out.indexOf("[overlay] ¡Le cortaste la mano al titán!") > grabbed, String.join("\n", out));
    }

    /** J41: the titan that sees the player calls the one behind a wall (out of its sight), which comes to the wall. */
    @Test
    void callsTitanBehindWall() throws Exception {
        List<String> out = Play.run(dir, "/fill -8 64 -12 -8 74 12 minecraft:stone", "/kiwyaot titans 2 comun 5 normal", "tick 120", "show");
        String behind = out.stream().filter(line -> line.contains("kiwy_aot:titan at -")).findFirst().orElseThrow();
        assertTrue(Double.parseDouble(behind.split(" at ")[1].split(" ")[0]) > -10, String.join("\n", out));
    }

    /**
     * J41: the roar of a titan that sights the player is heard within its range (16 × volume), not from farther off; at its
     * feet, its stomp throws the player back and up.
     */
    @Test
    void roarHeardInRange() throws Exception {
        List<String> out = Play.run(dir, "/kiwyaot titans 1 comun 15 normal", "tick", "show", "/kiwyaot titans clear",
                "/kiwyaot titans 1 comun 15 normal", "/tp 28 64 0.5", "tick", "show", "tick 13", "show");
        String all = String.join("\n", out);
        List<String> roars = out.stream().filter(line -> line.startsWith("[show] sound minecraft:entity.ravager.roar")).toList();
        assertTrue(roars.contains("[show] sound minecraft:entity.ravager.roar volume 1.20 pitch 0.50 at 32.00 76.00 0.50"), all);
        assertTrue(out.indexOf(roars.getFirst()) > out.indexOf("[chat] Se quitaron 1 titanes."), all);
        String[] thrown = out.stream().filter(line -> line.startsWith("[show] player")).toList().getLast().split(" at ")[1].split(" ");
        assertTrue(Double.parseDouble(thrown[0]) < 28.5 && Double.parseDouble(thrown[1]) > 65, all);
    }

    /** J41: eyes cut at night, the titan stays blind by day and leaves the player alone; healed, it comes and hurts them. */
    @Test
    void blindTitanDropsTarget() throws Exception {
        List<String> out = play(ODM_AT_NIGHT, "/tp 18 76 0.5", "look -90 -5", "press key.kiwy_aot.toggle_odm",
                "press key.kiwy_aot.lock_target", "scroll 1", "press key.kiwy_aot.hook+key.jump 14", "press key.attack", "tick 20",
                "press key.kiwy_aot.toggle_odm", "/time set day", "tick 100", "show", "tick 200", "show");
        String all = String.join("\n", out);
        List<String> titans = out.stream().filter(line -> line.contains("kiwy_aot:titan at")).toList();
        assertTrue(titans.get(0).contains("wounds 2 ") && Double.parseDouble(titans.get(0).split(" at ")[1].split(" ")[0]) < 40, all);
        String player = out.stream().filter(line -> line.startsWith("[show] player")).toList().getLast();
        assertTrue(titans.get(1).contains("wounds 0 ") && (Play.find(out, "[chat] Tu bandera") != null || !player.contains("health 20.0/")), all);
    }

    /** J41: at night abnormals roll moods and do not all sit still: one comes in (charges or leaps). */
    @Test
    void abnormalsActAtNight() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/time set night", "/kiwyaot titans 2 comun 15 abnormal"));
        for (int i = 0; i < 30; i++) lines.addAll(List.of("tick 20", "show"));
        List<String> out = Play.run(dir, lines.toArray(String[]::new));
        assertTrue(out.stream().filter(line -> line.contains("kiwy_aot:titan at") && line.contains(" kind 1 "))
                .anyMatch(line -> Math.abs(Double.parseDouble(line.split(" at ")[1].split(" ")[0])) < 28), String.join("\n", out));
    }

    /** J42: with one leg cut at night, by day the titan limps after the player at a crawl (a sound one closes in, see above). */
    @Test
    void limpingTitanCrawls() throws Exception {
        List<String> out = play(ODM_AT_NIGHT, "/tp 29 76 16", "look 180 10", "press key.kiwy_aot.toggle_odm",
                "press key.kiwy_aot.lock_target", "scroll 6", "press key.kiwy_aot.hook+key.jump 14", "press key.attack", "tick 20",
                "press key.kiwy_aot.toggle_odm", "/tp 0.5 64 0.5", "/time set day", "tick 125", "show");
        String titan = Play.find(out, "kiwy_aot:titan at");
        double x = Double.parseDouble(titan.split(" at ")[1].split(" ")[0]);
        assertTrue(titan.endsWith("wounds 128 kneeling false") && x > 20 && x < 31.5, String.join("\n", out));
    }
}
