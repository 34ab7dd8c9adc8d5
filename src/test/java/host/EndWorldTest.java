package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The End battle, the dragon, mob telegraphs, geyser world generation and the geyser's client visuals. */
class EndWorldTest {
    @TempDir
    Path dir;

    private static long count(List<String> out, String text) {
        return out.stream().filter(line -> line.contains(text)).count();
    }

    /** The render lines of the entities of one type, frame after frame. */
    private static List<String> rendered(List<String> out, String type) {
        return out.stream().filter(line -> line.startsWith("[render] minecraft:" + type + "#")).toList();
    }

    /**
     * J46: the stations stand at (25, 0) and (-25, 0); a struck crystal gives 300 gas; over the void the
     * player is warned, and falling low beside the island the rescue switches the ODM on for 39 gas, and
     * its hooks hold and bring the player back over the island; with less than 39 gas there is no rescue.
     */
    @Test
    void endBattle() throws Exception {
        List<String> out = Play.run(dir, "/dimension the_end", "tick 1", "/tp 14.5 61 12.5", "look 0 -45", "press key.attack",
                "tick 20", "show", "/tp 120 70 0", "tick 8", "/tp 46 40 0", "tick 60", "show");
        String all = String.join("\n", out);
        // At the end the rescue's hooks still hold the player, over the island (radius 40).
        String[] at = Play.find(out.reversed(), "[show] player").split(" at ")[1].split(" ");
        assertTrue(Math.hypot(Double.parseDouble(at[0]), Double.parseDouble(at[2])) < 40, all);
        assertNotNull(Play.find(out, "gas_geyser at BlockPos{x=25, y=60, z=0}"), all);
        assertNotNull(Play.find(out, "gas_geyser at BlockPos{x=-25, y=60, z=0}"), all);
        assertNotNull(Play.find(out, "\"kiwy_aot:gas\":350}"), all);
        assertEquals(3 * 2, count(out, "minecraft:end_crystal at"), all);
        assertNotNull(Play.find(out, "[overlay] No hay dónde enganchar sobre el vacío."), all);
        assertNotNull(Play.find(out, "[overlay] Modo ODM activado."), all);
        assertNotNull(Play.find(out, "\"kiwy_aot:gas\":311}"), all);

        out = Play.run(Files.createDirectories(dir.resolve("low")), "/kiwyaot gas 3", "/dimension the_end", "tick 1",
                "/tp 46 40 0", "tick 30", "show");
        assertNull(Play.find(out, "Modo ODM activado"), String.join("\n", out));
        assertNotNull(Play.find(out, "\"kiwy_aot:gas\":30}"), String.join("\n", out));
    }

    /** J47: while crystals stand the dragon winds a gust up at an airborne ODM player; with the ODM off, none. */
    @Test
    void dragonGust() throws Exception {
        List<String> out = Play.run(dir, "/dimension the_end", "tick 1", "press key.kiwy_aot.toggle_odm", "tick 290",
                "/tp 0.5 100 12", "tick 22", "hud");
        assertTrue(rendered(out, "ender_dragon").getFirst().endsWith("; mobPose head"), String.join("\n", out));

        out = Play.run(Files.createDirectories(dir.resolve("off")), "/dimension the_end", "tick 291", "/tp 0.5 100 12",
                "tick 22", "hud");
        assertFalse(rendered(out, "ender_dragon").getFirst().contains("mobPose"), String.join("\n", out));
    }

    /**
     * J48: a creeper's fuse is telegraphed once per fuse, a ghast's fireball when its charge reaches the cue, and a blaze's
     * volley 20 ticks before its first fireball.
     */
    @Test
    void creeperGhastAndBlazeTelegraphs() throws Exception {
        List<String> out = Play.run(dir, "/summon minecraft:creeper 2.5 64 0.5", "/summon minecraft:ghast 5 64 0",
                "/summon minecraft:blaze 6.5 64 6.5", "tick 10", "hud", "tick 30", "hud", "tick 5", "hud");
        String all = String.join("\n", out);
        List<String> creeper = rendered(out, "creeper"), ghast = rendered(out, "ghast"), blaze = rendered(out, "blaze");
        assertTrue(creeper.get(0).endsWith("; mobPose head") && ghast.get(0).endsWith("; mobPose head"), all);
        // Still swelling 30 ticks on, the creeper is not announced again; the ghast is resting after its shot.
        assertFalse(creeper.get(1).contains("mobPose") || ghast.get(1).contains("mobPose"), all);
        assertTrue(!blaze.get(1).contains("mobPose") && blaze.get(2).endsWith("; mobPose head") && Play.find(out, "small_fireball") == null, all);
    }

    /** J14: the spawn geyser at server start, and the geyser decorating its region's chosen chunk, only there. */
    @Test
    void geyserWorldgen() throws Exception {
        List<String> out = Play.run(dir, "show", "/tp -312 64 312", "tick 2", "show", "/tp -472 64 312", "tick 2", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "gas_geyser at BlockPos{x=-16, y=63, z=-16}"), all);
        assertTrue(Files.readString(dir.resolve("world/overworld.json")).contains("\"kiwy_aot:geyser_spawn\":{\"done\":true,\"vent\":[-16,63,-16]}"));
        assertNotNull(Play.find(out, "gas_geyser at BlockPos{x=-320, y=63, z=304}"), all);
        // The chunks round (-472, 312) are of the same region but not its chosen chunk.
        int away = out.indexOf("[chat] Teleported Player to -471.50, 64.00, 312.50");
        assertTrue(out.subList(away, out.size()).stream().noneMatch(l -> l.contains("gas_geyser at")), all);
    }

    /** J49: the plume's particles rise from an open geyser, none from a covered one; the tint is neutral in plains, sandy in the dry End. */
    @Test
    void geyserPlumeAndTint() throws Exception {
        List<String> out = Play.run(dir, "tick 20", "hud", "/setblock -16 64 -16 minecraft:stone", "tick 400", "hud",
                "/dimension the_end", "tick 25", "hud");
        String all = String.join("\n", out);
        int covered = out.indexOf("[chat] Changed the block at -16, 64, -16");
        int end = out.indexOf("[chat] Moved Player to minecraft:the_end");
        assertNotNull(Play.find(out, "[render] kiwy_aot:gas_geyser@-16,63,-16: no renderer; tint #FFFFFFFF"), all);
        assertTrue(out.subList(0, covered).stream().anyMatch(l -> l.matches("\\[render] particles: \\d+ kiwy_aot:geyser_full")), all);
        assertTrue(out.subList(covered, end).stream().noneMatch(l -> l.startsWith("[render] particles")), all);
        assertNotNull(Play.find(out, "[render] kiwy_aot:gas_geyser@25,60,0: no renderer; tint #FFD7AF80"), all);
    }
}
