/*
 * Checks rule A110-1: each matching parameter of an ECU variant pattern names a diagnostic
 * communication and an output parameter, and that output must exist in the communication. Service
 * S reaches its output through positive response R, whose only parameter is P, and job J has the
 * single output parameter O. findings builds the layer with one matching parameter for each of the
 * two communications and counts the A110-1 lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_110Test {

    /**
     * Builds one matching parameter that refers to the communication comm and to the output out by
     * short name. The expected value is fixed because only the references are under test.
     */
    private static String match(String comm, String out) {
        return "<MATCHING-PARAMETER><EXPECTED-VALUE>1</EXPECTED-VALUE><DIAG-COMM-SNREF SHORT-NAME='" + comm + "'/>"
                + "<OUT-PARAM-IF-SNREF SHORT-NAME='" + out + "'/></MATCHING-PARAMETER>";
    }

    /**
     * serviceOut is matched against service S and jobOut against job J. ECU variant E inherits
     * from B, so both communications are visible to its pattern.
     */
    private static long findings(String serviceOut, String jobOut) throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS>"
                + "<DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='R'/>"
                + "</POS-RESPONSE-REFS></DIAG-SERVICE><SINGLE-ECU-JOB ID='J'><SHORT-NAME>J</SHORT-NAME><PROG-CODES/><OUTPUT-PARAMS>"
                + "<OUTPUT-PARAM ID='O'><SHORT-NAME>O</SHORT-NAME><DOP-BASE-REF ID-REF='D'/></OUTPUT-PARAM></OUTPUT-PARAMS>"
                + "</SINGLE-ECU-JOB></DIAG-COMMS><POS-RESPONSES><POS-RESPONSE ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME><DOP-REF ID-REF='D'/></PARAM></PARAMS></POS-RESPONSE>"
                + "</POS-RESPONSES></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME>"
                + "<ECU-VARIANT-PATTERNS><ECU-VARIANT-PATTERN><MATCHING-PARAMETERS>" + match("S", serviceOut) + match("J", jobOut)
                + "</MATCHING-PARAMETERS></ECU-VARIANT-PATTERN></ECU-VARIANT-PATTERNS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>"));
        return out.stream().filter(l -> l.contains(" A110-1 ")).count();
    }

    @Test
    public void outParamMissingFromPosResponseOrJobOutputsIsReported() throws Exception {
        // X exists nowhere in the layer, so each call that uses X once must yield exactly one
        // finding. The pair P and O names real outputs of S and J and must yield none.
        assertEquals(1, findings("X", "O"));
        assertEquals(1, findings("P", "X"));
        assertEquals(0, findings("P", "O"));
    }
}
