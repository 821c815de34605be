/*
 * Tests rule A070-1, which compares the TYPE of an OWN-IDENT's IDENT-VALUE with the physical type
 * of the DOP behind each param that a connector's IDENT-DESC names for that ident. findings checks
 * a container and a FLASH together and returns how many A070-1 lines appear. Service params come
 * from positive responses, and job params come from output params.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASAM_070Test {

    /**
     * Layer B inherits from P the service SV, whose response has param V, and the job J with output
     * param OP; both use an A_UINT32 DOP. The service SV2's response has a param V of an A_BYTEFIELD
     * DOP. A connector refers to B and pairs the service given and J with the OWN-IDENT I of the
     * type given.
     */
    private static long findings(String identType, String service) throws Exception {
        // Both responses, PR and PR2, hold a param named V, but with different DOPs: D of A_UINT32
        // and BF of A_BYTEFIELD. The shared name lets the last test tell whether V is looked up
        // only in the named service's own responses.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32'/>"
                + "</DATA-OBJECT-PROP><DATA-OBJECT-PROP ID='BF'><SHORT-NAME>BF</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='A_BYTEFIELD'/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC><DIAG-COMMS><DIAG-SERVICE ID='SV'>"
                + "<SHORT-NAME>SV</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/></POS-RESPONSE-REFS></DIAG-SERVICE>"
                + "<DIAG-SERVICE ID='SV2'><SHORT-NAME>SV2</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR2'/>"
                + "</POS-RESPONSE-REFS></DIAG-SERVICE><SINGLE-ECU-JOB ID='J'><SHORT-NAME>J</SHORT-NAME><OUTPUT-PARAMS>"
                + "<OUTPUT-PARAM><SHORT-NAME>OP</SHORT-NAME><DOP-BASE-REF ID-REF='D'/></OUTPUT-PARAM></OUTPUT-PARAMS>"
                + "</SINGLE-ECU-JOB></DIAG-COMMS><POS-RESPONSES><POS-RESPONSE ID='PR'><SHORT-NAME>PR</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>V</SHORT-NAME><DOP-SNREF SHORT-NAME='D'/></PARAM></PARAMS>"
                + "</POS-RESPONSE><POS-RESPONSE ID='PR2'><SHORT-NAME>PR2</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'>"
                + "<SHORT-NAME>V</SHORT-NAME><DOP-SNREF SHORT-NAME='BF'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES></PROTOCOL>"
                + "</PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><PARENT-REFS><PARENT-REF ID-REF='P'/></PARENT-REFS></BASE-VARIANT>"
                + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>"),
                odx("<FLASH ID='F'><SHORT-NAME>F</SHORT-NAME><ECU-MEMS><ECU-MEM ID='E'><SHORT-NAME>E</SHORT-NAME><MEM>"
                + "<SESSIONS/><DATABLOCKS><DATABLOCK ID='DB'><SHORT-NAME>DB</SHORT-NAME><OWN-IDENTS><OWN-IDENT ID='I'>"
                + "<SHORT-NAME>I</SHORT-NAME><IDENT-VALUE TYPE='" + identType + "'>01</IDENT-VALUE></OWN-IDENT></OWN-IDENTS>"
                + "</DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS><ECU-MEM-CONNECTORS><ECU-MEM-CONNECTOR ID='EC'>"
                + "<SHORT-NAME>EC</SHORT-NAME><IDENT-DESCS><IDENT-DESC><DIAG-COMM-SNREF SHORT-NAME='" + service + "'/>"
                + "<IDENT-IF-SNREF SHORT-NAME='I'/><OUT-PARAM-IF-SNREF SHORT-NAME='V'/></IDENT-DESC><IDENT-DESC>"
                + "<DIAG-COMM-SNREF SHORT-NAME='J'/><IDENT-IF-SNREF SHORT-NAME='I'/><OUT-PARAM-IF-SNREF SHORT-NAME='OP'/>"
                + "</IDENT-DESC></IDENT-DESCS><LAYER-REFS><LAYER-REF ID-REF='B' DOCREF='C' DOCTYPE='CONTAINER'/>"
                + "</LAYER-REFS></ECU-MEM-CONNECTOR></ECU-MEM-CONNECTORS></FLASH>"))
                .stream().filter(l -> l.contains(" A070-1 ")).count();
    }

    @Test
    public void identTypeNotMatchingTheDopIsReported() throws Exception {
        // A byte-field ident differs from the A_UINT32 DOP behind both SV's V and J's OP, so each
        // IDENT-DESC yields one finding; with A_UINT32 both match.
        assertEquals(2, findings("A_BYTEFIELD", "SV"));
        assertEquals(0, findings("A_UINT32", "SV"));
    }

    @Test
    public void serviceParamIsComparedOnlyInTheServicesOwnResponses() throws Exception {
        // SV2's own V uses BF and matches, leaving only J's OP to report. If PR's V were used
        // instead, SV2's pair would also mismatch and the count would be 2.
        assertEquals(1, findings("A_BYTEFIELD", "SV2"));
    }
}
