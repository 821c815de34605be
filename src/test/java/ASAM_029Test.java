/*
 * Tests message A029-1: a flash document whose memory connector has a LAYER-REF into container C
 * must be reported when the reference lands on protocol P, and must not be reported when it lands
 * on ECU variant EV.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_029Test {

    private static List<String> layerRef(String layer) throws Exception {
        // Both documents go to one check call, and DOCREF='C' names the container built in the
        // first one.
        return check(odx("<DIAG-LAYER-CONTAINER><SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'/></PROTOCOLS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='EV'/></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"),
                odx("<FLASH><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR><LAYER-REFS><LAYER-REF ID-REF='" + layer
                        + "' DOCREF='C'/></LAYER-REFS></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void layerRefToOtherThanVariantIsReported() throws Exception {
        List<String> out = layerRef("P");
        assertTrue(out.toString(), reports(out, "A029-1"));
        out = layerRef("EV");
        assertFalse(out.toString(), reports(out, "A029-1"));
    }
}
