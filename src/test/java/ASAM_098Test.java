/*
 * Checks that a MUX case whose switch key is a Unicode string DOP must have equal lower and upper
 * limits, else A098-1. It also checks that a switch key not pointing at a DOP is skipped without
 * the rule failing.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_098Test {

    private static List<String> mux(String upper) throws Exception {
        // The DOP is A_UNICODE2STRING as both coded and physical type, and the lower limit stays
        // a, so only the upper limit decides the result.
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><DIAG-CODED-TYPE BASE-DATA-TYPE='A_UNICODE2STRING'/>"
                + "<PHYSICAL-TYPE BASE-DATA-TYPE='A_UNICODE2STRING'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS><MUXS>"
                + "<MUX ID='M'><SHORT-NAME>M</SHORT-NAME><SWITCH-KEY><DATA-OBJECT-PROP-REF ID-REF='D'/></SWITCH-KEY>"
                + "<CASES><CASE><SHORT-NAME>K</SHORT-NAME><LOWER-LIMIT>a</LOWER-LIMIT><UPPER-LIMIT>" + upper
                + "</UPPER-LIMIT></CASE></CASES></MUX></MUXS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT>"
                + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void differentLimitsOfAStringCaseAreReported() throws Exception {
        List<String> out = mux("b");
        assertTrue(out.toString(), reports(out, "A098-1"));
        out = mux("a");
        assertFalse(out.toString(), reports(out, "A098-1"));
    }

    @Test
    public void switchKeyOfAnotherTypeIsSkipped() throws Exception {
        // The switch key refers to M, the MUX itself, which has no cases. The checker therefore
        // meets a key target that is not a DOP and must pass over it without printing a failure
        // line.
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><MUXS><MUX ID='M'>"
                + "<SHORT-NAME>M</SHORT-NAME><SWITCH-KEY><DATA-OBJECT-PROP-REF ID-REF='M'/></SWITCH-KEY></MUX></MUXS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
        assertFalse(out.toString(), out.toString().contains("ASAM_098 failed: "));
    }
}
