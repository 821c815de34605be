/*
 * Tests messages A033-1 and A033-2 on ID-REF links. link puts one VALUE param into request R, with
 * the link element and target id given, next to a DOP D and a unit U in the same base variant. A
 * target that does not exist should give A033-1, a target of the wrong kind A033-2, and a DOP-REF
 * to D neither.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_033Test {

    private static String link(String element, String idRef) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'>"
                + "<SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><UNIT-SPEC><UNITS><UNIT ID='U'>"
                + "<SHORT-NAME>U</SHORT-NAME></UNIT></UNITS></UNIT-SPEC></DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><PARAMS><PARAM xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
                + "xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME><" + element + " ID-REF='" + idRef + "'/></PARAM></PARAMS>"
                + "</REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void missingOrWrongTargetIsReported() throws Exception {
        List<String> out = check(link("DOP-REF", "NONE"));
        assertTrue(out.toString(), reports(out, "A033-1"));
        // R exists but is a request, not a DOP, so the target has the wrong kind.
        out = check(link("DOP-REF", "R"));
        assertTrue(out.toString(), reports(out, "A033-2"));
        // This is the reverse mismatch: a unit link that lands on a DOP.
        out = check(link("UNIT-REF", "D"));
        assertTrue(out.toString(), reports(out, "A033-2"));
        out = check(link("DOP-REF", "D"));
        assertFalse(out.toString(), reports(out, "A033-1") || reports(out, "A033-2"));
    }
}
