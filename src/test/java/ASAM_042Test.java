/*
 * Tests message A042-1: IS-HIGHLOW-BYTE-ORDER on a byte-sequence base type is reported unless the
 * coded type is a LEADING-LENGTH-INFO-TYPE. dop uses the base type as the DOP id, which keeps ids
 * unique when several DOPs share one spec.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_042Test {

    private static String dop(String type, String base, String attr) {
        return "<DATA-OBJECT-PROP ID='" + base + "'><SHORT-NAME>D</SHORT-NAME><DIAG-CODED-TYPE xsi:type='" + type
                + "' BASE-DATA-TYPE='" + base + "'" + attr + "/></DATA-OBJECT-PROP>";
    }

    private static String spec(String dops) {
        return odx("<COMPARAM-SPEC ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<DATA-OBJECT-PROPS>" + dops + "</DATA-OBJECT-PROPS></COMPARAM-SPEC>");
    }

    @Test
    public void highLowByteOrderOnByteSequenceIsReportedUnlessLeadingLength() throws Exception {
        String set = " IS-HIGHLOW-BYTE-ORDER='true'";
        List<String> out = check(spec(dop("STANDARD-LENGTH-TYPE", "A_ASCIISTRING", set)));
        // The message line must contain "A_ASCIISTRING.", which here is both the base type and the
        // DOP id.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A042-1 ") && l.contains("A_ASCIISTRING.")));
        // None of these may be reported: the byte field has a leading length, A_UINT32 is a
        // number, and the UTF-8 string has no byte order set.
        out = check(spec(dop("LEADING-LENGTH-INFO-TYPE", "A_BYTEFIELD", set) + dop("STANDARD-LENGTH-TYPE", "A_UINT32", set)
                + dop("STANDARD-LENGTH-TYPE", "A_UTF8STRING", "")));
        assertFalse(out.toString(), reports(out, "A042-1"));
    }
}
