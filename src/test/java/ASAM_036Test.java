/*
 * Tests message A036-1 at its bound: a container short name of 129 characters is reported, and one
 * of exactly 128 is not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_036Test {

    private static String named(int length) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>" + "a".repeat(length) + "</SHORT-NAME></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void shortNameOver128CharactersIsReported() throws Exception {
        List<String> out = check(named(129));
        assertTrue(out.toString(), reports(out, "A036-1"));
        out = check(named(128));
        assertFalse(out.toString(), reports(out, "A036-1"));
    }
}
