// Build step run by exec-maven-plugin (java tools/PrepareAndroid.java <basedir>) after
// copy-dependencies has put every AAR in target/aars: unpacks their classes into target/classes,
// compiles the app's and the AARs' resources with Debian's aapt 1 into target/resources.ap_ and R
// sources, and writes Robolectric's test_config.properties.
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Runs its steps in a fixed order: AARs are unpacked and their values files rewritten before
 * writeIds scans the folders, and the ids file must exist before aapt reads it as a resource
 * folder.
 */
public class PrepareAndroid {
    /**
     * Framework resources that aapt links against with -I; if this file is missing aapt fails, and
     * so does the build.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    // Libraries whose classes are needed but whose resources clash with androidx core.
    static final List<String> NO_RES = List.of("com.android.support.support-compat");

    public static void main(String[] args) throws Exception {
        Path base = Paths.get(args[0]).toAbsolutePath();
        Path target = base.resolve("target");
        Path classes = target.resolve("classes");
        Path unpacked = target.resolve("aar");
        Path rDir = target.resolve("generated-sources/r");
        Files.createDirectories(classes);
        Files.createDirectories(rDir);

        // Order matters: aapt lets the first -S folder holding a resource win, so the app's own
        // res overrides every library, and the AARs follow in sorted file-name order.
        List<Path> resDirs = new ArrayList<>();
        resDirs.add(base.resolve("src/main/res"));
        // Listed before it exists; writeIds skips it on a first run, and on later runs its file
        // holds no @+id, so it adds nothing.
        Path idsRes = target.resolve("gen-res");
        resDirs.add(idsRes);
        List<String> packages = new ArrayList<>();
        List<Path> aars;
        try (Stream<Path> s = Files.list(target.resolve("aars"))) {
            aars = s.filter(p -> p.toString().endsWith(".aar")).sorted().collect(Collectors.toList());
        }
        for (Path aar : aars) {
            String name = aar.getFileName().toString().replaceAll("\\.aar$", "");
            Path dir = unpacked.resolve(name);
            unzip(Files.readAllBytes(aar), dir, n -> true);
            Path jar = dir.resolve("classes.jar");
            // Every library's classes are merged into one folder, so a class present in two jars
            // keeps the copy from the later one.
            if (Files.exists(jar)) unzip(Files.readAllBytes(jar), classes, PrepareAndroid::isClassEntry);
            Path libs = dir.resolve("libs");
            if (Files.isDirectory(libs)) {
                try (Stream<Path> s = Files.list(libs)) {
                    for (Path lib : s.filter(p -> p.toString().endsWith(".jar")).collect(Collectors.toList()))
                        unzip(Files.readAllBytes(lib), classes, PrepareAndroid::isClassEntry);
                }
            }
            // A prefix match, so a versioned file name still matches; such a library gives classes
            // but neither resources nor an R class.
            if (NO_RES.stream().anyMatch(name::startsWith)) continue;
            Path res = dir.resolve("res");
            if (Files.isDirectory(res)) {
                rewriteValues(res);
                resDirs.add(res);
            }
            Path rTxt = dir.resolve("R.txt");
            // Only libraries with a non-empty R.txt get an R class, under the first package
            // attribute of their manifest; a package already listed is not added twice.
            if (Files.exists(rTxt) && Files.size(rTxt) > 0) {
                Matcher m = Pattern.compile("package=\"([^\"]+)\"")
                        .matcher(Files.readString(dir.resolve("AndroidManifest.xml")));
                if (m.find() && !packages.contains(m.group(1))) packages.add(m.group(1));
            }
        }
        writeIds(resDirs, idsRes.resolve("values/gen_ids.xml"));

        // -m writes R sources in package folders under -J, and --auto-add-overlay lets later
        // folders add resources that the earlier ones lack.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "-M", base.resolve("src/main/AndroidManifest.xml").toString(), "-I", FRAMEWORK,
                "-J", rDir.toString(), "-F", target.resolve("resources.ap_").toString()));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.add("--extra-packages");
        cmd.add(String.join(":", packages));
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");

        // Robolectric reads this file from the test classpath to find the manifest, the compiled
        // resources and the app's package.
        Path config = target.resolve("test-classes/com/android/tools/test_config.properties");
        Files.createDirectories(config.getParent());
        Files.writeString(config, "android_merged_manifest=" + base.resolve("src/main/AndroidManifest.xml") + "\n"
                + "android_resource_apk=" + target.resolve("resources.ap_") + "\n"
                + "android_custom_package=com.dalvatia.pricewatchbestbuy\n");
    }

    /**
     * Keeps every entry except the jar manifest, signature files ending in .SF, .RSA or .DSA in
     * any letter case, and module-info.class; other non-class files are kept too.
     */
    static boolean isClassEntry(String n) {
        String u = n.toUpperCase(Locale.ROOT);
        return !(u.equals("META-INF/MANIFEST.MF") || u.endsWith(".SF") || u.endsWith(".RSA")
                || u.endsWith(".DSA") || n.endsWith("module-info.class"));
    }

