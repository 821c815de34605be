/*
 * Checks rule A105-1: base variant B defines service S1 with SEMANTIC DEFAULT-FAULT-READ, and ECU
 * variant E, which inherits from B, adds S2 with the given semantic. A second DEFAULT-FAULT-READ
 * must be reported, while plain FAULT-READ must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_105Test {

    /**
     * Only S2's SEMANTIC attribute varies; S1 and E's parent reference to B stay fixed, so the
     * inherited service is always present.
     */
    private static String layers(String semantic) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S1'"
                + " SEMANTIC='DEFAULT-FAULT-READ'><SHORT-NAME>S1</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S2' SEMANTIC='"
                + semantic + "'><SHORT-NAME>S2</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void secondDefaultFaultReadBesideAnInheritedOneIsReported() throws Exception {
        List<String> out = check(layers("DEFAULT-FAULT-READ"));
        assertTrue(out.toString(), reports(out, "A105-1"));
        out = check(layers("FAULT-READ"));
        assertFalse(out.toString(), reports(out, "A105-1"));
    }
}
