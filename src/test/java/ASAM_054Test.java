/*
 * Tests message A054-1: a unit that gives only some of FACTOR-SI-TO-UNIT, OFFSET-SI-TO-UNIT and
 * PHYSICAL-DIMENSION-REF is reported. unit appends the given elements after the display name.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_054Test {

    private static List<String> unit(String content) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><UNIT-SPEC><UNITS>"
                + "<UNIT ID='u'><SHORT-NAME>u</SHORT-NAME><DISPLAY-NAME>u</DISPLAY-NAME>" + content
                + "</UNIT></UNITS></UNIT-SPEC></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void unitIsReportedOnlyWhenPartlyDefined() throws Exception {
        // A factor with no offset and no dimension counts as partly defined.
        List<String> out = unit("<FACTOR-SI-TO-UNIT>1</FACTOR-SI-TO-UNIT>");
        assertTrue(out.toString(), reports(out, "A054-1"));
        out = unit("<FACTOR-SI-TO-UNIT>1</FACTOR-SI-TO-UNIT><OFFSET-SI-TO-UNIT>0</OFFSET-SI-TO-UNIT>"
                + "<PHYSICAL-DIMENSION-REF ID-REF='p'/>");
        assertFalse(out.toString(), reports(out, "A054-1"));
        // With none of the three given, the unit is not partly defined, so A054-1 must stay
        // absent.
        out = unit("");
        assertFalse(out.toString(), reports(out, "A054-1"));
    }
}
