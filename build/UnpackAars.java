/*
 * Each AAR in the folder is opened as a zip and handled on its own: main extracts its nested
 * classes.jar through unpack, then, when a source folder is given, passes its manifest and R.txt,
 * read as UTF-8 text by text, to writeR. writeR groups the R.txt entries by resource type into
 * nested classes of one R class per package. AARs are processed in whatever order listFiles
 * returns them. When two AARs hold the same class path, or name the same package, the later one's
 * output replaces the earlier one's.
 */
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.ZipEntry;
import java.util.zip.ZipFile;
import java.util.zip.ZipInputStream;

/**
 * Build step run by the pom: javac can't read an AAR, so this extracts the classes.jar of each AAR
 * in a folder (args[0]) into a classes folder (args[1]) and, given a source folder (args[2]),
 * writes each library's R.java from the R.txt in its AAR, in the package its manifest names.
 */
public class UnpackAars {
    public static void main(String[] args) throws IOException {
        // listFiles returns null when args[0] is not a readable directory.
        java.io.File[] aars = new java.io.File(args[0]).listFiles((dir, name) -> name.endsWith(".aar"));
        // A null listing becomes an empty array, so a missing folder extracts nothing and raises
        // no error.
        for (java.io.File aar : aars == null ? new java.io.File[0] : aars) {
            // The classes.jar and R.txt streams are read inside this block, before the zip is
            // closed.
            try (ZipFile zip = new ZipFile(aar)) {
                ZipEntry classes = zip.getEntry("classes.jar");
                if (classes != null) {
                    unpack(zip.getInputStream(classes), Paths.get(args[1]));
                }
                ZipEntry rTxt = zip.getEntry("R.txt");
                // An AAR with no R.txt gets no R.java. An empty R.txt, or one whose size is
                // unknown (-1), also gets none.
                if (args.length > 2 && rTxt != null && rTxt.getSize() > 0) {
                    writeR(text(zip, zip.getEntry("AndroidManifest.xml")), text(zip, rTxt), Paths.get(args[2]));
                }
            }
        }
    }

    private static void unpack(InputStream in, Path out) throws IOException {
        try (ZipInputStream jar = new ZipInputStream(in)) {
            for (ZipEntry entry = jar.getNextEntry(); entry != null; entry = jar.getNextEntry()) {
                // META-INF entries and module descriptors are skipped, so entries from several
                // jars do not collide in the one classes folder.
                if (!entry.isDirectory() && !entry.getName().startsWith("META-INF/")
                        && !entry.getName().endsWith("module-info.class")) {
                    Path target = out.resolve(entry.getName());
                    Files.createDirectories(target.getParent());
                    // ZipInputStream ends each read at the current entry's end, so Files.copy
                    // writes only this entry's bytes.
                    Files.copy(jar, target, StandardCopyOption.REPLACE_EXISTING);
                }
            }
        }
    }

    /** R.txt lines read "int attr name 0x7f040001" or "int[] styleable Name { 0x7f040001, ... }". */
    private static void writeR(String manifest, String rTxt, Path sources) throws IOException {
        // Only the first package attribute is used. A manifest without one yields no R.java.
        Matcher pkg = Pattern.compile("package=\"([^\"]+)\"").matcher(manifest);
        if (!pkg.find()) {
            return;
        }
        // LinkedHashMap keeps the resource types in the order they first appear in R.txt.
        Map<String, StringBuilder> types = new LinkedHashMap<>();
        for (String line : rTxt.split("\n")) {
            // The limit of 4 keeps the array literal's spaces in the last field. For example,
            // "int[] styleable Name { 0x1, 0x2 }" becomes the line "public static final int[] Name
            // = { 0x1, 0x2 };". Blank or short lines are skipped.
            String[] field = line.trim().split(" ", 4);
            if (field.length == 4) {
                types.computeIfAbsent(field[1], type -> new StringBuilder())
                        .append("    public static final ").append(field[0]).append(' ')
                        .append(field[2]).append(" = ").append(field[3]).append(";\n");
            }
        }
        StringBuilder java = new StringBuilder("package " + pkg.group(1) + ";\n\npublic final class R {\n");
        types.forEach((type, fields) -> java.append("  public static final class ").append(type)
                .append(" {\n").append(fields).append("  }\n"));
        // Package com.example.lib is written to sources/com/example/lib/R.java.
        Path file = sources.resolve(pkg.group(1).replace('.', '/')).resolve("R.java");
        Files.createDirectories(file.getParent());
        Files.writeString(file, java.append("}\n"));
    }

    private static String text(ZipFile zip, ZipEntry entry) throws IOException {
        try (InputStream in = zip.getInputStream(entry)) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }
}
