/*
 * Runs the checker from the command line: it reads the options, loads and inits the rule classes
 * found beside this class, parses each named file into an ODX tree, and runs every rule on every
 * parsed file in prio order. Findings go to a MessageQueue, which prints and counts them. One
 * OdxDataStorage is built over all parsed files before any rule runs, so links between files can
 * resolve. A failing file or rule is printed and turns the exit code to 1, while a bad option
 * returns 2.
 */
package com.tsystems.checker;

import java.io.File;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.concurrent.locks.ReentrantReadWriteLock;
import java.util.jar.JarFile;

import odx201.ODX;
import odx201.ODXDocument;

import org.apache.xmlbeans.XmlException;
import org.apache.xmlbeans.XmlOptions;

import com.tsystems.odx.V201.OdxDataStorage;

/**
 * The program's main: java -jar odx-checker.jar [-lang de|en] [-rules DIR] [-list] FILE.odx...
 */
public class Checker {

    /**
     * Matches only a bare entry name such as ASAM_12.class; the pattern allows no slash, so only
     * classes at the root of the jar or class directory, in the default package, count as rules.
     */
    private static final String RULE_CLASS = "ASAM_\\d+\\.class";

    public static void main(String[] args) {
        System.exit(run(args, System.out));
    }

    /** Runs the program; returns the exit code, 0 when no error was found. */
    public static int run(String[] args, PrintStream out) {
        int lang = 0;
        File ruleDir = new File(".");
        boolean list = false;
        List<File> files = new ArrayList<>();
        for (int i = 0; i < args.length; i++) {
            if (args[i].equals("-lang") && i + 1 < args.length) {
                // Any value but de selects English; a -lang or -rules with no value after it falls
                // to the unknown-option branch and returns 2.
                lang = args[++i].equals("de") ? 1 : 0;
            } else if (args[i].equals("-rules") && i + 1 < args.length) {
                ruleDir = new File(args[++i]);
            } else if (args[i].equals("-list")) {
                list = true;
            } else if (args[i].startsWith("-")) {
                out.println("Unknown option " + args[i]);
                return 2;
            } else {
                files.add(new File(args[i]));
            }
        }
        // With -list alone no file is needed: the rules are listed, nothing is checked, no summary
        // is printed and the exit code is 0.
        if (!list && files.isEmpty()) {
            out.println("Usage: java -jar odx-checker.jar [-lang de|en] [-rules DIR] [-list] FILE.odx...");
            return 2;
        }
        List<AbstractRule> rules = loadRules(ruleDir, out);
        if (list) {
            for (AbstractRule r : rules) {
                out.println(r.getClass().getName() + " version " + r.getRuleVersion() + ", prio "
                        + r.getPrio() + ", level " + r.getLevel() + ", RT " + r.getRTRelevance());
                out.println("  " + r.getShortDescription(lang));
                out.println("  " + r.getDescription(lang));
            }
        }
        MessageQueue mq = new MessageQueue(out);
        int status = 0;
        List<ODX> odxs = new ArrayList<>();
        List<String> names = new ArrayList<>();
        // Line numbers are recorded so MessageQueue can print them; each file gets a copy of these
        // options that also carries its path as source name, which MessageQueue prefers over the
        // current file.
        XmlOptions options = new XmlOptions().setLoadLineNumbers();
        for (File f : files) {
            try {
                odxs.add(ODXDocument.Factory.parse(f, new XmlOptions(options).setDocumentSourceName(f.getPath())).getODX());
                // A path is added only after its file parsed, so names and odxs stay
                // index-aligned.
                names.add(f.getPath());
            } catch (XmlException | java.io.IOException e) {
                out.println(f.getPath() + ": ERROR cannot be read as ODX: " + e.getMessage());
                status = 1;
            }
        }
        OdxDataStorage storage = new OdxDataStorage(odxs.toArray(new ODX[0]));
        for (int i = 0; i < odxs.size(); i++) {
            // Set before the rules run, so findings on elements without a source name are charged
            // to this file.
            mq.setFile(names.get(i));
            for (AbstractRule r : rules) {
                try {
                    r.execute(odxs.get(i), storage, mq, lang);
                } catch (RuntimeException | StackOverflowError e) {
                    out.println(names.get(i) + ": ERROR " + r.getClass().getName() + " failed: " + e);
                    status = 1;
                    if (e instanceof StackOverflowError) {
                        releaseXPathLock();
                    }
                }
            }
        }
        if (!files.isEmpty()) {
            out.println(mq.getErrors() + " error(s), " + mq.getWarnings() + " warning(s)");
        }
        // An error finding yields 1 even if every file parsed; otherwise status is 1 only for an
        // unreadable file or a failing rule.
        return mq.getErrors() > 0 ? 1 : status;
    }

    /**
     * A stack overflow can strike just after XMLBeans' XPath cache took its read lock, which then
     * stays held and makes the next new path wait forever; this releases what this thread holds.
     */
    private static void releaseXPathLock() {
        try {
            Field f = Class.forName("org.apache.xmlbeans.impl.xpath.XPathFactory").getDeclaredField("lock");
            f.setAccessible(true);
            ReentrantReadWriteLock lock = (ReentrantReadWriteLock) f.get(null);
            // Drops every read hold of the current thread first, then every write hold; holds of
            // other threads are untouched.
            while (lock.getReadHoldCount() > 0) {
                lock.readLock().unlock();
            }
            while (lock.isWriteLockedByCurrentThread()) {
                lock.writeLock().unlock();
            }
        } catch (ReflectiveOperationException | RuntimeException e) {
            // an XMLBeans without that lock: nothing to release
        }
    }

    /** Creates and inits the rule classes packed beside this class, highest prio first. */
    static List<AbstractRule> loadRules(File ruleDir, PrintStream out) {
        List<AbstractRule> rules = new ArrayList<>();
        for (String name : ruleClassNames()) {
            try {
                // Each rule needs a no-argument constructor; a class that fails to load, construct
                // or cast is reported and skipped, as is one whose init returns false.
                AbstractRule r = (AbstractRule) Class.forName(name).getDeclaredConstructor().newInstance();
                if (r.init(ruleDir)) {
                    rules.add(r);
                } else {
                    out.println("Rule " + name + " dropped: init failed");
                }
            } catch (Exception | LinkageError e) {
                out.println("Rule " + name + " dropped: " + e);
            }
        }
        // Ties in prio are broken by class name, so the order is the same on every run.
        rules.sort(Comparator.comparingInt(AbstractRule::getPrio).reversed()
                .thenComparing(r -> r.getClass().getName()));
        return rules;
    }

    private static List<String> ruleClassNames() {
        List<String> entries = new ArrayList<>();
        try {
            // The code source is either a class directory or a jar; only the top level of a
            // directory is listed, while a jar yields every entry path.
            URL loc = Checker.class.getProtectionDomain().getCodeSource().getLocation();
            File f = new File(loc.toURI());
            if (f.isDirectory()) {
                entries.addAll(Arrays.asList(f.list()));
            } else {
                try (JarFile jar = new JarFile(f)) {
                    jar.stream().forEach(e -> entries.add(e.getName()));
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("Cannot list the rule classes", e);
        }
        List<String> names = new ArrayList<>();
        for (String n : entries) {
            if (n.matches(RULE_CLASS)) {
                names.add(n.substring(0, n.length() - ".class".length()));
            }
        }
        return names;
    }
}
