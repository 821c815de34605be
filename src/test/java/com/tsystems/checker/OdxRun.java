package com.tsystems.checker;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** Test helper: runs the Checker on ODX texts and returns the lines it printed. */
public final class OdxRun {

    private OdxRun() {
    }

    public static List<String> check(String... odxTexts) throws Exception {
        List<String> args = new ArrayList<>();
        for (String text : odxTexts) {
            File f = File.createTempFile("test", ".odx");
            f.deleteOnExit();
            Files.write(f.toPath(), text.getBytes(StandardCharsets.UTF_8));
            args.add(f.getPath());
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        Checker.run(args.toArray(new String[0]), new PrintStream(bytes, true, "UTF-8"));
        List<String> lines = new ArrayList<>();
        for (String l : bytes.toString("UTF-8").split("\n")) {
            lines.add(l);
        }
        return lines;
    }

    /** Whether a line names the message id, such as "A003-1". */
    public static boolean reports(List<String> lines, String id) {
        for (String l : lines) {
            if (l.contains(" " + id + " ")) {
                return true;
            }
        }
        return false;
    }

    /** An ODX text with the given content inside its root. */
    public static String odx(String content) {
        return "<?xml version=\"1.0\"?>\n<ODX MODEL-VERSION=\"2.0.1\">\n" + content + "\n</ODX>\n";
    }
}
