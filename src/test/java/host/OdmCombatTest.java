package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The ODM gear's combat, HUD and feel jobs, played from the start kit. */
class OdmCombatTest {
    /** Two blades into the harness, one mounted on the grip by a reload (double tap). */
    private static final String[] BLADE = {"/give kiwy_aot:blade_new 2", "press key.kiwy_aot.harness", "tick",
        "click 159 216 shift", "close", "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12"};
    /** The same, then a second reload mounts the other blade as the spare: a blade pair. */
    private static final String[] PAIR = Stream.concat(Stream.of(BLADE),
            Stream.of("press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12")).toArray(String[]::new);

    @TempDir
    Path dir;

    private List<String> play(String[] first, String... lines) throws Exception {
        return Play.run(dir, Stream.concat(Stream.of(first), Stream.of(lines)).toArray(String[]::new));
    }

    /** {@link #play} in a fresh world of its own, for tests that play several runs. */
    private List<String> play(String world, String[] first, String... lines) throws Exception {
        return Play.run(java.nio.file.Files.createDirectories(dir.resolve(world)),
                Stream.concat(Stream.of(first), Stream.of(lines)).toArray(String[]::new));
    }

    private static String cow(List<String> out, int nth) {
        return out.stream().filter(l -> l.contains("minecraft:cow at")).skip(nth).findFirst().orElse(null);
    }

    /**
     * J27 + J37: an ODM cut hurts the cow (6 x 1.25) and wears the blade; the next strike cuts a cobweb (string); one out of reach
     * stays. Without the ODM, an attack held 8 ticks with the bladed grip breaks a web (string), one with an empty hand does not.
     */
    @Test
    void bladeStrikesAndCobwebs() throws Exception {
        List<String> out = play(BLADE, "/summon minecraft:cow 0.5 64 2.5", "/setblock 0 64 -2 minecraft:cobweb",
                "/setblock 0 64 -6 minecraft:cobweb", "look 0 20", "press key.kiwy_aot.toggle_odm", "press key.attack", "tick 20",
                "show", "look 180 30", "press key.attack", "tick 20", "show", "look 180 5", "press key.attack", "tick 3", "show");
        String all = String.join("\n", out);
        assertTrue(cow(out, 0).endsWith("health 12.5"), all);
        assertNotNull(Play.find(out, "\"kiwy_aot:blade_uses\":1}"), all);
        // The string is picked up or still lies as an item; the far web gives none.
        int second = out.indexOf(out.stream().filter(l -> l.startsWith("[show] player")).skip(1).findFirst().orElseThrow());
        assertFalse(out.subList(0, second).stream().anyMatch(l -> l.contains("minecraft:string") || l.contains("item at")), all);
        int last = out.lastIndexOf(out.stream().filter(l -> l.startsWith("[show] player")).reduce((x, y) -> y).orElseThrow());
        assertEquals(1, out.subList(last, out.size()).stream()
                .filter(l -> l.contains("{\"id\":\"minecraft:string\",\"count\":1,") || l.contains("item at")).count(), all);
        List<String> held = play("held", BLADE, "/setblock 0 64 0 minecraft:cobweb", "look 0 90", "press key.hotbar.2",
                "press key.attack 8", "show", "press key.hotbar.1", "press key.attack 8", "tick 12", "show");
        all = String.join("\n", held);
        int grip = held.lastIndexOf(held.stream().filter(l -> l.startsWith("[show] player")).reduce((x, y) -> y).orElseThrow());
        assertTrue(held.subList(0, grip).contains("[show]   in blocks: feet minecraft:cobweb head minecraft:air"), all);
        assertTrue(held.subList(grip, held.size()).stream().noneMatch(l -> l.contains("feet minecraft:cobweb")), all);
        assertNotNull(Play.find(held, "{\"id\":\"minecraft:string\",\"count\":1,"), all);
    }

