/*
 * Tests rules A068-1 and A068-2 on the IDENT-DESCs of an ECU-MEM-CONNECTOR. Each OUT-PARAM-IF
 * names a param of the named DIAG-COMM, found through the layer the connector refers to. A068-1
 * flags a param whose DOP is not simple, and A068-2 flags one that cannot be resolved. connector
 * builds a container and a FLASH and checks them together, and count tallies the findings of one
 * rule.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_068Test {

    /**
     * Layer B inherits from P the service SV, whose response has param V, and the job J with output
     * param OP; both use the DOP given, and the service SN without POS-RESPONSE-REFS. A connector
     * refers to B with an IDENT-DESC per DIAG-COMM and param name pair.
     */
    private static List<String> connector(String dop, String... descs) throws Exception {
        String identDescs = "";
        // descs is read in pairs of DIAG-COMM and param name, so it needs an even length; an odd
        // length would read past the end of the array.
        for (int i = 0; i < descs.length; i += 2) {
            identDescs += "<IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='" + descs[i] + "'/><IDENT-IF-SNREF SHORT-NAME='I'/>"
                    + "<OUT-PARAM-IF-SNREF SHORT-NAME='" + descs[i + 1] + "'/></IDENT-DESC>";
        }
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "<STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC>"
                + "<DIAG-COMMS><DIAG-SERVICE ID='SN'><SHORT-NAME>SN</SHORT-NAME></DIAG-SERVICE>"
                + "<DIAG-SERVICE ID='SV'><SHORT-NAME>SV</SHORT-NAME><POS-RESPONSE-REFS>"
                + "<POS-RESPONSE-REF ID-REF='PR'/></POS-RESPONSE-REFS></DIAG-SERVICE><SINGLE-ECU-JOB ID='J'>"
                + "<SHORT-NAME>J</SHORT-NAME><OUTPUT-PARAMS><OUTPUT-PARAM><SHORT-NAME>OP</SHORT-NAME><DOP-BASE-REF ID-REF='"
                + dop + "'/></OUTPUT-PARAM></OUTPUT-PARAMS></SINGLE-ECU-JOB></DIAG-COMMS><POS-RESPONSES>"
                + "<POS-RESPONSE ID='PR'><SHORT-NAME>PR</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>V</SHORT-NAME>"
                + "<DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES></PROTOCOL>"
                + "</PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><PARENT-REFS>"
                + "<PARENT-REF ID-REF='P'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"),
                odx("<FLASH ID='F'><SHORT-NAME>F</SHORT-NAME><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EC'>"
                + "<SHORT-NAME>EC</SHORT-NAME><IDENT-DESCS>" + identDescs + "</IDENT-DESCS><LAYER-REFS>"
                + "<LAYER-REF ID-REF='B' DOCREF='C' DOCTYPE='CONTAINER'/></LAYER-REFS></ECU-MEM-CONNECTOR>"
                + "</ECU-MEM-CONNECTORS></FLASH>"));
    }

    private static long count(List<String> out, String id) {
        // The spaces around the id keep, for example, A068-1 from matching inside a longer id such
        // as A068-10.
        return out.stream().filter(l -> l.contains(" " + id + " ")).count();
    }

    @Test
    public void outParamThatIsMissingOrNotSimpleIsReported() throws Exception {
        // With DOP S, a STRUCTURE, neither V nor OP is simple, giving two A068-1; the pair SV and
        // X names no param of SV, giving one A068-2.
        List<String> out = connector("S", "SV", "V", "J", "OP", "SV", "X");
        assertEquals(out.toString(), 2, count(out, "A068-1"));
        assertEquals(out.toString(), 1, count(out, "A068-2"));
        // D is a DATA-OBJECT-PROP, so the same two valid pairs pass both rules.
        out = connector("D", "SV", "V", "J", "OP");
        assertEquals(out.toString(), 0, count(out, "A068-1") + count(out, "A068-2"));
    }

    @Test
    public void serviceWithoutPositiveResponsesIsReportedAsUnresolved() throws Exception {
        // SN has no positive responses, so its param V cannot be found and counts as unresolved
        // rather than being skipped.
        List<String> out = connector("D", "SN", "V");
        assertEquals(out.toString(), 1, count(out, "A068-2"));
    }
}
