package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod's render mixins put into the render states, read from the hud frame's render lines. */
class RenderJoinTest {
    @TempDir
    Path dir;

    /** The frame's render lines for entities of one type, in summon order. */
    private static List<String> rendered(List<String> out, String type) {
        return out.stream().filter(line -> line.startsWith("[render] minecraft:" + type + "#")).toList();
    }

    /**
     * J48: the zombie that winds up a swing against the player carries its clip's pose; one out of range carries none. The
     * cue's bell is heard on the client.
     */
    @Test
    void telegraphPoseReachesRenderState() throws Exception {
        List<String> lines = new ArrayList<>(List.of("/summon minecraft:zombie 1.5 64 0.5", "/summon minecraft:zombie 0.5 64 40",
                "tick 3", "hud"));
        for (int i = 0; i < 14; i++) lines.addAll(List.of("tick", "show"));
        List<String> out = Play.run(dir, lines.toArray(String[]::new));
        List<String> zombies = rendered(out, "zombie");
        assertEquals(2, zombies.size(), String.join("\n", out));
        assertTrue(zombies.get(0).contains("; mobPose right_arm,") && zombies.get(0).contains("body"), String.join("\n", out));
        assertFalse(zombies.get(1).contains("mobPose"), String.join("\n", out));
        assertNotNull(Play.find(out, "[show] sound minecraft:block.note_block.bell volume 0.70 pitch 1.80"), String.join("\n", out));
    }

    /**
     * J48: dropping past a cow with the ODM on makes it flinch toward the player; a far cow and a zombie do not. Hit, the cow
     * flinches toward the player behind it as it runs off, leaning into the flight.
     */
    @Test
    void friendlyFlinch() throws Exception {
        List<String> out = Play.run(dir, "/summon minecraft:cow 2 64 0.5", "/summon minecraft:cow 20 64 20",
                "/summon minecraft:zombie -20 64 -20", "press key.kiwy_aot.toggle_odm", "/tp 0.5 70 0.5", "tick 12", "hud",
                "tick 5", "look -90 20", "press key.attack", "tick 2", "hud");
        List<String> cows = rendered(out, "cow");
        assertTrue(cows.get(0).endsWith("; flinch 1.00; flinchYaw 90.00"), String.join("\n", out));
        assertFalse(cows.get(1).contains("flinch"), String.join("\n", out));
        assertFalse(rendered(out, "zombie").getFirst().contains("flinch"), String.join("\n", out));
        assertTrue(cows.get(2).contains("; flee 0.") && cows.get(2).endsWith("flinchYaw -180.00"), String.join("\n", out));
    }

    /** J30: the locked target gets the lock tint as its outline, only it, and none when lockOutline is off. */
    @Test
    void lockOutline() throws Exception {
        String[] lines = {"/summon minecraft:zombie 0.5 64 6", "/summon minecraft:cow 3 64 6", "press key.kiwy_aot.toggle_odm",
                "press key.kiwy_aot.lock_target", "hud"};
        List<String> out = Play.run(dir, lines);
        assertTrue(rendered(out, "zombie").getFirst().endsWith("; outline #FFFF5A24"), String.join("\n", out));
        assertFalse(rendered(out, "cow").getFirst().contains("outline"), String.join("\n", out));

        Path off = Files.createDirectories(dir.resolve("off/config"));
        Files.writeString(off.resolve("kiwy-aot-odm.json"), "{\"lockOutline\":false}");
        out = Play.run(off.getParent(), lines);
        assertNotNull(Play.find(out, "[overlay] Fijado: entity.minecraft.zombie"), String.join("\n", out));
        assertFalse(rendered(out, "zombie").getFirst().contains("outline"), String.join("\n", out));
    }
}
