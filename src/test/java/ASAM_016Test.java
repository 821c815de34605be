/*
 * Tests rule A016-1 on MUX cases: a LOWER-LIMIT above the UPPER-LIMIT must be reported, with the
 * limits compared according to the switch key's base type. mux builds one data dictionary holding
 * a DOP of the given type and a MUX keyed on that DOP. findings places the dictionaries in one
 * base variant and counts the output lines that contain " A016-1 ".
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import org.junit.Test;

public class ASAM_016Test {

    /**
     * Supplies the DOP IDs D1, D2 and so on, so every mux call gets its own ID. The counter keeps
     * growing across calls and tests, which only matters in that the IDs stay distinct.
     */
    private static int n;

    private static String mux(String type, String lower, String upper) {
        n++;
        return "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D" + n + "'><PHYSICAL-TYPE BASE-DATA-TYPE='" + type
                + "'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><MUXS><MUX><SWITCH-KEY><DATA-OBJECT-PROP-REF ID-REF='D" + n + "'/></SWITCH-KEY><CASES><CASE>"
                + "<LOWER-LIMIT>" + lower + "</LOWER-LIMIT><UPPER-LIMIT>" + upper + "</UPPER-LIMIT></CASE></CASES></MUX></MUXS></DIAG-DATA-DICTIONARY-SPEC>";
    }

    private static long findings(String muxs) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT>" + muxs
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")).stream().filter(l -> l.contains(" A016-1 ")).count();
    }

    @Test
    public void lowerLimitAboveUpperLimitIsReportedPerType() throws Exception {
        // Each case is reversed under its own type: 5 over 3 as integers, 2.5 over 1e0 as floats,
        // "b" over "a" as text and 1F over 0A as bytes. Together with -1 against 2 under A_UINT32,
        // exactly five findings are expected.
        assertEquals(5, findings(mux("A_INT32", "5", "3") + mux("A_UINT32", "-1", "2") + mux("A_FLOAT64", "2.5", "1e0")
                + mux("A_UNICODE2STRING", "b", "a") + mux("A_BYTEFIELD", "1F", "0A")));
        // Correctly ordered pairs give no findings; 1e0 below 2.5 shows that exponent notation is
        // compared by value.
        assertEquals(0, findings(mux("A_INT32", "-3", "-1") + mux("A_FLOAT64", "1e0", "2.5") + mux("A_UNICODE2STRING", "a", "b")
                + mux("A_BYTEFIELD", "0A", "1F")));
    }
}
