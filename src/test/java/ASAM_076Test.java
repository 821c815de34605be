/*
 * Tests rules A076-1 and A076-2 on the SEGMENTs of one DATABLOCK: overlapping ranges give A076-1,
 * and an unreadable start gives A076-2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_076Test {

    /** A DATABLOCK whose first SEGMENT lies above the second, which ends through its size. */
    private static String block(String upperStart) {
        // S1 ends through UNCOMPRESSED-SIZE: 256 bytes, or 0x100, from 1000 make its last address
        // 10FF and its first free one 1100.
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><DATABLOCKS><DATABLOCK ID='D' TYPE='CODE'><SEGMENTS>"
                + "<SEGMENT ID='S2'><SOURCE-START-ADDRESS>" + upperStart + "</SOURCE-START-ADDRESS>"
                + "<SOURCE-END-ADDRESS>1200</SOURCE-END-ADDRESS></SEGMENT>"
                + "<SEGMENT ID='S1'><SOURCE-START-ADDRESS>1000</SOURCE-START-ADDRESS>"
                + "<UNCOMPRESSED-SIZE>256</UNCOMPRESSED-SIZE></SEGMENT>"
                + "</SEGMENTS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void overlappingOrUnreadableRangeIsReported() throws Exception {
        // S2 starting at 10FF shares S1's last address, while starting at 1100 the two only touch
        // and no finding is expected.
        List<String> out = check(block("10FF"));
        assertTrue(out.toString(), reports(out, "A076-1"));
        out = check(block(""));
        assertTrue(out.toString(), reports(out, "A076-2"));
        out = check(block("1100"));
        assertFalse(out.toString(), reports(out, "A076-1") || reports(out, "A076-2"));
    }
}
