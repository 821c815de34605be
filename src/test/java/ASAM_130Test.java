/*
 * Tests rule A130 on the COMPU-SCALE limits of a compu method inside a COMPARAM-SPEC. A130-1
 * reports a scale with no LOWER-LIMIT. A130-2 reports an OPEN lower limit with no UPPER-LIMIT. The
 * helper builds one DOP with the given category and scales.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_130Test {

    private static String method(String category, String scales) {
        return odx("<COMPARAM-SPEC ID='S'><SHORT-NAME>S</SHORT-NAME><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME>"
                + "<COMPU-METHOD><CATEGORY>" + category + "</CATEGORY><COMPU-INTERNAL-TO-PHYS><COMPU-SCALES>" + scales
                + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS></COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></COMPARAM-SPEC>");
    }

    @Test
    public void missingLowerLimitAndOpenLowerLimitWithoutUpperAreReported() throws Exception {
        // A scale with only an upper limit lacks a lower limit, so only A130-1 is expected.
        List<String> out = check(method("TAB-INTP", "<COMPU-SCALE><UPPER-LIMIT>5</UPPER-LIMIT></COMPU-SCALE>"));
        assertTrue(out.toString(), reports(out, "A130-1"));
        assertFalse(out.toString(), reports(out, "A130-2"));
        // An open lower limit 0 with no upper limit is the A130-2 case. A lower limit is present,
        // so A130-1 must not appear.
        out = check(method("TAB-INTP", "<COMPU-SCALE><LOWER-LIMIT INTERVAL-TYPE='OPEN'>0</LOWER-LIMIT></COMPU-SCALE>"));
        assertTrue(out.toString(), reports(out, "A130-2"));
        assertFalse(out.toString(), reports(out, "A130-1"));
    }

    @Test
    public void closedLowerLimitAndLinearMethodPass() throws Exception {
        // The two documents go through one run: a closed lower limit under TAB-INTP, and a LINEAR
        // method whose scale lacks a lower limit, which the rule must pass over.
        List<String> out = check(method("TAB-INTP", "<COMPU-SCALE><LOWER-LIMIT>0</LOWER-LIMIT></COMPU-SCALE>"),
                method("LINEAR", "<COMPU-SCALE><UPPER-LIMIT>5</UPPER-LIMIT></COMPU-SCALE>"));
        // The output must also not contain "ASAM_130 failed", so the rule has to get through both
        // methods without producing that line.
        assertFalse(out.toString(), reports(out, "A130-1") || reports(out, "A130-2") || out.toString().contains("ASAM_130 failed"));
    }
}
