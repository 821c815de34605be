/*
 * Tests rule A021-1: the same DTC-VALUE twice in one ENV-DATA-DESC must be reported, also when one
 * of them comes through ENV-DATA-REF. desc builds a first description holding E1 with value 7,
 * then a second description with the given entries.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_021Test {

    private static String desc(String envDatas) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><ENV-DATA-DESCS>"
                + "<ENV-DATA-DESC><ENV-DATAS><ENV-DATA ID='E1'><DTC-VALUES><DTC-VALUE>7</DTC-VALUE></DTC-VALUES></ENV-DATA></ENV-DATAS>"
                + "</ENV-DATA-DESC><ENV-DATA-DESC><ENV-DATAS>" + envDatas + "</ENV-DATAS></ENV-DATA-DESC>"
                + "</ENV-DATA-DESCS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    private static String values(String... v) {
        // Joining with a closing and an opening tag puts each string in its own DTC-VALUE, so
        // values("8", "8") yields two elements with 8 in one ENV-DATA.
        return "<ENV-DATA><DTC-VALUES><DTC-VALUE>" + String.join("</DTC-VALUE><DTC-VALUE>", v) + "</DTC-VALUE></DTC-VALUES></ENV-DATA>";
    }

    @Test
    public void dtcValueTwiceInOneEnvDataDescIsReported() throws Exception {
        List<String> out = check(desc(values("8", "8")));
        // The duplicated inline value is expected to be named as "(8)" in the finding.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A021-1 ") && l.contains("(8)")));
        out = check(desc(values("7") + "<ENV-DATA-REF ID-REF='E1'/>"));
        // The local 7 clashes with E1's 7 through the reference, and the finding names
        // "(ENV-DATA-REF)".
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A021-1 ") && l.contains("(ENV-DATA-REF)")));
        out = check(desc(values("8") + "<ENV-DATA-REF ID-REF='E1'/>"));
        assertFalse(out.toString(), reports(out, "A021-1"));
    }
}
