/*
 * Checks that a TABLE-STRUCT must refer to a TABLE-KEY among the params of its own request, else
 * A089-1. The helper always keeps K in Q1 and places the TABLE-STRUCT in whichever request is
 * named.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_089Test {

    /** Request Q1 holds TABLE-KEY K; the TABLE-STRUCT that refers to K lies in the request given. */
    private static List<String> requests(String structIn) throws Exception {
        // The struct refers to K by ID, so the reference resolves in both cases; only where the
        // struct sits decides the result.
        String struct = "<PARAM xsi:type='TABLE-STRUCT'><SHORT-NAME>TS</SHORT-NAME><TABLE-KEY-REF ID-REF='K'/></PARAM>";
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><REQUESTS>"
                + "<REQUEST ID='Q1'><SHORT-NAME>Q1</SHORT-NAME><PARAMS><PARAM xsi:type='TABLE-KEY' ID='K'>"
                + "<SHORT-NAME>K</SHORT-NAME></PARAM>" + (structIn.equals("Q1") ? struct : "") + "</PARAMS></REQUEST>"
                + "<REQUEST ID='Q2'><SHORT-NAME>Q2</SHORT-NAME><PARAMS>" + (structIn.equals("Q2") ? struct : "")
                + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void tableKeyOutsideTheStructsParamsIsReported() throws Exception {
        List<String> out = requests("Q2");
        assertTrue(out.toString(), reports(out, "A089-1"));
        out = requests("Q1");
        assertFalse(out.toString(), reports(out, "A089-1"));
    }
}
