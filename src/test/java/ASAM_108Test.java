/*
 * Checks rule A108-1: DYNAMIC and MATCHING-REQUEST-PARAM parameters are allowed in a positive
 * response but not in a request. The same two parameters are placed in each kind of message and
 * the findings are compared.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_108Test {

    /**
     * The shared PARAMS text holds one DYNAMIC and one MATCHING-REQUEST-PARAM parameter. It can
     * use xsi:type without declaring the namespace because the container built by layer declares
     * it.
     */
    private static final String PARAMS = "<PARAMS><PARAM xsi:type='DYNAMIC'><SHORT-NAME>P1</SHORT-NAME></PARAM>"
            + "<PARAM xsi:type='MATCHING-REQUEST-PARAM'><SHORT-NAME>P2</SHORT-NAME><REQUEST-BYTE-POS>0</REQUEST-BYTE-POS>"
            + "<BYTE-LENGTH>1</BYTE-LENGTH></PARAM></PARAMS>";

    private static String layer(String content) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME>" + content
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void dynamicAndMatchingRequestParamOnlyInResponse() throws Exception {
        List<String> out = check(layer("<REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME>" + PARAMS + "</REQUEST></REQUESTS>"));
        // Exactly two findings are required, one per parameter, so a checker that reports the
        // request once, or a parameter twice, fails. The code is matched with spaces around it so
        // that longer codes starting with A108-1 are not counted.
        assertEquals(out.toString(), 2, out.stream().filter(l -> l.contains(" A108-1 ")).count());
        out = check(layer("<POS-RESPONSES><POS-RESPONSE ID='R'><SHORT-NAME>R</SHORT-NAME>" + PARAMS
                + "</POS-RESPONSE></POS-RESPONSES>"));
        assertFalse(out.toString(), reports(out, "A108-1"));
    }
}
