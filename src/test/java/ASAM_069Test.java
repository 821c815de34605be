/*
 * Tests rule A069-1, which flags IDENT-VALUEs of one EXPECTED-IDENT that do not share a single
 * TYPE; idents builds a FLASH holding one such ident with two values of the given types.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_069Test {

    private static String idents(String type1, String type2) {
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><SESSIONS><SESSION ID='S'><EXPECTED-IDENTS>"
                + "<EXPECTED-IDENT ID='I'><IDENT-VALUES><IDENT-VALUE TYPE='" + type1 + "'>1</IDENT-VALUE>"
                + "<IDENT-VALUE TYPE='" + type2 + "'>2</IDENT-VALUE></IDENT-VALUES></EXPECTED-IDENT>"
                + "</EXPECTED-IDENTS></SESSION></SESSIONS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void identValueOfAnotherTypeIsReported() throws Exception {
        // A number and a string in one ident differ in type, while two A_UINT32 values agree.
        List<String> out = check(idents("A_UINT32", "A_ASCIISTRING"));
        assertTrue(out.toString(), reports(out, "A069-1"));
        out = check(idents("A_UINT32", "A_UINT32"));
        assertFalse(out.toString(), reports(out, "A069-1"));
    }
}
