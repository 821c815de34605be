/*
 * Tests rules A028-1 and A028-2 on the IDENT-DESCs of an ECU-MEM-CONNECTOR: each OUT-PARAM-IF must
 * exist on the named service or job. connector puts the idents into a flash connector whose
 * LAYER-REF points at BV. S and J are found by short name through BV's parent P. S's name is
 * looked up among its response PR's params (b), and J's among its OUTPUT-PARAMS (o).
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_028Test {

    /** The service S and job J live in the protocol P and are found through the LAYER-REF to its child BV. */
    private static final String LAYERS = odx("<DIAG-LAYER-CONTAINER><SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'>"
            + "<DIAG-COMMS><DIAG-SERVICE><SHORT-NAME>S</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/>"
            + "</POS-RESPONSE-REFS></DIAG-SERVICE><SINGLE-ECU-JOB><SHORT-NAME>J</SHORT-NAME><OUTPUT-PARAMS><OUTPUT-PARAM>"
            + "<SHORT-NAME>o</SHORT-NAME></OUTPUT-PARAM></OUTPUT-PARAMS></SINGLE-ECU-JOB></DIAG-COMMS><POS-RESPONSES>"
            + "<POS-RESPONSE ID='PR'><PARAMS><PARAM><SHORT-NAME>b</SHORT-NAME></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES>"
            + "</PROTOCOL></PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'><PARENT-REFS><PARENT-REF ID-REF='P'/></PARENT-REFS>"
            + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    private static String ident(String dc, String param) {
        // Names the diag comm by short name only, so it must be resolved from the layers that the
        // connector's LAYER-REF reaches.
        return "<IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='" + dc + "'/><OUT-PARAM-IF-SNREF SHORT-NAME='" + param + "'/></IDENT-DESC>";
    }

    private static List<String> connector(String idents) throws Exception {
        return check(LAYERS, odx("<FLASH><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR><IDENT-DESCS>" + idents
                + "</IDENT-DESCS><LAYER-REFS><LAYER-REF ID-REF='BV' DOCREF='C'/></LAYER-REFS></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"));
    }

    @Test
    public void identParameterMissingInServiceOrJobIsReported() throws Exception {
        // x exists on neither S nor J and must raise both codes. b on S and o on J are the
        // existing names and pass.
        List<String> out = connector(ident("S", "x") + ident("J", "x"));
        assertTrue(out.toString(), reports(out, "A028-1") && reports(out, "A028-2"));
        out = connector(ident("S", "b") + ident("J", "o"));
        assertFalse(out.toString(), reports(out, "A028-1") || reports(out, "A028-2"));
    }
}
