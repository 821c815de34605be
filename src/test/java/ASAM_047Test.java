/*
 * Tests message A047-1: a protocol may not reference the same COMPARAM twice unless each reference
 * sits under a different protocol. reported builds one COMPARAM-REF to CP per argument, adds a
 * PROTOCOL-SNREF when the argument is not empty, and returns whether the message appears.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_047Test {

    /** A protocol whose COMPARAM-REFS name the COMPARAM CP of a spec in another file, each under the protocol given ("" for none). */
    private static boolean reported(String... protocols) throws Exception {
        StringBuilder refs = new StringBuilder();
        for (String p : protocols) {
            // Every ref targets the same CP in SP with VALUE 1, so the refs differ only in their
            // PROTOCOL-SNREF.
            refs.append("<COMPARAM-REF ID-REF='CP' DOCREF='SP' DOCTYPE='COMPARAM-SPEC'><VALUE>1</VALUE>")
                    .append(p.isEmpty() ? "" : "<PROTOCOL-SNREF SHORT-NAME='" + p + "'/>").append("</COMPARAM-REF>");
        }
        List<String> out = check(odx("<COMPARAM-SPEC ID='SP'><SHORT-NAME>SP</SHORT-NAME><COMPARAMS><COMPARAM ID='CP' "
                + "CPTYPE='STANDARD' PARAM-CLASS='TIMING'><SHORT-NAME>CP</SHORT-NAME></COMPARAM></COMPARAMS></COMPARAM-SPEC>"),
                odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='PR'><SHORT-NAME>PR"
                + "</SHORT-NAME><COMPARAM-REFS>" + refs + "</COMPARAM-REFS></PROTOCOL></PROTOCOLS></DIAG-LAYER-CONTAINER>"));
        return reports(out, "A047-1");
    }

    @Test
    public void sameComparamTwiceIsReportedUnlessUnderOtherProtocols() throws Exception {
        assertTrue(reported("", ""));
        assertTrue(reported("P1", "P1"));
        // A ref with no protocol clashes with one that has a protocol, in either order.
        assertTrue(reported("", "P1"));
        assertTrue(reported("P1", ""));
        assertFalse(reported("P1", "P2"));
    }
}
