/*
 * Checks rule A113-1: within one single-ECU job, no two program codes may share a SYNTAX. job
 * builds a job with one PROG-CODE for each syntax given, and layer places the jobs in base variant
 * B.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_113Test {

    /**
     * Syntaxes are added in the order given, duplicates included, and each one gets the same code
     * file.
     */
    private static String job(String id, String... syntaxes) {
        String codes = "";
        for (String s : syntaxes) {
            codes += "<PROG-CODE><CODE-FILE>f</CODE-FILE><SYNTAX>" + s + "</SYNTAX></PROG-CODE>";
        }
        return "<SINGLE-ECU-JOB ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><PROG-CODES>" + codes
                + "</PROG-CODES></SINGLE-ECU-JOB>";
    }

    private static String layer(String jobs) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-COMMS>" + jobs + "</DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void sameSyntaxTwiceInOneJob() throws Exception {
        List<String> out = check(layer(job("J", "JAR", "JAVA", "JAR")));
        assertTrue(out.toString(), reports(out, "A113-1"));
        // JAR appears in two different jobs here, which must not be reported, because the rule
        // applies within a single job.
        out = check(layer(job("J", "JAR", "JAVA") + job("K", "JAR")));
        assertFalse(out.toString(), reports(out, "A113-1"));
    }
}
