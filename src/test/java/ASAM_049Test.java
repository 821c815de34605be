import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_049Test {

    /** Protocol PR with DIAG-SERVICE DS, and functional group FG inheriting from PR. */
    private static String protocol(String isFinal) {
        return odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME><PROTOCOLS><PROTOCOL ID='PR'>"
                + "<SHORT-NAME>PR</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='DS1' IS-FINAL='" + isFinal + "'>"
                + "<SHORT-NAME>DS</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></PROTOCOL></PROTOCOLS><FUNCTIONAL-GROUPS>"
                + "<FUNCTIONAL-GROUP ID='FG'><SHORT-NAME>FG</SHORT-NAME><PARENT-REFS><PARENT-REF ID-REF='PR'/></PARENT-REFS>"
                + "</FUNCTIONAL-GROUP></FUNCTIONAL-GROUPS></DIAG-LAYER-CONTAINER>");
    }

    /** A base variant in another file that inherits from the parents given, with the DIAG-COMMS given. */
    private static String base(String parents, String diagComms) {
        return odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><DIAG-COMMS>" + diagComms + "</DIAG-COMMS><PARENT-REFS>"
                + parents.replaceAll("(\\w+)", "<PARENT-REF ID-REF='$1' DOCREF='C1' DOCTYPE='CONTAINER'/>")
                + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    private static final String OWN_DS = "<DIAG-SERVICE ID='DS2'><SHORT-NAME>DS</SHORT-NAME></DIAG-SERVICE>";

    @Test
    public void overridingFinalDiagCommIsReported() throws Exception {
        List<String> out = check(protocol("true"), base("PR", OWN_DS));
        assertTrue(out.toString(), reports(out, "A049-1"));
        out = check(protocol("false"), base("PR", OWN_DS));
        assertFalse(out.toString(), reports(out, "A049-1"));
        // the same final DIAG-COMM inherited through two parents is not overwritten
        out = check(protocol("true"), base("PR FG", ""));
        assertFalse(out.toString(), reports(out, "A049-1"));
        // nor is one that the layer references through a DIAG-COMM-REF
        out = check(protocol("true"), base("PR", "<DIAG-COMM-REF ID-REF='DS1' DOCREF='C1' DOCTYPE='CONTAINER'/>"));
        assertFalse(out.toString(), reports(out, "A049-1"));
    }
}
