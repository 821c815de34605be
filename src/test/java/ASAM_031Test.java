/*
 * Tests message A031-1, raised when a param's DOP-REF reaches into a layer that the referring
 * layer does not inherit from. Both times the ECU variant links to D in BV, and only its
 * PARENT-REF changes, from BV2 to BV.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_031Test {

    /**
     * BV owns the DOP D and BV2 owns nothing, so inheriting from BV2 alone leaves D out of reach.
     */
    private static final String BASE = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME><BASE-VARIANTS>"
            + "<BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
            + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC>"
            + "</BASE-VARIANT><BASE-VARIANT ID='BV2'><SHORT-NAME>BV2</SHORT-NAME></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    /** An ECU variant in a second file, inheriting from BV2 or BV, that links to D in BV. */
    private static String ecuVariant(String parent) {
        return odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><ECU-VARIANTS><ECU-VARIANT ID='EV'>"
                + "<SHORT-NAME>EV</SHORT-NAME><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
                + "<PARAM xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME>"
                + "<DOP-REF ID-REF='D' DOCREF='C1' DOCTYPE='CONTAINER'/></PARAM></PARAMS></REQUEST></REQUESTS>"
                + "<PARENT-REFS><PARENT-REF ID-REF='" + parent + "' DOCREF='C1' DOCTYPE='CONTAINER'/></PARENT-REFS>"
                + "</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void linkIntoLayerNotInheritedIsReported() throws Exception {
        // EV inherits from BV2 but links to D in BV, so A031-1 is expected.
        List<String> out = check(BASE, ecuVariant("BV2"));
        assertTrue(out.toString(), reports(out, "A031-1"));
        out = check(BASE, ecuVariant("BV"));
        assertFalse(out.toString(), reports(out, "A031-1"));
    }
}
