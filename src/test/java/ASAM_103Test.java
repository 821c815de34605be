/*
 * Checks rule A103-1 on parent references: a base variant whose parent reference points at a
 * protocol must be reported when the reference is typed as a base-variant reference, and must pass
 * when it is typed as a protocol reference. The assertion message is the checker's output, so a
 * failing run shows every finding.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_103Test {

    /**
     * Builds a container with protocol P and base variant B, whose only parent reference targets P
     * with the given xsi:type, so the reference type is the only thing that varies.
     */
    private static String layers(String refType) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME></PROTOCOL></PROTOCOLS>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><PARENT-REFS>"
                + "<PARENT-REF xsi:type='" + refType + "' ID-REF='P'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void parentRefTypeNotMatchingTheLayerIsReported() throws Exception {
        List<String> out = check(layers("BASE-VARIANT-REF"));
        assertTrue(out.toString(), reports(out, "A103-1"));
        out = check(layers("PROTOCOL-REF"));
        assertFalse(out.toString(), reports(out, "A103-1"));
    }
}
