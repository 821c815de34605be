/*
 * Tests rule A138-1: in a TEXTTABLE compu method, two scales with the same text must not have
 * different inverse values. Both scales of the helper show the text "on", and only their inverse
 * values vary.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_138Test {

    private static String texttable(String inverse1, String inverse2) {
        return odx("<COMPARAM-SPEC ID='S'><SHORT-NAME>S</SHORT-NAME><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME>"
                + "<COMPU-METHOD><CATEGORY>TEXTTABLE</CATEGORY><COMPU-INTERNAL-TO-PHYS><COMPU-SCALES>"
                + "<COMPU-SCALE><COMPU-INVERSE-VALUE><V>" + inverse1 + "</V></COMPU-INVERSE-VALUE><COMPU-CONST><VT>on</VT></COMPU-CONST></COMPU-SCALE>"
                + "<COMPU-SCALE><COMPU-INVERSE-VALUE><V>" + inverse2 + "</V></COMPU-INVERSE-VALUE><COMPU-CONST><VT>on</VT></COMPU-CONST></COMPU-SCALE>"
                + "</COMPU-SCALES></COMPU-INTERNAL-TO-PHYS></COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></COMPARAM-SPEC>");
    }

    @Test
    public void sameTextWithDifferentInverseValuesIsReported() throws Exception {
        // The inverse values 0 and 1 differ, so the shared text "on" is reported.
        List<String> out = check(texttable("0", "1"));
        assertTrue(out.toString(), reports(out, "A138-1"));
        // 1 and 1.0 are the same number, so the values must be compared as numbers rather than as
        // strings to pass.
        out = check(texttable("1", "1.0"));
        assertFalse(out.toString(), reports(out, "A138-1"));
    }
}
