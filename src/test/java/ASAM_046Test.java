/*
 * Tests message A046-1: a MUX needs CASES or a DEFAULT-CASE. mux inserts the given content right
 * after the MUX short name. An empty string leaves the MUX with neither and must be reported; a
 * lone DEFAULT-CASE must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_046Test {

    private static List<String> mux(String cases) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><MUXS>"
                + "<MUX ID='m'><SHORT-NAME>m</SHORT-NAME>" + cases + "</MUX></MUXS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void muxNeedsCasesOrDefaultCase() throws Exception {
        List<String> out = mux("");
        assertTrue(out.toString(), reports(out, "A046-1"));
        out = mux("<DEFAULT-CASE><SHORT-NAME>d</SHORT-NAME></DEFAULT-CASE>");
        assertFalse(out.toString(), reports(out, "A046-1"));
    }
}
