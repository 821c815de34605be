/*
 * Tests rule A009-1 on BIT-LENGTH: a value of 0 must be reported, and 1, the smallest length
 * tried, must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_009Test {

    @Test
    public void bitLengthBelowOneIsReported() throws Exception {
        List<String> out = check(odx("<BIT-LENGTH>0</BIT-LENGTH>"));
        assertTrue(out.toString(), reports(out, "A009-1"));
        out = check(odx("<BIT-LENGTH>1</BIT-LENGTH>"));
        assertFalse(out.toString(), reports(out, "A009-1"));
    }
}
