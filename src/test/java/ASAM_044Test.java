/*
 * Tests message A044-1: the DOP that a MUX's SWITCH-KEY references must have a
 * STANDARD-LENGTH-TYPE coded type. mux varies only the xsi:type of key DOP K, so
 * MIN-MAX-LENGTH-TYPE must be reported and STANDARD-LENGTH-TYPE must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_044Test {

    private static String mux(String codedType) {
        // The MUX defines neither CASES nor a DEFAULT-CASE, and the assertions look only at
        // A044-1.
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='K'>"
                + "<SHORT-NAME>K</SHORT-NAME><DIAG-CODED-TYPE xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' "
                + "xsi:type='" + codedType + "' BASE-DATA-TYPE='A_UINT32'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "<MUXS><MUX ID='M'><SHORT-NAME>M</SHORT-NAME><BYTE-POSITION>0</BYTE-POSITION><SWITCH-KEY>"
                + "<BYTE-POSITION>0</BYTE-POSITION><DATA-OBJECT-PROP-REF ID-REF='K'/></SWITCH-KEY></MUX></MUXS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void switchKeyDopWithoutStandardLengthIsReported() throws Exception {
        List<String> out = check(mux("MIN-MAX-LENGTH-TYPE"));
        assertTrue(out.toString(), reports(out, "A044-1"));
        out = check(mux("STANDARD-LENGTH-TYPE"));
        assertFalse(out.toString(), reports(out, "A044-1"));
    }
}
