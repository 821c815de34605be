/*
 * Tests message A043-1: an INTERNAL-CONSTR on a DOP whose base type has no ordering is reported.
 * dop uses the base type as id, so two DOPs can share one spec.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_043Test {

    private static String dop(String base, String constr) {
        return "<DATA-OBJECT-PROP ID='" + base + "'><SHORT-NAME>D</SHORT-NAME><DIAG-CODED-TYPE BASE-DATA-TYPE='" + base
                + "'/>" + constr + "</DATA-OBJECT-PROP>";
    }

    private static String spec(String dops) {
        return odx("<COMPARAM-SPEC ID='C'><SHORT-NAME>C</SHORT-NAME><DATA-OBJECT-PROPS>" + dops + "</DATA-OBJECT-PROPS></COMPARAM-SPEC>");
    }

    @Test
    public void internalConstrOnUnorderedTypeIsReported() throws Exception {
        String constr = "<INTERNAL-CONSTR/>";
        List<String> out = check(spec(dop("A_ASCIISTRING", constr)));
        assertTrue(out.toString(), reports(out, "A043-1"));
        // A_FLOAT64 with the constraint and A_UTF8STRING without one must both pass.
        out = check(spec(dop("A_FLOAT64", constr) + dop("A_UTF8STRING", "")));
        assertFalse(out.toString(), reports(out, "A043-1"));
    }
}
