/*
 * Checks the sizes of session checksums. Zero must give A080-1 and a value beyond the int range
 * must give A080-2, while a small positive size gives neither.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_080Test {

    private static String checksum(String size) {
        return "<CHECKSUM><SOURCE-START-ADDRESS>00</SOURCE-START-ADDRESS><UNCOMPRESSED-SIZE>" + size + "</UNCOMPRESSED-SIZE></CHECKSUM>";
    }

    private static String mem(String content) {
        return odx("<FLASH><ECU-MEMS><ECU-MEM><MEM><SESSIONS><SESSION><CHECKSUMS>" + content + "</CHECKSUMS></SESSION></SESSIONS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void sizeNotGreaterThanZeroOrNoIntIsReported() throws Exception {
        // Both bad checksums sit in one session, so a single run must yield both codes. 5000000000
        // exceeds the 32-bit signed maximum of 2147483647.
        List<String> out = check(mem(checksum("0") + checksum("5000000000")));
        assertTrue(out.toString(), reports(out, "A080-1"));
        assertTrue(out.toString(), reports(out, "A080-2"));
        out = check(mem(checksum("12")));
        assertFalse(out.toString(), reports(out, "A080-1") || reports(out, "A080-2"));
    }
}
