/*
 * Checks rule A118-1: a RESERVED parameter must have both a CODED-VALUE and a DIAG-CODED-TYPE, or
 * neither. request builds request R with one RESERVED parameter for each argument, each an 8-bit
 * field with the argument appended as its content.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_118Test {

    private static final String VALUE = "<CODED-VALUE>0</CODED-VALUE>";
    private static final String TYPE = "<DIAG-CODED-TYPE BASE-DATA-TYPE='A_UINT32' xsi:type='STANDARD-LENGTH-TYPE'>"
            + "<BIT-LENGTH>8</BIT-LENGTH></DIAG-CODED-TYPE>";

    private static String request(String... reserved) {
        String params = "";
        for (String r : reserved) {
            params += "<PARAM xsi:type='RESERVED'><SHORT-NAME>P</SHORT-NAME><BIT-LENGTH>8</BIT-LENGTH>" + r + "</PARAM>";
        }
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><REQUESTS><REQUEST ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><PARAMS>" + params + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT>"
                + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void codedValueAndTypeBothOrNone() throws Exception {
        // Two parameters are built, one with only the value and one with only the type. Each must
        // be reported, so the count is 2.
        List<String> out = check(request(VALUE, TYPE));
        assertEquals(out.toString(), 2, out.stream().filter(l -> l.contains(" A118-1 ")).count());
        // One parameter has both the value and the type, and the other has neither, so there must
        // be no finding.
        out = check(request(VALUE + TYPE, ""));
        assertFalse(out.toString(), reports(out, "A118-1"));
    }
}
