/*
 * Tests message A039-1, raised for a layer with no protocol anywhere above it. Base variant BV in
 * C2 takes one parent from C1. The ECU shared data ES has no parent and must be reported. The
 * functional group FG inherits from protocol PR and must not be reported.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_039Test {

    /**
     * FG points at PR through its own PARENT-REF, with no DOCREF, inside C1. So for BV the
     * protocol sits two steps up.
     */
    private static final String PARENTS = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME>"
            + "<PROTOCOLS><PROTOCOL ID='PR'><SHORT-NAME>PR</SHORT-NAME></PROTOCOL></PROTOCOLS>"
            + "<FUNCTIONAL-GROUPS><FUNCTIONAL-GROUP ID='FG'><SHORT-NAME>FG</SHORT-NAME>"
            + "<PARENT-REFS><PARENT-REF ID-REF='PR'/></PARENT-REFS></FUNCTIONAL-GROUP></FUNCTIONAL-GROUPS>"
            + "<ECU-SHARED-DATAS><ECU-SHARED-DATA ID='ES'><SHORT-NAME>ES</SHORT-NAME></ECU-SHARED-DATA></ECU-SHARED-DATAS>"
            + "</DIAG-LAYER-CONTAINER>");

    private static String baseVariant(String parent) {
        return odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><PARENT-REFS><PARENT-REF ID-REF='" + parent + "' DOCREF='C1' DOCTYPE='CONTAINER'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void layerWithoutProtocolAboveIsReported() throws Exception {
        List<String> out = check(PARENTS, baseVariant("ES"));
        assertTrue(out.toString(), reports(out, "A039-1"));
        out = check(PARENTS, baseVariant("FG"));
        assertFalse(out.toString(), reports(out, "A039-1"));
    }
}
