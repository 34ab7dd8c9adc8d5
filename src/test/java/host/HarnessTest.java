package host;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Stream;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The harness jobs (J15-J23) through the program. Screen points: hotbar slot k at (141+18k, 216),
 * harness slot i (0-4) at (177+18i, 38), belt slot j (0-2) at (186+18j, 100).
 */
class HarnessTest {
    /** Gives a tool belt (hotbar 1) and shears (hotbar 2), wears the belt, reopens and puts the shears on it. */
    private static final String[] BELT_WITH_SHEARS = {"/give kiwy_aot:tool_belt", "/give minecraft:shears",
        "press key.kiwy_aot.harness", "tick", "click 159 216 shift", "press key.kiwy_aot.harness", "tick", "click 177 216 shift"};

    @TempDir
    Path dir;

    private List<String> play(String[] first, String... lines) throws Exception {
        return Play.run(dir, Stream.concat(Stream.of(first), Stream.of(lines)).toArray(String[]::new));
    }

    private static List<String> after(List<String> out, String marker) {
        return out.subList(out.indexOf(marker), out.size());
    }

    /** J15: the menu opens, refuses a grip in the ODM slot, shift-clicks into it, draws its screen; taking the belt out closes it. */
    @Test
    void harnessMenu() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:tool_belt", "/give minecraft:shears", "press key.kiwy_aot.harness",
                "tick", "click 141 216", "click 177 38", "show", "click 141 216", "click 159 216 shift", "click 195 38", "hud",
                "press key.kiwy_aot.harness", "tick", "click 177 216 shift", "click 213 38", "tick", "/kiwyaot titans zone", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[show]   carried: {\"id\":\"kiwy_aot:grip\""), all);
        assertNotNull(Play.find(out, "[show]   slot 0: {\"id\":\"kiwy_aot:odm_gear\""), all);
        assertNotNull(Play.find(out, "[hud] item 1 kiwy_aot:tool_belt 205,30"), all);
        assertNotNull(Play.find(out, "[hud] text \"L\" 192,34"), all);
        assertNotNull(Play.find(out, "[hud] tooltip"), all);
        List<String> closed = out.subList(out.indexOf(Play.find(out, "[chat] Zona")), out.size());
        assertNull(Play.find(closed, "[show] menu"), all);
        assertNotNull(Play.find(closed, "inventory 1: {\"id\":\"kiwy_aot:tool_belt\",\"count\":1,\"components\":{\"kiwy_aot:belt_contents\":"
                + "[{\"id\":\"minecraft:shears\""), all);
    }

    /** J15's check: with no harness worn the key opens nothing and says so. */
    @Test
    void harnessMenuNeedsHarness() throws Exception {
        List<String> out = Play.run(dir, "/clear kiwy_aot:odm_harness", "press key.kiwy_aot.harness", "tick", "show");
        assertNotNull(Play.find(out, "[overlay] No llevas puesto el arnés."), String.join("\n", out));
        assertNull(Play.find(out, "[show] menu"), String.join("\n", out));
    }

    /**
     * J16: holding R moves canister gas into the ODM (a geyser in a corner of the search, more than 4 blocks off, is no
     * station); with both full it is refused and nothing moves.
     */
    @Test
    void gasRefill() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:gas_canister", "press key.kiwy_aot.harness", "tick",
                "click 159 216 shift", "close", "/setblock ~3 ~ ~3 kiwy_aot:gas_geyser", "/kiwyaot gas 30",
                "press key.kiwy_aot.reload 40", "show",
                "/kiwyaot gas 100", "press key.kiwy_aot.reload 20", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "{\"id\":\"kiwy_aot:odm_gear\",\"count\":1,\"components\":{\"kiwy_aot:gas\":540}}"), all);
        assertNotNull(Play.find(out, "{\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":60}}"), all);
        List<String> full = after(out, Play.find(out, "[chat] Gas del ODM y de la bombona: 100"));
        assertTrue(full.stream().anyMatch(line -> line.startsWith("[overlay]")), all);
        assertNotNull(Play.find(full, "{\"kiwy_aot:gas\":1000}},{},{},{},{\"id\":\"kiwy_aot:gas_canister\",\"count\":1,\"components\":{\"kiwy_aot:gas\":1000}"), all);
    }

    /** J17: a double tap of R with no blade anywhere changes nothing; with blades in the harness the grip gets one. */
    @Test
    void bladeReload() throws Exception {
        List<String> out = Play.run(dir, "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 40", "show",
                "/give kiwy_aot:blade_new 2", "press key.kiwy_aot.harness", "tick", "click 159 216 shift", "close",
                "press key.kiwy_aot.reload 2", "tick 2", "press key.kiwy_aot.reload 2", "tick 12", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[overlay]"), all);
        assertEquals("[show]   mainhand: {\"id\":\"kiwy_aot:grip\",\"count\":1,\"components\":{}}",
                Play.find(out, "[show]   mainhand"), all);
        assertNotNull(Play.find(out, "mainhand: {\"id\":\"kiwy_aot:grip\",\"count\":1,\"components\":{\"kiwy_aot:mounted_blade\":"
                + "[{\"id\":\"kiwy_aot:blade_new\""), all);
    }

    /** J18: with ODM mode on, hotbar key 2 lends the belt's first tool (key 3, an empty belt slot, lends nothing); ODM off restores. */
    @Test
    void beltToolLoan() throws Exception {
        List<String> out = play(BELT_WITH_SHEARS, "close", "press key.kiwy_aot.toggle_odm", "tick", "press key.hotbar.3",
                "tick", "show", "press key.hotbar.2", "tick", "show", "press key.kiwy_aot.toggle_odm", "tick 2", "/kiwyaot titans zone", "show");
        String all = String.join("\n", out);
        List<String> lent = after(out, "[show]   mainhand: {\"id\":\"minecraft:shears\",\"count\":1,\"components\":{}}");
        assertEquals("[show]   mainhand: {\"id\":\"kiwy_aot:grip\",\"count\":1,\"components\":{}}", Play.find(out, "[show]   mainhand"), all);
        assertNotNull(Play.find(lent, "{},{},{},{},{},{},{\"id\":\"kiwy_aot:grip\",\"count\":1,\"components\":{}}],\"kiwy_aot:belt_active\":1"), all);
        List<String> back = after(out, Play.find(out, "[chat] Zona"));
        assertNotNull(Play.find(back, "mainhand: {\"id\":\"kiwy_aot:grip\""), all);
        assertNotNull(Play.find(back, "belt_contents\":[{\"id\":\"minecraft:shears\""), all);
    }

    /** J18: the harness menu opened mid-loan ends the loan first, so shears put on the belt there cost no tool. */
    @Test
    void beltLoanThroughMenu() throws Exception {
        List<String> out = play(BELT_WITH_SHEARS, "/give minecraft:shears", "close", "press key.kiwy_aot.toggle_odm", "tick",
                "press key.hotbar.2", "tick", "press key.kiwy_aot.harness", "tick", "click 159 216", "click 186 100", "close",
                "press key.hotbar.1", "tick 2", "show");
        assertEquals(2, out.stream().filter(l -> l.startsWith("[show]")).mapToInt(l -> l.split("minecraft:shears", -1).length - 1).sum(),
                String.join("\n", out));
    }

    /** J19: in ODM mode the consumables radial (hold G, move up, release) swaps the grip for food; with none it only warns. */
    @Test
    void consumableLoan() throws Exception {
        List<String> out = Play.run(dir, "press key.kiwy_aot.toggle_odm", "tick", "press key.kiwy_aot.consumables 3", "show",
                "/give minecraft:golden_apple", "hold key.kiwy_aot.consumables", "tick 3", "mouse 0 -200", "tick",
                "release key.kiwy_aot.consumables", "tick 2", "show", "press key.kiwy_aot.toggle_odm", "tick 2", "show");
        String all = String.join("\n", out);
        List<String> warned = out.subList(0, out.indexOf(Play.find(out, "[chat] Gave")));
        assertEquals(2, warned.stream().filter(line -> line.startsWith("[overlay]")).count(), all);
        assertNotNull(Play.find(warned, "[show]   mainhand: {\"id\":\"kiwy_aot:grip\""), all);
        List<String> lent = after(out, "[show]   mainhand: {\"id\":\"minecraft:golden_apple\",\"count\":1,\"components\":{}}");
        assertNotNull(Play.find(lent, "inventory 1: {\"id\":\"kiwy_aot:grip\""), all);
        assertNotNull(Play.find(after(lent, Play.find(lent, "[overlay]")), "[show]   mainhand: {\"id\":\"kiwy_aot:grip\""), all);
    }

    /**
     * J20: death puts the items in a flag (no drops), respawn returns harness and grip with the coordinates; a flag of
     * nobody's refuses the player; the owner's right click claims the rest; with keepInventory no flag is made.
     */
    @Test
    void recoveryFlag() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:blade_new 2", "/kill", "show", "tick", "show",
                "/setblock 0 64 5 kiwy_aot:recovery_flag", "/tp 0.5 64 2.5", "tick", "look 0 20", "press key.use", "tick",
                "look 180 35", "press key.use", "tick", "/gamerule keepInventory true", "/kill", "tick", "show");
        String all = String.join("\n", out);
        String flag = Play.find(out, "[show] block entity kiwy_aot:recovery_flag at BlockPos{x=0, y=64, z=0}");
        assertNotNull(flag, all);
        assertTrue(flag.contains("{\"slot\":1,\"kind\":0,\"stack\":{\"id\":\"kiwy_aot:blade_new\",\"count\":2"), all);
        assertTrue(flag.contains("{\"slot\":37,\"kind\":3,\"stack\":{\"id\":\"kiwy_aot:odm_harness\""), all);
        assertNull(Play.find(out, "minecraft:item"), all);
        List<String> respawned = after(out, Play.find(out, "[chat] Tu bandera"));
        assertTrue(Play.find(out, "[chat] Tu bandera").endsWith("0, 64, 0."), all);
        assertNotNull(Play.find(respawned, "[show]   legs: {\"id\":\"kiwy_aot:odm_harness\""), all);
        assertNotNull(Play.find(respawned, "[overlay]"), all);
        List<String> kept = after(out, Play.find(out, "[chat] Gamerule keepInventory"));
        assertNotNull(Play.find(kept, "inventory 1: {\"id\":\"kiwy_aot:blade_new\",\"count\":2"), all);
        assertNull(Play.find(kept, "recovery_flag at BlockPos{x=0, y=64, z=0}"), all);
        assertNotNull(Play.find(kept, "recovery_flag at BlockPos{x=0, y=64, z=5}"), all);
    }

    /** J21: the first join wears a harness with ODM gear at 50 gas and holds a grip; the player kept, a restart gives none again. */
    @Test
    void starterKit() throws Exception {
        String harness = "[show]   legs: {\"id\":\"kiwy_aot:odm_harness\",\"count\":1,\"components\":{\"kiwy_aot:harness_contents\":"
                + "[{\"id\":\"kiwy_aot:odm_gear\",\"count\":1,\"components\":{\"kiwy_aot:gas\":50}}";
        List<String> out = Play.run(dir, "show", "/clear kiwy_aot:grip");
        assertNotNull(Play.find(out, harness), String.join("\n", out));
        assertNotNull(Play.find(out, "[show]   mainhand: {\"id\":\"kiwy_aot:grip\""), String.join("\n", out));
        out = Play.run(dir, "show");
        assertNotNull(Play.find(out, harness), String.join("\n", out));
        assertNull(Play.find(out, "kiwy_aot:grip"), String.join("\n", out));
    }

    /**
     * J22: a torch in harness slot 1 keeps a light at head height, gone when the game rule is off; a saved light in a
     * chunk that loads is cleaned, one in an unloaded chunk stays recorded.
     */
    @Test
    void harnessLight() throws Exception {
        Files.createDirectories(dir.resolve("world"));
        Files.writeString(dir.resolve("world/overworld.json"), "{\"kiwy_aot:harness_lights\":[[5,64,5],[500,64,500]]}");
        List<String> out = Play.run(dir, "/give minecraft:torch", "press key.kiwy_aot.harness", "tick", "click 159 216 shift",
                "close", "tick", "show", "tick", "show", "/gamerule kiwy_aot:harness_light false", "tick", "show");
        String all = String.join("\n", out);
        String head = "[show]   in blocks: feet minecraft:air head minecraft:light{";
        assertEquals(2, out.stream().filter(line -> line.startsWith(head) && line.contains("level=12")).count(), all);
        assertNull(Play.find(after(out, Play.find(out, "[chat] Gamerule")), "in blocks"), all);
        String saved = Files.readString(dir.resolve("world/overworld.json"));
        assertTrue(saved.contains("\"kiwy_aot:harness_lights\":[[500,64,500]]"), saved);
    }

    /** J23: crafting a large belt without a belt fails; from the belt taken out of the harness it keeps the shears. */
    @Test
    void toolBeltUpgrade() throws Exception {
        List<String> out = play(BELT_WITH_SHEARS, "/craft kiwy_aot:large_tool_belt", "click 213 38", "click 159 216", "tick",
                "/craft kiwy_aot:large_tool_belt", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[chat] Missing ingredients for kiwy_aot:large_tool_belt"), all);
        assertNotNull(Play.find(out, "inventory 1: {\"id\":\"kiwy_aot:large_tool_belt\",\"count\":1,\"components\":"
                + "{\"kiwy_aot:belt_contents\":[{\"id\":\"minecraft:shears\""), all);
    }
}
