/*
 * Tests rule A055-1 by checking two documents together: a container C1 holding a protocol PR and
 * shared data ES, and a second container whose base variant BV imports ES and takes the given
 * layer as its parent. The rule must fire only when the imported layer is also a parent.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_055Test {

    private static final String PARENTS = odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME>"
            + "<PROTOCOLS><PROTOCOL ID='PR'><SHORT-NAME>PR</SHORT-NAME></PROTOCOL></PROTOCOLS>"
            + "<ECU-SHARED-DATAS><ECU-SHARED-DATA ID='ES'><SHORT-NAME>ES</SHORT-NAME></ECU-SHARED-DATA></ECU-SHARED-DATAS>"
            + "</DIAG-LAYER-CONTAINER>");

    /** A base variant in another file that imports ES and inherits from the given layer. */
    private static String baseVariant(String parent) {
        return odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><IMPORT-REFS><IMPORT-REF ID-REF='ES' DOCREF='C1' DOCTYPE='CONTAINER'/>"
                + "</IMPORT-REFS><PARENT-REFS><PARENT-REF ID-REF='" + parent + "' DOCREF='C1' DOCTYPE='CONTAINER'/>"
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void layerImportingItsParentIsReported() throws Exception {
        // ES is both imported and the parent, so A055-1 is expected.
        List<String> out = check(PARENTS, baseVariant("ES"));
        assertTrue(out.toString(), reports(out, "A055-1"));
        // PR is a parent but is not imported, while ES is still imported, so no finding is
        // expected.
        out = check(PARENTS, baseVariant("PR"));
        assertFalse(out.toString(), reports(out, "A055-1"));
    }
}
