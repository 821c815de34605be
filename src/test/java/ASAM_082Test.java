/*
 * Checks that a size-defined physical segment of size zero is reported as A082-1 and that size one
 * passes.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_082Test {

    private static String physMem(String size) {
        // Only the SIZE text varies; the segment starts at 00 and carries the SIZEDEF-PHYS-SEGMENT
        // xsi:type.
        return odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><PHYS-MEM><PHYS-SEGMENTS>"
                + "<PHYS-SEGMENT xsi:type='SIZEDEF-PHYS-SEGMENT'><START-ADDRESS>00</START-ADDRESS><SIZE>" + size
                + "</SIZE></PHYS-SEGMENT></PHYS-SEGMENTS></PHYS-MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void sizeZeroIsReported() throws Exception {
        List<String> out = check(physMem("0"));
        assertTrue(out.toString(), reports(out, "A082-1"));
        out = check(physMem("1"));
        assertFalse(out.toString(), reports(out, "A082-1"));
    }
}
