/*
 * Tests rule A137-1: a layer must not inherit different objects with the same short name from
 * parents of the same level. The first test has BV inherit from protocols A and B. The second has
 * BV inherit from protocol P and from two ECU-SHARED-DATAs, and checks that clashes found among
 * the shared pools are reported for both the diag comm and the DOP. Findings are read from the
 * output lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_137Test {

    /** BV inherits from the protocols A and B, which are of the same level. */
    private static List<String> inherit(String commsA, String commsB) throws Exception {
        // The comms fragments are spliced into each protocol's DIAG-COMMS as given, so a test can
        // place services, refs or both.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME><PROTOCOLS>"
                + "<PROTOCOL ID='A'><SHORT-NAME>A</SHORT-NAME><DIAG-COMMS>" + commsA + "</DIAG-COMMS></PROTOCOL>"
                + "<PROTOCOL ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS>" + commsB + "</DIAG-COMMS></PROTOCOL>"
                + "</PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><PARENT-REFS>"
                + "<PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='A'/><PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='B'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void sameNameFromTwoLayersOfOneLevelIsReported() throws Exception {
        // SA and SB are different objects that share the short name S.
        List<String> out = inherit("<DIAG-SERVICE ID='SA'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE>",
                "<DIAG-SERVICE ID='SB'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE>");
        assertTrue(out.toString(), reports(out, "A137-1"));
        // each protocol references the other's service: the same objects, under their own names
        out = inherit("<DIAG-COMM-REF ID-REF='T'/><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE>",
                "<DIAG-COMM-REF ID-REF='S'/><DIAG-SERVICE ID='T'><SHORT-NAME>T</SHORT-NAME></DIAG-SERVICE>");
        // BV reaches S and T from both protocols, but each name always resolves to the same ID, so
        // no clash may be reported.
        assertFalse(out.toString(), reports(out, "A137-1"));
    }

    @Test
    public void clashesAfterChangeOfLevelAreReportedForSharedPools() throws Exception {
        // %1$s reuses the single format argument for every ID in the pool. E1 and E2 therefore
        // differ only in their IDs, and both hold JobCalib and DOP_Temp.
        String esd = "<ECU-SHARED-DATA ID='E%1$s'><SHORT-NAME>E%1$s</SHORT-NAME><DIAG-COMMS><SINGLE-ECU-JOB ID='J%1$s'>"
                + "<SHORT-NAME>JobCalib</SHORT-NAME></SINGLE-ECU-JOB></DIAG-COMMS><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D%1$s'><SHORT-NAME>DOP_Temp</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></ECU-SHARED-DATA>";
        // The two ECU-SHARED-DATA refs follow the protocol ref, so the clash lies between the two
        // pools of one level, after the protocol.
        String out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME></PROTOCOL></PROTOCOLS><ECU-SHARED-DATAS>"
                + String.format(esd, 1) + String.format(esd, 2) + "</ECU-SHARED-DATAS><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><PARENT-REFS><PARENT-REF xsi:type='PROTOCOL-REF' ID-REF='P'/>"
                + "<PARENT-REF xsi:type='ECU-SHARED-DATA-REF' ID-REF='E1'/><PARENT-REF xsi:type='ECU-SHARED-DATA-REF' ID-REF='E2'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")).toString();
        // The trailing space makes each short name match only as a whole word. Both must appear,
        // so the DIAG-COMMS and the DOPs of the pools each have to be compared.
        assertTrue(out, out.contains("shortname DOP_Temp ") && out.contains("shortname JobCalib "));
    }
}
