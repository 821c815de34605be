/*
 * Tests rules A011-1 and A011-2 on PHYSICAL-TYPE. DISPLAY-RADIX is expected to be accepted on an
 * unsigned integer and PRECISION on a float, but neither on a signed integer. dops wraps the given
 * DATA-OBJECT-PROP elements in a base variant's data dictionary.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_011Test {

    private static String dops(String physTypes) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + physTypes + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void radixAndPrecisionOnlyForTheirTypes() throws Exception {
        // A single A_INT32 carrying both a HEX radix and a precision must raise both codes.
        List<String> out = check(dops("<DATA-OBJECT-PROP><PHYSICAL-TYPE BASE-DATA-TYPE='A_INT32' DISPLAY-RADIX='HEX'>"
                + "<PRECISION>2</PRECISION></PHYSICAL-TYPE></DATA-OBJECT-PROP>"));
        assertTrue(out.toString(), reports(out, "A011-1"));
        assertTrue(out.toString(), reports(out, "A011-2"));
        // The radix moves to an A_UINT32 DOP and the precision to a separate A_FLOAT32 DOP, so
        // neither code may appear.
        out = check(dops("<DATA-OBJECT-PROP><PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32' DISPLAY-RADIX='HEX'/></DATA-OBJECT-PROP>"
                + "<DATA-OBJECT-PROP><PHYSICAL-TYPE BASE-DATA-TYPE='A_FLOAT32'><PRECISION>2</PRECISION></PHYSICAL-TYPE></DATA-OBJECT-PROP>"));
        assertFalse(out.toString(), reports(out, "A011-1") || reports(out, "A011-2"));
    }
}
