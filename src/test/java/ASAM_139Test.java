/*
 * Tests rule A139-1 on logical links: a link that names a functional group must also name a
 * protocol and must not name a base variant. The helper inserts the given refs after the link's
 * physical vehicle link ref.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_139Test {

    private static String link(String refs) {
        return odx("<VEHICLE-INFO-SPEC ID='V'><SHORT-NAME>V</SHORT-NAME><VEHICLE-INFORMATIONS><VEHICLE-INFORMATION><SHORT-NAME>I</SHORT-NAME>"
                + "<LOGICAL-LINKS><LOGICAL-LINK ID='L'><SHORT-NAME>L</SHORT-NAME><PHYSICAL-VEHICLE-LINK-REF ID-REF='P'/>" + refs
                + "</LOGICAL-LINK></LOGICAL-LINKS></VEHICLE-INFORMATION></VEHICLE-INFORMATIONS></VEHICLE-INFO-SPEC>");
    }

    @Test
    public void functionalGroupNeedsProtocolAndNoBaseVariant() throws Exception {
        // A functional group with no protocol is reported.
        List<String> out = check(link("<FUNCTIONAL-GROUP-REF ID-REF='F'/>"));
        assertTrue(out.toString(), reports(out, "A139-1"));
        // The protocol is present, but the base variant next to the functional group is still
        // reported.
        out = check(link("<PROTOCOL-REF ID-REF='P'/><FUNCTIONAL-GROUP-REF ID-REF='F'/><BASE-VARIANT-REF ID-REF='B'/>"));
        assertTrue(out.toString(), reports(out, "A139-1"));
        // Both documents go through one run. The second names a base variant but no functional
        // group, so the rule does not apply to it.
        out = check(link("<PROTOCOL-REF ID-REF='P'/><FUNCTIONAL-GROUP-REF ID-REF='F'/>"),
                link("<PROTOCOL-REF ID-REF='P'/><BASE-VARIANT-REF ID-REF='B'/>"));
        assertFalse(out.toString(), reports(out, "A139-1"));
    }
}
