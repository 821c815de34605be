/*
 * Checks that a MUX case limit must be readable as the physical type of the switch key DOP, else
 * A097-1. It covers integer, float and byte-field types.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class ASAM_097Test {

    /** A MUX whose switch key DOP has the physical type and whose one CASE runs from 1 to upper. */
    private static boolean reported(String type, String upper) throws Exception {
        return reports(check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS><MUXS><MUX ID='M'><SHORT-NAME>M</SHORT-NAME><SWITCH-KEY>"
                + "<DATA-OBJECT-PROP-REF ID-REF='D'/></SWITCH-KEY><CASES><CASE><SHORT-NAME>K</SHORT-NAME>"
                + "<LOWER-LIMIT>1</LOWER-LIMIT><UPPER-LIMIT>" + upper + "</UPPER-LIMIT></CASE></CASES></MUX></MUXS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>")), "A097-1");
    }

    @Test
    public void limitNotOfTheSwitchKeyTypeIsReported() throws Exception {
        // Each failing case pairs a type with a limit it cannot read: 1.5 is not an integer, x is
        // not a number, and G is not a hex digit.
        assertTrue("int", reported("A_INT32", "1.5"));
        assertTrue("float", reported("A_FLOAT64", "x"));
        assertTrue("bytefield", reported("A_BYTEFIELD", "0G"));
        // The three passing cases are joined in one assertFalse with no message, so a failure does
        // not say which type produced a report.
        assertFalse(reported("A_UINT32", "7") || reported("A_FLOAT32", "1.5") || reported("A_BYTEFIELD", "0F"));
    }
}
