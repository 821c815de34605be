/*
 * Checks that an external data file whose name holds a wildcard must be marked late-bound. d?.hex
 * with LATEBOUND-DATAFILE false gives A084-1, while a plain name with false and d*.hex with true
 * give nothing.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_084Test {

    private static String dataFile(String lateBound, String name) {
        // The caller's attribute text goes into the markup verbatim, so the helper itself does not
        // limit it to true or false.
        return "<FLASHDATA xsi:type='EXTERN-FLASHDATA'><DATAFILE LATEBOUND-DATAFILE='" + lateBound + "'>" + name + "</DATAFILE></FLASHDATA>";
    }

    private static String mem(String content) {
        return odx("<FLASH xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><ECU-MEMS><ECU-MEM><MEM><FLASHDATAS>"
                + content + "</FLASHDATAS></MEM></ECU-MEM></ECU-MEMS></FLASH>");
    }

    @Test
    public void wildcardWithoutLateBoundIsReported() throws Exception {
        List<String> out = check(mem(dataFile("false", "d?.hex")));
        assertTrue(out.toString(), reports(out, "A084-1"));
        out = check(mem(dataFile("false", "d.hex") + dataFile("true", "d*.hex")));
        assertFalse(out.toString(), reports(out, "A084-1"));
    }
}
