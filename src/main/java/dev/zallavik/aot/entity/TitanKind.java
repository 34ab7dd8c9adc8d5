package dev.zallavik.aot.entity;

/** Qué estilo de titán: normal o anormal. */
public enum TitanKind {
    NORMAL,
    ABNORMAL;

    public static TitanKind byId(int id) {
        TitanKind[] all = values();
        // floorMod accepts any int: 2 → NORMAL and -1 → ABNORMAL.
        return all[Math.floorMod(id, all.length)];
    }
}
