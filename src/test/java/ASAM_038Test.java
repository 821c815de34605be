/*
 * Tests message A038-1: the PHYSICAL-TYPE of a DTC-DOP must have base data type A_UINT32. dtcDop
 * sets only that base type inside a job spec, so A_INT32 must be reported and A_UINT32 must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_038Test {

    private static String dtcDop(String type) {
        return odx("<MULTIPLE-ECU-JOB-SPEC ID='M'><SHORT-NAME>M</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DTC-DOPS>"
                + "<DTC-DOP ID='T'><SHORT-NAME>T</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/></DTC-DOP>"
                + "</DTC-DOPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>");
    }

    @Test
    public void dtcDopPhysicalTypeOtherThanUint32IsReported() throws Exception {
        List<String> out = check(dtcDop("A_INT32"));
        assertTrue(out.toString(), reports(out, "A038-1"));
        out = check(dtcDop("A_UINT32"));
        assertFalse(out.toString(), reports(out, "A038-1"));
    }
}
