/*
 * Checks that each row a table references has a KEY readable as the physical type of the table's
 * key DOP, here A_UINT32, and reports A086-1 otherwise. Table T has no rows of its own; it reaches
 * row R of table U through TABLE-ROW-REF.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_086Test {

    private static String table(String key) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'>"
                + "<SHORT-NAME>D</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32'/></DATA-OBJECT-PROP>"
                + "</DATA-OBJECT-PROPS><TABLES><TABLE ID='T'><SHORT-NAME>T</SHORT-NAME><KEY-DOP-REF ID-REF='D'/>"
                + "<TABLE-ROW-REF ID-REF='R'/></TABLE><TABLE ID='U'><SHORT-NAME>U</SHORT-NAME><TABLE-ROW ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><KEY>" + key + "</KEY></TABLE-ROW></TABLE></TABLES>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void keyNotOfTheKeyDopTypeIsReported() throws Exception {
        // -1 cannot be an unsigned 32-bit value, so it must be reported, while 7 fits.
        List<String> out = check(table("-1"));
        assertTrue(out.toString(), reports(out, "A086-1"));
        out = check(table("7"));
        assertFalse(out.toString(), reports(out, "A086-1"));
    }

    @Test
    public void unresolvedRowRefIsSkippedAndTheOtherRowsChecked() throws Exception {
        // The unresolved reference X is placed before R. The checker must pass over it, still
        // report R's bad key, and not fail the rule.
        List<String> out = check(table("-1").replace("<TABLE-ROW-REF ID-REF='R'/>", "<TABLE-ROW-REF ID-REF='X'/><TABLE-ROW-REF ID-REF='R'/>"));
        assertTrue(out.toString(), reports(out, "A086-1") && !out.toString().contains("ASAM_086 failed"));
    }
}
