// The Android part of the Maven build, run by maven-antrun-plugin in generate-sources:
// unpacks the libraries' AARs (their classes into one jar), jetifies the ones built on the
// old support library, merges the manifests, makes R and the resource table with Debian's aapt,
// turns src/main/aidl into Java with Debian's aidl, and tells Robolectric where all of it is.
// Usage: java -cp <jetifier + manifest-merger> build/AndroidBuild.java <project dir> <target dir>

import com.android.tools.build.jetifier.core.config.ConfigParser;
import com.android.tools.build.jetifier.processor.FileMapping;
import com.android.tools.build.jetifier.processor.Processor;
import com.android.tools.build.jetifier.processor.TimestampsPolicy;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.stream.Collectors;
import java.util.stream.Stream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Runs the Android steps in a fixed order, each skipping work already found on disk. First it
 * jetifies the support-library AARs, because their output folder is one of the folders unpacked
 * next. Then it unpacks every AAR into its own folder under libs, copying library classes into
 * target/classes and test-AAR classes into target/test-classes. It merges the manifests and runs
 * aapt only when sources are newer than resources.ap_, runs aidl every time, and finally writes
 * the properties file. Existing output folders, a marker file and the table's timestamp act as the
 * "done" records, so deleting them forces a step to run again. External tools run as child
 * processes through run, and any non-zero exit stops the build.
 */
