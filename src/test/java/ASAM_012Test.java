/*
 * Tests rule A012-1, which should fire when a MIN-MAX-LENGTH-TYPE coded type has MIN-LENGTH above
 * MAX-LENGTH. dop builds one zero-terminated byte-field DOP from the given length elements.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_012Test {

    private static String dop(String lengths) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP><DIAG-CODED-TYPE xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'"
                + " xsi:type='MIN-MAX-LENGTH-TYPE' BASE-DATA-TYPE='A_BYTEFIELD' TERMINATION='ZERO'>" + lengths
                + "</DIAG-CODED-TYPE></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void minLengthAboveMaxLengthIsReported() throws Exception {
        // MAX-LENGTH is written before MIN-LENGTH to show that element order does not matter. Ten
        // above four must be reported, while four and four are accepted, so equal bounds pass.
        List<String> out = check(dop("<MAX-LENGTH>4</MAX-LENGTH><MIN-LENGTH>10</MIN-LENGTH>"));
        assertTrue(out.toString(), reports(out, "A012-1"));
        out = check(dop("<MAX-LENGTH>4</MAX-LENGTH><MIN-LENGTH>4</MIN-LENGTH>"));
        assertFalse(out.toString(), reports(out, "A012-1"));
    }
}
