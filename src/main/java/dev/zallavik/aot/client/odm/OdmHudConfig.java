/*
 * Keeps six user pixel offsets for the gas, blades and belt HUD parts in static fields, backed by
 * kiwy-aot-hud.properties in the loader's config directory. load creates a default file when none
 * exists. When the file's layout.version is not "3", load first migrates gas.y and blades.y
 * through OdmHudLayout.migrateY and rewrites the file. save writes all six values with version 3.
 * Every value read is clamped to ±10000, and a missing or malformed value counts as 0.
 */
package dev.zallavik.aot.client.odm;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Properties;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.client.Minecraft;

import org.slf4j.LoggerFactory;

/** Stores user-tuned pixel offsets from the default HUD placement. */
final class OdmHudConfig {
    static int gasX;
    static int gasY;
    static int bladesX;
    static int bladesY;
    static int beltX;
    static int beltY;

    private OdmHudConfig() {}

    static void load() {
        var file = FabricLoader.getInstance().getConfigDir().resolve("kiwy-aot-hud.properties");
        var p = new Properties();
        try {
            if (Files.exists(file)) {
                try (var reader = Files.newBufferedReader(file)) { p.load(reader); }
                // Any version other than "3", including a missing key, triggers migration.
                if (!"3".equals(p.getProperty("layout.version"))) {
                    int oldGasY = value(p, "gas.y");
                    int oldBladesY = value(p, "blades.y");
                    // A missing key also reads as 0, so a file without offsets counts as the old
                    // default.
                    boolean exactlyOldDefault = value(p, "gas.x") == 0
                            && oldGasY == 0
                            && value(p, "blades.x") == 0
                            && oldBladesY == 0;
                    // Needs the client window, so load must run after the window exists.
                    int width = Minecraft.getInstance().getWindow().getGuiScaledWidth();
                    // Only "2" is treated as version 2; anything else migrates as version 1.
                    int version = "2".equals(p.getProperty("layout.version")) ? 2 : 1;
                    p.setProperty("gas.y", Integer.toString(
                            OdmHudLayout.migrateY(version, oldGasY,
                                    exactlyOldDefault, width)));
                    p.setProperty("blades.y", Integer.toString(
                            OdmHudLayout.migrateY(version, oldBladesY,
                                    exactlyOldDefault, width)));
                    p.setProperty("layout.version", "3");
                    try (var writer = Files.newBufferedWriter(file)) {
                        p.store(writer, "GUI pixel offsets from automatic HUD position.");
                    }
                }
            } else {
                // The new file omits belt keys; they read back as 0 below.
                p.setProperty("gas.x", "0"); p.setProperty("gas.y", "0");
                p.setProperty("blades.x", "0"); p.setProperty("blades.y", "0");
                p.setProperty("layout.version", "3");
                Files.createDirectories(file.getParent());
                try (var writer = Files.newBufferedWriter(file)) {
                    p.store(writer, "GUI pixel offsets from automatic HUD position.");
                }
            }
            // Fields are assigned only after all file I/O succeeds. An IOException leaves every
            // field at its previous value.
            gasX = value(p, "gas.x"); gasY = value(p, "gas.y");
            bladesX = value(p, "blades.x"); bladesY = value(p, "blades.y");
            beltX = value(p, "belt.x"); beltY = value(p, "belt.y");
        } catch (IOException e) {
            LoggerFactory.getLogger("kiwy_aot").warn("Cannot read HUD config", e);
        }
    }

    private static int value(Properties p, String key) {
        // Example: "abc" gives 0, and "20000" gives 10000.
        try { return Math.clamp(Integer.parseInt(p.getProperty(key, "0")), -10000, 10000); }
        catch (NumberFormatException e) { return 0; }
    }

    /**
     * Clears only memory; save must follow to persist it.
     */
    static void reset() { gasX = gasY = bladesX = bladesY = beltX = beltY = 0; }

    /**
     * Returns false when the file cannot be written; the in-memory values stay as set.
     */
    static boolean save() {
        var p = new Properties();
        p.setProperty("gas.x", Integer.toString(gasX));
        p.setProperty("gas.y", Integer.toString(gasY));
        p.setProperty("blades.x", Integer.toString(bladesX));
        p.setProperty("blades.y", Integer.toString(bladesY));
        p.setProperty("belt.x", Integer.toString(beltX));
        p.setProperty("belt.y", Integer.toString(beltY));
        p.setProperty("layout.version", "3");
        try {
            write(FabricLoader.getInstance().getConfigDir()
                    .resolve("kiwy-aot-hud.properties"), p);
            return true;
        } catch (IOException e) {
            LoggerFactory.getLogger("kiwy_aot").warn("Cannot save HUD config", e);
            return false;
        }
    }

    /**
     * Creates the config directory if needed and replaces any existing file contents.
     */
    static void write(Path file, Properties p) throws IOException {
        Files.createDirectories(file.getParent());
        try (var writer = Files.newBufferedWriter(file)) {
            p.store(writer, "GUI pixel offsets from automatic HUD position.");
        }
    }
}
