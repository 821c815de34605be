/*
 * Tests rule A015-1 on END-OF-PDU-FIELD: a MIN-NUMBER-OF-ITEMS above MAX-NUMBER-OF-ITEMS must be
 * reported. field wraps the given item limits in one field of a base variant's data dictionary.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_015Test {

    private static String field(String items) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><END-OF-PDU-FIELDS>"
                + "<END-OF-PDU-FIELD>" + items
                + "</END-OF-PDU-FIELD></END-OF-PDU-FIELDS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void minItemsAboveMaxItemsIsReported() throws Exception {
        // A minimum of 4 against a maximum of 3 is reported, while 3 and 3 pass, so equal limits
        // are allowed.
        List<String> out = check(field("<MAX-NUMBER-OF-ITEMS>3</MAX-NUMBER-OF-ITEMS><MIN-NUMBER-OF-ITEMS>4</MIN-NUMBER-OF-ITEMS>"));
        assertTrue(out.toString(), reports(out, "A015-1"));
        out = check(field("<MAX-NUMBER-OF-ITEMS>3</MAX-NUMBER-OF-ITEMS><MIN-NUMBER-OF-ITEMS>3</MIN-NUMBER-OF-ITEMS>"));
        assertFalse(out.toString(), reports(out, "A015-1"));
        // Without MAX-NUMBER-OF-ITEMS there is no upper bound to exceed, so a lone minimum must
        // not be reported.
        out = check(field("<MIN-NUMBER-OF-ITEMS>3</MIN-NUMBER-OF-ITEMS>"));
        assertFalse(out.toString(), reports(out, "A015-1"));
    }
}
