/*
 * Tests rule A056-1 on short names inside one layer. A clash counts when a DIAG-COMM-REF pulls in
 * a second DIAG-COMM of the same name. A single job with repeated input or output param names must
 * be named in the output. Each test builds ODX through odx and passes it to check.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_056Test {

    private static final String OTHER = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME><BASE-VARIANTS>"
            + "<BASE-VARIANT ID='B1'><SHORT-NAME>B1</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='DS1'><SHORT-NAME>DS</SHORT-NAME>"
            + "</DIAG-SERVICE></DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    /** A layer in another file with its own DS and a DIAG-COMM-REF to the DS of B1 or to nothing. */
    private static String layer(String ref) {
        return odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B2'>"
                + "<SHORT-NAME>B2</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='DS2'><SHORT-NAME>DS</SHORT-NAME></DIAG-SERVICE>"
                + "<DIAG-COMM-REF ID-REF='" + ref + "' DOCREF='C1' DOCTYPE='CONTAINER'/></DIAG-COMMS></BASE-VARIANT>"
                + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void shortNameTakenAgainThroughProxyIsReported() throws Exception {
        // DS1 resolves to B1's service, which is named DS like B2's own DS2, so B2 ends up holding
        // two DIAG-COMMs named DS.
        List<String> out = check(OTHER, layer("DS1"));
        assertTrue(out.toString(), reports(out, "A056-1"));
        // the same name in two layers, and an unresolved link, are fine
        out = check(OTHER, layer("NONE"));
        assertFalse(out.toString(), reports(out, "A056-1"));
    }

    @Test
    public void repeatedJobParamNamesAreReported() throws Exception {
        // The inputs repeat the name A and the outputs repeat B; the output params carry distinct
        // IDs O1 and O2, so only their names clash.
        String out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-COMMS><SINGLE-ECU-JOB ID='J'><SHORT-NAME>J</SHORT-NAME><INPUT-PARAMS>"
                + "<INPUT-PARAM><SHORT-NAME>A</SHORT-NAME></INPUT-PARAM><INPUT-PARAM><SHORT-NAME>A</SHORT-NAME></INPUT-PARAM>"
                + "</INPUT-PARAMS><OUTPUT-PARAMS><OUTPUT-PARAM ID='O1'><SHORT-NAME>B</SHORT-NAME></OUTPUT-PARAM>"
                + "<OUTPUT-PARAM ID='O2'><SHORT-NAME>B</SHORT-NAME></OUTPUT-PARAM></OUTPUT-PARAMS></SINGLE-ECU-JOB>"
                + "</DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")).toString();
        // Both names must appear in the joined output, so a repeat among the outputs must still be
        // found after one among the inputs.
        assertTrue(out, out.contains("SHORT-NAME \"A\" is") && out.contains("SHORT-NAME \"B\" is"));
    }
}
