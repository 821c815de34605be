/*
 * Tests rule A010-1 on BIT-POSITION: 8 must be reported and 7 must not, so 7 is the highest
 * position this test accepts.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_010Test {

    @Test
    public void bitPositionOfEightIsReported() throws Exception {
        List<String> out = check(odx("<BIT-POSITION>8</BIT-POSITION>"));
        assertTrue(out.toString(), reports(out, "A010-1"));
        out = check(odx("<BIT-POSITION>7</BIT-POSITION>"));
        assertFalse(out.toString(), reports(out, "A010-1"));
    }
}
