/*
 * Tests rules A023-1 and A023-2 on ECU-VARIANT-PATTERN matching parameters: the OUT-PARAM-IF must
 * exist in the service's response, and its DOP must be simple. match builds protocol P with
 * service S, whose response PR has param b on DOP D and param c on structure ST. It adds base
 * variant BV under P, and an ECU variant under BV whose single matching parameter names S and the
 * given param.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_023Test {

    /** The service S and its DOPs live in the protocol P, inherited by BV and through it by the ECU variant. */
    private static List<String> match(String param) throws Exception {
        // S sits two inheritance steps above the ECU variant, so the short-name lookup has to
        // climb through BV to P.
        return check(odx("<DIAG-LAYER-CONTAINER><PROTOCOLS><PROTOCOL ID='P'><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP><SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE>"
                + "<SHORT-NAME>ST</SHORT-NAME></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC><DIAG-COMMS><DIAG-SERVICE>"
                + "<SHORT-NAME>S</SHORT-NAME><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/></POS-RESPONSE-REFS></DIAG-SERVICE>"
                + "</DIAG-COMMS><POS-RESPONSES><POS-RESPONSE ID='PR'><PARAMS><PARAM><SHORT-NAME>b</SHORT-NAME><DOP-SNREF SHORT-NAME='D'/>"
                + "</PARAM><PARAM><SHORT-NAME>c</SHORT-NAME><DOP-SNREF SHORT-NAME='ST'/></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES>"
                + "</PROTOCOL></PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'><PARENT-REFS><PARENT-REF ID-REF='P'/></PARENT-REFS>"
                + "</BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT><ECU-VARIANT-PATTERNS><ECU-VARIANT-PATTERN>"
                + "<MATCHING-PARAMETERS><MATCHING-PARAMETER><DIAG-COMM-SNREF SHORT-NAME='S'/><OUT-PARAM-IF-SNREF SHORT-NAME='" + param
                + "'/></MATCHING-PARAMETER></MATCHING-PARAMETERS></ECU-VARIANT-PATTERN></ECU-VARIANT-PATTERNS><PARENT-REFS>"
                + "<PARENT-REF ID-REF='BV'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void matchingParameterMissingOrWithoutSimpleDopIsReported() throws Exception {
        // x is not a param of PR, which gives A023-1. c exists but refers to a structure, which
        // gives A023-2. b refers to the DATA-OBJECT-PROP D and passes.
        List<String> out = match("x");
        assertTrue(out.toString(), reports(out, "A023-1"));
        out = match("c");
        assertTrue(out.toString(), reports(out, "A023-2"));
        out = match("b");
        assertFalse(out.toString(), reports(out, "A023-1") || reports(out, "A023-2"));
    }
}
