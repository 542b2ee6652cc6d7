// Build helper run by the pom (maven-antrun-plugin, generate-sources) with the jetifier on its
// classpath: unpacks the AARs that maven-dependency-plugin copied, jetifies the ones built on the old
// support library, links src/main/res with every library's res through Debian's aapt and writes the
// file that tells Robolectric where the resource apk and the manifest are.
import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs as a command-line program: main does all the work in order, and the static helpers below
 * only unpack zips, write files, list AARs and clear directories.
 */
public class AndroidBuild {

    /**
     * Prefixes of AAR file names that go through the jetifier before they are unpacked. The match
     * is startsWith, so any version suffix after the dash still matches.
     */
    static final List<String> JETIFY = List.of("floatingsearchview-", "viewpropertyobjectanimator-",
            "view-pager-transforms-");
    /**
     * Joined with colons for aapt's --extra-packages, so aapt writes an R class into each of these
     * packages as well as the manifest's package. Library classes that refer to their own
     * package's R need this.
     */
    static final String EXTRA_PACKAGES = String.join(":", "androidx.appcompat", "androidx.appcompat.resources",
            "androidx.constraintlayout.widget", "androidx.coordinatorlayout", "androidx.core", "androidx.drawerlayout",
            "androidx.fragment", "androidx.lifecycle.runtime", "androidx.lifecycle.viewmodel", "androidx.preference",
            "androidx.recyclerview", "androidx.savedstate", "androidx.transition", "androidx.viewpager2",
            "com.arlib.floatingsearchview", "com.google.android.material", "com.google.android.gms.common");
    static final Pattern ID_REF = Pattern.compile("@\\+?id/([A-Za-z0-9_]+)");

