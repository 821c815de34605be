/*
 * Tests rule A060-1: a LINEAR compu method needs numeric coded and physical types. The DOP is
 * built as in the IDENTICAL tests, with only the category changed.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_060Test {

    private static List<String> dop(String coded, String phys) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>LINEAR</CATEGORY></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE BASE-DATA-TYPE='" + coded + "'/><PHYSICAL-TYPE BASE-DATA-TYPE='" + phys + "'/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void linearNeedsNumericTypes() throws Exception {
        // A non-numeric type on either side is enough: a byte field on the coded side here, and a
        // string on the physical side next.
        List<String> out = dop("A_BYTEFIELD", "A_FLOAT64");
        assertTrue(out.toString(), reports(out, "A060-1"));
        out = dop("A_UINT32", "A_UNICODE2STRING");
        assertTrue(out.toString(), reports(out, "A060-1"));
        out = dop("A_UINT32", "A_FLOAT64");
        assertFalse(out.toString(), reports(out, "A060-1"));
    }
}
