import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_032Test {

    private static String structure(String id, String dop) {
        return "<STRUCTURE ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><PARAMS><PARAM "
                + "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME>"
                + "<DOP-REF ID-REF='" + dop + "'/></PARAM></PARAMS></STRUCTURE>";
    }

    private static String structures(String content) {
        return odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><STRUCTURES>" + content
                + "</STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void cycleOfLinksIsReportedOnce() throws Exception {
        // S3 links into the cycle after it is closed: the search must still end.
        List<String> out = check(structures(structure("S1", "S2") + structure("S2", "S1") + structure("S3", "S1")));
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A032-1 ") && l.contains("S2 => S1")).count());
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A032-1 ")).count());
        out = check(structures(structure("S1", "S2") + structure("S2", "S3") + structure("S3", "S3x")));
        assertFalse(out.toString(), reports(out, "A032-1"));
    }

    private static String base(String id, String parent) {
        return "<BASE-VARIANT ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><PARENT-REFS><PARENT-REF xmlns:xsi="
                + "'http://www.w3.org/2001/XMLSchema-instance' xsi:type='BASE-VARIANT-REF' ID-REF='" + parent + "'/>"
                + "</PARENT-REFS></BASE-VARIANT>";
    }

    @Test
    public void parentRefCycleStillEndsWithTheCountLine() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS>" + base("A", "B")
                + base("B", "A") + "</BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
        assertTrue(out.toString(), reports(out, "A032-1"));
        assertTrue(out.toString(), out.get(out.size() - 1).matches("\\d+ error\\(s\\), \\d+ warning\\(s\\)"));
    }
}
