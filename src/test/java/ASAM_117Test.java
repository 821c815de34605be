/*
 * Checks rule A117-1: a TEXTTABLE compu method whose coded type is a string must use single
 * values, with equal lower and upper limits, rather than ranges. dop builds one DOP whose only
 * scale runs from a to the given upper limit, over the given coded base data type. The second test
 * removes one of the two limits.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_117Test {

    private static String dop(String type, String upper) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME><COMPU-METHOD><CATEGORY>TEXTTABLE</CATEGORY>"
                + "<COMPU-INTERNAL-TO-PHYS><COMPU-SCALES><COMPU-SCALE><LOWER-LIMIT>a</LOWER-LIMIT><UPPER-LIMIT>" + upper
                + "</UPPER-LIMIT></COMPU-SCALE></COMPU-SCALES></COMPU-INTERNAL-TO-PHYS></COMPU-METHOD>"
                + "<DIAG-CODED-TYPE BASE-DATA-TYPE='" + type + "' xsi:type='STANDARD-LENGTH-TYPE'><BIT-LENGTH>8</BIT-LENGTH>"
                + "</DIAG-CODED-TYPE><PHYSICAL-TYPE BASE-DATA-TYPE='A_UNICODE2STRING'/></DATA-OBJECT-PROP></DATA-OBJECT-PROPS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void textTableOfStringTypeHasNoRanges() throws Exception {
        List<String> out = check(dop("A_ASCIISTRING", "b"));
        assertTrue(out.toString(), reports(out, "A117-1"));
        // Equal limits a and a make a single value, and a range from a to b is accepted when the
        // coded type is A_UINT32 rather than a string.
        out = check(dop("A_UTF8STRING", "a"), dop("A_UINT32", "b"));
        assertFalse(out.toString(), reports(out, "A117-1"));
    }

    @Test
    public void scaleWithoutALimitIsChecked() throws Exception {
        // With the upper limit removed there is no range, so there must be no finding, and the
        // output must not contain ' failed: ' either.
        List<String> out = check(dop("A_ASCIISTRING", "a").replace("<UPPER-LIMIT>a</UPPER-LIMIT>", ""));
        assertFalse(out.toString(), reports(out, "A117-1") || out.toString().contains(" failed: "));
        // With the lower limit removed and the upper limit b kept, the scale must still be
        // reported.
        out = check(dop("A_ASCIISTRING", "b").replace("<LOWER-LIMIT>a</LOWER-LIMIT>", ""));
        assertTrue(out.toString(), reports(out, "A117-1"));
    }
}
