// Host stand-in: the class loader that loads the game's and the mod's classes through the Mixin transformer.
package host.boot;

import java.io.IOException;
import java.io.InputStream;

import org.spongepowered.asm.mixin.transformer.IMixinTransformer;

public final class GameClassLoader extends ClassLoader {
    private static GameClassLoader current;
    private final ClassLoader parent;
    private final IMixinTransformer transformer;

    GameClassLoader(ClassLoader parent, IMixinTransformer transformer) {
        super(parent);
        this.parent = parent;
        this.transformer = transformer;
        current = this;
    }

    static ClassLoader current() {
        return current != null ? current : GameClassLoader.class.getClassLoader();
    }

    /** The game's and the mod's own classes: everything on the host's class path but the boot package. */
    private boolean isGameClass(String name) {
        if (name.startsWith("host.boot.") || name.startsWith("java.")) return false;
        return name.startsWith("net.minecraft.") || name.startsWith("com.mojang.") || name.startsWith("net.fabricmc.")
                || name.startsWith("com.zigythebird.") || name.startsWith("org.lwjgl.sdl.")
                || name.startsWith("dev.zallavik.") || name.startsWith("host.");
    }

    @Override
    protected Class<?> loadClass(String name, boolean resolve) throws ClassNotFoundException {
        synchronized (getClassLoadingLock(name)) {
            Class<?> c = findLoadedClass(name);
            if (c == null) {
                if (!isGameClass(name)) return parent.loadClass(name);
                byte[] bytes;
                try (InputStream in = parent.getResourceAsStream(name.replace('.', '/') + ".class")) {
                    if (in == null) throw new ClassNotFoundException(name);
                    bytes = in.readAllBytes();
                } catch (IOException e) {
                    throw new ClassNotFoundException(name, e);
                }
                bytes = transformer.transformClassBytes(name, name, bytes);
                c = defineClass(name, bytes, 0, bytes.length);
            }
            if (resolve) resolveClass(c);
            return c;
        }
    }
}
