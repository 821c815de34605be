/*
 * Tests rule A128-1 on SYSTEM parameters: a request parameter whose SYSPARAM value is not in the
 * accepted list is reported. The helper puts the given value into a request of base variant B.
 * Then WEEKDAY must be reported and WEEK must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_128Test {

    private static String system(String sysparam) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME>"
                + "<PARAMS><PARAM xsi:type='SYSTEM' SYSPARAM='" + sysparam + "'><SHORT-NAME>P</SHORT-NAME><DOP-REF ID-REF='D'/></PARAM>"
                + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void sysparamOutsideTheListIsReported() throws Exception {
        // WEEKDAY begins with the accepted WEEK, so only a comparison of the whole value reports
        // it.
        List<String> out = check(system("WEEKDAY"));
        assertTrue(out.toString(), reports(out, "A128-1"));
        out = check(system("WEEK"));
        assertFalse(out.toString(), reports(out, "A128-1"));
    }
}
