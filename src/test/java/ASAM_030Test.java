/*
 * Tests message A030-1 on the IS-HIGHLOW-BYTE-ORDER attribute of a coded type inside a
 * MULTIPLE-ECU-JOB-SPEC.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_030Test {

    private static String jobSpec(String attr) {
        return odx("<MULTIPLE-ECU-JOB-SPEC ID='M'><SHORT-NAME>M</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><DIAG-CODED-TYPE BASE-DATA-TYPE='A_UINT32'" + attr + "/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>");
    }

    @Test
    public void highLowByteOrderInJobSpecIsReportedWhateverItsValue() throws Exception {
        List<String> out = check(jobSpec(" IS-HIGHLOW-BYTE-ORDER='false'"));
        assertTrue(out.toString(), reports(out, "A030-1"));
        // With the attribute left out, no A030-1 may appear, so the attribute's mere presence
        // raises the message, even when it is 'false'.
        out = check(jobSpec(""));
        assertFalse(out.toString(), reports(out, "A030-1"));
    }
}
