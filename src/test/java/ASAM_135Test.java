/*
 * Tests rule A135-1: a layer must not redefine a diag comm or variable that it excludes from
 * inheritance. BV and EV each define a service S and a variable V under different IDs. EV's parent
 * ref to BV can carry NOT-INHERITED lists, and the helper counts the A135-1 lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_135Test {

    private static long findings(String notInherited) throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S1'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS>"
                + "<DIAG-VARIABLES><DIAG-VARIABLE ID='V1'><SHORT-NAME>V</SHORT-NAME></DIAG-VARIABLE></DIAG-VARIABLES></BASE-VARIANT></BASE-VARIANTS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='EV'><SHORT-NAME>EV</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S2'><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS>"
                + "<DIAG-VARIABLES><DIAG-VARIABLE ID='V2'><SHORT-NAME>V</SHORT-NAME></DIAG-VARIABLE></DIAG-VARIABLES>"
                + "<PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='BV'>" + notInherited + "</PARENT-REF></PARENT-REFS>"
                + "</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
        return out.stream().filter(l -> l.contains(" A135-1 ")).count();
    }

    @Test
    public void redefinitionOfExcludedDiagCommAndVariableIsReported() throws Exception {
        // EV excludes both S and V from BV and then defines both again, giving one finding for
        // each, 2 in all.
        assertEquals(2, findings("<NOT-INHERITED-DIAG-COMMS><NOT-INHERITED-DIAG-COMM><DIAG-COMM-SNREF SHORT-NAME='S'/></NOT-INHERITED-DIAG-COMM></NOT-INHERITED-DIAG-COMMS>"
                + "<NOT-INHERITED-VARIABLES><NOT-INHERITED-VARIABLE><DIAG-VARIABLE-SNREF SHORT-NAME='V'/></NOT-INHERITED-VARIABLE></NOT-INHERITED-VARIABLES>"));
        // With nothing excluded, EV may define the same names again and nothing is reported.
        assertEquals(0, findings(""));
    }
}
