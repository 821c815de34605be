/*
 * Tests rule A018-1: the same TROUBLE-CODE twice in one DTC-DOP must be reported, whether both
 * DTCs are inline or one is reached by DTC-REF. dtcDops builds a first DTC-DOP holding DTC T1 with
 * code 5, then a second DTC-DOP with the given DTCs.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_018Test {

    private static String dtcDops(String dtcs) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><DTC-DOPS>"
                + "<DTC-DOP><DTCS><DTC ID='T1'><TROUBLE-CODE>5</TROUBLE-CODE></DTC></DTCS></DTC-DOP>"
                + "<DTC-DOP><DTCS>" + dtcs + "</DTCS></DTC-DOP></DTC-DOPS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void troubleCodeTwiceInOneDtcDopIsReported() throws Exception {
        List<String> out = check(dtcDops("<DTC><TROUBLE-CODE>6</TROUBLE-CODE></DTC><DTC><TROUBLE-CODE>6</TROUBLE-CODE></DTC>"));
        // Two inline DTCs with code 6 are expected to produce a finding that names the code as
        // "(6)".
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A018-1 ") && l.contains("(6)")));
        out = check(dtcDops("<DTC><TROUBLE-CODE>5</TROUBLE-CODE></DTC><DTC-REF ID-REF='T1'/>"));
        // The inline code 5 clashes with T1's code through the reference, and the finding names
        // "(DTC-REF)" instead of the code.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A018-1 ") && l.contains("(DTC-REF)")));
        out = check(dtcDops("<DTC><TROUBLE-CODE>6</TROUBLE-CODE></DTC><DTC-REF ID-REF='T1'/>"));
        // A local 6 and the referenced 5 differ, so nothing clashes.
        assertFalse(out.toString(), reports(out, "A018-1"));
    }
}
