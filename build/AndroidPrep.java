/*
 * Prepares an Android build with only the JDK and the aapt tool, taking the project directory as
 * its one argument. main sets base and target first, since every other method resolves its paths
 * from them. The steps then run in a fixed order. mirrorSources links the app's sources.
 * unpackAars returns the library list that runAapt needs. runAapt generates R.java and afterwards
 * edits it through restoreNewFrameworkAttrs. MACROS and the cached frameworkAttrs set are static
 * state shared by every library unpacked in one run. Every output tree is rebuilt on each run
 * except the unpacked AAR folders, which a .done marker keeps.
 */
import java.io.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.*;
import java.util.*;
import java.util.regex.*;
import java.util.stream.*;
import java.util.zip.*;

/**
 * Build step run by exec-maven-plugin before compiling (JDK only, no dependencies):
 * 1. mirrors src/main/java into target/generated-sources/app as links, less the files named in
 *    not-yet-in.txt (the first commit's files that are not in the build yet; "#" starts a note);
 * 2. unpacks the AARs that maven-dependency-plugin copied to target/aars: their classes into
 *    target/classes, their res (rewritten where AAPT1 rejects AAPT2-era resources) beside them;
 * 3. runs Debian's aapt to make R for the app and for each library whose classes read its own R,
 *    and the resources apk that Robolectric loads (com/android/tools/test_config.properties).
 */
public class AndroidPrep {
    /**
     * Package of the app's own R class, passed to aapt as --custom-package and written to the
     * Robolectric test config.
     */
    static final String APP_PACKAGE = "br.rastreasul.rastreasul";
    /**
     * The framework resources aapt compiles against with -I and from which frameworkAttrs lists
     * the known attrs.
     */
    static final String FRAMEWORK = "/usr/share/android-framework-res/framework-res.apk";
    /**
     * Set once by main; every other method resolves its paths from these, so none of them may run
     * before main.
     */
    static Path base, target;

    public static void main(String[] args) throws Exception {
        // The first argument must be the project directory; with no argument this throws
        // ArrayIndexOutOfBoundsException.
        base = Paths.get(args[0]).toAbsolutePath();
        target = base.resolve("target");
        // The order matters: runAapt needs the libs list that unpackAars returns.
        mirrorSources();
        List<String[]> libs = unpackAars();
        runAapt(libs);
    }

    static void mirrorSources() throws IOException {
        Path src = base.resolve("src/main/java"), out = target.resolve("generated-sources/app");
        Set<String> left = new HashSet<>();
        for (String line : Files.readAllLines(base.resolve("not-yet-in.txt"))) {
            // Strips a "#" note to the end of the line, so "a/B.kt # later" keeps only "a/B.kt";
            // lines left blank are ignored.
            line = line.replaceAll("#.*$", "").trim();
            if (!line.isEmpty()) left.add(line);
        }
        // The mirror is rebuilt from scratch because createSymbolicLink fails on a link that
        // already exists.
        deleteTree(out);
        int in = 0;
        try (Stream<Path> files = Files.walk(src)) {
            for (Path f : (Iterable<Path>) files.filter(Files::isRegularFile)::iterator) {
                // Backslashes become slashes so that the relative path matches the entries of
                // not-yet-in.txt on every OS.
                String rel = src.relativize(f).toString().replace('\\', '/');
                // remove both skips a listed file and marks its entry as found; whatever is still
                // in left after the walk names no file.
                if (left.remove(rel)) continue;
                Path link = out.resolve(rel);
                Files.createDirectories(link.getParent());
                // The link points at the absolute source file, so edits under src/main/java show
                // up in the build without another copy.
                Files.createSymbolicLink(link, f);
                in++;
            }
        }
        for (String l : left) System.out.println("not-yet-in.txt names a missing file: " + l);
        System.out.println("AndroidPrep: " + in + " source files in the build");
    }

