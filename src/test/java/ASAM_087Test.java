/*
 * Checks that a TABLE-KEY reached from a response must not link to a table row (A087-1). The
 * structure holding the key is defined in protocol P. Base variant B reaches it only by short name
 * through its parent reference, so the checker has to resolve DOP-SNREF across inherited layers to
 * find the key.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_087Test {

    /** The response of B reaches, by DOP-SNREF, structure ST inherited from P, whose TABLE-KEY has the link given. */
    private static List<String> layers(String keyLink) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<STRUCTURES><STRUCTURE ID='ST'><SHORT-NAME>ST</SHORT-NAME><PARAMS><PARAM xsi:type='TABLE-KEY' ID='K'>"
                + "<SHORT-NAME>K</SHORT-NAME>" + keyLink + "</PARAM></PARAMS></STRUCTURE></STRUCTURES><TABLES>"
                + "<TABLE ID='T'><SHORT-NAME>T</SHORT-NAME><TABLE-ROW ID='R'><SHORT-NAME>R</SHORT-NAME></TABLE-ROW></TABLE>"
                + "</TABLES></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><POS-RESPONSES><POS-RESPONSE ID='PR'><SHORT-NAME>PR</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>V</SHORT-NAME><DOP-SNREF SHORT-NAME='ST'/></PARAM></PARAMS>"
                + "</POS-RESPONSE></POS-RESPONSES><PARENT-REFS><PARENT-REF ID-REF='P'/></PARENT-REFS></BASE-VARIANT>"
                + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void tableKeyInAResponseReferencingARowIsReported() throws Exception {
        // With a TABLE-ROW-REF to R the key is reported. Swapping in a TABLE-REF to table T makes
        // the same structure pass.
        List<String> out = layers("<TABLE-ROW-REF ID-REF='R'/>");
        assertTrue(out.toString(), reports(out, "A087-1"));
        out = layers("<TABLE-REF ID-REF='T'/>");
        assertFalse(out.toString(), reports(out, "A087-1"));
    }
}