    /**
     * args[0] is the build directory and args[1] the framework jar given to aapt -I. The order of
     * steps matters: the AARs must be unpacked before the id scan, which reads their res
     * directories, and the ids file must exist before aapt runs.
     */
    public static void main(String[] args) throws Exception {
        Path target = Path.of(args[0]).toAbsolutePath();
        String framework = args[1];
        Path libRes = target.resolve("aar-res");
        // Clears the previous run's unpacked resources, so an AAR that was removed or renamed
        // leaves no stale res directory for aapt to pick up.
        deleteTree(libRes);
        // The app's own res comes first and stays first, because aapt takes the first match among
        // its -S directories from left to right. The app's resources therefore win over a
        // library's.
        List<String> resDirs = new ArrayList<>(List.of("src/main/res"));
        // Only used for lookups, so that the test loop can skip any AAR that is also a main
        // dependency.
        Set<String> mainAars = new TreeSet<>();

        // sorted gives a fixed name order, so the -S order, and the class that wins when two AARs
        // hold the same class, is the same on every run.
        for (File aar : sorted(target.resolve("aars/main"))) {
            mainAars.add(aar.getName());
            File in = aar;
            // in stays the original file unless a prefix matches. In that case the jetified copy
            // is written under aars/jetified with the same name, and that copy is what gets
            // unpacked.
            if (JETIFY.stream().anyMatch(aar.getName()::startsWith)) {
                in = target.resolve("aars/jetified/" + aar.getName()).toFile();
                in.getParentFile().mkdirs();
                Processor.Companion.createProcessor3(ConfigParser.INSTANCE.loadDefaultConfig(), false, false, true,
                        false, false, null).transform2(Set.of(new FileMapping(aar, in)), true, false);
            }
            // Each AAR gets its own directory named after the file without ".aar", for example
            // foo-1.2.aar becomes aar-res/foo-1.2, and its res ends up in aar-res/foo-1.2/res.
            Path res = libRes.resolve(aar.getName().replace(".aar", ""));
            unpackAar(in, target.resolve("classes"), res);
            // An AAR that carries no resources adds no -S entry.
            if (Files.isDirectory(res.resolve("res"))) {
                resDirs.add(res.resolve("res").toString());
            }
        }
        // Test-only AARs send their classes to test-classes and pass a null res, so their
        // resources are dropped. An AAR that also appears in main is skipped, because its classes
        // are already in classes.
        for (File aar : sorted(target.resolve("aars/test"))) {
            if (!mainAars.contains(aar.getName())) {
                unpackAar(aar, target.resolve("test-classes"), null);
            }
        }

        // Every id that any layout, menu or value names, declared once so that aapt 10 accepts
        // references that come before their definition.
        Set<String> ids = new TreeSet<>();
        for (String dir : resDirs) {
            try (Stream<Path> files = Files.walk(Path.of(dir))) {
                // Casting to Iterable lets a plain for loop call readString, which throws
                // IOException; a forEach lambda could not throw it.
                for (Path f : (Iterable<Path>) files.filter(p -> p.toString().endsWith(".xml"))::iterator) {
                    Matcher m = ID_REF.matcher(Files.readString(f));
                    while (m.find()) {
                        ids.add(m.group(1));
                    }
                }
            }
        }
        // Each collected name becomes one empty id item, so ids {a, b} give two item lines between
        // the resources tags.
        StringBuilder idsXml = new StringBuilder("<resources>\n");
        ids.forEach(id -> idsXml.append("  <item type=\"id\" name=\"").append(id).append("\"/>\n"));
        Path idsDir = libRes.resolve("all-ids/values");
        Files.createDirectories(idsDir);
        Files.writeString(idsDir.resolve("ids.xml"), idsXml.append("</resources>\n"));
        // This directory is added only after the scan, so the scan never reads it. It lives under
        // aar-res, which is cleared at the start, so it is rebuilt on every run.
        resDirs.add(libRes.resolve("all-ids").toString());

        Path gen = target.resolve("generated-sources/r");
        // Cleared first so that R files for packages that are no longer listed do not linger among
        // the generated sources.
        deleteTree(gen);
        Files.createDirectories(gen);
        // -f overwrites existing output and -m puts each R.java under its package's directories in
        // -J. --auto-add-overlay lets a later -S directory add resources that earlier ones lack.
        List<String> aapt = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", "src/main/AndroidManifest.xml", "-I", framework, "-J", gen.toString()));
        for (String dir : resDirs) {
            aapt.add("-S");
            aapt.add(dir);
        }
        // -F writes the resource apk that the properties file below points Robolectric to, and -A
        // packs the app's assets into it.
        aapt.addAll(List.of("--extra-packages", EXTRA_PACKAGES, "-F", target.resolve("resources.ap_").toString(),
                "-A", "src/main/assets"));
        // inheritIO sends aapt's messages to the build log. A non-zero exit aborts the build
        // through the exception.
        Process p = new ProcessBuilder(aapt).inheritIO().start();
        if (p.waitFor() != 0) {
            throw new IllegalStateException("aapt failed");
        }

        // Written into test-classes so that the file is on the test classpath under
        // com/android/tools. Absolute paths keep it valid whatever directory the tests run from.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_merged_manifest=" + Path.of("src/main/AndroidManifest.xml").toAbsolutePath() + "\n"
                + "android_custom_package=tz.co.wadau.tenzizarohoni\n");
    }

    /** Puts the AAR's classes.jar and libs/*.jar into classes; its res/, fixed for aapt 10, into res. */
    static void unpackAar(File aar, Path classes, Path res) throws IOException {
        // Only the current entry is read by each readAllBytes, so a nested jar is buffered in
        // memory and opened as a zip of its own.
        try (ZipInputStream zip = new ZipInputStream(Files.newInputStream(aar.toPath()))) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory()) {
                    continue;
                }
                // The AAR's classes.jar and any jar under libs/ are unpacked; every other entry
                // outside res/ is ignored.
                if (name.equals("classes.jar") || (name.startsWith("libs/") && name.endsWith(".jar"))) {
                    unpackJar(new ZipInputStream(new ByteArrayInputStream(zip.readAllBytes())), classes);
                } else if (res != null && name.startsWith("res/")) {
                    byte[] data = zip.readAllBytes();
                    // Only values XML is rewritten. `<id name="x"/>` becomes `<item type="id"
                    // name="x"/>`, and android: attr declarations lose their format whether it
                    // comes before or after name, so `<attr format="color"
                    // name="android:textColor"/>` becomes `<attr name="android:textColor"/>`.
                    if (name.startsWith("res/values") && name.endsWith(".xml")) {
                        String xml = new String(data, StandardCharsets.UTF_8)
                                .replaceAll("<id name=", "<item type=\"id\" name=")
                                .replaceAll("<attr format=\"[^\"]*\" name=\"android:", "<attr name=\"android:")
                                .replaceAll("(<attr name=\"android:[^\"]*\")\\s+format=\"[^\"]*\"", "$1");
                        data = xml.getBytes(StandardCharsets.UTF_8);
                    }
                    // The entry keeps its full path, so res/layout/a.xml lands in
                    // <res>/res/layout/a.xml, which is the res subdirectory that main checks for.
                    write(res.resolve(name), data);
                }
            }
        }
    }

    static void unpackJar(ZipInputStream jar, Path classes) throws IOException {
        for (ZipEntry e; (e = jar.getNextEntry()) != null; ) {
            // Keeps only .class entries and skips module-info, writing each one at its package
            // path under classes.
            if (!e.isDirectory() && e.getName().endsWith(".class") && !e.getName().contains("module-info")) {
                write(classes.resolve(e.getName()), jar.readAllBytes());
            }
        }
    }

    static void write(Path file, byte[] data) throws IOException {
        Files.createDirectories(file.getParent());
        Files.write(file, data);
    }

    static List<File> sorted(Path dir) {
        // listFiles returns null for a missing directory, and that becomes an empty list.
        // sort(null) uses File's natural path order.
        File[] files = dir.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        List<File> list = new ArrayList<>(files == null ? List.of() : List.of(files));
        list.sort(null);
        return list;
    }

    static void deleteTree(Path dir) throws IOException {
        if (Files.exists(dir)) {
            try (Stream<Path> files = Files.walk(dir)) {
                // Reverse path order puts children before their parents, so each directory is
                // already empty when it is deleted. The results of delete are ignored.
                files.sorted(java.util.Comparator.reverseOrder()).map(Path::toFile).forEach(File::delete);
            }
        }
    }
}