    /** Returns {package, res dir, R.txt} of each AAR that has resources. */
    static List<String[]> unpackAars() throws IOException {
        // aars holds the input archives, classes receives every library class, and root gets one
        // unpacked folder per AAR.
        Path aars = target.resolve("aars"), classes = target.resolve("classes"), root = target.resolve("aar");
        Files.createDirectories(classes);
        List<String[]> libs = new ArrayList<>();
        File[] list = aars.toFile().listFiles((d, n) -> n.endsWith(".aar"));
        // listFiles returns null when target/aars does not exist; the build then goes on with no
        // libraries.
        if (list == null) return libs;
        // Sorting fixes the unpack order, and with it which copy wins when two AARs write the same
        // class path or macro name.
        Arrays.sort(list);
        for (File aar : list) {
            Path dir = root.resolve(aar.getName().replaceAll("\\.aar$", ""));
            Path done = dir.resolve(".done");
            // The .done marker is written only after a full unpack, so an interrupted one is
            // cleared and redone on the next run.
            if (!Files.exists(done)) {
                deleteTree(dir);
                Files.createDirectories(dir);
                // frameworkAttrs() is called only here and later, so aapt dumps the framework only
                // when something is unpacked or restored.
                unpackAar(aar, dir, classes, frameworkAttrs());
                Files.writeString(done, "");
            }
            Path manifest = dir.resolve("AndroidManifest.xml");
            if (!Files.exists(manifest)) continue;
            // The package attribute of the library manifest names its R package; an AAR with no
            // manifest or no package is left out of the list.
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (!m.find()) continue;
            // The fourth field is "1" when unpackAar found the library's classes reading its own
            // R, and runAapt uses it to choose extra packages.
            libs.add(new String[]{m.group(1), dir.resolve("res").toString(), dir.resolve("R.txt").toString(),
                    Files.exists(dir.resolve(".usesR")) ? "1" : "0"});
        }
        return libs;
    }

