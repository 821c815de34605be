/*
 * Tests the Checker through its printed output: a language-code rule, a short-name rule with the
 * exact format of an error line and the closing summary, and the handling of input that cannot be
 * read.
 */
package com.tsystems.checker;

import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class CheckerTest {

    @Test
    public void languageCodeOutsideTheTableIsReported() throws Exception {
        // "xx" is not a listed language code, while "deu" is, as the second case shows.
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME>"
                + "<ADMIN-DATA><LANGUAGE>xx</LANGUAGE></ADMIN-DATA></DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), reports(out, "A001-1"));
        out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME>"
                + "<ADMIN-DATA><LANGUAGE>deu</LANGUAGE></ADMIN-DATA></DIAG-LAYER-CONTAINER>"));
        assertFalse(out.toString(), reports(out, "A001-1"));
    }

    @Test
    public void shortNameWithHyphenIsAnErrorAtItsLine() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'>\n<SHORT-NAME>Bad-Name</SHORT-NAME>"
                + "</DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.matches(".*\\.odx:4: ERROR A003-1 ASAM_003: .*'Bad-Name'.*")));
        // The last printed line is the summary, and it must count at least one error.
        assertTrue(out.toString(), out.get(out.size() - 1).matches("[1-9]\\d* error\\(s\\), \\d+ warning\\(s\\)"));
        out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>Good_1</SHORT-NAME></DIAG-LAYER-CONTAINER>"));
        assertFalse(out.toString(), reports(out, "A003-1"));
    }

    @Test
    public void fileThatIsNotXmlGetsOneLineAndCountsAsError() throws Exception {
        // The text goes to the checker without the odx wrapper, so it is not XML at all.
        List<String> out = check("not xml");
        assertTrue(out.toString(), out.get(0).contains("ERROR cannot be read as ODX"));
        // The unreadable file yields exactly one error line plus one further line.
        assertEquals(2, out.size());
        // A path that does not exist makes run return 1. Its output goes into an unused buffer.
        assertEquals(1, Checker.run(new String[] {"/nonexistent.odx"}, new java.io.PrintStream(new java.io.ByteArrayOutputStream())));
    }
}
