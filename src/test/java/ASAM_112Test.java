/*
 * Checks rule A112-1: a data object property whose physical type is not numeric must not use a
 * unit that carries a factor or an offset. findings builds a comparam spec with two DOPs of the
 * given type, D1 on unit U1, which has a factor, and D2 on unit U2, which has an offset, and then
 * counts the A112-1 lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_112Test {

    /**
     * Every DOP built here has an IDENTICAL compu method and an empty coded type, so only the
     * physical base data type and the unit reference differ between them.
     */
    private static String dop(String id, String type, String unit) {
        return "<DATA-OBJECT-PROP ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY>"
                + "</COMPU-METHOD><DIAG-CODED-TYPE/><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/><UNIT-REF ID-REF='" + unit
                + "'/></DATA-OBJECT-PROP>";
    }

    private static long findings(String type) throws Exception {
        List<String> out = check(odx("<COMPARAM-SPEC ID='C'><SHORT-NAME>C</SHORT-NAME><DATA-OBJECT-PROPS>" + dop("D1", type, "U1")
                + dop("D2", type, "U2") + "</DATA-OBJECT-PROPS><UNIT-SPEC><UNITS><UNIT ID='U1'><SHORT-NAME>U1</SHORT-NAME>"
                + "<DISPLAY-NAME>u</DISPLAY-NAME><FACTOR-SI-TO-UNIT>2</FACTOR-SI-TO-UNIT></UNIT><UNIT ID='U2'><SHORT-NAME>U2</SHORT-NAME>"
                + "<DISPLAY-NAME>u</DISPLAY-NAME><OFFSET-SI-TO-UNIT>1</OFFSET-SI-TO-UNIT></UNIT></UNITS></UNIT-SPEC></COMPARAM-SPEC>"));
        return out.stream().filter(l -> l.contains(" A112-1 ")).count();
    }

    @Test
    public void nonNumericTypeWithFactorOrOffsetUnitIsReported() throws Exception {
        // A_BYTEFIELD must give one finding per DOP, two in all, while A_FLOAT64 must give none
        // with either unit.
        assertEquals(2, findings("A_BYTEFIELD"));
        assertEquals(0, findings("A_FLOAT64"));
    }
}
