/*
 * Checks that A005-1 is reported for a PROG-CODE whose SYNTAX is not an accepted value.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_005Test {

    /**
     * The job sits in a container, base variant and DIAG-COMMS without IDs or SHORT-NAMEs; only
     * the PROG-CODES content varies.
     */
    private static String job(String progCode) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-COMMS><SINGLE-ECU-JOB><PROG-CODES>"
                + progCode + "</PROG-CODES></SINGLE-ECU-JOB></DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void syntaxOutsideTheThreeValuesIsReported() throws Exception {
        // Lower-case java is expected to be reported, while JAR with an ENTRYPOINT is not.
        List<String> out = check(job("<PROG-CODE><CODE-FILE>f</CODE-FILE><SYNTAX>java</SYNTAX></PROG-CODE>"));
        assertTrue(out.toString(), reports(out, "A005-1"));
        out = check(job("<PROG-CODE><CODE-FILE>f</CODE-FILE><SYNTAX>JAR</SYNTAX><ENTRYPOINT>M</ENTRYPOINT></PROG-CODE>"));
        assertFalse(out.toString(), reports(out, "A005-1"));
    }
}
