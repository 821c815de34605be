/*
 * Tests rule A022-1 on the COMM-RELATIONs of a DIAG-VARIABLE: the in and out param names must
 * exist on the referenced diag comm, which is inherited from ECU-SHARED-DATA ES. relation builds
 * one relation, and findings counts the output lines that contain " A022-1 ". For service S, the
 * in name is looked up in request R (param a) and the out name in response PR (param b). For job
 * J, they are looked up in its INPUT-PARAMS (i) and OUTPUT-PARAMS (o).
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_022Test {

    private static String relation(String dc, String in, String out) {
        // Sets both the IN-PARAM-IF and OUT-PARAM-IF short names, so each relation is checked in
        // both directions.
        return "<COMM-RELATION><DIAG-COMM-SNREF SHORT-NAME='" + dc + "'/><IN-PARAM-IF-SNREF SHORT-NAME='" + in
                + "'/><OUT-PARAM-IF-SNREF SHORT-NAME='" + out + "'/></COMM-RELATION>";
    }

    /**
     * The service S and job J live in the parent ECU-SHARED-DATA, with the service U whose REQUEST-REF
     * and POS-RESPONSE-REF resolve to nothing; the variable in the base variant.
     */
    private static long findings(String relations) throws Exception {
        // The diag comms carry no ID and are reached only by the DIAG-COMM-SNREF short name
        // through the PARENT-REF to ES.
        return check(odx("<DIAG-LAYER-CONTAINER><ECU-SHARED-DATAS><ECU-SHARED-DATA ID='ES'><DIAG-COMMS>"
                + "<DIAG-SERVICE><SHORT-NAME>S</SHORT-NAME><REQUEST-REF ID-REF='R'/><POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='PR'/>"
                + "</POS-RESPONSE-REFS></DIAG-SERVICE><DIAG-SERVICE><SHORT-NAME>U</SHORT-NAME><REQUEST-REF ID-REF='X'/>"
                + "<POS-RESPONSE-REFS><POS-RESPONSE-REF ID-REF='X'/></POS-RESPONSE-REFS></DIAG-SERVICE>"
                + "<SINGLE-ECU-JOB><SHORT-NAME>J</SHORT-NAME><INPUT-PARAMS><INPUT-PARAM>"
                + "<SHORT-NAME>i</SHORT-NAME></INPUT-PARAM></INPUT-PARAMS><OUTPUT-PARAMS><OUTPUT-PARAM><SHORT-NAME>o</SHORT-NAME>"
                + "</OUTPUT-PARAM></OUTPUT-PARAMS></SINGLE-ECU-JOB></DIAG-COMMS><REQUESTS><REQUEST ID='R'><PARAMS><PARAM>"
                + "<SHORT-NAME>a</SHORT-NAME></PARAM></PARAMS></REQUEST></REQUESTS><POS-RESPONSES><POS-RESPONSE ID='PR'><PARAMS><PARAM>"
                + "<SHORT-NAME>b</SHORT-NAME></PARAM></PARAMS></POS-RESPONSE></POS-RESPONSES></ECU-SHARED-DATA></ECU-SHARED-DATAS>"
                + "<BASE-VARIANTS><BASE-VARIANT><DIAG-VARIABLES><DIAG-VARIABLE><COMM-RELATIONS>" + relations
                + "</COMM-RELATIONS></DIAG-VARIABLE></DIAG-VARIABLES><PARENT-REFS><PARENT-REF ID-REF='ES'/></PARENT-REFS>"
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")).stream().filter(l -> l.contains(" A022-1 ")).count();
    }

    @Test
    public void parameterMissingAtTheInheritedDiagCommIsReported() throws Exception {
        // Swapping the names in both relations makes all four lookups fail, one finding each; the
        // matching names give none.
        assertEquals(4, findings(relation("S", "b", "a") + relation("J", "o", "i")));
        assertEquals(0, findings(relation("S", "a", "b") + relation("J", "i", "o")));
    }

    @Test
    public void unresolvedRequestOrResponsePassesAndLaterRelationsAreChecked() throws Exception {
        // U's request and response both point to X, which does not exist, so U's names cannot be
        // checked and are not reported. Only J's two swapped names count, which shows the check
        // carries on past U; the next case does the same with the out name.
        assertEquals(2, findings("<COMM-RELATION><DIAG-COMM-SNREF SHORT-NAME='U'/><IN-PARAM-IF-SNREF SHORT-NAME='a'/>"
                + "</COMM-RELATION>" + relation("J", "o", "i")));
        assertEquals(2, findings("<COMM-RELATION><DIAG-COMM-SNREF SHORT-NAME='U'/><OUT-PARAM-IF-SNREF SHORT-NAME='b'/>"
                + "</COMM-RELATION>" + relation("J", "o", "i")));
    }
}
