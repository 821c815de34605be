/*
 * Tests rule A024-1 on COMPARAM-SPEC: a link inside a comparam that carries a DOCREF must be
 * reported, and the same link without it must not. spec builds spec C with one timing comparam P
 * and appends the given link to it.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_024Test {

    private static String spec(String link) {
        return odx("<COMPARAM-SPEC ID='C'><SHORT-NAME>C</SHORT-NAME><COMPARAMS><COMPARAM ID='P' CPTYPE='STANDARD' PARAM-CLASS='TIMING'>"
                + "<SHORT-NAME>P</SHORT-NAME><PHYSICAL-DEFAULT-VALUE>1</PHYSICAL-DEFAULT-VALUE>" + link
                + "</COMPARAM></COMPARAMS></COMPARAM-SPEC>");
    }

    @Test
    public void linkWithDocrefInComparamSpecIsReported() throws Exception {
        List<String> out = check(spec("<DATA-OBJECT-PROP-REF ID-REF='D' DOCREF='X'/>"));
        assertTrue(out.toString(), reports(out, "A024-1"));
        out = check(spec("<DATA-OBJECT-PROP-REF ID-REF='D'/>"));
        assertFalse(out.toString(), reports(out, "A024-1"));
    }
}