public class AndroidBuild {
    /**
     * Package of the app's own R; a library declaring this same package is left out of
     * --extra-packages.
     */
    static final String APP_PACKAGE = "gg.ralvolin.billing.service";
    /**
     * Platform resources that aapt links against through -I.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Captures a manifest's package attribute; aapt reads only the first match, so package="a.b"
     * gives a.b.
     */
    static final Pattern PACKAGE = Pattern.compile("package=\"([^\"]+)\"");
    /**
     * Matches a whole <attr> start tag that redeclares a framework attribute, such as <attr
     * name="android:textColor" format="color"/>, so that fixResources can strip the format from
     * it.
     */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr [^>]*name=\"android:[^>]*>");

    /**
     * args[0] is the project root and args[1] the Maven target folder; both must be given, and
     * with fewer the run ends in ArrayIndexOutOfBoundsException.
     */
    public static void main(String[] args) throws Exception {
        Path base = Path.of(args[0]), target = Path.of(args[1]);
        Path android = target.resolve("android"), gen = target.resolve("generated-sources/android");
        Files.createDirectories(gen);
        // Created even when empty, so the assets path written to the properties file exists.
        Files.createDirectories(android.resolve("assets"));

        // Must come before the loop, since aars-jetified is one of the folders whose classes and
        // resources feed the app.
        jetify(android.resolve("aars-support"), android.resolve("aars-jetified"));
        List<Path> libs = new ArrayList<>();
        // Only these two folders' libraries are returned for manifest merging and aapt; test AARs
        // never take part in either.
        for (String dir : List.of("aars", "aars-jetified")) {
            libs.addAll(unpack(android.resolve(dir), android.resolve("libs"), target.resolve("classes")));
        }
        // The returned list is dropped: test libraries contribute only classes, which go to
        // test-classes.
        unpack(android.resolve("aars-test"), android.resolve("libs"), target.resolve("test-classes"));

        Path merged = android.resolve("merged/AndroidManifest.xml");
        Path table = android.resolve("resources.ap_");
        // Rebuilds when anything under res, the main manifest or the build folder is newer than
        // the table. With no table the threshold is 0. For example, res edited at 1000 ms against
        // a table stamped 900 ms triggers a rebuild. If none of the roots exist, newest is also 0
        // and nothing runs.
        if (newest(base.resolve("src/main/res"), base.resolve("src/main/AndroidManifest.xml"), base.resolve("build"))
                > (Files.exists(table) ? Files.getLastModifiedTime(table).toMillis() : 0)) {
            // The merged manifest must exist before aapt reads it with -M.
            mergeManifests(base.resolve("src/main/AndroidManifest.xml"), libs, merged);
            aapt(base, libs, merged, gen, table);
        }
        aidl(base, gen);

        // Rewritten on every run, and placed in test-classes so that it is on the test classpath
        // under com/android/tools.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + merged + "\n"
                + "android_resource_apk=" + table + "\n"
                + "android_merged_assets=" + android.resolve("assets") + "\n"
                + "android_custom_package=" + APP_PACKAGE + "\n");
    }

    /** Rewrites android.support and android.arch references to androidx, once. */
    static void jetify(Path in, Path out) {
        // Skipped when there is no input folder. It is also skipped when the output folder exists,
        // which counts as a finished earlier run, so a partly written folder stays as it is.
        if (!Files.isDirectory(in) || Files.isDirectory(out)) return;
        // The LinkedHashSet keeps the sorted order that list returns.
        Set<FileMapping> files = new LinkedHashSet<>();
        for (Path aar : list(in, ".aar")) {
            files.add(new FileMapping(aar.toFile(), out.resolve(aar.getFileName()).toFile()));
        }
        // Uses the jetifier's bundled default mapping config.
        Processor processor = Processor.Companion.createProcessor4(ConfigParser.INSTANCE.loadDefaultConfig(),
                false, false, true, false, true, null, TimestampsPolicy.Companion.getKEEP_PREVIOUS());
        processor.transform2(files, true, false);
    }

    /** Unzips each AAR once and mends its res for aapt v1; puts its classes into the class folder when that lacks them. */
    static List<Path> unpack(Path aars, Path libsDir, Path classes) throws IOException {
        List<Path> libs = new ArrayList<>();
        // One marker per source folder, e.g. .aar-classes-aars. While the marker exists, classes
        // are not extracted again, but new AARs are still unzipped and listed.
        Path marker = classes.resolve(".aar-classes-" + aars.getFileName());
        boolean extract = !Files.exists(marker);
        for (Path aar : list(aars, ".aar")) {
            // Folder named after the AAR, e.g. foo-1.0.aar becomes libs/foo-1.0.
            Path dir = libsDir.resolve(aar.getFileName().toString().replace(".aar", ""));
            // Added whether or not the folder was unpacked before, so callers always get every
            // library.
            libs.add(dir);
            // An existing folder counts as already unzipped and mended, so a change to
            // fixResources reaches it only after libs is deleted.
            if (!Files.isDirectory(dir)) {
                unzip(Files.newInputStream(aar), dir, false);
                fixResources(dir.resolve("res"));
            }
            if (!extract) continue;
            List<Path> jars = new ArrayList<>(list(dir.resolve("libs"), ".jar"));
            jars.add(dir.resolve("classes.jar"));
            for (Path jar : jars) {
                if (Files.exists(jar)) unzip(Files.newInputStream(jar), classes, true);
            }
        }
        // Makes sure the marker's parent folder exists even when the folder held no AARs.
        Files.createDirectories(classes);
        // Written even when there were zero AARs, so AARs added later get no classes extracted
        // until the marker is removed.
        Files.writeString(marker, "");
        return libs;
    }

    /**
     * Copies entries under dest, overwriting existing files. With classesOnly it keeps .class
     * files outside META-INF except module-info.class, plus every .kotlin_module file. For
     * example, META-INF/x.kotlin_module and a/B.class are kept, while META-INF/y/A.class is
     * dropped. Closing the ZipInputStream also closes the stream passed in.
     */
    static void unzip(InputStream stream, Path dest, boolean classesOnly) throws IOException {
        try (ZipInputStream zip = new ZipInputStream(stream)) {
            for (ZipEntry e; (e = zip.getNextEntry()) != null; ) {
                String name = e.getName();
                if (e.isDirectory() || (classesOnly && !name.endsWith(".kotlin_module")
                        && (!name.endsWith(".class") || name.startsWith("META-INF") || name.endsWith("module-info.class")))) {
                    continue;
                }
                Path file = dest.resolve(name).normalize();
                Files.createDirectories(file.getParent());
                // Copying from the ZipInputStream reads only the current entry's bytes.
                Files.copy(zip, file, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /** The three aapt2-only forms that aapt v1 can't read. */
    static void fixResources(Path res) throws IOException {
        if (!Files.isDirectory(res)) return;
        try (Stream<Path> files = Files.walk(res)) {
            // The walk is collected into a list first, so files are rewritten only after the walk
            // has been fully read.
            for (Path f : files.filter(p -> p.toString().endsWith(".xml")).collect(Collectors.toList())) {
                // Chosen by folder prefix, so qualified folders such as values-v21 or layout-land
                // are included.
                String folder = f.getParent().getFileName().toString();
                String text = Files.readString(f, StandardCharsets.UTF_8), fixed = text;
                if (folder.startsWith("values")) {
                    // Only the self-closing form is rewritten: <id name="x"/> becomes <item
                    // type="id" name="x"/>.
                    fixed = fixed.replaceAll("<id name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
                    // For example, <attr name="android:gravity" format="enum"/> becomes <attr
                    // name="android:gravity"/>.
                    fixed = ANDROID_ATTR.matcher(fixed).replaceAll(m -> m.group().replaceAll("\\s+format=\"[^\"]*\"", ""));
                } else if (folder.startsWith("layout")) {
                    // Every "@id/ reference in a layout becomes "@+id/, so aapt declares the id
                    // where it is used.
                    fixed = fixed.replace("\"@id/", "\"@+id/");
                }
                // Only files whose text changed are written back.
                if (!fixed.equals(text)) Files.writeString(f, fixed, StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Runs the merger in a child JVM with this script's own classpath. Library manifests are
     * joined with ':', e.g. libs/a/AndroidManifest.xml:libs/b/AndroidManifest.xml. Libraries
     * without a manifest are left out.
     */
    static void mergeManifests(Path main, List<Path> libs, Path out) throws Exception {
        Files.createDirectories(out.getParent());
        String libManifests = libs.stream().map(l -> l.resolve("AndroidManifest.xml")).filter(Files::exists)
                .map(Path::toString).collect(Collectors.joining(":"));
        run(List.of("java", "-cp", System.getProperty("java.class.path"), "com.android.manifmerger.Merger",
                "--main", main.toString(), "--libs", libManifests, "--out", out.toString()));
    }

    /**
     * The app's res is passed first and each library res follows as another -S; --auto-add-overlay
     * lets those add new resources. -m writes the R sources under gen in package folders, and -F
     * writes the table.
     */
    static void aapt(Path base, List<Path> libs, Path manifest, Path gen, Path table) throws Exception {
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", manifest.toString(), "-S", base.resolve("src/main/res").toString()));
        // Deduplicates a package declared by several libraries, keeping the order in which
        // packages were first seen.
        Set<String> packages = new LinkedHashSet<>();
        for (Path lib : libs) {
            if (Files.isDirectory(lib.resolve("res"))) cmd.addAll(List.of("-S", lib.resolve("res").toString()));
            Path m = lib.resolve("AndroidManifest.xml");
            // A library with no manifest or no package attribute adds nothing.
            Matcher matcher = Files.exists(m) ? PACKAGE.matcher(Files.readString(m)) : null;
            if (matcher != null && matcher.find() && !matcher.group(1).equals(APP_PACKAGE)) packages.add(matcher.group(1));
        }
        // --extra-packages makes aapt also write an R class in each library's package.
        cmd.addAll(List.of("-I", FRAMEWORK, "-J", gen.toString(), "-F", table.toString(),
                "--extra-packages", String.join(":", packages)));
        run(cmd);
    }

    /**
     * Makes one aidl call per file, with src/main/aidl and build/aidl as import roots and gen as
     * the output. Nothing runs when src/main/aidl is absent.
     */
    static void aidl(Path base, Path gen) throws Exception {
        Path src = base.resolve("src/main/aidl");
        if (!Files.isDirectory(src)) return;
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : files.filter(p -> p.toString().endsWith(".aidl")).collect(Collectors.toList())) {
                run(List.of("aidl", "-I" + src, "-I" + base.resolve("build/aidl"), "-o" + gen, f.toString()));
            }
        }
    }

    static void run(List<String> cmd) throws Exception {
        // The child shares this process's console, so tool output appears in the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // The message names the first two arguments, e.g. "failed: aapt package".
        if (p.waitFor() != 0) throw new IllegalStateException("failed: " + cmd.get(0) + " " + cmd.get(1));
    }

    /**
     * Direct children of dir ending in suffix, sorted so the order is the same on every run. A
     * missing dir gives an empty list. IOException is wrapped so that jetify can call this without
     * declaring it.
     */
    static List<Path> list(Path dir, String suffix) {
        if (!Files.isDirectory(dir)) return List.of();
        try (Stream<Path> s = Files.list(dir)) {
            return s.filter(p -> p.toString().endsWith(suffix)).sorted().collect(Collectors.toList());
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Latest modification time in milliseconds over every file and folder under the roots; missing
     * roots are skipped.
     */
    static long newest(Path... roots) throws IOException {
        long newest = 0;
        for (Path root : roots) {
            if (!Files.exists(root)) continue;
            try (Stream<Path> s = Files.walk(root)) {
                for (Path p : s.collect(Collectors.toList())) newest = Math.max(newest, Files.getLastModifiedTime(p).toMillis());
            }
        }
        return newest;
    }
}
