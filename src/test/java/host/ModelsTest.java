package host;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The mod's meshes, models and poses, read by its renderers, hit zones and pose layer. */
class ModelsTest {
    @TempDir
    Path dir;

    /** J45, J42, J25, J39: a titan draws its mesh, takes a zone lock and hooks; the ODM poses play. */
    @Test
    void titanMeshServesRenderZonesHooksAndPoses() throws Exception {
        List<String> out = Play.run(dir, "/summon kiwy_aot:titan ~ ~ ~12", "tick 3", "look 0 -40",
                "press key.kiwy_aot.toggle_odm", "tick 2", "press key.kiwy_aot.lock_target",
                "press key.kiwy_aot.hook 4", "tick 20", "hud");
        String titan = Play.find(out, "[render] kiwy_aot:titan#");
        assertTrue(titan != null && titan.matches(".*custom geometry .*\\(\\d+ vertices\\).*"), String.join("\n", out));
        assertNotNull(Play.find(out, "[overlay] Fijado: titán, nuca"), String.join("\n", out));
        assertNull(Play.find(out, "[error]"), String.join("\n", out));
    }

    /** J45: the recovery flag draws its bones from its model. */
    @Test
    void recoveryFlagRendersItsModel() throws Exception {
        List<String> out = Play.run(dir, "/setblock ~ ~ ~2 kiwy_aot:recovery_flag", "tick", "hud");
        String flag = Play.find(out, "[render] kiwy_aot:recovery_flag@");
        assertTrue(flag != null && flag.contains("3 custom geometry"), String.join("\n", out));
    }
}
