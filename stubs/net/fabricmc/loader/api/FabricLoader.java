// Stand-in for the mod loader's FabricLoader (host API, small working replacement).
package net.fabricmc.loader.api;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Path;

public abstract class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader() {
    };

    /**
     * Resolved against the working directory, where Fabric uses the game directory given at
     * launch.
     */
    private final Path configDir = Path.of("config").toAbsolutePath();

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getConfigDir() {
        try {
            Files.createDirectories(configDir);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return configDir;
    }
}
