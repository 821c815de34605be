/*
 * Tests rule A063-1, which warns when an IDENTICAL compu method carries a conversion; compu
 * inserts the given content into an otherwise empty COMPU-METHOD.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_063Test {

    private static List<String> compu(String content) throws Exception {
        return check(odx("<MULTIPLE-ECU-JOB-SPEC ID='J'><SHORT-NAME>J</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='d'><SHORT-NAME>d</SHORT-NAME><COMPU-METHOD>" + content
                + "</COMPU-METHOD></DATA-OBJECT-PROP></DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></MULTIPLE-ECU-JOB-SPEC>"));
    }

    @Test
    public void identicalHasNoConversion() throws Exception {
        List<String> out = compu("<CATEGORY>IDENTICAL</CATEGORY><COMPU-PHYS-TO-INTERNAL/>");
        // The match includes the severity and the rule name, so the finding must be a WARNING and
        // not an error; an empty conversion element is enough to raise it.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains("WARNING A063-1 ASAM_063: ")));
        out = compu("<CATEGORY>IDENTICAL</CATEGORY>");
        assertFalse(out.toString(), reports(out, "A063-1"));
        // A conversion block under LINEAR is expected and draws no finding.
        out = compu("<CATEGORY>LINEAR</CATEGORY><COMPU-INTERNAL-TO-PHYS/>");
        assertFalse(out.toString(), reports(out, "A063-1"));
    }
}
