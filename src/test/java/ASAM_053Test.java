/*
 * Tests message A053-1: a compu method of category COMPUCODE needs a PROG-CODE. compu places the
 * given COMPU-INTERNAL-TO-PHYS inside the method, so an empty one must be reported and one holding
 * an empty PROG-CODE element must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_053Test {

    private static List<String> compu(String toPhys) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>COMPUCODE</CATEGORY>" + toPhys
                + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void compucodeNeedsProgCode() throws Exception {
        List<String> out = compu("<COMPU-INTERNAL-TO-PHYS/>");
        assertTrue(out.toString(), reports(out, "A053-1"));
        out = compu("<COMPU-INTERNAL-TO-PHYS><PROG-CODE/></COMPU-INTERNAL-TO-PHYS>");
        assertFalse(out.toString(), reports(out, "A053-1"));
    }
}
