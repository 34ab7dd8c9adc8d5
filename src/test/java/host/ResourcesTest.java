package host;

import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The data files the jobs read, through the program as a player uses them. */
class ResourcesTest {
    @TempDir
    Path dir;

    /** J15: the harness slots take what the item tags list: new blades into a box, a torch as the light; a broken blade stays out. */
    @Test
    void harnessSlotsFollowTheItemTags() throws Exception {
        List<String> out = Play.run(dir, "/give kiwy_aot:blade_new 4", "/give kiwy_aot:blade_broken", "/give minecraft:torch",
                "press key.kiwy_aot.harness", "click 159 216 shift", "click 177 216 shift", "click 195 216 shift", "show");
        String all = String.join("\n", out);
        assertNotNull(Play.find(out, "[show]   slot 8: {\"id\":\"kiwy_aot:blade_new\""), all);
        assertNotNull(Play.find(out, "[show]   slot 1: {\"id\":\"minecraft:torch\""), all);
        assertNotNull(Play.find(out, "[show]   slot 48: {\"id\":\"kiwy_aot:blade_broken\""), all);
    }
}
