/*
 * Checks rule A124: a VALUE parameter's physical default value must convert into the DOP's
 * internal range (A124-1) and must be readable as a physical value at all (A124-2). check124 puts
 * DOP D and request R, with its VALUE parameter v, in ECU shared data, where no service uses the
 * request.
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

public class ASAM_124Test {

    /** An unreferenced request whose VALUE has the default value, over a DOP phys = 2 * coded, coded in [0,10]. */
    static List<String> check124(String defaultValue) throws Exception {
        return check124(dop("D", "LINEAR", "A_UINT32", scale("(,)", "0 2"), limits("[0,10]")), defaultValue);
    }

    /**
     * Takes the DOP text directly, so a test can vary its category, type or limits.
     */
    static List<String> check124(String dop, String defaultValue) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><ECU-SHARED-DATAS><ECU-SHARED-DATA ID='E'><SHORT-NAME>E</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>" + dop
                + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>v</SHORT-NAME>"
                + "<PHYSICAL-DEFAULT-VALUE>" + defaultValue + "</PHYSICAL-DEFAULT-VALUE><DOP-SNREF SHORT-NAME='D'/></PARAM>"
                + "</PARAMS></REQUEST></REQUESTS></ECU-SHARED-DATA></ECU-SHARED-DATAS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void defaultValueMustMapIntoTheInternalRange() throws Exception {
        // 40 maps back to coded 20, which is outside [0,10]. 20 maps back to 10, the upper limit,
        // which is inside. abc cannot be read as a number.
        List<String> out = check124("40");
        assertEquals(out.toString(), true, reports(out, "A124-1"));
        out = check124("abc");
        assertEquals(out.toString(), true, reports(out, "A124-2"));
        out = check124("20");
        assertEquals(out.toString(), false, reports(out, "A124-1") || reports(out, "A124-2"));
    }

    @Test
    public void missingLimitIsWhatTheCodedTypeHolds() throws Exception {
        // An IDENTICAL DOP is built with no scale and no limits, and its text >32< is replaced by
        // >8<, so the range is what 8 unsigned bits hold, 0 to 255.
        String uint8 = dop("D", "IDENTICAL", "A_UINT32", null, null).replace(">32<", ">8<");
        // 300 is above 255 and must be reported, while 255 is the top value and must pass.
        List<String> out = check124(uint8, "300");
        assertEquals(out.toString(), true, reports(out, "A124-1"));
        out = check124(uint8, "255");
        assertEquals(out.toString(), false, reports(out, "A124-1"));
        // Only a lower limit of 100 is given, and the width shrinks to 4 bits for a signed type,
        // so the open upper end is what 4 signed bits hold and 300 lies above it.
        out = check124(dop("D", "IDENTICAL", "A_INT32", null, limits("[100,]")).replace(">32<", ">4<"), "300");
        assertEquals(out.toString(), true, reports(out, "A124-1"));
    }
}
