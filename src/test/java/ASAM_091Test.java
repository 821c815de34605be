/*
 * Checks that a diagnostic service referring to two FUNCT-CLASSes with the same short name is
 * reported as A091-1, while different names pass. The IDs F1 and F2 always stay distinct, so the
 * duplicate lies in the resolved names, not in the references themselves.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.List;

import org.junit.Test;

public class ASAM_091Test {

    /** A service referring to FUNCT-CLASSes F1 and F2, whose short names are given. */
    private static List<String> service(String name1, String name2) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C'><SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS>"
                + "<BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><FUNCT-CLASSS><FUNCT-CLASS ID='F1'><SHORT-NAME>" + name1
                + "</SHORT-NAME></FUNCT-CLASS><FUNCT-CLASS ID='F2'><SHORT-NAME>" + name2 + "</SHORT-NAME></FUNCT-CLASS>"
                + "</FUNCT-CLASSS><DIAG-COMMS><DIAG-SERVICE ID='S'><SHORT-NAME>S</SHORT-NAME><FUNCT-CLASS-REFS>"
                + "<FUNCT-CLASS-REF ID-REF='F1'/><FUNCT-CLASS-REF ID-REF='F2'/></FUNCT-CLASS-REFS></DIAG-SERVICE>"
                + "</DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void functClassNameReferencedTwiceIsReported() throws Exception {
        List<String> out = service("A", "A");
        assertTrue(out.toString(), reports(out, "A091-1"));
        out = service("A", "B");
        assertFalse(out.toString(), reports(out, "A091-1"));
    }
}
