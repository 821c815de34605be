/*
 * Tests rule A020-1: a second ALL-VALUE environment data in one ENV-DATA-DESC must be reported,
 * counting one reached by ENV-DATA-REF. desc builds a first description holding E1 with ALL-VALUE,
 * then a second description with the given entries.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_020Test {

    private static String desc(String envDatas) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><ENV-DATA-DESCS>"
                + "<ENV-DATA-DESC><ENV-DATAS><ENV-DATA ID='E1'><ALL-VALUE/></ENV-DATA></ENV-DATAS></ENV-DATA-DESC>"
                + "<ENV-DATA-DESC><ENV-DATAS>" + envDatas + "</ENV-DATAS></ENV-DATA-DESC>"
                + "</ENV-DATA-DESCS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void secondAllValueInOneEnvDataDescIsReported() throws Exception {
        List<String> out = check(desc("<ENV-DATA-REF ID-REF='E1'/><ENV-DATA><ALL-VALUE/></ENV-DATA>"));
        assertTrue(out.toString(), reports(out, "A020-1"));
        // The reference to E1 plus one entry without ALL-VALUE leaves a single ALL-VALUE, so there
        // is no finding.
        out = check(desc("<ENV-DATA-REF ID-REF='E1'/><ENV-DATA/>"));
        assertFalse(out.toString(), reports(out, "A020-1"));
    }
}
