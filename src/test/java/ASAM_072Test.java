/*
 * Tests rules A072-1 and A072-2 on the source range of a session CHECKSUM: a start above the end
 * gives A072-1, and an empty address gives A072-2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_072Test {

    private static String checksum(String start, String end) {
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><SESSIONS><SESSION ID='S'><CHECKSUMS>"
                + "<CHECKSUM ID='C'><SOURCE-START-ADDRESS>" + start + "</SOURCE-START-ADDRESS>"
                + "<SOURCE-END-ADDRESS>" + end + "</SOURCE-END-ADDRESS></CHECKSUM>"
                + "</CHECKSUMS></SESSION></SESSIONS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void startAboveEndOrEmptyAddressIsReported() throws Exception {
        // As strings, 0100 would sort below FF, so the expected A072-1 shows the addresses are
        // compared as hex numbers, where 0x100 is above 0xFF; swapping them gives a valid range.
        List<String> out = check(checksum("0100", "FF"));
        assertTrue(out.toString(), reports(out, "A072-1"));
        out = check(checksum("", "FF"));
        assertTrue(out.toString(), reports(out, "A072-2"));
        out = check(checksum("FF", "0100"));
        assertFalse(out.toString(), reports(out, "A072-1") || reports(out, "A072-2"));
    }
}