    static void unpackAar(File aar, Path dir, Path classes, Set<String> frameworkAttrs) throws IOException {
        String pkg = null;
        List<byte[]> jars = new ArrayList<>();
        try (ZipFile zip = new ZipFile(aar)) {
            // A first pass gathers every macro of the AAR's values files, so a @macro reference
            // resolves whatever order the zip entries come in.
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                // Only files directly inside a res/values* folder are read, and folders qualified
                // v30 to v99 are skipped just as the second pass skips them; values-v31 is
                // skipped, values-v21 is kept.
                if (e.isDirectory() || !n.matches("res/values[^/]*/[^/]+\\.xml")
                        || n.split("/")[1].matches(".*-v(3\\d|[4-9]\\d).*")) continue;
                String text = new String(zip.getInputStream(e).readAllBytes(), StandardCharsets.UTF_8);
                Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(text);
                while (mm.find()) MACROS.put(mm.group(1), mm.group(2).trim());
            }
            for (ZipEntry e : Collections.list(zip.entries())) {
                String n = e.getName();
                if (e.isDirectory()) continue;
                byte[] data = zip.getInputStream(e).readAllBytes();
                // The jars stay in memory until the manifest is written, because the R reference
                // to look for in them depends on its package.
                if (n.equals("classes.jar") || (n.startsWith("libs/") && n.endsWith(".jar"))) jars.add(data);
                else if (n.equals("AndroidManifest.xml") || n.equals("R.txt")) Files.write(dir.resolve(n), data);
                else if (n.startsWith("res/")) {
                    String[] parts = n.split("/");
                    String folder = parts[1];
                    // Resource folders for API 30 and up are dropped, so drawable-v31 is never
                    // written while drawable-v24 is.
                    if (folder.matches(".*-v(3\\d|[4-9]\\d).*")) continue;
                    Path f = dir.resolve(n);
                    Files.createDirectories(f.getParent());
                    if (n.endsWith(".xml")) {
                        String text = new String(data, StandardCharsets.UTF_8);
                        // Only XML is rewritten; values folders get the values rules of
                        // rewriteRes, and the rest get the reference rules.
                        text = rewriteRes(text, folder.startsWith("values"), frameworkAttrs);
                        data = text.getBytes(StandardCharsets.UTF_8);
                    }
                    Files.write(f, data);
                }
            }
        }
        Path manifest = dir.resolve("AndroidManifest.xml");
        if (Files.exists(manifest)) {
            Matcher m = Pattern.compile("package=\"([^\"]+)\"").matcher(Files.readString(manifest));
            if (m.find()) pkg = m.group(1);
        }
        // Classes name nested R classes by their internal name, so package a.b gives the byte
        // pattern "a/b/R$"; no package means no scan.
        byte[] rRef = pkg == null ? null : (pkg.replace('.', '/') + "/R$").getBytes(StandardCharsets.ISO_8859_1);
        boolean usesR = false;
        for (byte[] jar : jars) {
            try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(jar))) {
                for (ZipEntry e; (e = in.getNextEntry()) != null; ) {
                    String n = e.getName();
                    // && binds tighter than ||, so an entry is skipped when it is a directory or
                    // when it is under META-INF and is neither a .kotlin_module nor a services
                    // file.
                    if (e.isDirectory() || n.startsWith("META-INF/") && !n.endsWith(".kotlin_module")
                            && !n.startsWith("META-INF/services/")) continue;
                    byte[] data = in.readAllBytes();
                    // Scanning stops once one class has matched; the remaining classes are still
                    // copied.
                    if (n.endsWith(".class") && rRef != null && !usesR && indexOf(data, rRef) >= 0) usesR = true;
                    // All libraries write into the one classes tree, so a later jar's entry of the
                    // same name overwrites an earlier one.
                    Path f = classes.resolve(n);
                    Files.createDirectories(f.getParent());
                    Files.write(f, data);
                }
            }
        }
        if (usesR) Files.writeString(dir.resolve(".usesR"), "");
    }

    /**
     * Plain byte search that returns the first offset where pat occurs in data, or -1; for data
     * "xxR$" and pat "R$" it returns 2.
     */
    static int indexOf(byte[] data, byte[] pat) {
        outer:
        for (int i = 0; i + pat.length <= data.length; i++) {
            for (int j = 0; j < pat.length; j++) if (data[i + j] != pat[j]) continue outer;
            return i;
        }
        return -1;
    }

    /**
     * Macro name to value, shared by every AAR of the run; a later definition of the same name
     * replaces an earlier one.
     */
    static final Map<String, String> MACROS = new HashMap<>();

    /** AAPT1 reads AAPT2-era library resources once these are rewritten. */
    static String rewriteRes(String t, boolean values, Set<String> fw) {
        if (values) {
            // Both the self-closing and the empty-element id forms become item type="id" entries.
            t = t.replaceAll("<id name=(\"[^\"]*\")\\s*/>", "<item type=\"id\" name=$1/>");
            t = t.replaceAll("<id name=(\"[^\"]*\")\\s*>\\s*</id>", "<item type=\"id\" name=$1/>");
            Matcher mm = Pattern.compile("<macro name=\"([^\"]+)\">([^<]*)</macro>").matcher(t);
            while (mm.find()) MACROS.put(mm.group(1), mm.group(2).trim());
            // Macro definitions are taken out of the file once recorded, since their values are
            // inlined at each use below.
            t = t.replaceAll("<macro name=\"[^\"]+\">[^<]*</macro>", "");
            // Declarations that reuse a framework attr keep only its name; the format is removed
            // in either attribute order.
            t = t.replaceAll("(<attr name=\"android:[^\"]+\")\\s+format=\"[^\"]*\"", "$1")
                    .replaceAll("<attr format=\"[^\"]*\"\\s+(name=\"android:[^\"]+\")", "<attr $1");
            // A dimen holding a percent, such as 50%, becomes a fraction item with the same text.
            t = t.replaceAll("<dimen name=(\"[^\"]+\")>([0-9.]+%)</dimen>",
                    "<item type=\"dimen\" format=\"fraction\" name=$1>$2</item>");
            // Style items and attr declarations that name a framework attr missing from fw are
            // removed whole, so android:lStar goes when fw lacks lStar.
            t = dropNewAttrs(t, Pattern.compile("<item name=\"android:([A-Za-z_]+)\"[^>]*>[^<]*</item>"), fw);
            t = dropNewAttrs(t, Pattern.compile("<attr name=\"android:([A-Za-z_]+)\"[^>]*/>"), fw);
        } else {
            // A reference to an id becomes a declaring reference, so the id exists even if no file
            // declares it.
            t = t.replace("\"@id/", "\"@+id/");
        }
        // Any android: XML attribute that fw does not know is dropped from the element, in values
        // and other files alike.
        t = dropNewAttrs(t, Pattern.compile("\\s+android:([A-Za-z_]+)=\"[^\"]*\""), fw);
        Matcher use = Pattern.compile("@macro/([A-Za-z0-9_]+)").matcher(t);
        StringBuilder sb = new StringBuilder();
        while (use.find()) use.appendReplacement(sb, Matcher.quoteReplacement(MACROS.getOrDefault(use.group(1), "@null")));
        use.appendTail(sb);
        return sb.toString();
    }

    static String dropNewAttrs(String t, Pattern p, Set<String> fw) {
        Matcher m = p.matcher(t);
        StringBuilder sb = new StringBuilder();
        while (m.find()) m.appendReplacement(sb, fw.contains(m.group(1)) ? Matcher.quoteReplacement(m.group()) : "");
        m.appendTail(sb);
        return sb.toString();
    }

    static Set<String> frameworkAttrs;

    /** The public attrs of Debian's framework-res (API 29), read once a run. */
    static Set<String> frameworkAttrs() throws IOException {
        // The dump runs at most once a run; later calls return the cached set.
        if (frameworkAttrs != null) return frameworkAttrs;
        Set<String> s = new HashSet<>();
        Process p = new ProcessBuilder("aapt", "dump", "resources", FRAMEWORK).redirectErrorStream(true).start();
        // Each dump line naming android:attr/NAME: adds NAME to the set.
        Pattern attr = Pattern.compile("android:attr/([A-Za-z_]+):");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = attr.matcher(line);
                if (m.find()) s.add(m.group(1));
            }
        }
        return frameworkAttrs = s;
    }

    static void runAapt(List<String[]> libs) throws Exception {
        Path gen = target.resolve("generated-sources/r");
        deleteTree(gen);
        Files.createDirectories(gen);
        Path apk = target.resolve("resources.ap_");
        // The app's res comes first, then each library's res; --auto-add-overlay lets the later
        // folders add resources the app does not declare.
        List<String> cmd = new ArrayList<>(List.of("aapt", "package", "-f", "-m", "--auto-add-overlay",
                "--no-version-vectors", "--max-res-version", "29", "-M", base.resolve("src/main/AndroidManifest.xml").toString(),
                "-S", base.resolve("src/main/res").toString()));
        List<String> extra = new ArrayList<>();
        for (String[] lib : libs) {
            if (Files.isDirectory(Paths.get(lib[1]))) { cmd.add("-S"); cmd.add(lib[1]); }
            Path rtxt = Paths.get(lib[2]);
            // A library gets its own R package only if its classes read that R and its R.txt is
            // non-empty; duplicates are added once.
            if (lib[3].equals("1") && Files.exists(rtxt) && Files.size(rtxt) > 0 && !extra.contains(lib[0])) extra.add(lib[0]);
        }
        cmd.addAll(List.of("-I", FRAMEWORK, "--custom-package", APP_PACKAGE));
        // Packages are joined with ":", so two libraries a and b give "a:b".
        if (!extra.isEmpty()) { cmd.add("--extra-packages"); cmd.add(String.join(":", extra)); }
        cmd.addAll(List.of("-J", gen.toString(), "-F", apk.toString()));
        // inheritIO shows aapt's output in the build log.
        Process p = new ProcessBuilder(cmd).inheritIO().start();
        // A failing aapt stops the step before R is edited or the test config is written.
        if (p.waitFor() != 0) throw new IllegalStateException("aapt failed");
        // Runs after aapt because it edits the R.java files that aapt just wrote under gen.
        restoreNewFrameworkAttrs(libs, gen);
        Path cfg = target.resolve("android-test-config/com/android/tools/test_config.properties");
        Files.createDirectories(cfg.getParent());
        // Three keys point Robolectric at the packaged resources, the app manifest and the R
        // package.
        Files.writeString(cfg, "android_resource_apk=" + apk + "\nandroid_merged_manifest="
                + base.resolve("src/main/AndroidManifest.xml") + "\nandroid_custom_package=" + APP_PACKAGE + "\n");
    }

    /**
     * AAPT1 knows the framework attrs of API 29 only, so the styleable entries of newer ones (such
     * as ColorStateListItem_android_lStar, which androidx.core reads) were dropped from the
     * libraries' res. They are put back into each R.java with the ids of android-all's
     * android.R.attr, keeping each styleable array sorted as obtainStyledAttributes needs.
     */
    static void restoreNewFrameworkAttrs(List<String[]> libs, Path gen) throws Exception {
        Set<String> fw = frameworkAttrs();
        // TreeMap and TreeSet fix the order in which styleables and their attrs are processed.
        Map<String, Set<String>> wanted = new TreeMap<>();
        // Matches R.txt lines such as "int styleable ColorStateListItem_android_lStar 3", giving
        // styleable and attr.
        Pattern entry = Pattern.compile("int styleable (\\w+)_android_(\\w+) \\d+");
        for (String[] lib : libs) {
            Path rtxt = Paths.get(lib[2]);
            if (!Files.exists(rtxt)) continue;
            for (String line : Files.readAllLines(rtxt)) {
                Matcher m = entry.matcher(line);
                // Only attrs that fw lacks are wanted, since those were removed from the resources
                // before aapt ran.
                if (m.matches() && !fw.contains(m.group(2))) wanted.computeIfAbsent(m.group(1), k -> new TreeSet<>()).add(m.group(2));
            }
        }
        // With nothing removed, javap is never started.
        if (wanted.isEmpty()) return;
        Map<String, Integer> ids = new HashMap<>();
        // The android-all jar in the local Maven repository; if it is absent, javap prints only
        // errors, no constant matches, ids stays empty and addAttrs adds nothing.
        String jar = System.getProperty("user.home") + "/.m2/repository/org/robolectric/android-all/15-robolectric-14663667-2/android-all-15-robolectric-14663667-2.jar";
        Process p = new ProcessBuilder(Paths.get(System.getProperty("java.home"), "bin", "javap").toString(),
                "-constants", "-classpath", jar, "android.R$attr").redirectErrorStream(true).start();
        Pattern constant = Pattern.compile("public static final int (\\w+) = (-?\\d+);");
        try (BufferedReader r = new BufferedReader(new InputStreamReader(p.getInputStream()))) {
            for (String line; (line = r.readLine()) != null; ) {
                Matcher m = constant.matcher(line.trim());
                if (m.matches()) ids.put(m.group(1), Integer.parseInt(m.group(2)));
            }
        }
        // Waits only after all output has been read; the exit code is not checked.
        p.waitFor();
        List<Path> rFiles;
        try (Stream<Path> s = Files.walk(gen)) { rFiles = s.filter(f -> f.getFileName().toString().equals("R.java")).collect(Collectors.toList()); }
        for (Path rFile : rFiles) {
            String text = Files.readString(rFile);
            // Every R.java gets every wanted styleable, and addAttrs leaves a file alone when it
            // declares no array of that name.
            for (Map.Entry<String, Set<String>> e : wanted.entrySet()) text = addAttrs(text, e.getKey(), e.getValue(), ids);
            Files.writeString(rFile, text);
        }
    }

    static String addAttrs(String text, String styleable, Set<String> attrs, Map<String, Integer> ids) {
        // Finds the styleable's int[] declaration and captures the text between its braces.
        Matcher array = Pattern.compile("public static final int\\[\\] " + styleable + " = \\{([^}]*)\\};").matcher(text);
        if (!array.find()) return text;
        List<Integer> old = new ArrayList<>();
        // Integer.decode reads the hex literals that aapt writes, such as 0x0101001f.
        for (String v : array.group(1).split(",")) if (!v.isBlank()) old.add(Integer.decode(v.trim()));
        List<Integer> now = new ArrayList<>(old);
        List<String> added = new ArrayList<>();
        for (String a : attrs) {
            Integer id = ids.get(a);
            // An attr is skipped when its id is unknown or when the file already has its index
            // field.
            if (id == null || text.contains(" " + styleable + "_android_" + a + " =")) continue;
            now.add(id);
            added.add(a);
        }
        if (added.isEmpty()) return text;
        // Sorting moves old ids, so every existing index field is recomputed below.
        Collections.sort(now);
        StringBuilder arr = new StringBuilder();
        // Each id is written back as an eight-digit hex literal.
        for (int i = 0; i < now.size(); i++) arr.append(i == 0 ? "" : ", ").append(String.format("0x%08x", now.get(i)));
        // Only the array's contents between the braces are replaced.
        text = text.substring(0, array.start(1)) + arr + text.substring(array.end(1));
        Matcher field = Pattern.compile("public static final int " + styleable + "_(\\w+) = (\\d+);").matcher(text);
        StringBuilder sb = new StringBuilder();
        while (field.find()) {
            String rest = field.group(1);
            int index = Integer.parseInt(field.group(2));
            // A field belongs to this styleable only if its index is in range and the first part
            // of its name after the styleable is not itself an array, so Foo_Bar_x is left for a
            // styleable Foo_Bar.
            boolean own = index < old.size() && !text.contains("public static final int[] " + styleable + "_" + rest.split("_")[0] + " =");
            // The index becomes the new position of the same id: with old {0x10, 0x30} and 0x20
            // added, now is {0x10, 0x20, 0x30}, the field once 1 becomes 2, and the new attr gets
            // 1.
            String repl = own ? "public static final int " + styleable + "_" + rest + " = " + now.indexOf(old.get(index)) + ";" : field.group();
            field.appendReplacement(sb, Matcher.quoteReplacement(repl));
        }
        field.appendTail(sb);
        text = sb.toString();
        StringBuilder extra = new StringBuilder();
        for (String a : added)
            extra.append("        public static final int ").append(styleable).append("_android_").append(a).append(" = ").append(now.indexOf(ids.get(a))).append(";\n");
        // The new index fields go just before the array declaration, each at the new position of
        // its id.
        int at = text.indexOf("public static final int[] " + styleable + " = {");
        return text.substring(0, at) + extra.toString().trim() + "\n        " + text.substring(at);
    }

    static void deleteTree(Path p) throws IOException {
        // NOFOLLOW_LINKS lets a dangling link still count as present, so it is deleted too.
        if (!Files.exists(p, LinkOption.NOFOLLOW_LINKS)) return;
        try (Stream<Path> s = Files.walk(p)) {
            // Reverse order deletes children before their folder; the walk does not follow links,
            // so only the links go and their targets stay.
            for (Path f : (Iterable<Path>) s.sorted(Comparator.reverseOrder())::iterator) Files.delete(f);
        }
    }
}
