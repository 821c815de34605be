/*
 * Tests rule A126 on the constant value of a PHYS-CONST parameter, which must convert back into
 * the coded range of its DOP. Each case builds one container holding request R, which no service
 * references. The request's parameter v names DOP D by short name. The test runs the checker and
 * looks for A126-1 (value outside the range) or A126-2 (value that cannot be read) in the output
 * lines.
 */
import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static com.tsystems.odx.V201.DopText.dop;
import static com.tsystems.odx.V201.DopText.limits;
import static com.tsystems.odx.V201.DopText.scale;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_126Test {

    /** An unreferenced request whose PHYS-CONST has the value, over a DOP phys = 2 * coded, coded in [0,10]. */
    static List<String> check126(String defaultValue) throws Exception {
        return check126(dop("D", "LINEAR", "A_UINT32", scale("(,)", "0 2"), limits("[0,10]")), defaultValue);
    }

    static List<String> check126(String dop, String defaultValue) throws Exception {
        // The DOP markup and the value are spliced into the XML as given, so a caller can supply
        // any DOP, including the float one in the second test.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><ECU-SHARED-DATAS><ECU-SHARED-DATA ID='E'><SHORT-NAME>E</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>" + dop
                + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><PARAMS><PARAM xsi:type='PHYS-CONST'><SHORT-NAME>v</SHORT-NAME>"
                + "<PHYS-CONSTANT-VALUE>" + defaultValue + "</PHYS-CONSTANT-VALUE><DOP-SNREF SHORT-NAME='D'/></PARAM>"
                + "</PARAMS></REQUEST></REQUESTS></ECU-SHARED-DATA></ECU-SHARED-DATAS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void constantValueMustMapIntoTheInternalRange() throws Exception {
        // 40 / 2 gives a coded value of 20, which lies above the upper limit 10, so A126-1 must
        // appear.
        List<String> out = check126("40");
        assertEquals(out.toString(), true, reports(out, "A126-1"));
        // "abc" is not a number at all, so the second finding, A126-2, is expected instead.
        out = check126("abc");
        assertEquals(out.toString(), true, reports(out, "A126-2"));
        // 20 / 2 gives 10, exactly the closed upper limit, so neither finding may appear.
        out = check126("20");
        assertEquals(out.toString(), false, reports(out, "A126-1") || reports(out, "A126-2"));
    }

    @Test
    public void float32LimitIsReadAtFloat32Precision() throws Exception {
        // The replace rewrites every A_FLOAT64 in the generated DOP text to A_FLOAT32, so no
        // 64-bit type remains in it.
        String dop = dop("D", "IDENTICAL", "A_FLOAT32", null, limits("[,0.1]")).replace("A_FLOAT64", "A_FLOAT32");
        List<String> out = check126(dop, "0.1");
        // The value 0.1 equals the limit 0.1, so if both are read at float32 precision they match
        // and no A126-1 may appear.
        assertEquals(out.toString(), false, reports(out, "A126-1"));
    }
}
