/*
 * Tests the A052 messages on TAB-INTP compu scales; scales puts the given COMPU-SCALEs under the
 * COMPU-INTERNAL-TO-PHYS of a single DOP.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_052Test {

    private static List<String> scales(String scales) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>TAB-INTP</CATEGORY>"
                + "<COMPU-INTERNAL-TO-PHYS><COMPU-SCALES>" + scales + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS>"
                + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void tabIntpScalesNeedANumericLowerLimitOnly() throws Exception {
        // The first scale has an upper limit and no lower limit, and the second has a lower limit
        // x that is not a number. Together they must raise A052-1, A052-2 and A052-3.
        List<String> out = scales("<COMPU-SCALE><UPPER-LIMIT>1</UPPER-LIMIT></COMPU-SCALE>"
                + "<COMPU-SCALE><LOWER-LIMIT>x</LOWER-LIMIT></COMPU-SCALE>");
        assertTrue(out.toString(), reports(out, "A052-1"));
        assertTrue(out.toString(), reports(out, "A052-2"));
        assertTrue(out.toString(), reports(out, "A052-3"));
        out = scales("<COMPU-SCALE><LOWER-LIMIT>-0.5</LOWER-LIMIT></COMPU-SCALE>");
        // A single scale with only the numeric lower limit -0.5 must raise no A052 message of any
        // number.
        assertFalse(out.toString(), out.toString().contains(" A052-"));
    }
}
