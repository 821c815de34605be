/*
 * Tests rule A145 on the DIAG-CODED-TYPE of float DOPs. Each case builds a COMPARAM-SPEC with one
 * DOP through coded, runs the checker on it, and looks for a message id in the printed lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_145Test {

    /**
     * Returns a full ODX text whose single DOP D has the given xsi:type, BASE-DATA-TYPE and
     * BIT-LENGTH, so each case varies only those three values.
     */
    private static String coded(String type, String dataType, int bits) {
        return odx("<COMPARAM-SPEC ID='S' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>S</SHORT-NAME><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><DIAG-CODED-TYPE xsi:type='" + type + "' BASE-DATA-TYPE='" + dataType
                + "'><BIT-LENGTH>" + bits + "</BIT-LENGTH></DIAG-CODED-TYPE></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></COMPARAM-SPEC>");
    }

    @Test
    public void floatNeedsStandardLengthTypeOfItsBitLength() throws Exception {
        // A 16-bit A_FLOAT32 and a 32-bit one in a LEADING-LENGTH-INFO-TYPE both give A145-1, so
        // the type and the length must both match.
        List<String> out = check(coded("STANDARD-LENGTH-TYPE", "A_FLOAT32", 16));
        assertTrue(out.toString(), reports(out, "A145-1"));
        out = check(coded("LEADING-LENGTH-INFO-TYPE", "A_FLOAT32", 32));
        assertTrue(out.toString(), reports(out, "A145-1"));
        out = check(coded("STANDARD-LENGTH-TYPE", "A_FLOAT64", 32));
        assertTrue(out.toString(), reports(out, "A145-2"));
        // Both files go into one run, and 32 bits for A_FLOAT32 with 64 for A_FLOAT64 gives no
        // finding of either id.
        out = check(coded("STANDARD-LENGTH-TYPE", "A_FLOAT32", 32), coded("STANDARD-LENGTH-TYPE", "A_FLOAT64", 64));
        assertFalse(out.toString(), reports(out, "A145-1") || reports(out, "A145-2"));
    }
}
