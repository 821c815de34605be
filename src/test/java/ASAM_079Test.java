/*
 * Checks that a size-defined filter of size zero is reported as A079-1, and that size one, the
 * smallest positive size, is not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_079Test {

    private static String filter(String size) {
        // The filter always starts at address 00; only its FILTER-SIZE text varies.
        return odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><MEM><DATABLOCKS><DATABLOCK><FILTERS>"
                + "<FILTER xsi:type='SIZEDEF-FILTER'><FILTER-START>00</FILTER-START><FILTER-SIZE>" + size
                + "</FILTER-SIZE></FILTER></FILTERS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void filterSizeZeroIsReported() throws Exception {
        List<String> out = check(filter("0"));
        assertTrue(out.toString(), reports(out, "A079-1"));
        out = check(filter("1"));
        assertFalse(out.toString(), reports(out, "A079-1"));
    }
}
