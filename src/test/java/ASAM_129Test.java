/*
 * Tests rule A129-1: a structure that a MUX selects through a case or through its default case
 * must not be visible. The helper builds MUX M, whose one case uses S1 and whose default case uses
 * S2. Both structures are given the same IS-VISIBLE value, and the helper counts the A129-1 lines.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_129Test {

    private static long findings(String visible) throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'>"
                + "<SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='S1' IS-VISIBLE='" + visible
                + "'><SHORT-NAME>S1</SHORT-NAME></STRUCTURE><STRUCTURE ID='S2' IS-VISIBLE='" + visible + "'><SHORT-NAME>S2</SHORT-NAME>"
                + "</STRUCTURE></STRUCTURES><MUXS><MUX ID='M'><SHORT-NAME>M</SHORT-NAME><BYTE-POSITION>0</BYTE-POSITION><SWITCH-KEY>"
                + "<BYTE-POSITION>0</BYTE-POSITION><DATA-OBJECT-PROP-REF ID-REF='D'/></SWITCH-KEY><DEFAULT-CASE><SHORT-NAME>DC"
                + "</SHORT-NAME><STRUCTURE-REF ID-REF='S2'/></DEFAULT-CASE><CASES><CASE><SHORT-NAME>C1</SHORT-NAME>"
                + "<STRUCTURE-REF ID-REF='S1'/><LOWER-LIMIT>0</LOWER-LIMIT><UPPER-LIMIT>1</UPPER-LIMIT></CASE></CASES></MUX></MUXS>"
                + "</DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
        // The spaces around the code match it only as a separate word in a line. Each matching
        // line counts as one finding.
        return out.stream().filter(l -> l.contains(" A129-1 ")).count();
    }

    @Test
    public void visibleStructureOfCaseOrDefaultCaseIsReported() throws Exception {
        // With both structures visible there is one finding for the case and one for the default
        // case, 2 in all. With both hidden there are none.
        assertEquals(2, findings("true"));
        assertEquals(0, findings("false"));
    }
}
