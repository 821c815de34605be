/*
 * Tests rule A025-1 on the MATCHING-COMPONENTs of a VEHICLE-INFO-SPEC, each naming an out param of
 * a service or job referenced by ID in container C. LAYERS is shared by both tests. findings
 * builds a spec with one component for S and one for J, checks it together with LAYERS and counts
 * the lines that contain " A025-1 ". For S, the name must be found in its response, where inner is
 * accepted through st's inherited structure. For J, it must be found among its OUTPUT-PARAMS.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_025Test {

    /**
     * S's response holds st, whose structure ST with its param inner is inherited from the protocol P.
     * U refers to a response that does not exist and to S's response.
     */
    private static final String LAYERS = odx("<DIAG-LAYER-CONTAINER><SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'>"
            + "<DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE><SHORT-NAME>ST</SHORT-NAME><PARAMS><PARAM><SHORT-NAME>inner</SHORT-NAME>"
            + "</PARAM></PARAMS></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS><BASE-VARIANTS><BASE-VARIANT>"
            + "<DIAG-COMMS><DIAG-SERVICE ID='S'><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/></POS-RESPONSE-REFS></DIAG-SERVICE>"
            + "<DIAG-SERVICE ID='U'><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='X'/><POS-RESPONSE-REF ID-REF='PR'/>"
            + "</POS-RESPONSE-REFS></DIAG-SERVICE>"
            + "<SINGLE-ECU-JOB ID='J'><OUTPUT-PARAMS><OUTPUT-PARAM><SHORT-NAME>o</SHORT-NAME></OUTPUT-PARAM></OUTPUT-PARAMS>"
            + "</SINGLE-ECU-JOB></DIAG-COMMS><POS-RESPONSES><POS-RESPONSE ID='PR'><PARAMS><PARAM><SHORT-NAME>st</SHORT-NAME>"
            + "<DOP-SNREF SHORT-NAME='ST'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES><PARENT-REFS><PARENT-REF ID-REF='P'/>"
            + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    private static long findings(String serviceParam, String jobParam) throws Exception {
        return check(LAYERS, odx("<VEHICLE-INFO-SPEC><INFO-COMPONENTS><INFO-COMPONENT><MATCHING-COMPONENTS><MATCHING-COMPONENT>"
                + "<OUT-PARAM-IF-SNREF SHORT-NAME='" + serviceParam + "'/><DIAG-COMM-REF ID-REF='S' DOCREF='C'/></MATCHING-COMPONENT>"
                + "<MATCHING-COMPONENT><OUT-PARAM-IF-SNREF SHORT-NAME='" + jobParam + "'/><DIAG-COMM-REF ID-REF='J' DOCREF='C'/>"
                + "</MATCHING-COMPONENT></MATCHING-COMPONENTS></INFO-COMPONENT></INFO-COMPONENTS></VEHICLE-INFO-SPEC>"))
                .stream().filter(l -> l.contains(" A025-1 ")).count();
    }

    @Test
    public void parameterMissingInServiceOrJobIsReported() throws Exception {
        // o belongs only to J and inner only to S's response, so swapping them gives two findings,
        // one per component.
        assertEquals(2, findings("o", "inner"));
        assertEquals(0, findings("inner", "o"));
    }

    @Test
    public void unresolvedResponseIsSkippedAndTheOtherIsChecked() throws Exception {
        // U's first response X does not resolve and is skipped. Its second, PR, holds no o, so
        // exactly one finding appears, not none or two.
        assertEquals(1, check(LAYERS, odx("<VEHICLE-INFO-SPEC><INFO-COMPONENTS><INFO-COMPONENT><MATCHING-COMPONENTS>"
                + "<MATCHING-COMPONENT><OUT-PARAM-IF-SNREF SHORT-NAME='o'/><DIAG-COMM-REF ID-REF='U' DOCREF='C'/>"
                + "</MATCHING-COMPONENT></MATCHING-COMPONENTS></INFO-COMPONENT></INFO-COMPONENTS></VEHICLE-INFO-SPEC>"))
                .stream().filter(l -> l.contains(" A025-1 ")).count());
    }
}
