package host;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Item model properties and the hook anchor art, as the HUD draws them. */
class HudArtTest {
    @TempDir
    Path dir;

    /** J50: the hotbar's items pick their model through the mod's range-select properties, read by id. */
    @Test
    void itemModelsReadGasLevelAndBladeState() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:gas_canister", "/setblock 2 64 0 kiwy_aot:gas_geyser",
                "look -90 45", "press key.hotbar.2", "hud", "press key.use 50", "hud");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "item 1 kiwy_aot:grip 125,221 kiwy_aot:mounted_blade_state=0.00 -> kiwy_aot:item/grip"), all);
        assertNotNull(Play.find(out, "kiwy_aot:gas_level=0.00 -> kiwy_aot:item/gas_canister_empty"), all);
        // 50 use ticks on the geyser pour 500 gas: exactly the half threshold.
        assertNotNull(Play.find(out, "item 1 kiwy_aot:gas_canister 145,221 kiwy_aot:gas_level=0.50 -> kiwy_aot:item/gas_canister_half"), all);
    }

    /** J32: with both hooks in a wall, each anchor gets its hook icon and its one-letter label. */
    @Test
    void anchorMarkersDrawHookAndLabel() throws Exception {
        List<String> out = Play.run(dir, "/fill 3 64 -3 3 70 3 minecraft:stone", "look -90 0",
                "press key.kiwy_aot.toggle_odm", "press key.kiwy_aot.wall", "tick 4", "hud");
        String all = String.join("\n", out);
        // The hooks' shafts, over their shadows.
        assertNotNull(Play.find(out, "[hud] fill 207,163 208,169 #B0101822"), all);
        assertNotNull(Play.find(out, "[hud] fill 206,162 207,168 #FF9EE4DA"), all);
        assertNotNull(Play.find(out, "[hud] fill 220,162 221,168 #FFE6C58C"), all);
        // Top rows of the labels "I" (left) and "D" (right) from the lang file.
        assertNotNull(Play.find(out, "[hud] fill 205,147 208,148 #FF9EE4DA"), all);
        assertNotNull(Play.find(out, "[hud] fill 218,147 222,148 #FFE6C58C"), all);
    }
}
