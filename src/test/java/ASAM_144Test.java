/*
 * Tests rule A144-1: the DIAG-COMM-SNREF of a SESSION-DESC must resolve in the layers the
 * connector references. LAYERS and the flash document are separate documents, passed to one run.
 * The connector reaches BV only through its LAYER-REF with DOCREF BV.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_144Test {

    /** BV inherits the service S from the protocol P. */
    private static final String LAYERS = odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
            + "<PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></PROTOCOL></PROTOCOLS>"
            + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><PARENT-REFS><PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='P'/></PARENT-REFS>"
            + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    private static List<String> sessionDesc(String diagComm) throws Exception {
        // LAYERS comes first in the call and is the one document that defines the layers, so the
        // SNREF can only resolve through the LAYER-REF.
        return check(LAYERS, odx("<FLASH ID='FL'><SHORT-NAME>FL</SHORT-NAME><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EMC'><SHORT-NAME>EMC</SHORT-NAME>"
                + "<SESSION-DESCS><SESSION-DESC DIRECTION='DOWNLOAD'><SHORT-NAME>D</SHORT-NAME><SESSION-SNREF SHORT-NAME='SE'/><DIAG-COMM-SNREF SHORT-NAME='"
                + diagComm + "'/></SESSION-DESC></SESSION-DESCS><ECU-MEM-REF ID-REF='M'/>"
                + "<LAYER-REFS><LAYER-REF ID-REF='BV' DOCREF='BV' DOCTYPE='LAYER'/></LAYER-REFS></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void diagCommMissingInReferencedLayerIsReported() throws Exception {
        // NO names nothing in BV and must be reported.
        List<String> out = sessionDesc("NO");
        assertTrue(out.toString(), reports(out, "A144-1"));
        // S is not defined in BV itself but inherited from protocol P, so the lookup has to follow
        // inheritance for this case to pass.
        out = sessionDesc("S");
        assertFalse(out.toString(), reports(out, "A144-1"));
    }
}
