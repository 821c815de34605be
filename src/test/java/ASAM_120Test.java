/*
 * Checks rule A120-1 on a container's short name: GEN3D_ at the start of the name must be
 * reported, while the same text in the middle or at the end must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_120Test {

    @Test
    public void shortNameWithReservedPrefix() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>GEN3D_C</SHORT-NAME></DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), reports(out, "A120-1"));
        out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C_GEN3D_</SHORT-NAME></DIAG-LAYER-CONTAINER>"));
        assertFalse(out.toString(), reports(out, "A120-1"));
    }
}
