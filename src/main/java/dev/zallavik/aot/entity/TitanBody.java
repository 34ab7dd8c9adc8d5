package dev.zallavik.aot.entity;

import java.util.Locale;

/**
 * Titan body types. Each one has a default height in metres.
 */
public enum TitanBody {
    FLACO(25f),
    MUSCULOSO(20f),
    COMUN(15f),
    PANZON(7f),
    CABEZON(7f),
    RAPIDO(5f);

    /** Default height of this body, in metres. */
    public final float defaultMeters;

    TitanBody(float defaultMeters) {
        this.defaultMeters = defaultMeters;
    }

    /** Lowercase constant name, used as the mesh name. */
    public String meshName() {
        return name().toLowerCase(Locale.ROOT);
    }

    /** Body for an ordinal; out-of-range ids wrap around. */
    public static TitanBody byId(int id) {
        var all = values();
        // Math.floorMod keeps negative ids in range as well: with six bodies, -1 gives RAPIDO and
        // 6 gives FLACO.
        return all[Math.floorMod(id, all.length)];
    }

    /**
     * Case-insensitive; an unknown name throws IllegalArgumentException.
     */
    public static TitanBody byName(String name) {
        return valueOf(name.toUpperCase(Locale.ROOT));
    }
}
