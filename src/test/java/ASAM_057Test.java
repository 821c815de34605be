/*
 * Tests rule A057-1, which flags a VALID scale constraint reaching beyond the internal limits of
 * an IDENTICAL A_FLOAT64 DOP.
 */
import static com.tsystems.checker.OdxRun.*;
import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_057Test {

    @Test
    public void scaleConstrOutsideTheInternalConstrIsReported() throws Exception {
        // The limits [0,20) leave out 20, which the constraint [10,20] includes.
        assertTrue(reports(check(inOdx(dop("D", "IDENTICAL", "A_FLOAT64", null,
                limits("[0,20)") + constrs("VALID", "[0,5]", "[10,20]")))), "A057-1"));
        assertFalse(reports(check(inOdx(dop("D", "IDENTICAL", "A_FLOAT64", null,
                limits("[0,20]") + constrs("VALID", "[0,5]", "(10,20]")))), "A057-1"));
    }
}
