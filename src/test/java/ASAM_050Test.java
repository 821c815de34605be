/*
 * Tests messages A050-1 and A050-2 on the parents of an ECU variant. ecuVariant builds EV in C2
 * with one PARENT-REF into C1 per argument; C1 offers protocol PR and base variants B1 and B2. A
 * protocol as parent must give A050-1, two base variants must give A050-2, and a single base
 * variant must give neither.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_050Test {

    /**
     * B1 and B2 are empty, so only their kind counts when they are used as parents.
     */
    private static final String PARENTS = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME>"
            + "<PROTOCOLS><PROTOCOL ID='PR'><SHORT-NAME>PR</SHORT-NAME></PROTOCOL></PROTOCOLS><BASE-VARIANTS>"
            + "<BASE-VARIANT ID='B1'><SHORT-NAME>B1</SHORT-NAME></BASE-VARIANT>"
            + "<BASE-VARIANT ID='B2'><SHORT-NAME>B2</SHORT-NAME></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    /** An ECU variant in another file with PARENT-REFs to the given layers of C1. */
    private static List<String> ecuVariant(String... parents) throws Exception {
        StringBuilder refs = new StringBuilder();
        for (String p : parents) {
            // Refs are appended in argument order, so for ("B1", "B2") B1 comes first.
            refs.append("<PARENT-REF ID-REF='" + p + "' DOCREF='C1' DOCTYPE='CONTAINER'/>");
        }
        return check(PARENTS, odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><ECU-VARIANTS>"
                + "<ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME><PARENT-REFS>" + refs
                + "</PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void forbiddenParentAndSecondBaseVariantAreReported() throws Exception {
        List<String> out = ecuVariant("PR");
        assertTrue(out.toString(), reports(out, "A050-1"));
        out = ecuVariant("B1", "B2");
        assertTrue(out.toString(), reports(out, "A050-2"));
        out = ecuVariant("B1");
        assertFalse(out.toString(), reports(out, "A050-1") || reports(out, "A050-2"));
    }
}
