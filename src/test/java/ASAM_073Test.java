/*
 * Tests rules A073-1 and A073-2 on an ADDRDEF-FILTER of a CODE datablock: a FILTER-START above
 * FILTER-END gives A073-1, and an empty value gives A073-2.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_073Test {

    private static String filter(String start, String end) {
        return odx("<FLASH ID='F'><ECU-MEMS><ECU-MEM ID='E'><MEM><DATABLOCKS><DATABLOCK ID='D' TYPE='CODE'><FILTERS>"
                + "<FILTER xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='ADDRDEF-FILTER'>"
                + "<FILTER-START>" + start + "</FILTER-START><FILTER-END>" + end + "</FILTER-END></FILTER>"
                + "</FILTERS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void startAboveEndOrEmptyValueIsReported() throws Exception {
        // In hex, 0200 is one above 01FF, so the range is reversed; with an empty start only
        // A073-2 is asserted, and the swapped values pass.
        List<String> out = check(filter("0200", "01FF"));
        assertTrue(out.toString(), reports(out, "A073-1"));
        out = check(filter("", "01FF"));
        assertTrue(out.toString(), reports(out, "A073-2"));
        out = check(filter("01FF", "0200"));
        assertFalse(out.toString(), reports(out, "A073-1") || reports(out, "A073-2"));
    }
}
