/*
 * Builds one FLASH data block with two filters. It checks that the checker flags their overlap as
 * A077-1 and an unreadable filter start as A077-2, and that ranges which only touch pass.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_077Test {

    /** A DATABLOCK whose first FILTER lies above the second, which ends through its size. */
    private static String block(String upperStart) {
        // The size filter starts at 0x0400 and spans 32 bytes, so its last address is 0x041F. A
        // start of 041F overlaps it by one byte, while 0420 only abuts it.
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><DATABLOCKS><DATABLOCK ID='D' TYPE='CODE'>"
                + "<FILTERS xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<FILTER xsi:type='ADDRDEF-FILTER'><FILTER-START>" + upperStart + "</FILTER-START>"
                + "<FILTER-END>0500</FILTER-END></FILTER>"
                + "<FILTER xsi:type='SIZEDEF-FILTER'><FILTER-START>0400</FILTER-START><FILTER-SIZE>32</FILTER-SIZE></FILTER>"
                + "</FILTERS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void overlappingOrUnreadableRangeIsReported() throws Exception {
        List<String> out = check(block("041F"));
        assertTrue(out.toString(), reports(out, "A077-1"));
        // An empty FILTER-START cannot be read as an address, so this case must produce A077-2
        // instead.
        out = check(block(""));
        assertTrue(out.toString(), reports(out, "A077-2"));
        out = check(block("0420"));
        assertFalse(out.toString(), reports(out, "A077-1") || reports(out, "A077-2"));
    }
}
