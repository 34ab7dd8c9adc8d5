/*
 * Registers thirteen sound events while the class loads. Each id is kiwy_aot: plus the dotted
 * name, such as kiwy_aot:odm.gas, and the empty init lets the initializer force that loading.
 */
package dev.zallavik.aot;

import net.minecraft.core.Registry;
import net.minecraft.core.registries.BuiltInRegistries;
import net.minecraft.resources.Identifier;
import net.minecraft.sounds.SoundEvent;

/**
 * The mod's own sound events, all registered as variable-range events under the mod's namespace.
 */
public final class ModSounds {
    public static final SoundEvent ODM_HOOK = register("odm.hook");
    public static final SoundEvent ODM_GAS = register("odm.gas");
    public static final SoundEvent ODM_ANCHOR = register("odm.anchor");
    public static final SoundEvent ODM_RELEASE = register("odm.release");
    public static final SoundEvent ODM_REEL = register("odm.reel");
    public static final SoundEvent ODM_DASH = register("odm.dash");
    public static final SoundEvent ODM_WIND = register("odm.wind");
    public static final SoundEvent ODM_EMPTY = register("odm.empty");
    public static final SoundEvent ODM_CUT = register("odm.cut");
    public static final SoundEvent BLADE_CUT = register("combat.blade_cut");
    public static final SoundEvent BLADE_SCRAPE = register("combat.blade_scrape");
    public static final SoundEvent PARRY = register("combat.parry");
    public static final SoundEvent PARRY_WIN = register("combat.parry_win");

    /**
     * Holder class with no instances.
     */
    private ModSounds() {
    }

    /**
     * The event's id is also the id it is registered under. As a variable-range event, its audible
     * distance is derived from the playback volume rather than fixed.
     */
    private static SoundEvent register(String name) {
        Identifier id = KiwyAot.id(name);
        return Registry.register(BuiltInRegistries.SOUND_EVENT, id, SoundEvent.createVariableRangeEvent(id));
    }

    /** Class-load hook so the registrations above run; call once from the initializer. */
    public static void init() {
    }
}
