/*
 * Checks the A006 rules tying ENTRYPOINT to SYNTAX: A006-1 for an ENTRYPOINT given with JAVA,
 * A006-2 for a JAR lacking one, and neither for valid PROG-CODEs.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_006Test {

    private static String job(String progCodes) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-COMMS><SINGLE-ECU-JOB><PROG-CODES>"
                + progCodes + "</PROG-CODES></SINGLE-ECU-JOB></DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void entrypointMustMatchTheSyntax() throws Exception {
        // JAVA with an ENTRYPOINT should raise only A006-1.
        List<String> out = check(job("<PROG-CODE><SYNTAX>JAVA</SYNTAX><ENTRYPOINT>M</ENTRYPOINT></PROG-CODE>"));
        assertTrue(out.toString(), reports(out, "A006-1"));
        assertFalse(out.toString(), reports(out, "A006-2"));
        // JAR without an ENTRYPOINT should raise only A006-2.
        out = check(job("<PROG-CODE><SYNTAX>JAR</SYNTAX></PROG-CODE>"));
        assertTrue(out.toString(), reports(out, "A006-2"));
        assertFalse(out.toString(), reports(out, "A006-1"));
        // CLASS without an ENTRYPOINT and JAR with one, both in one job, should raise neither
        // rule.
        out = check(job("<PROG-CODE><SYNTAX>CLASS</SYNTAX></PROG-CODE>"
                + "<PROG-CODE><SYNTAX>JAR</SYNTAX><ENTRYPOINT>M</ENTRYPOINT></PROG-CODE>"));
        assertFalse(out.toString(), reports(out, "A006-1") || reports(out, "A006-2"));
    }
}
