/*
 * Checks rules A122-1 to A122-3 on intervals in a DOP built with the DopText helpers. The first
 * DOP has a scale, a limits range and a VALID constraint that the rules must flag, and the second
 * DOP has accepted forms of each.
 */
import static com.tsystems.checker.OdxRun.*;
import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_122Test {

    @Test
    public void invertedEmptyAndMistypedRangesAreReported() throws Exception {
        // [-1,3] starts below zero for an unsigned type, [9,3] is inverted and [3,3) is empty, so
        // all three codes must appear.
        List<String> out = check(inOdx(dop("D", "SCALE-LINEAR", "A_UINT32", scale("[-1,3]", "0 1"),
                limits("[9,3]") + constrs("VALID", "[3,3)"))));
        assertTrue(out.toString(), reports(out, "A122-1") && reports(out, "A122-2") && reports(out, "A122-3"));
        out = check(inOdx(dop("D", "SCALE-LINEAR", "A_UINT32", scale("[0,3]", "0 1"),
                limits("[3,9]") + constrs("VALID", "[3,3]"))));
        assertFalse(out.toString(), reports(out, "A122-1") || reports(out, "A122-2") || reports(out, "A122-3"));
    }
}
