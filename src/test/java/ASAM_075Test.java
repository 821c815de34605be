/*
 * Tests rule A075-1, which flags a typed value in a FLASH whose text does not fit its TYPE;
 * findings counts the findings across IDENT-VALUE, CHECKSUM-RESULT and SECURITY-METHOD.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertEquals;

import java.util.List;

import org.junit.Test;

public class ASAM_075Test {

    private static long findings(String values) throws Exception {
        List<String> out = check(odx("<FLASH ID='F'>" + values + "</FLASH>"));
        return out.stream().filter(l -> l.contains(" A075-1 ")).count();
    }

    @Test
    public void valueThatDoesNotFitItsTypeIsReported() throws Exception {
        // Each of the three values fails in its own way: a negative unsigned number, a byte field
        // with an odd number of hex digits, and one with a non-hex digit; mixed-case hex of even
        // length passes.
        assertEquals(3, findings("<IDENT-VALUE TYPE='A_UINT32'>-5</IDENT-VALUE>"
                + "<CHECKSUM-RESULT TYPE='A_BYTEFIELD'>0A1</CHECKSUM-RESULT>"
                + "<SECURITY-METHOD TYPE='A_BYTEFIELD'>0G</SECURITY-METHOD>"));
        assertEquals(0, findings("<IDENT-VALUE TYPE='A_UINT32'>12</IDENT-VALUE>"
                + "<CHECKSUM-RESULT TYPE='A_BYTEFIELD'>0aF1</CHECKSUM-RESULT>"));
    }
}