    static void unzip(byte[] data, Path into, java.util.function.Predicate<String> keep) throws IOException {
        try (ZipInputStream zin = new ZipInputStream(new ByteArrayInputStream(data))) {
            for (ZipEntry e; (e = zin.getNextEntry()) != null; ) {
                if (e.isDirectory() || !keep.test(e.getName())) continue;
                Path out = into.resolve(e.getName()).normalize();
                // An entry whose normalized path leaves the target folder, such as ../x, is
                // skipped.
                if (!out.startsWith(into)) continue;
                Files.createDirectories(out.getParent());
                // Copies only the current entry's bytes from the stream; REPLACE_EXISTING lets a
                // later archive overwrite an earlier file.
                Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    // aapt 1 rejects three forms that newer AARs' values files use.
    static void rewriteValues(Path res) throws IOException {
        List<Path> files;
        try (Stream<Path> s = Files.walk(res)) {
            // Only XML files directly inside a folder named values or values-qualifier are
            // rewritten.
            files = s.filter(f -> f.getParent().getFileName().toString().startsWith("values")
                    && f.toString().endsWith(".xml")).collect(Collectors.toList());
        }
        Pattern styleable = Pattern.compile("(<declare-styleable[^>]*>)(.*?)(</declare-styleable>)", Pattern.DOTALL);
        Pattern attr = Pattern.compile("<attr\\s([^>]*?)(/>|>.*?</attr>)", Pattern.DOTALL);
        Pattern attrName = Pattern.compile("\\bname=\"([^\"]+)\"");
        for (Path f : files) {
            String text = Files.readString(f, StandardCharsets.UTF_8);
            // First form: <id name="x"/> becomes <item type="id" name="x"/>.
            String out = text.replaceAll("<id\\s+name=\"([^\"]+)\"\\s*/>", "<item type=\"id\" name=\"$1\"/>");
            Matcher sm = styleable.matcher(out);
            StringBuilder sb = new StringBuilder();
            while (sm.find()) {
                // Names are tracked per styleable block, so the same attribute may still appear in
                // different blocks.
                Set<String> seen = new HashSet<>();
                Matcher am = attr.matcher(sm.group(2));
                StringBuilder body = new StringBuilder();
                while (am.find()) {
                    Matcher nm = attrName.matcher(am.group(1));
                    String name = nm.find() ? nm.group(1) : "";
                    String element = am.group();
                    // Second and third forms: a repeated attribute in one block is dropped, and an
                    // android: attribute loses its format, so <attr name="android:textSize"
                    // format="dimension"/> becomes <attr name="android:textSize"/>.
                    if (!seen.add(name)) element = "";
                    else if (name.startsWith("android:")) element = element.replaceAll("\\s+format=\"[^\"]*\"", "");
                    // quoteReplacement keeps any $ or backslash in the XML literal instead of
                    // reading it as a group reference.
                    am.appendReplacement(body, Matcher.quoteReplacement(element));
                }
                am.appendTail(body);
                sm.appendReplacement(sb, Matcher.quoteReplacement(sm.group(1) + body + sm.group(3)));
            }
            sm.appendTail(sb);
            out = sb.toString();
            // Files the rewrite leaves unchanged are not written back.
            if (!out.equals(text)) Files.writeString(f, out, StandardCharsets.UTF_8);
        }
    }

    // One values file that declares every @+id of all res folders, so that @id/x used before its
    // @+id/x resolves and public.xml can pin ids that only a layout defines.
    static void writeIds(List<Path> resDirs, Path out) throws IOException {
        // A sorted set drops duplicates and gives the same file on every run.
        Set<String> ids = new TreeSet<>();
        Pattern plusId = Pattern.compile("@\\+id/([A-Za-z0-9_.]+)");
        for (Path res : resDirs) {
            if (!Files.isDirectory(res)) continue;
            try (Stream<Path> s = Files.walk(res)) {
                for (Path f : s.filter(x -> x.toString().endsWith(".xml")).collect(Collectors.toList())) {
                    Matcher m = plusId.matcher(Files.readString(f, StandardCharsets.UTF_8));
                    while (m.find()) ids.add(m.group(1));
                }
            }
        }
        Files.createDirectories(out.getParent());
        StringBuilder sb = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>\n<resources>\n");
        // The id pattern admits only letters, digits, underscores and dots, so the names need no
        // XML escaping.
        for (String id : ids) sb.append("    <item type=\"id\" name=\"").append(id).append("\"/>\n");
        Files.writeString(out, sb.append("</resources>\n").toString());
    }
}
