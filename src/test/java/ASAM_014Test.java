/*
 * Tests rule A014-1 on the scale constraints of one DOP: ranges that share any value must be
 * reported.
 */
import static com.tsystems.checker.OdxRun.*;
import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_014Test {

    @Test
    public void scaleConstrsThatShareValuesAreReported() throws Exception {
        // [0,12) and [10,20] overlap from 10 up to 12. [10,20] and [0,10] share only the single
        // value 10. [0,10) stops just below 10, so the last pair is disjoint.
        assertTrue(reports(check(withConstrs("[0,12)", "[10,20]")), "A014-1"));
        assertTrue(reports(check(withConstrs("[10,20]", "[0,10]")), "A014-1"));
        assertFalse(reports(check(withConstrs("[10,20]", "[0,10)")), "A014-1"));
    }

    private static String withConstrs(String... ranges) {
        return inOdx(dop("D", "IDENTICAL", "A_UINT32", null, constrs("NOT-VALID", ranges)));
    }
}
