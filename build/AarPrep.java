import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by exec-maven-plugin as a Java single-file program (java build/AarPrep.java key=value ...).
 *
 * 1. Unpacks every AAR (res/, AndroidManifest.xml, R.txt) into work/NAME/, and extracts its classes.jar and
 *    libs/*.jar into the class output directory (main-scope AARs) or the test class output (test-scope AARs).
 * 2. Rewrites the few aapt2-only constructs in AAR resources that aapt v1 rejects (same meaning).
 * 3. Runs aapt v1 on the app's res plus every AAR's res: the app's R.java, R.txt and a resource APK.
 * 4. Writes an R.java for each AAR package that has an R.txt, with only that library's symbols and the app's ids.
 *
 * Keys: aars, testAars (files written by dependency:build-classpath: AAR paths joined by the path separator),
 * work, classes, testClasses, manifest, res, rJava, apk, aapt, framework, verbose, skip (packages whose R is not written).
 */
public class AarPrep {
    static boolean verbose;
    static final Pattern PACKAGE = Pattern.compile("<manifest[^>]*?\\spackage\\s*=\\s*\"([^\"]+)\"", Pattern.DOTALL);
    /** aapt2 shorthand; aapt v1 says "Found tag id where item is expected". */
    static final Pattern ID_TAG = Pattern.compile("<id\\s+name=\"([^\"]+)\"\\s*/>");
    /** a format on a framework attribute inside a styleable; aapt v1 says
     *  "Attribute "android:alpha" has already been defined". */
    static final Pattern ANDROID_ATTR = Pattern.compile("<attr\\b[^>]*\\bname=\"android:[^\"]+\"[^>]*>");
    static final Pattern FORMAT = Pattern.compile("\\s+format=\"[^\"]*\"");

    public static void main(String[] args) throws Exception {
        Map<String, String> a = new HashMap<>();
        for (String arg : args) {
            int eq = arg.indexOf('=');
            a.put(arg.substring(0, eq), arg.substring(eq + 1));
        }
        Path work = Path.of(a.get("work"));
        Path classes = Path.of(a.get("classes"));
        Path testClasses = Path.of(a.get("testClasses"));
        Path rJava = Path.of(a.get("rJava"));
        Path apk = Path.of(a.get("apk"));
        verbose = Boolean.parseBoolean(a.getOrDefault("verbose", "false"));

        Path framework = Path.of(a.get("framework"));
        if (!Files.isRegularFile(framework)) {
            System.err.println("[aar-prep] " + framework + " is missing: apt-get install -y aapt android-framework-res");
            System.exit(2);
        }

        List<Path> resDirs = new ArrayList<>();
        Map<String, Path> libraryRTxt = new LinkedHashMap<>();
        List<String> aars = readList(a.get("aars"));
        for (String aar : aars) {
            Path dir = unpack(Path.of(aar), work, classes);
            if (Files.isDirectory(dir.resolve("res"))) resDirs.add(dir.resolve("res"));
            Path rTxt = dir.resolve("R.txt");
            if (Files.isRegularFile(rTxt) && Files.size(rTxt) > 0) {
                libraryRTxt.put(packageOf(dir.resolve("AndroidManifest.xml")), rTxt);
            }
        }
        List<String> testAars = readList(a.get("testAars"));
        for (String aar : testAars) {
            unpack(Path.of(aar), work.resolve("test-scope"), testClasses);
        }

        String appPackage = packageOf(Path.of(a.get("manifest")));
        libraryRTxt.remove(appPackage);
        // packages whose R the project holds already (androidx.cardview.R in src/main/java)
        for (String pkg : a.getOrDefault("skip", "").split(",")) libraryRTxt.remove(pkg);
        deleteTree(rJava);
        Files.createDirectories(rJava);
        Path aaptOut = apk.getParent();
        Files.createDirectories(aaptOut);

        List<String> cmd = new ArrayList<>(List.of(a.getOrDefault("aapt", "aapt"), "package", "-f", "-m",
                "--auto-add-overlay",
                "-M", a.get("manifest"),
                "-I", a.get("framework"),
                "-S", a.get("res")));
        for (Path r : resDirs) {
            cmd.add("-S");
            cmd.add(r.toString());
        }
        cmd.addAll(List.of("-J", rJava.toString(), "-F", apk.toString(), "--output-text-symbols", aaptOut.toString()));
        System.out.println("[aar-prep] " + aars.size() + " AARs, " + testAars.size() + " test-scoped AARs; aapt on app res + "
                + resDirs.size() + " AAR res dirs");
        if (verbose) System.out.println("[aar-prep] " + String.join(" ", cmd));
        Process p;
        try {
            p = new ProcessBuilder(cmd).inheritIO().start();
        } catch (IOException e) {
            System.err.println("[aar-prep] cannot run " + cmd.get(0) + " (apt-get install -y aapt android-framework-res): " + e.getMessage());
            System.exit(2);
            return;
        }
        int rc = p.waitFor();
        if (rc != 0) {
            System.err.println("[aar-prep] aapt failed (exit " + rc + "): " + String.join(" ", cmd));
            System.exit(rc);
        }

        Map<String, String[]> appSymbols = readSymbols(aaptOut.resolve("R.txt"));
        for (Map.Entry<String, Path> lib : libraryRTxt.entrySet()) {
            writeLibraryR(lib.getKey(), lib.getValue(), appSymbols, rJava);
        }
        System.out.println("[aar-prep] R classes: " + appPackage + " + " + libraryRTxt.size() + " library packages"
                + (verbose ? " " + libraryRTxt.keySet() : ""));
    }

