/*
 * Tests rule A064-1 on how many COMPU-SCALEs a compu method has. RAT-FUNC with two scales is
 * reported, while LINEAR with one and SCALE-LINEAR with two pass. The scales are empty elements,
 * so only their count and the category matter.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_064Test {

    private static List<String> compu(String category, String scales) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>" + category + "</CATEGORY>"
                + "<COMPU-INTERNAL-TO-PHYS><COMPU-SCALES>" + scales + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS>"
                + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void linearAndRatFuncHaveOneScale() throws Exception {
        List<String> out = compu("RAT-FUNC", "<COMPU-SCALE/><COMPU-SCALE/>");
        assertTrue(out.toString(), reports(out, "A064-1"));
        out = compu("LINEAR", "<COMPU-SCALE/>");
        assertFalse(out.toString(), reports(out, "A064-1"));
        // SCALE-LINEAR is allowed several scales, so the same two scales that fail under RAT-FUNC
        // pass here.
        out = compu("SCALE-LINEAR", "<COMPU-SCALE/><COMPU-SCALE/>");
        assertFalse(out.toString(), reports(out, "A064-1"));
    }
}
