/*
 * Checks physical segments for overlap (A083-1) and for a segment without a known xsi:type
 * (A083-2). One helper varies the first segment's start and appends any extra segments.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_083Test {

    private static String physMem(String addrDefStart, String more) {
        // The size-defined segment covers 0x0100-0x01FF (256 bytes). A start of 01FF for the
        // address-defined segment overlaps it at 0x01FF, while 0200 makes the two adjacent.
        return odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><PHYS-MEM><PHYS-SEGMENTS>"
                + "<PHYS-SEGMENT xsi:type='ADDRDEF-PHYS-SEGMENT'><START-ADDRESS>" + addrDefStart
                + "</START-ADDRESS><END-ADDRESS>02FF</END-ADDRESS></PHYS-SEGMENT>"
                + "<PHYS-SEGMENT xsi:type='SIZEDEF-PHYS-SEGMENT'><START-ADDRESS>0100</START-ADDRESS><SIZE>256</SIZE></PHYS-SEGMENT>"
                + more + "</PHYS-SEGMENTS></PHYS-MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void overlapAndUnknownTypeAreReported() throws Exception {
        // The appended segment has no xsi:type attribute, and that is what must raise A083-2.
        List<String> out = check(physMem("01FF", "<PHYS-SEGMENT><START-ADDRESS>0400</START-ADDRESS></PHYS-SEGMENT>"));
        assertTrue(out.toString(), reports(out, "A083-1"));
        assertTrue(out.toString(), reports(out, "A083-2"));
        out = check(physMem("0200", ""));
        assertFalse(out.toString(), reports(out, "A083-1") || reports(out, "A083-2"));
    }
}
