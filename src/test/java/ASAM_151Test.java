/*
 * Tests rule A151: two COMPU-SCALES of one DOP must not cover a common internal value.
 */
import static com.tsystems.checker.OdxRun.*;
import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_151Test {

    @Test
    public void compuScalesThatShareValuesAreReported() throws Exception {
        // [10,20] and [0,10] share only the value 10, and that is enough for a finding.
        assertTrue(reports(check(inOdx(dop("D", "SCALE-LINEAR", "A_INT32",
                scale("[10,20]", "0 1") + scale("[0,10]", "0 1"), null))), "A151-1"));
        // With [0,10) the open upper end drops 10, so the ranges no longer meet.
        assertFalse(reports(check(inOdx(dop("D", "SCALE-LINEAR", "A_INT32",
                scale("[10,20]", "0 1") + scale("[0,10)", "0 1"), null))), "A151-1"));
    }

    @Test
    public void scaleWithoutLowerLimitReachesDownward() throws Exception {
        // "[,10]" has no LOWER-LIMIT, so it covers everything up to 10 and overlaps [5,20] on 5 to
        // 10. "[,0)" ends before 0 and misses [0,20].
        assertTrue(reports(check(inOdx(dop("D", "SCALE-LINEAR", "A_INT32",
                scale("[5,20]", "0 1") + scale("[,10]", "0 1"), null))), "A151-1"));
        assertFalse(reports(check(inOdx(dop("D", "SCALE-LINEAR", "A_INT32",
                scale("[0,20]", "0 1") + scale("[,0)", "0 1"), null))), "A151-1"));
    }
}
