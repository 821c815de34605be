/*
 * Tests rules A027-1 and A027-2 on LOGICAL-LINKs. Leaving out the PROTOCOL-REF is reported when
 * the base variant inherits more than one protocol. A PROTOCOL-REF is reported when the base
 * variant does not inherit that protocol. link builds a vehicle spec with one logical link to the
 * given base variant, adding the protocol ref only when protocol is not null.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_027Test {

    /** BV2 inherits P1 and P2 (P2 through FG), BV1 P1 only; P3 is outside both hierarchies. */
    private static final String LAYERS = odx("<DIAG-LAYER-CONTAINER><SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P1'/>"
            + "<PROTOCOL ID='P2'/><PROTOCOL ID='P3'/></PROTOCOLS><FUNCTIONAL-GROUPS><FUNCTIONAL-GROUP ID='FG'><PARENT-REFS>"
            + "<PARENT-REF ID-REF='P2'/></PARENT-REFS></FUNCTIONAL-GROUP></FUNCTIONAL-GROUPS><BASE-VARIANTS><BASE-VARIANT ID='BV1'>"
            + "<PARENT-REFS><PARENT-REF ID-REF='P1'/></PARENT-REFS></BASE-VARIANT><BASE-VARIANT ID='BV2'><PARENT-REFS>"
            + "<PARENT-REF ID-REF='P1'/><PARENT-REF ID-REF='FG'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    private static List<String> link(String protocol, String layer) throws Exception {
        return check(LAYERS, odx("<VEHICLE-INFO-SPEC><VEHICLE-INFORMATIONS><VEHICLE-INFORMATION><LOGICAL-LINKS><LOGICAL-LINK>"
                + (protocol == null ? "" : "<PROTOCOL-REF ID-REF='" + protocol + "' DOCREF='C'/>") + "<BASE-VARIANT-REF ID-REF='"
                + layer + "' DOCREF='C'/></LOGICAL-LINK></LOGICAL-LINKS></VEHICLE-INFORMATION></VEHICLE-INFORMATIONS></VEHICLE-INFO-SPEC>"));
    }

    @Test
    public void ambiguousOrForeignProtocolIsReported() throws Exception {
        // BV2 inherits both P1 and P2, so leaving out the ref is ambiguous and raises A027-1. P3
        // lies outside BV2's hierarchy and raises A027-2.
        List<String> out = link(null, "BV2");
        assertTrue(out.toString(), reports(out, "A027-1"));
        out = link("P3", "BV2");
        assertTrue(out.toString(), reports(out, "A027-2"));
        // The findings of both passing cases are merged into one list, so a single assertion
        // covers P2 named for BV2 and the ref left out for BV1, which inherits only P1.
        out = link("P2", "BV2");
        out.addAll(link(null, "BV1"));
        assertFalse(out.toString(), reports(out, "A027-1") || reports(out, "A027-2"));
    }
}
