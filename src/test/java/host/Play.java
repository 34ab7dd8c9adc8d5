package host;

import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** Starts the program as the README does (the host's main on the project's class path) and types lines into it. */
final class Play {
    private Play() {
    }

    /** Runs the program in {@code dir} with the given lines as its input and returns what it printed. */
    static List<String> run(Path dir, String... lines) throws IOException, InterruptedException {
        Process process = new ProcessBuilder(Path.of(System.getProperty("java.home"), "bin", "java").toString(),
                "-cp", System.getProperty("java.class.path"), "host.boot.Main")
                .directory(dir.toFile()).redirectErrorStream(true).start();
        try (Writer in = new OutputStreamWriter(process.getOutputStream(), StandardCharsets.UTF_8)) {
            for (String line : lines) in.write(line + "\n");
        }
        String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        if (!process.waitFor(120, TimeUnit.SECONDS)) process.destroyForcibly();
        return out.lines().toList();
    }

    /** The first printed line that contains {@code text}, or null. */
    static String find(List<String> out, String text) {
        return out.stream().filter(line -> line.contains(text)).findFirst().orElse(null);
    }
}
