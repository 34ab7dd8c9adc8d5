// Stand-in for the game's Language (plain host stub): the en_us lang files found under assets/ on the class path.
package net.minecraft.locale;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.net.JarURLConnection;
import java.net.URISyntaxException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Map;
import java.util.TreeSet;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

public final class Language {
    private static Map<String, String> entries;

    private Language() {
    }

    /**
     * The game reaches this as an instance method through Language.getInstance(); here it is
     * static and, on its first call, loads every en_us lang file in every assets namespace on the
     * class path, a later file overwriting an earlier one's keys.
     */
    public static String getOrDefault(String key) {
        if (entries == null) entries = load();
        return entries.getOrDefault(key, key);
    }

    private static Map<String, String> load() {
        Map<String, String> found = new HashMap<>();
        ClassLoader loader = Language.class.getClassLoader();
        try {
            TreeSet<String> namespaces = new TreeSet<>();
            for (Enumeration<URL> roots = loader.getResources("assets"); roots.hasMoreElements(); ) {
                URL root = roots.nextElement();
                if (root.getProtocol().equals("file")) {
                    try (var dirs = Files.list(Path.of(root.toURI()))) {
                        dirs.forEach(dir -> namespaces.add(dir.getFileName().toString()));
                    }
                } else if (root.openConnection() instanceof JarURLConnection jar) {
                    jar.getJarFile().stream().map(e -> e.getName().split("/"))
                            .filter(parts -> parts.length > 1 && parts[0].equals("assets")).forEach(parts -> namespaces.add(parts[1]));
                }
            }
            for (String namespace : namespaces) {
                for (Enumeration<URL> files = loader.getResources("assets/" + namespace + "/lang/en_us.json"); files.hasMoreElements(); ) {
                    try (Reader in = new InputStreamReader(files.nextElement().openStream(), StandardCharsets.UTF_8)) {
                        for (Map.Entry<String, JsonElement> entry : JsonParser.parseReader(in).getAsJsonObject().entrySet()) {
                            found.put(entry.getKey(), entry.getValue().getAsString());
                        }
                    }
                }
            }
        } catch (IOException | URISyntaxException e) {
            throw new IllegalStateException("Cannot read the lang files", e);
        }
        return found;
    }
}
