/*
 * Tests rule A140-1: the valid internal range of a DOP must be covered by its COMPU-SCALEs or
 * declared not valid. The first run expects exactly one finding for each of the three DOPs. The
 * second run closes each gap and expects none.
 */
import static com.tsystems.checker.OdxRun.*;
import static com.tsystems.odx.V201.DopText.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_140Test {

    @Test
    public void validRangesThatNoCompuScaleCoversAreReported() throws Exception {
        // L covers [0,10] of [0,20], T has points only at 0 and 10, and P covers 0 of [0,1]. Each
        // leaves part of its range open.
        List<String> out = check(inOdx(
                dop("L", "SCALE-LINEAR", "A_UINT32", scale("[0,10]", "0 1"), limits("[0,20]")),
                dop("T", "TAB-INTP", "A_FLOAT64", points("0", "10"), limits("[0,20]")),
                dop("P", "TEXTTABLE", "A_UINT32", "<COMPU-SCALE>" + limits("[0]") + "</COMPU-SCALE>", limits("[0,1]"))));
        assertEquals(out.toString(), 3, out.stream().filter(l -> l.contains(" A140-1 ")).count());
        // L adds [11,14] and declares (14,20] NOT-VALID. For the integer coded type no value lies
        // between 10 and 11. T gets a point at 20, and P a scale for 1.
        out = check(inOdx(
                dop("L", "SCALE-LINEAR", "A_UINT32", scale("[0,10]", "0 1") + scale("[11,14]", "0 1"),
                        limits("[0,20]") + constrs("NOT-VALID", "(14,20]")),
                dop("T", "TAB-INTP", "A_FLOAT64", points("0", "10", "20"), limits("[0,20]")),
                dop("P", "TEXTTABLE", "A_UINT32", "<COMPU-SCALE>" + limits("[0]") + "</COMPU-SCALE><COMPU-SCALE>"
                        + limits("[1]") + "</COMPU-SCALE>", limits("[0,1]"))));
        assertFalse(out.toString(), reports(out, "A140-1"));
    }

    /**
     * Builds one COMPU-SCALE per given point, using that point both as its limits and as its
     * constant value.
     */
    private static String points(String... xs) {
        String s = "";
        for (String x : xs) {
            s += "<COMPU-SCALE>" + limits("[" + x + "]") + "<COMPU-CONST><V>" + x + "</V></COMPU-CONST></COMPU-SCALE>";
        }
        return s;
    }
}
