/*
 * Checks rule A078-1, which reports the part of a segment's source range that no filter of its
 * data block covers. One helper builds fixed filters with a varying segment end. The second test
 * uses three adjacent filters listed out of address order.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_078Test {

    private static String block(String segment) {
        // The filters cover 0x1000-0x10FF and, from 0x1100 with size 16, 0x1100-0x110F. The
        // segment always starts at 0x1080, and the caller supplies either a size or an end
        // address.
        return odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><MEM><DATABLOCKS><DATABLOCK><FILTERS>"
                + "<FILTER xsi:type='ADDRDEF-FILTER'><FILTER-START>1000</FILTER-START><FILTER-END>10FF</FILTER-END></FILTER>"
                + "<FILTER xsi:type='SIZEDEF-FILTER'><FILTER-START>1100</FILTER-START><FILTER-SIZE>16</FILTER-SIZE></FILTER>"
                + "</FILTERS><SEGMENTS><SEGMENT><SOURCE-START-ADDRESS>1080</SOURCE-START-ADDRESS>" + segment
                + "</SEGMENT></SEGMENTS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void segmentPartlyOutsideTheFiltersIsReportedWithTheRest() throws Exception {
        List<String> out = check(block("<UNCOMPRESSED-SIZE>256</UNCOMPRESSED-SIZE>"));
        // Size 256 is 0x100, so the segment runs 0x1080-0x117F. The filters cover it up to 0x110F,
        // which leaves 0x1110-0x117f, and the finding line must name that range in lower-case hex.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A078-1 ") && l.contains("0x1110-0x117f")));
        out = check(block("<SOURCE-END-ADDRESS>110F</SOURCE-END-ADDRESS>"));
        assertFalse(out.toString(), reports(out, "A078-1"));
    }

    @Test
    public void segmentCoveredByAdjacentFiltersInAnyOrderIsNotReported() throws Exception {
        // The filters are listed as 1100, 1000, 1200, so the segment 0x1000-0x12FF counts as
        // covered only if the checker joins them whatever their order in the document.
        List<String> out = check(odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><MEM><DATABLOCKS><DATABLOCK><FILTERS>"
                + "<FILTER xsi:type='ADDRDEF-FILTER'><FILTER-START>1100</FILTER-START><FILTER-END>11FF</FILTER-END></FILTER>"
                + "<FILTER xsi:type='ADDRDEF-FILTER'><FILTER-START>1000</FILTER-START><FILTER-END>10FF</FILTER-END></FILTER>"
                + "<FILTER xsi:type='ADDRDEF-FILTER'><FILTER-START>1200</FILTER-START><FILTER-END>12FF</FILTER-END></FILTER>"
                + "</FILTERS><SEGMENTS><SEGMENT><SOURCE-START-ADDRESS>1000</SOURCE-START-ADDRESS><SOURCE-END-ADDRESS>12FF</SOURCE-END-ADDRESS>"
                + "</SEGMENT></SEGMENTS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>"));
        assertFalse(out.toString(), reports(out, "A078-1"));
    }
}
