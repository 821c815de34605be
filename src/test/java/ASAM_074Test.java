/*
 * Tests rules A074-1 and A074-2 on the source range of a datablock SEGMENT: a start above the end
 * gives A074-1, and an empty end address gives A074-2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_074Test {

    private static String segment(String start, String end) {
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><DATABLOCKS><DATABLOCK ID='D' TYPE='CODE'><SEGMENTS>"
                + "<SEGMENT ID='S'><SOURCE-START-ADDRESS>" + start + "</SOURCE-START-ADDRESS>"
                + "<SOURCE-END-ADDRESS>" + end + "</SOURCE-END-ADDRESS></SEGMENT>"
                + "</SEGMENTS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void startAboveEndOrEmptyAddressIsReported() throws Exception {
        // 0100 is above FF only when both are read as hex numbers, since as strings 0100 would
        // sort first.
        List<String> out = check(segment("0100", "FF"));
        assertTrue(out.toString(), reports(out, "A074-1"));
        out = check(segment("0100", ""));
        assertTrue(out.toString(), reports(out, "A074-2"));
        // A segment that starts and ends at the same address is accepted, so equal bounds form a
        // valid range.
        out = check(segment("0100", "0100"));
        assertFalse(out.toString(), reports(out, "A074-1") || reports(out, "A074-2"));
    }
}
