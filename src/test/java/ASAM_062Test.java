/*
 * Tests rule A062-1 on the coded type of a TEXTTABLE compu method. The physical type is held at
 * A_UNICODE2STRING, the one the A061 test accepts, so that only the coded type decides.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_062Test {

    private static List<String> dop(String category, String coded) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD><CATEGORY>" + category + "</CATEGORY></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE BASE-DATA-TYPE='" + coded + "'/><PHYSICAL-TYPE BASE-DATA-TYPE='A_UNICODE2STRING'/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void texttableNeedsAnAllowedCodedType() throws Exception {
        // A float coded type is reported, while a byte field is accepted.
        List<String> out = dop("TEXTTABLE", "A_FLOAT32");
        assertTrue(out.toString(), reports(out, "A062-1"));
        out = dop("TEXTTABLE", "A_BYTEFIELD");
        assertFalse(out.toString(), reports(out, "A062-1"));
        // The same float coded type under LINEAR is not judged, so the rule depends on the
        // category.
        out = dop("LINEAR", "A_FLOAT32");
        assertFalse(out.toString(), reports(out, "A062-1"));
    }
}
