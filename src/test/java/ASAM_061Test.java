/*
 * Tests rule A061-1: a TEXTTABLE compu method over an A_UINT32 coded type is reported unless its
 * physical type is A_UNICODE2STRING.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_061Test {

    /**
     * Only the physical type varies; the category and the coded type stay fixed.
     */
    private static List<String> dop(String phys) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>TEXTTABLE</CATEGORY></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE BASE-DATA-TYPE='A_UINT32'/><PHYSICAL-TYPE BASE-DATA-TYPE='" + phys + "'/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void texttableNeedsUnicodePhysicalType() throws Exception {
        // A numeric physical type is reported even when it equals the coded type.
        List<String> out = dop("A_UINT32");
        assertTrue(out.toString(), reports(out, "A061-1"));
        out = dop("A_UNICODE2STRING");
        assertFalse(out.toString(), reports(out, "A061-1"));
    }
}
