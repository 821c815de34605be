/*
 * Counts A099-1 lines for table T, which has two rows of its own with keys a and b and references
 * row R of table U with key r.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASAM_099Test {

    /** Table T holds rows with keys a and b and refers to row R of table U, whose key is r. */
    private static long findings(String a, String b, String r) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><TABLES><TABLE ID='T'><SHORT-NAME>T</SHORT-NAME>"
                + "<TABLE-ROW><KEY>" + a + "</KEY></TABLE-ROW><TABLE-ROW><KEY>" + b + "</KEY></TABLE-ROW>"
                + "<TABLE-ROW-REF ID-REF='R'/></TABLE><TABLE ID='U'><SHORT-NAME>U</SHORT-NAME><TABLE-ROW ID='R'>"
                + "<KEY>" + r + "</KEY></TABLE-ROW></TABLE></TABLES></DIAG-DATA-DICTIONARY-SPEC>"
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"))
                .stream().filter(l -> l.contains(" A099-1 ")).count();
    }

    @Test
    public void repeatedKeyInOneTableIsReported() throws Exception {
        // The exact number of lines is fixed, not just their presence: three keys all equal to 1
        // must give exactly two findings, and three distinct keys none.
        assertEquals(2, findings("1", "1", "1"));
        assertEquals(0, findings("1", "2", "3"));
    }
}
