/*
 * Tests rule A017-1 on DYNAMIC-LENGTH-FIELD, whose DETERMINE-NUMBER-OF-ITEMS DOP must be A_UINT32.
 * field builds DOP D of the given physical type and a field that refers to D by its ID. The test
 * expects A_INT32 to be reported and A_UINT32 not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_017Test {

    private static String field(String type) {
        return odx("<DIAG-LAYER-CONTAINER><BASE-VARIANTS><BASE-VARIANT><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/></DATA-OBJECT-PROP>"
                + "</DATA-OBJECT-PROPS><DYNAMIC-LENGTH-FIELDS><DYNAMIC-LENGTH-FIELD><DETERMINE-NUMBER-OF-ITEMS><DATA-OBJECT-PROP-REF ID-REF='D'/></DETERMINE-NUMBER-OF-ITEMS>"
                + "</DYNAMIC-LENGTH-FIELD></DYNAMIC-LENGTH-FIELDS></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void numberOfItemsDopOtherThanUint32IsReported() throws Exception {
        List<String> out = check(field("A_INT32"));
        assertTrue(out.toString(), reports(out, "A017-1"));
        out = check(field("A_UINT32"));
        assertFalse(out.toString(), reports(out, "A017-1"));
    }
}
