/*
 * Prepares the downloaded Android libraries for a build that runs javac and aapt directly. main
 * first jetifies one AAR, then walks the other AARs in sorted order with the jetified copy last.
 * Each AAR is unpacked once into its own folder, and the contents of its jars are copied into the
 * shared classes folder. While walking, main collects each library's package name and res folder
 * into a single aapt command, which it runs at the end.
 */
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Build step (run by Maven with the JDK's source launcher): turns the AARs that Maven copied to
 * target/aar into what javac, aapt and Robolectric need.
 * Args: target dir, src/main dir, framework-res.apk, file name of the AAR to jetify.
 * - the AAR named last is jetified (android.support to androidx);
 * - each AAR's classes.jar and libs/*.jar are unpacked into target/classes;
 * - aapt links src/main/res with every AAR's res/ and writes R.java for the app and each library
 *   package to target/generated-sources/r, and the linked resources to target/resources.ap_.
 */
public class Aars {

    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]);
        Path main = Path.of(args[1]);
        Path aarDir = target.resolve("aar");
        Path classes = Files.createDirectories(target.resolve("classes"));
        Path unpacked = Files.createDirectories(target.resolve("aar-unpacked"));

        Path toJetify = aarDir.resolve(args[3]);
        Path jetified = unpacked.resolve("jetified-" + args[3]);
        // The conversion is skipped when the output archive already exists from an earlier run.
        if (!Files.exists(jetified)) {
            Processor processor = Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(),
                    false, false, true, false, true, null);
            processor.transform2(Set.of(new FileMapping(toJetify.toFile(), jetified.toFile())), true, false);
        }

        List<Path> aars = new ArrayList<>();
        try (var files = Files.list(aarDir)) {
            // The unconverted original is left out, so only its jetified copy is used. Sorting
            // keeps the order of the -S options the same from run to run.
            files.filter(p -> p.toString().endsWith(".aar") && !p.equals(toJetify)).sorted().forEach(aars::add);
        }
        aars.add(jetified);

        List<String> command = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", main.resolve("AndroidManifest.xml").toString(),
                "-S", main.resolve("res").toString()));
        List<String> packages = new ArrayList<>();
        Pattern packagePattern = Pattern.compile("package=\"([^\"]+)\"");
        for (Path aar : aars) {
            // For example, foo-1.0.aar unpacks to aar-unpacked/foo-1.0, and the jetified copy
            // unpacks to a folder named jetified- followed by that name.
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            if (!Files.exists(dir)) {
                unzip(Files.newInputStream(aar), dir);
            }
            // The jars are copied on every run and overwrite existing files, so a class in a later
            // AAR replaces a same-named class from an earlier one.
            for (Path jar : jars(dir)) {
                unzip(Files.newInputStream(jar), classes);
            }
            Matcher matcher = packagePattern.matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
            Path res = dir.resolve("res");
            // A library is linked only when its manifest names a package and its res folder is not
            // empty. That package then also gets its own R.java through --extra-packages.
            if (matcher.find() && Files.isDirectory(res) && res.toFile().list().length > 0) {
                packages.add(matcher.group(1));
                command.addAll(List.of("-S", res.toString()));
            }
        }
        Path generated = Files.createDirectories(target.resolve("generated-sources/r"));
        command.addAll(List.of("--extra-packages", String.join(":", packages),
                "-I", args[2],
                "-A", main.resolve("assets").toString(),
                "-J", generated.toString(),
                "-F", target.resolve("resources.ap_").toString()));
        Process aapt = new ProcessBuilder(command).inheritIO().start();
        // aapt writes its output to this console, and a non-zero exit stops the build with an
        // exception.
        if (aapt.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }
    }

    private static List<Path> jars(Path dir) throws IOException {
        List<Path> jars = new ArrayList<>();
        if (Files.exists(dir.resolve("classes.jar"))) {
            jars.add(dir.resolve("classes.jar"));
        }
        // listFiles returns null when there is no libs folder, and the loop treats that as no
        // jars.
        File[] libs = dir.resolve("libs").toFile().listFiles((d, n) -> n.endsWith(".jar"));
        for (File lib : libs == null ? new File[0] : libs) {
            jars.add(lib.toPath());
        }
        return jars;
    }

    private static void unzip(InputStream in, Path dir) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(in, StandardCharsets.UTF_8)) {
            for (ZipEntry entry; (entry = zip.getNextEntry()) != null; ) {
                Path out = dir.resolve(entry.getName()).normalize();
                // Entries whose normalized path falls outside dir are skipped. Directory entries
                // are skipped too, since their parents are created when a file needs them.
                // META-INF files are skipped except service registrations, so per-jar manifests
                // and signatures stay out of the shared folder.
                if (entry.isDirectory() || !out.startsWith(dir) || (entry.getName().startsWith("META-INF/") && !entry.getName().startsWith("META-INF/services/"))) {
                    continue;
                }
                Files.createDirectories(out.getParent());
                Files.copy(zip, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }
}
