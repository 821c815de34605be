/*
 * Tests rule A136: a mandatory diag comm that several parents offer must reach a layer through
 * exactly one of them. A136-1 is expected when every path excludes it, and A136-2 when more than
 * one keeps it. The helper places the given exclusion fragment inside each of BV's two parent
 * refs.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_136Test {

    /**
     * Placed inside a PARENT-REF, this fragment excludes the diag comm named S from that parent
     * only.
     */
    private static final String EXCLUDE_S = "<NOT-INHERITED-DIAG-COMMS><NOT-INHERITED-DIAG-COMM><DIAG-COMM-SNREF SHORT-NAME='S'/>"
            + "</NOT-INHERITED-DIAG-COMM></NOT-INHERITED-DIAG-COMMS>";

    /** Protocols A and B both hold a mandatory service S; BV inherits from both. */
    private static List<String> inherit(String fromA, String fromB) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME><PROTOCOLS>"
                + "<PROTOCOL ID='A'><SHORT-NAME>A</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='SA' IS-MANDATORY='true'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></PROTOCOL>"
                + "<PROTOCOL ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='SB' IS-MANDATORY='true'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></PROTOCOL>"
                + "</PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><PARENT-REFS>"
                + "<PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='A'>" + fromA + "</PARENT-REF><PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='B'>" + fromB + "</PARENT-REF>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void mandatoryDiagCommMustBeInheritedFromExactlyOnePath() throws Exception {
        // Both parents exclude S, so BV has no path to it: A136-1.
        List<String> out = inherit(EXCLUDE_S, EXCLUDE_S);
        assertTrue(out.toString(), reports(out, "A136-1"));
        // Neither excludes S, so BV gets SA and SB, one per path: A136-2.
        out = inherit("", "");
        assertTrue(out.toString(), reports(out, "A136-2"));
        // Only B's path is left, which is the one allowed case.
        out = inherit(EXCLUDE_S, "");
        assertFalse(out.toString(), reports(out, "A136-1") || reports(out, "A136-2"));
    }
}
