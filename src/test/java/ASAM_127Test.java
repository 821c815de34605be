/*
 * Tests rule A127-1, which reports a LONG-NAME longer than 255 characters, by checking names of
 * 256 and 255 'x' characters.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_127Test {

    private static String longName(int length) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><LONG-NAME>" + "x".repeat(length)
                + "</LONG-NAME></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void longNameOver255Characters() throws Exception {
        List<String> out = check(longName(256));
        assertTrue(out.toString(), reports(out, "A127-1"));
        // 255 is the largest length that must still pass.
        out = check(longName(255));
        assertFalse(out.toString(), reports(out, "A127-1"));
    }
}
