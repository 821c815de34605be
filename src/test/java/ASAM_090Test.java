/*
 * Checks where a TABLE-ENTRY param may sit. Inside a structure that some table row refers to by
 * STRUCTURE-REF it passes, otherwise it gives A090-1, and placed directly in a request it gives
 * A090-2. One helper varies the row's structure reference and the request's params; a second test
 * drops tables altogether.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_090Test {

    /**
     * The same entry markup is used in the structure and, in one case, in the request, so one
     * definition is tested in both places. Both copies refer to row R.
     */
    private static final String ENTRY = "<PARAM xsi:type='TABLE-ENTRY'><SHORT-NAME>E</SHORT-NAME><TABLE-ROW-REF ID-REF='R'/></PARAM>";

    /** Structure S holds a TABLE-ENTRY; row R refers to the structure given, request Q holds the params given. */
    private static List<String> layer(String rowStructure, String requestParams) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME><PARAMS>" + ENTRY
                + "</PARAMS></STRUCTURE></STRUCTURES><TABLES><TABLE ID='T'><SHORT-NAME>T</SHORT-NAME><TABLE-ROW ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><STRUCTURE-REF ID-REF='" + rowStructure + "'/></TABLE-ROW></TABLE></TABLES>"
                + "</DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='Q'><SHORT-NAME>Q</SHORT-NAME><PARAMS>"
                + requestParams + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void tableEntryOutsideARowStructureIsReported() throws Exception {
        // Row R points at X, which names no structure, so no row references S and its entry must
        // give A090-1.
        List<String> out = layer("X", "");
        assertTrue(out.toString(), reports(out, "A090-1"));
        // Here row R references S, so the structure's entry passes, while the copy placed directly
        // in request Q must give A090-2.
        out = layer("S", ENTRY);
        assertTrue(out.toString(), reports(out, "A090-2"));
        assertFalse(out.toString(), reports(out, "A090-1"));
        out = layer("S", "");
        assertFalse(out.toString(), reports(out, "A090-2"));
    }

    @Test
    public void structureInADocumentWithoutStructureRefsIsReported() throws Exception {
        // With no table, and so no STRUCTURE-REF anywhere in the document, the structure's entry
        // must still be reported rather than the check being skipped.
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME><PARAMS>" + ENTRY
                + "</PARAMS></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), reports(out, "A090-1"));
    }
}
