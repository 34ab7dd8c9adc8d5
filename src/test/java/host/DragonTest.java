package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** J47: the dragon fight's phases, announcements, shake, wing cuts, stun, nape and fury. */
class DragonTest {
    /** Two blades into the harness, one mounted on the grip, the ODM on, gas full, then into the End beside the dragon's perch. */
    private static final String[] ARMED = {"/give kiwy_aot:blade_new 2", "press key.kiwy_aot.harness", "tick",
        "click 159 216 shift", "close", "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12",
        "/kiwyaot gas 100", "press key.kiwy_aot.toggle_odm", "/dimension the_end", "/tp 1.4 61 9", "tick 336"};
    /** Once the dragon sits: four cuts at each wing. */
    private static final String[] CUTS = {"look 180 -10", "press key.attack", "tick 10", "press key.attack", "tick 10",
        "press key.attack", "tick 10", "press key.attack", "tick 10", "/tp -0.4 61 -8.5", "look 0 -10", "press key.attack",
        "tick 10", "press key.attack", "tick 10", "press key.attack", "tick 10", "press key.attack", "tick 10"};

    @TempDir
    Path dir;

    private static List<String> lines(List<String> out, String start) {
        return out.stream().filter(l -> l.startsWith(start)).toList();
    }

    private static List<String> phases(List<String> out) {
        return lines(out, "[show] entity 1 minecraft:ender_dragon").stream().map(l -> l.substring(l.lastIndexOf(' ') + 1)).toList();
    }

    private static String[] play(String[]... parts) {
        return Stream.of(parts).flatMap(Stream::of).toArray(String[]::new);
    }

    /**
     * The dragon circles, strafes, charges, comes in to land, sits, scans, attacks and takes off; the strafe, charge and
     * landing are announced as they begin, the breath on the sitting attack's 22nd tick. A hook held on it 100 ticks is
     * shaken off after a warning.
     */
    @Test
    void phasesAndAnnouncements() throws Exception {
        List<String> out = Play.run(dir, "/dimension the_end", "tick 1", "/tp 0.5 61 14", "tick 101", "hud", "show",
                "tick 104", "hud", "show", "tick 121", "hud", "show", "tick 40", "hud", "show", "tick 32", "hud", "show",
                "tick 4", "hud", "show", "tick 100", "show");
        String all = String.join("\n", out);
        assertEquals(List.of("StrafePlayer", "ChargingPlayer", "LandingApproach", "SittingScanning", "SittingAttacking",
                "SittingAttacking", "HoldingPattern"), phases(out), all);
        assertEquals(List.of(true, true, true, false, false, true), lines(out, "[render] minecraft:ender_dragon").stream()
                .map(l -> l.endsWith("; mobPose head")).toList(), all);

        out = Play.run(Files.createDirectories(dir.resolve("hook")), "/dimension the_end", "tick 1", "/tp 0.5 61 14",
                "press key.kiwy_aot.toggle_odm", "look 180 -52", "hold key.kiwy_aot.hook", "tick 88", "hud", "show", "tick 24",
                "show", "release key.kiwy_aot.hook");
        all = String.join("\n", out);
        int later = out.lastIndexOf(lines(out, "[show] player Player").getLast());
        assertNotNull(Play.find(out.subList(0, later), "[render] minecraft:ender_dragon#1: nothing submitted; mobPose head"), all);
        assertNotNull(Play.find(out.subList(0, later), "kiwy_aot:hook at"), all);
        assertNull(Play.find(out.subList(later, out.size()), "kiwy_aot:hook at"), all);
    }

    /**
     * Severing both wing joints of the sitting dragon downs it: 100 ticks on it still sits, stunned; a nape strike then
     * takes 40% of its health and it takes off. Left stunned, it recovers enraged and its strafe fires in 3 ticks, not 5.
     */
    @Test
    void wingCutsStunNapeAndFury() throws Exception {
        List<String> out = Play.run(dir, play(ARMED, CUTS, new String[] {"tick 100", "show", "/tp 10 61 1.15", "look 90 0",
                "press key.attack", "tick 5", "show"}));
        String all = String.join("\n", out);
        assertEquals(List.of("SittingScanning", "Takeoff"), phases(out), all);
        List<Float> health = lines(out, "[show] entity 1 minecraft:ender_dragon").stream()
                .map(l -> Float.parseFloat(l.replaceAll(".* health (\\S+) .*", "$1"))).toList();
        assertEquals(80.0f, health.get(0) - health.get(1), 0.01f, all);

        out = Play.run(Files.createDirectories(dir.resolve("fury")),
                play(ARMED, CUTS, new String[] {"tick 265"}, Stream.generate(() -> new String[] {"tick", "show"}).limit(30)
                        .flatMap(Stream::of).toArray(String[]::new)));
        assertEquals(3, phases(out).stream().filter("StrafePlayer"::equals).count(), String.join("\n", out));
        assertNotNull(Play.find(out, "phase HoldingPattern"), String.join("\n", out));
    }
}