    /** "type name" -> {javaType, value} from an aapt R.txt ("int attr foo 0x7f010000", "int[] styleable X { ... }"). */
    static Map<String, String[]> readSymbols(Path rTxt) throws IOException {
        Map<String, String[]> out = new LinkedHashMap<>();
        for (String line : Files.readAllLines(rTxt, StandardCharsets.UTF_8)) {
            String[] f = line.split(" ", 4);
            if (f.length < 4) continue;
            out.put(f[1] + " " + f[2], new String[] {f[0], f[3]});
        }
        return out;
    }

    static void writeLibraryR(String pkg, Path libRTxt, Map<String, String[]> app, Path rJava) throws IOException {
        Map<String, StringBuilder> types = new TreeMap<>();
        int missing = 0;
        for (String key : readSymbols(libRTxt).keySet()) {
            String[] v = app.get(key);
            if (v == null) { missing++; continue; }
            String type = key.substring(0, key.indexOf(' '));
            String name = key.substring(key.indexOf(' ') + 1);
            String value = v[0].equals("int[]") ? v[1].trim() : v[1];
            types.computeIfAbsent(type, t -> new StringBuilder())
                 .append("    public static final ").append(v[0]).append(' ').append(name).append(" = ").append(value).append(";\n");
        }
        StringBuilder src = new StringBuilder("/* generated by build/AarPrep.java */\npackage ").append(pkg).append(";\n\npublic final class R {\n  private R() {}\n");
        for (Map.Entry<String, StringBuilder> t : types.entrySet()) {
            src.append("  public static final class ").append(t.getKey()).append(" {\n    private ").append(t.getKey()).append("() {}\n")
               .append(t.getValue()).append("  }\n");
        }
        src.append("}\n");
        Path out = rJava.resolve(pkg.replace('.', '/')).resolve("R.java");
        Files.createDirectories(out.getParent());
        Files.writeString(out, src.toString(), StandardCharsets.UTF_8);
        if (missing > 0 && verbose) System.out.println("[aar-prep] " + pkg + ": " + missing + " symbols of its R.txt are not in the app's resources");
    }

    /** The AAR paths in a file written by dependency:build-classpath (empty when there are none). */
    static List<String> readList(String file) throws IOException {
        List<String> out = new ArrayList<>();
        if (file == null || !Files.isRegularFile(Path.of(file))) return out;
        for (String s : Files.readString(Path.of(file), StandardCharsets.UTF_8).trim().split(File.pathSeparator)) {
            if (!s.isBlank()) out.add(s.trim());
        }
        return out;
    }

