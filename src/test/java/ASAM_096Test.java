/*
 * Checks that PROTOCOL-SNREFS in a diagnostic service defined inside a PROTOCOL gives A096-1,
 * while the same service under a BASE-VARIANT passes. Both cases reuse the same COMMS markup, so
 * the enclosing layer is the only difference.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_096Test {

    private static final String COMMS = "<DIAG-COMMS><DIAG-SERVICE><PROTOCOL-SNREFS><PROTOCOL-SNREF SHORT-NAME='P'/>"
            + "</PROTOCOL-SNREFS></DIAG-SERVICE></DIAG-COMMS>";

    @Test
    public void protocolSnrefsInsideAProtocolAreReported() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER><PROTOCOLS><PROTOCOL>" + COMMS + "</PROTOCOL></PROTOCOLS></DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), reports(out, "A096-1"));
        out = check(odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT>" + COMMS + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
        assertFalse(out.toString(), reports(out, "A096-1"));
    }
}
