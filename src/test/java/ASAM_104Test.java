/*
 * Checks rule A104-1: base variant B already has one STARTCOMM and one STOPCOMM service, and an
 * ECU variant that inherits from B must not declare another service of either class. Each class is
 * tried in a loop and must be reported, while a different diagnostic class must not be.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_104Test {

    private static String comm(String name, String diagClass) {
        return "<DIAG-SERVICE ID='" + name + "' DIAGNOSTIC-CLASS='" + diagClass + "'><SHORT-NAME>" + name + "</SHORT-NAME></DIAG-SERVICE>";
    }

    /**
     * Base variant B carries S1 (STARTCOMM) and S2 (STOPCOMM). ECU variant E adds service X of the
     * given class and names B as its parent, so X competes with an inherited service of the same
     * class.
     */
    private static String layers(String diagClass) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS>" + comm("S1", "STARTCOMM")
                + comm("S2", "STOPCOMM") + "</DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><DIAG-COMMS>" + comm("X", diagClass)
                + "</DIAG-COMMS><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS>"
                + "</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void secondStartOrStopCommBesideAnInheritedOneIsReported() throws Exception {
        for (String diagClass : new String[] {"STARTCOMM", "STOPCOMM"}) {
            List<String> out = check(layers(diagClass));
            assertTrue(out.toString(), reports(out, "A104-1"));
        }
        // VARIANTIDENTIFICATION is neither a start nor a stop class, so X cannot clash with S1 or
        // S2.
        List<String> out = check(layers("VARIANTIDENTIFICATION"));
        assertFalse(out.toString(), reports(out, "A104-1"));
    }
}