    static String packageOf(Path manifest) throws IOException {
        Matcher m = PACKAGE.matcher(Files.readString(manifest, StandardCharsets.UTF_8));
        if (!m.find()) throw new IllegalStateException("no package in " + manifest);
        return m.group(1);
    }

    /** Unpacks one AAR unless already done for this file; returns its directory. */
    static Path unpack(Path aar, Path work, Path classesOut) throws IOException {
        String name = aar.getFileName().toString().replaceFirst("\\.aar$", "");
        Path dir = work.resolve(name);
        Path stamp = dir.resolve(".unpacked");
        if (Files.exists(stamp) && Files.getLastModifiedTime(stamp).compareTo(Files.getLastModifiedTime(aar)) >= 0) {
            return dir;
        }
        deleteTree(dir);
        Files.createDirectories(dir);
        Files.createDirectories(classesOut);
        try (ZipFile zip = new ZipFile(aar.toFile())) {
            Enumeration<? extends ZipEntry> entries = zip.entries();
            while (entries.hasMoreElements()) {
                ZipEntry e = entries.nextElement();
                String n = e.getName();
                if (e.isDirectory()) continue;
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) {
                    try (InputStream in = zip.getInputStream(e)) {
                        extractJar(in, classesOut);
                    }
                } else if (n.startsWith("res/") || n.equals("AndroidManifest.xml") || n.equals("R.txt")) {
                    Path out = dir.resolve(n).normalize();
                    if (!out.startsWith(dir)) throw new IOException("bad entry " + n + " in " + aar);
                    Files.createDirectories(out.getParent());
                    try (InputStream in = zip.getInputStream(e)) {
                        Files.copy(in, out, StandardCopyOption.REPLACE_EXISTING);
                    }
                    if (n.startsWith("res/values") && n.endsWith(".xml")) normalizeValues(out);
                    else if (n.startsWith("res/layout") && n.endsWith(".xml")) normalizeLayout(out);
                }
            }
        }
        Files.writeString(stamp, aar.toString());
        return dir;
    }

    static void normalizeValues(Path file) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8);
        String fixed = ID_TAG.matcher(text).replaceAll("<item type=\"id\" name=\"$1\"/>");
        Matcher m = ANDROID_ATTR.matcher(fixed);
        StringBuilder sb = new StringBuilder();
        while (m.find()) {
            m.appendReplacement(sb, Matcher.quoteReplacement(FORMAT.matcher(m.group()).replaceAll("")));
        }
        m.appendTail(sb);
        fixed = sb.toString();
        if (!fixed.equals(text)) {
            Files.writeString(file, fixed, StandardCharsets.UTF_8);
            if (verbose) System.out.println("[aar-prep] rewrote aapt2-only syntax in " + file);
        }
    }

    /** aapt v1 cannot resolve "@id/x" when x is declared further down the same layout
     *  ("No resource found that matches the given name"); "@+id/x" means the same to it. */
    static void normalizeLayout(Path file) throws IOException {
        String text = Files.readString(file, StandardCharsets.UTF_8);
        String fixed = text.replace("\"@id/", "\"@+id/");
        if (!fixed.equals(text)) Files.writeString(file, fixed, StandardCharsets.UTF_8);
    }

    static void extractJar(InputStream in, Path outDir) throws IOException {
        ZipInputStream zin = new ZipInputStream(in);
        ZipEntry e;
        while ((e = zin.getNextEntry()) != null) {
            String n = e.getName();
            if (e.isDirectory() || n.equals("META-INF/MANIFEST.MF")) continue;
            Path out = outDir.resolve(n).normalize();
            if (!out.startsWith(outDir)) throw new IOException("bad entry " + n);
            Files.createDirectories(out.getParent());
            Files.copy(zin, out, StandardCopyOption.REPLACE_EXISTING);
        }
    }

    static void deleteTree(Path dir) throws IOException {
        if (!Files.exists(dir)) return;
        try (var walk = Files.walk(dir)) {
            for (Path p : (Iterable<Path>) walk.sorted(java.util.Comparator.reverseOrder())::iterator) Files.delete(p);
        }
    }
}
