/*
 * Tests rule A157: DOCREF and DOCTYPE of an IMPORT-REF must be given together or not at all.
 */
import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_157Test {

    /**
     * The attributes are pasted into the IMPORT-REF element as they stand, so each case passes
     * them with their quotes.
     */
    static List<String> check157(String linkAttributes) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><IMPORT-REFS><IMPORT-REF ID-REF='X' " + linkAttributes + "/></IMPORT-REFS>"
                + "</BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void docrefAndDoctypeComeTogether() throws Exception {
        // Either attribute alone is reported, and both together are not.
        assertEquals(true, reports(check157("DOCREF='D'"), "A157-1"));
        assertEquals(true, reports(check157("DOCTYPE='LAYER'"), "A157-1"));
        assertEquals(false, reports(check157("DOCREF='D' DOCTYPE='LAYER'"), "A157-1"));
    }
}
