/*
 * Applies the same size checks to data-block segments: zero gives A081-1, and an oversized or
 * non-numeric size gives A081-2. One check run must reach every segment.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_081Test {

    private static String segment(String size) {
        return "<SEGMENT><SOURCE-START-ADDRESS>00</SOURCE-START-ADDRESS><UNCOMPRESSED-SIZE>" + size + "</UNCOMPRESSED-SIZE></SEGMENT>";
    }

    private static String mem(String content) {
        return odx("<FLASH><ECU-MEMS><ECU-MEM><MEM><DATABLOCKS><DATABLOCK><SEGMENTS>" + content + "</SEGMENTS></DATABLOCK></DATABLOCKS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void sizeNotGreaterThanZeroOrNoIntIsReported() throws Exception {
        // 5000000000 exceeds the 32-bit signed maximum of 2147483647, so it cannot be held as an
        // int.
        List<String> out = check(mem(segment("0") + segment("5000000000")));
        assertTrue(out.toString(), reports(out, "A081-1"));
        assertTrue(out.toString(), reports(out, "A081-2"));
        out = check(mem(segment("12")));
        assertFalse(out.toString(), reports(out, "A081-1") || reports(out, "A081-2"));
    }

    @Test
    public void nonNumericSizeIsReportedAndNextSegmentStillChecked() throws Exception {
        // "4k" is not a number, yet the size-zero segment after it must still yield A081-1. No
        // line may say the rule failed, so an unreadable size must not stop the walk over the
        // segments.
        String out = check(mem(segment("4k") + segment("0"))).toString();
        assertTrue(out, out.contains(" A081-2 ") && out.contains(" A081-1 ") && !out.contains("ASAM_081 failed"));
    }
}
