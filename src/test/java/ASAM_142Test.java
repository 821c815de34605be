/*
 * Tests rule A142-1: a service with FUNCTIONAL addressing is reported in a base or ECU variant but
 * not in a functional group. The helper places the same service in one layer of the given kind.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_142Test {

    private static List<String> serviceIn(String layers, String layer) throws Exception {
        // The collection tag and the layer tag are spliced into both the opening and the closing
        // tags, so the two must be passed as a matching pair.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><" + layers + "><" + layer + " ID='L'><SHORT-NAME>L</SHORT-NAME>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='S' ADDRESSING='FUNCTIONAL'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS>"
                + "</" + layer + "></" + layers + "></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void functionalServiceInVariantIsReported() throws Exception {
        List<String> out = serviceIn("BASE-VARIANTS", "BASE-VARIANT");
        assertTrue(out.toString(), reports(out, "A142-1"));
        out = serviceIn("ECU-VARIANTS", "ECU-VARIANT");
        assertTrue(out.toString(), reports(out, "A142-1"));
        out = serviceIn("FUNCTIONAL-GROUPS", "FUNCTIONAL-GROUP");
        assertFalse(out.toString(), reports(out, "A142-1"));
    }
}