    /**
     * J27: the other strikes, each on a cow: a guided strike swinging on the ropes at the locked cow (19 gas, 2 wear), a dive
     * falling onto it (19 gas), a zip along a rope hooked into it, and the sweep while orbiting (6 gas, 1 wear); a click on a
     * block scrapes the blade (2 wear). The dive's spin pass lets a cow stand in the player unpushed, and pushes once it ends.
     */
    @Test
    void otherStrikes() throws Exception {
        String[] wall = {"/fill -3 64 14 3 90 14 minecraft:stone", "press key.kiwy_aot.toggle_odm", "look 0 -45",
            "hold key.kiwy_aot.hook", "hold key.jump", "tick 4"};
        List<String> guided = play("guided", BLADE, "/summon minecraft:cow 0.5 64 6.5", "look 0 10", "press key.kiwy_aot.toggle_odm", "tick",
                "press key.kiwy_aot.lock_target", wall[0], wall[2], wall[3], wall[4], "tick 6", "press key.attack", "tick 6", "show",
                "release key.kiwy_aot.hook", "release key.jump", "tick 40", "look 0 60", "press key.attack", "tick 3", "show");
        assertTrue(cow(guided, 0).endsWith("health 12.5") && Play.find(guided, "\"kiwy_aot:gas\":31") != null, String.join("\n", guided));
        assertNotNull(Play.find(guided, "\"kiwy_aot:blade_uses\":4}"), String.join("\n", guided));
        List<String> dive = play("dive", BLADE, "/summon minecraft:cow 0.5 64 2.5", "press key.kiwy_aot.toggle_odm", "/tp 0.5 74 0.5",
                "tick 8", "press key.sneak", "tick 6", "/summon minecraft:cow 0.8 64 2.4", "tick 3", "show", "tick 20", "show");
        assertTrue(cow(dive, 0).endsWith("health 12.5") && cow(dive, 1).contains("at 0.80 64.00 2.40"), String.join("\n", dive));
        assertFalse(cow(dive, 3).contains("at 0.80 64.00 2.40"), String.join("\n", dive));
        List<String> zip = play("zip", BLADE, "/summon minecraft:cow 0.5 64 8.5", "press key.kiwy_aot.toggle_odm", "look 0 8",
                "hold key.kiwy_aot.hook", "tick 3", "press key.attack", "tick 15", "show");
        assertTrue(cow(zip, 0).endsWith("health 2.0") && Play.find(zip, "\"kiwy_aot:gas\":31") != null, String.join("\n", zip));
        List<String> sweep = play("sweep", BLADE, Stream.of(new String[] {"/setblock 1 66 2 minecraft:stone",
                "/summon minecraft:cow 1.5 67 2.5"}, wall, new String[] {"hold key.right", "hold key.attack", "tick 8", "show"})
                .flatMap(Stream::of).toArray(String[]::new));
        assertTrue(cow(sweep, 0).endsWith("health 15.5") && Play.find(sweep, "\"kiwy_aot:gas\":44") != null, String.join("\n", sweep));
        assertNotNull(Play.find(sweep, "\"kiwy_aot:blade_uses\":1}"), String.join("\n", sweep));
    }

    /** J27: block hits wear the lone blade 2 at a time; at 50 it breaks off the grip. */
    @Test
    void bladeBreaks() throws Exception {
        List<String> out = play(BLADE, Stream.of(Stream.of("press key.kiwy_aot.toggle_odm", "look 0 60"), Stream.generate(
                () -> Stream.of("press key.attack", "tick 11")).limit(26).flatMap(x -> x), Stream.of("show")).flatMap(x -> x)
                .toArray(String[]::new));
        assertNotNull(Play.find(out, "[show]   mainhand: {\"id\":\"kiwy_aot:grip\",\"count\":1,\"components\":{\"kiwy_aot:mounted_blade\":[]}}"),
                String.join("\n", out));
    }

