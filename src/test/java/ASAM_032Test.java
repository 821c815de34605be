/*
 * Tests message A032-1 on reference cycles. structure builds a STRUCTURE whose VALUE params each
 * point by DOP-REF at another structure id, and structures wraps them in one base variant, so a
 * list of ids forms a link graph. The tests check three things: a cycle is reported once; later
 * cycles through a shared node are each reported with their own path; and a PARENT-REF cycle
 * between base variants still lets the output end with the count line.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_032Test {

    /**
     * Each id in dops gives one param named P followed by that id, so structure("S1", "S2") yields
     * param PS2 linking to S2, and no dops gives an empty PARAMS.
     */
    private static String structure(String id, String... dops) {
        String params = "";
        for (String dop : dops) {
            params += "<PARAM xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' xsi:type='VALUE'><SHORT-NAME>P" + dop
                    + "</SHORT-NAME><DOP-REF ID-REF='" + dop + "'/></PARAM>";
        }
        return "<STRUCTURE ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><PARAMS>" + params + "</PARAMS></STRUCTURE>";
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
        // The cycle between S1 and S2 must appear in exactly one line, and that line's path must
        // contain "S2 => S1". No other A032-1 line may appear, even though S3 also reaches the
        // cycle.
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A032-1 ") && l.contains("S2 => S1")).count());
        assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A032-1 ")).count());
        // This chain ends at S3x, which no structure defines, so it has no cycle and A032-1 must
        // stay absent.
        out = check(structures(structure("S1", "S2") + structure("S2", "S3") + structure("S3", "S3x")));
        assertFalse(out.toString(), reports(out, "A032-1"));
    }

    @Test
    public void linksIntoAReportedCycleThatCloseCyclesOfTheirOwnAreReported() throws Exception {
        // S1 links to S2..S5 and each links back: the path of a later cycle must not run round an earlier one.
        List<String> out = check(structures(structure("S1", "S2", "S3", "S4", "S5") + structure("S2", "S1")
                + structure("S3", "S1") + structure("S4", "S1") + structure("S5", "S1")));
        // No output line may contain " failed: ", so the search has to finish on this graph
        // without an error.
        assertFalse(out.toString(), out.stream().anyMatch(l -> l.contains(" failed: ")));
        for (String s : new String[] {"S2", "S3", "S4", "S5"}) {
            // Each of the four cycles through S1 must be reported exactly once, with a path that
            // starts and ends at its own structure, such as "S3 => S1 => S3".
            assertEquals(out.toString(), 1, out.stream().filter(l -> l.contains(" A032-1 ") && l.contains(s + " => S1 => " + s)).count());
        }
    }

    /**
     * The PARENT-REF has xsi:type='BASE-VARIANT-REF' and no DOCREF, and it points at another base
     * variant of the same container by id.
     */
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
        // The last output line must be the summary "N error(s), M warning(s)", so the parent cycle
        // must not cut the run short.
        assertTrue(out.toString(), out.get(out.size() - 1).matches("\\d+ error\\(s\\), \\d+ warning\\(s\\)"));
    }
}
