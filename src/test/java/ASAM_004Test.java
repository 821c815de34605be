/*
 * Checks that A004-1 is reported for each COMPARAM-REF of a service whose spec lies outside the
 * protocols that service runs on, using ODX text built inline and run through check.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.Test;

public class ASAM_004Test {

    /**
     * One COMPARAM-SPEC document with SHORT-NAME CSn holding one COMPARAM CPn, so a link with
     * DOCREF CSn and ID-REF CPn resolves into it.
     */
    private static String spec(String n) {
        return odx("<COMPARAM-SPEC ID='CS" + n + "'><SHORT-NAME>CS" + n + "</SHORT-NAME><COMPARAMS><COMPARAM ID='CP" + n
                + "'><SHORT-NAME>CP" + n + "</SHORT-NAME></COMPARAM></COMPARAMS></COMPARAM-SPEC>");
    }

    /**
     * Every service refers to both CP1 in CS1 and CP2 in CS2, whatever protocols snrefs names.
     */
    private static String service(String n, String snrefs) {
        return "<DIAG-SERVICE ID='S" + n + "'><SHORT-NAME>S" + n + "</SHORT-NAME>" + snrefs
                + "<COMPARAM-REFS><COMPARAM-REF ID-REF='CP1' DOCREF='CS1'/><COMPARAM-REF ID-REF='CP2' DOCREF='CS2'/></COMPARAM-REFS></DIAG-SERVICE>";
    }

    @Test
    public void comparamOutsideTheSupportedProtocolsIsReported() throws Exception {
        // BV inherits P1 only; S1 takes the protocols of the hierarchy, S2 names P2 alone.
        String layers = odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><PROTOCOLS>"
                + "<PROTOCOL ID='P1'><SHORT-NAME>P1</SHORT-NAME><COMPARAM-SPEC-REF ID-REF='CS1' DOCREF='CS1'/></PROTOCOL>"
                + "<PROTOCOL ID='P2'><SHORT-NAME>P2</SHORT-NAME><COMPARAM-SPEC-REF ID-REF='CS2' DOCREF='CS2'/></PROTOCOL>"
                + "</PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-COMMS>" + service("1", "")
                + service("2", "<PROTOCOL-SNREFS><PROTOCOL-SNREF SHORT-NAME='P2'/></PROTOCOL-SNREFS>")
                + "</DIAG-COMMS><PARENT-REFS><PARENT-REF ID-REF='P1'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
        // Only output lines mentioning A004-1 are kept: S1 on P1 should miss CP2 and S2 on P2
        // should miss CP1, giving two lines.
        List<String> out = check(layers, spec("1"), spec("2")).stream().filter(l -> l.contains(" A004-1 ")).collect(Collectors.toList());
        assertEquals(out.toString(), 2, out.size());
        // The lines are expected in this order, the CP2 finding first and then CP1.
        assertTrue(out.toString(), out.get(0).contains("ID-REF=CP2") && out.get(1).contains("ID-REF=CP1"));
    }
}
