/*
 * Tests rules A071-1 and A071-2 on an ADDRDEF-PHYS-SEGMENT: a start address above the end gives
 * A071-1, and an empty or unreadable address gives A071-2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_071Test {

    private static String segment(String start, String end) {
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><PHYS-MEM ID='P'><PHYS-SEGMENTS>"
                + "<PHYS-SEGMENT xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='ADDRDEF-PHYS-SEGMENT' ID='S'>"
                + "<START-ADDRESS>" + start + "</START-ADDRESS><END-ADDRESS>" + end + "</END-ADDRESS>"
                + "</PHYS-SEGMENT></PHYS-SEGMENTS></PHYS-MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void startAboveEndOrEmptyAddressIsReported() throws Exception {
        // Read as hex, 1000 lies one above 0FFF, so the range runs backwards.
        List<String> out = check(segment("1000", "0FFF"));
        assertTrue(out.toString(), reports(out, "A071-1"));
        out = check(segment("1000", ""));
        assertTrue(out.toString(), reports(out, "A071-2"));
        out = check(segment("0FFF", "1000"));
        assertFalse(out.toString(), reports(out, "A071-1") || reports(out, "A071-2"));
    }

    @Test
    public void nonHexAddressIsReportedAndNextSegmentStillChecked() throws Exception {
        // replace puts a segment G, whose start address contains G and is not hex, ahead of S
        // inside the same PHYS-SEGMENTS.
        String out = check(segment("1000", "0FFF").replace("<PHYS-SEGMENTS>", "<PHYS-SEGMENTS><PHYS-SEGMENT ID='G'"
                + " xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='ADDRDEF-PHYS-SEGMENT'>"
                + "<START-ADDRESS>0004000G</START-ADDRESS><END-ADDRESS>00040FFF</END-ADDRESS></PHYS-SEGMENT>")).toString();
        // Both findings must appear with no failure line for the rule, so G's bad address is
        // reported without stopping the check of S that follows it.
        assertTrue(out, out.contains(" A071-2 ") && out.contains(" A071-1 ") && !out.contains("ASAM_071 failed"));
    }
}
