/*
 * Holds the ODM assist settings, loaded once from a Gson JSON file in the loader's config
 * directory and kept as a static instance. get builds that instance: it reads the file when
 * present and otherwise writes the defaults to it. The toggles and the setter change a field on
 * that instance and then write the whole object back. selectorConfig clamps the numeric fields
 * into fixed ranges, converting degrees to radians, before handing them to
 * SmartHookSelector.Config.
 */
package dev.zallavik.aot.client.odm;

import com.google.gson.Gson;

import dev.zallavik.aot.odm.hooks.SmartHookSelector;

import java.io.BufferedReader;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;

import net.fabricmc.loader.api.FabricLoader;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class OdmAssistConfig {
    public boolean assistedSwingAttack = true;
    public boolean smartHook = true;
    public boolean autoRelock = true;
    public boolean lockOutline = true;
    /**
     * Stored in degrees. Values outside a range stay in the object and file and are only clamped
     * in selectorConfig.
     */
    public double centerDeadzoneDegrees = 6.0;
    public double switchHysteresisDegrees = 3.0;
    public double momentumThreshold = 0.025;
    public double smartDualMaxSpeed = 6.0;
    public long smartDualDoubleClickMs = 250L;

    private static final Gson JSON = new Gson();
    private static final Path FILE = FabricLoader.getInstance().getConfigDir().resolve("kiwy-aot-odm.json");
    private static final Logger LOG = LoggerFactory.getLogger("kiwy_aot.odm");
    private static OdmAssistConfig instance;

    public static OdmAssistConfig get() {
        // The first call fixes the instance. Gson builds it through the no-arg constructor, so
        // fields missing from the file keep these defaults.
        if (instance != null) return instance;
        instance = new OdmAssistConfig();
        if (Files.exists(FILE)) {
            try (BufferedReader reader = Files.newBufferedReader(FILE)) {
                OdmAssistConfig loaded = JSON.fromJson(reader, OdmAssistConfig.class);
                // A file holding no JSON value yields null, and the defaults are kept.
                if (loaded != null) instance = loaded;
            } catch (IOException | RuntimeException e) {
                // On a read or parse failure the defaults stay in memory and the file is left as
                // it is.
                LOG.warn("No se pudo leer {}", FILE, e);
            }
        } else {
            // instance is assigned before this, so the get call inside save returns it instead of
            // loading again.
            save();
        }
        return instance;
    }

    public static void toggle() {
        OdmAssistConfig config = get();
        config.assistedSwingAttack = !config.assistedSwingAttack;
        try {
            Files.createDirectories(FILE.getParent());
            Files.writeString(FILE, JSON.toJson(config));
        } catch (IOException e) {
            LOG.warn("No se pudo guardar {}", FILE, e);
        }
    }

    public static boolean smartHookEnabled() { return get().smartHook; }

    /**
     * Each get() returns the same cached instance, so the read, flip and save all act on one
     * object.
     */
    public static boolean toggleAutoRelock() { get().autoRelock = !get().autoRelock; save(); return get().autoRelock; }

    public static SmartHookSelector.Config selectorConfig() {
        OdmAssistConfig c = get();
        // For example, a deadzone of 60 is clamped to 45, about 0.785 rad, and a NaN deadzone
        // falls back to 6, about 0.105 rad. The double-click window is held within 0–1000 ms.
        return new SmartHookSelector.Config(
                Math.toRadians(valid(c.centerDeadzoneDegrees, 0.0, 45.0, 6.0)),
                Math.toRadians(valid(c.switchHysteresisDegrees, 0.0, 30.0, 3.0)),
                valid(c.momentumThreshold, 0.0, 10.0, 0.025),
                valid(c.smartDualMaxSpeed, 0.0, 100.0, 6.0),
                Math.max(0L, Math.min(1000L, c.smartDualDoubleClickMs)));
    }

    public static void setSmartHookEnabled(boolean enabled) { get().smartHook = enabled; save(); }

    private static void save() {
        try { Files.createDirectories(FILE.getParent()); Files.writeString(FILE, JSON.toJson(get())); } catch (IOException e) { LOG.warn("No se pudo guardar {}", FILE, e); }
    }

    private static double valid(double value, double min, double max, double fallback) {
        // NaN and infinities take the fallback; finite values are clamped into [min, max].
        return Double.isFinite(value) ? Math.max(min, Math.min(max, value)) : fallback;
    }
}