    /** J27: with no blade mounted the ODM attack is the bare vanilla hit (attack damage 1, barely charged). */
    @Test
    void noBladeNoStrike() throws Exception {
        List<String> out = Play.run(dir, "/summon minecraft:cow 0.5 64 2.5", "look 0 20", "press key.kiwy_aot.toggle_odm",
                "press key.attack", "tick 3", "show");
        assertTrue(cow(out, 0).contains("health 19.7"), String.join("\n", out));
    }

    /** J28: the dodge pushes back and costs 9 gas; with the gas empty it only says so. */
    @Test
    void dodge() throws Exception {
        List<String> out = play(BLADE, "press key.kiwy_aot.toggle_odm", "press key.kiwy_aot.dodge", "show",
                "/kiwyaot gas 0", "tick 20", "press key.kiwy_aot.dodge", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "motion 0.00 0.14 -1.32"), all);
        assertNotNull(Play.find(out, "\"kiwy_aot:gas\":41"), all);
        assertNotNull(Play.find(out, "[overlay] Sin gas"), all);
    }

    /**
     * J28: a parry just before the zombie's hit (16 to 20 ticks after it comes, by the swing it draws) cancels it; a
     * guard held long takes 10% and wears the blade. Walls keep the zombie in line and the player's back to a wall, so
     * no lunge carries it behind the player (a hit from behind, which neither may stop). A parry made before a death
     * stops nothing after the respawn, when the new player's ticks count from 0 again.
     */
    @Test
    void parryAndGuard() throws Exception {
        String[] zombie = {"press key.kiwy_aot.toggle_odm", "look 0 20", "/fill -1 64 -3 -1 65 6 minecraft:stone",
            "/fill 1 64 -3 1 65 6 minecraft:stone", "/fill 0 64 -1 0 65 -1 minecraft:stone", "/tp 0.5 64 0.3",
            "/summon minecraft:zombie 0.5 64 1.5"};
        List<String> parried = play(Stream.concat(Stream.of(PAIR), Stream.of(zombie)).toArray(String[]::new),
                "tick 12", "press key.kiwy_aot.parry 3", "tick 10", "show");
        List<String> guarded = play("guard", Stream.concat(Stream.of(PAIR), Stream.of(zombie)).toArray(String[]::new),
                "press key.kiwy_aot.parry 25", "show");
        List<String> respawned = play("respawn", Stream.concat(Stream.of(PAIR), Stream.of("press key.kiwy_aot.toggle_odm",
                "tick 100", "press key.kiwy_aot.parry 3", "/kill", "tick")).toArray(String[]::new),
                Stream.concat(Stream.of(zombie).skip(1), Stream.of("tick 60", "show")).toArray(String[]::new));
        assertNotNull(Play.find(parried, "health 20.0/20.0"), String.join("\n", parried));
        assertNotNull(Play.find(guarded, "health 19.8/20.0"), String.join("\n", guarded));
        assertNotNull(Play.find(guarded, "\"kiwy_aot:blade_uses\":1}"), String.join("\n", guarded));
        assertNotNull(Play.find(respawned, "health 16.0/20.0"), String.join("\n", respawned));
    }

    /** J28: a parry just before the blaze's first fireball arrives turns it back toward the blaze; the player is not burnt. */
    @Test
    void projectileParry() throws Exception {
        List<String> out = play(PAIR, "press key.kiwy_aot.toggle_odm", "/summon minecraft:blaze 0.5 64 8.5", "tick 70",
                "press key.kiwy_aot.parry 3", "tick 5", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "health 20.0/20.0"), all);
        assertNotNull(Play.find(out, "minecraft:small_fireball at 0.50 65.23 3.80"), all);
    }

    /** J29: without the ODM the bladed grip hits 6, then the third beat hits 9 and sweeps the cow beside (a wall stops the hit cow's flight). */
    @Test
    void gripMelee() throws Exception {
        List<String> out = play(BLADE, "/summon minecraft:cow 0.5 64 2.5", "/summon minecraft:cow 2 64 2.5",
                "/fill -1 64 3 4 65 3 minecraft:stone", "look 0 20", "tick 20", "press key.attack", "show", "tick 20",
                "press key.attack", "tick 20", "press key.attack", "show");
        String all = String.join("\n", out);
        assertTrue(cow(out, 0).endsWith("health 14.0") && cow(out, 1).endsWith("health 20.0"), all);
        assertTrue(cow(out, 2).endsWith("health 0.0") && cow(out, 3).endsWith("health 11.0"), all);
    }

    /** J30: the lock names its target and the HUD marks it; the scroll moves it to the next mob; a second press releases it. */
    @Test
    void targetLock() throws Exception {
        List<String> out = Play.run(dir, "press key.kiwy_aot.toggle_odm", "press key.kiwy_aot.lock_target",
                "/summon minecraft:zombie 0.5 64 8", "/summon minecraft:cow 3 64 8", "tick", "press key.kiwy_aot.lock_target", "hud",
                "tick 3", "hud", "scroll 1", "tick", "press key.kiwy_aot.lock_target", "tick", "hud");
        String all = String.join("\n", out);
        assertEquals(List.of("[overlay] Fijado: entity.minecraft.zombie", "[overlay] Fijado: entity.minecraft.cow",
                "[overlay] Objetivo liberado."), out.stream().filter(l -> l.startsWith("[overlay] Fijado") || l.startsWith(
                "[overlay] Objetivo")).toList(), all);
        int cycled = out.indexOf("[overlay] Fijado: entity.minecraft.cow");
        assertNotNull(Play.find(out.subList(0, cycled), "#A0101318"), all);
        assertNull(Play.find(out.subList(cycled, out.size()), "#A0101318"), all);
        // The locked zombie falls out of the cone with the cow alone in it: the scroll moves to the cow.
        out = Play.run(java.nio.file.Files.createDirectories(dir.resolve("alone")), "press key.kiwy_aot.toggle_odm",
                "/summon minecraft:zombie 0.5 64 8", "/summon minecraft:cow 8 64 0.5",
                "tick", "press key.kiwy_aot.lock_target", "look -90 0", "tick", "scroll 1", "tick");
        assertNotNull(Play.find(out, "[overlay] Fijado: entity.minecraft.cow"), String.join("\n", out));
    }

    /** J30: with auto-lock on, killing the locked zombie moves the lock to the creeper; toggled off (bound in options.txt), it does not. */
    @Test
    void autoLock() throws Exception {
        String[] lines = {"press key.kiwy_aot.toggle_odm", "/summon minecraft:zombie 0.5 64 8", "/summon minecraft:creeper 3 64 8",
            "look 0 10", "tick", "tick", "press key.kiwy_aot.lock_target", "tick", "/kill minecraft:zombie", "tick 3"};
        assertNotNull(Play.find(play("on", lines), "[overlay] Siguiente objetivo."));
        java.nio.file.Files.writeString(dir.resolve("options.txt"), "key_key.kiwy_aot.toggle_auto_lock:key.keyboard.l\n");
        lines[5] = "press key.kiwy_aot.toggle_auto_lock";
        List<String> out = Play.run(dir, lines);
        assertTrue(Play.find(out, "[overlay] Fijado automático desactivado.") != null && Play.find(out, "Siguiente objetivo") == null,
                String.join("\n", out));
    }

    /**
     * J31: the belt radial opens the flower at the centre, and the click that closes it strikes nothing (mended: the strike
     * gate asked only the consumables radial); the consumables radial shows the food; none without food.
     */
    @Test
    void radials() throws Exception {
        List<String> out = play(Stream.concat(Stream.of("/give kiwy_aot:tool_belt", "press key.kiwy_aot.harness", "tick",
                "click 159 216 shift", "close"), Stream.of(BLADE)).toArray(String[]::new), "/summon minecraft:cow 0.5 64 2.5",
                "look 0 20", "press key.kiwy_aot.toggle_odm", "hold key.kiwy_aot.belt_radial", "tick", "wait 300", "hud", "press key.attack 4",
                "release key.kiwy_aot.belt_radial", "tick 5", "show", "press key.kiwy_aot.consumables 3",
                "/give minecraft:golden_apple 2", "hold key.kiwy_aot.consumables", "tick 5", "hud", "release key.kiwy_aot.consumables");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[hud] item 1 kiwy_aot:grip 189,95"), all);
        assertTrue(cow(out, 0).endsWith("health 20.0"), all);
        assertNotNull(Play.find(out, "[overlay] No llevas consumibles."), all);
        assertNotNull(Play.find(out, "[hud] item 1 minecraft:golden_apple "), all);
    }

    /** J32: with the ODM on the hotbar goes, the gauges show, and the reticle is teal on a target, red on the sky. */
    @Test
    void odmHud() throws Exception {
        List<String> out = Play.run(dir, "hud", "press key.kiwy_aot.toggle_odm", "tick", "look 0 30", "hud", "look 0 -60", "hud");
        String all = String.join("\n", out);
        int on = out.indexOf(Play.find(out, "[overlay] Modo ODM activado."));
        int sky = out.lastIndexOf(Play.find(out.subList(on, out.size()), "[camera]"));
        assertNotNull(Play.find(out.subList(0, on), "[hud] item 1 kiwy_aot:grip 125,221"), all);
        assertNull(Play.find(out.subList(on, out.size()), "[hud] item 1 kiwy_aot:grip 125,221"), all);
        assertNotNull(Play.find(out.subList(on, sky), "[hud] text \"5%\" 63,223"), all);
        assertNotNull(Play.find(out.subList(on, sky), "#FF75D7C3"), all);
        assertNull(Play.find(out.subList(on, sky), "#FFD34F59"), all);
        assertNotNull(Play.find(out.subList(sky, out.size()), "#FFD34F59"), all);
    }

    /** J35: the flare gun spends the cartridge, the flare climbs and is gone by 300 ticks; with no cartridge it says so. */
    @Test
    void flareGun() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:flare_gun", "/give kiwy_aot:flare_red", "press key.hotbar.2",
                "press key.use", "tick 55", "show", "tick 250", "show", "press key.use");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "kiwy_aot:flare at 0.50 99."), all);
        assertNull(Play.find(out, "\"kiwy_aot:flare_red\""), all);
        assertTrue(out.stream().filter(l -> l.contains("kiwy_aot:flare at")).count() == 1, all);
        assertNotNull(Play.find(out, "[overlay] No tienes bengalas."), all);
    }

    /**
     * J36: reloading a worn blade with the ODM on throws it: the cow (its flight stopped by a wall) takes 3 and the blade drops; with
     * the ODM off it is only dropped.
     */
    @Test
    void thrownBlade() throws Exception {
        String[] lines = {"/summon minecraft:cow 0.5 64 2.5", "/fill -1 64 5 2 65 5 minecraft:stone", "look 0 20",
            "press key.kiwy_aot.toggle_odm", "press key.attack", "tick 30", "/tp 0.5 64 -1", "look 0 5", "press key.kiwy_aot.reload 2",
            "tick 2", "press key.kiwy_aot.reload 2", "tick 11", "show"};
        List<String> out = play(BLADE, lines);
        String all = String.join("\n", out);
        assertTrue(cow(out, 0).endsWith("health 9.5"), all);
        assertNotNull(Play.find(out, "minecraft:item at"), all);
        lines[3] = "tick";
        out = play(BLADE, lines);
        assertTrue(cow(out, 0).endsWith("health 14.0"), String.join("\n", out));
        assertNotNull(Play.find(out, "minecraft:item at"), String.join("\n", out));
    }

    /**
     * J39: boosting on a hook widens the camera's FOV, draws speed lines and turns the grip hand; the paired offhand grip is shown; a switch
     * from the bladed grip to a bare one shows no re-equip, one to a flare gun does.
     */
    @Test
    void feel() throws Exception {
        List<String> out = play(PAIR, "/give kiwy_aot:grip", "/give kiwy_aot:flare_gun", "press key.kiwy_aot.toggle_odm", "hud",
                "/fill -3 64 40 3 100 40 minecraft:stone", "look 0 -20", "press key.jump 1", "press key.kiwy_aot.hook+key.jump 25",
                "hud", "press key.kiwy_aot.toggle_odm", "tick 20", "press key.hotbar.2", "tick", "hud", "press key.hotbar.3", "tick", "hud");
        String all = String.join("\n", out);
        List<String> cameras = out.stream().filter(l -> l.startsWith("[camera]")).toList();
        assertTrue(cameras.get(0).startsWith("[camera] fov 70.00") && !cameras.get(1).startsWith("[camera] fov 70.00"), all);
        int flying = out.indexOf(cameras.get(0));
        assertNull(Play.find(out.subList(0, flying), "SpeedRayRenderState"), all);
        assertNotNull(Play.find(out.subList(flying, out.indexOf(cameras.get(1))), "element(s) SpeedRayRenderState"), all);
        List<String> hands = out.stream().filter(l -> l.startsWith("[hand]")).toList();
        assertTrue(hands.get(0).equals("[hand] MAIN_HAND kiwy_aot:grip equip 0.00 at 0.50,-0.50,-0.70 rot -0.0,0.0,-0.0"), all);
        assertTrue(hands.get(1).startsWith("[hand] OFF_HAND kiwy_aot:grip"), all);
        assertFalse(hands.get(2).endsWith("rot -0.0,0.0,-0.0"), all);
        assertTrue(hands.get(4).startsWith("[hand] MAIN_HAND kiwy_aot:grip equip 0.00"), all);
        assertTrue(hands.get(6).startsWith("[hand] MAIN_HAND kiwy_aot:flare_gun equip 1.00") && hands.size() == 7, all);
    }

    /** How far the last camera of a frame stands from the eyes of the player shown after it. */
    private static double cameraDistance(List<String> out, int nth) {
        String[] camera = out.stream().filter(l -> l.startsWith("[camera]")).skip(nth).findFirst().orElseThrow()
                .split(" at ")[1].split(" ")[0].split(",");
        String[] player = out.stream().filter(l -> l.startsWith("[show] player")).skip(nth).findFirst().orElseThrow()
                .split(" at ")[1].split(" ");
        return Math.sqrt(Math.pow(Double.parseDouble(camera[0]) - Double.parseDouble(player[0]), 2)
                + Math.pow(Double.parseDouble(camera[1]) - Double.parseDouble(player[1]) - 1.62, 2)
                + Math.pow(Double.parseDouble(camera[2]) - Double.parseDouble(player[2]), 2));
    }

    /** J39: in third person the camera stands 4 back; flying on a hook the feel pulls it further back. */
    @Test
    void thirdPersonOrbit() throws Exception {
        List<String> out = Play.run(dir, "press key.togglePerspective", "hud", "show", "press key.kiwy_aot.toggle_odm",
                "/fill -3 64 40 3 100 40 minecraft:stone", "look 0 -20", "press key.jump 1", "press key.kiwy_aot.hook+key.jump 10",
                "hud", "show");
        String all = String.join("\n", out);
        assertTrue(Math.abs(cameraDistance(out, 0) - 4.0) < 0.01, all);
        assertTrue(cameraDistance(out, 1) > 4.05, all);
        assertNull(Play.find(out, "[hand]"), all);
    }

    /** J39: a reload draws the grip hand to the hip while the blade is swapped. */
    @Test
    void reloadVisuals() throws Exception {
        List<String> out = play(BLADE, "/summon minecraft:cow 0.5 64 2.5", "look 0 20", "press key.kiwy_aot.toggle_odm",
                "press key.attack", "tick 30", "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 1", "hud");
        String all = String.join("\n", out);
        assertTrue(Play.find(out, "[hand] MAIN_HAND").contains("equip 0.00 at 0.38,-0.62,-0.80"), all);
    }
}
