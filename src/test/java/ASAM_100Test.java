/*
 * Checks that a diagnostic communication named by an ECU variant pattern's matching parameter must
 * carry DIAGNOSTIC-CLASS VARIANTIDENTIFICATION, else A100-1. Service S is defined in base variant
 * B and reaches ECU variant E through its BASE-VARIANT-REF parent, so the DIAG-COMM-SNREF resolves
 * only through inheritance.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_100Test {

    private static String layers(String diagClass) {
        // diagClass is spliced straight into the DIAG-SERVICE start tag, so it must start with a
        // space or be empty.
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='S'"
                + diagClass + "><SHORT-NAME>S</SHORT-NAME></DIAG-SERVICE></DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><ECU-VARIANT-PATTERNS><ECU-VARIANT-PATTERN>"
                + "<MATCHING-PARAMETERS><MATCHING-PARAMETER><EXPECTED-VALUE>1</EXPECTED-VALUE><DIAG-COMM-SNREF SHORT-NAME='S'/>"
                + "<OUT-PARAM-IF-SNREF SHORT-NAME='P'/></MATCHING-PARAMETER></MATCHING-PARAMETERS></ECU-VARIANT-PATTERN>"
                + "</ECU-VARIANT-PATTERNS><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS>"
                + "</ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void inheritedDiagCommWithoutVariantIdentificationClassIsReported() throws Exception {
        List<String> out = check(layers(" DIAGNOSTIC-CLASS='STARTCOMM'"));
        assertTrue(out.toString(), reports(out, "A100-1"));
        // A missing DIAGNOSTIC-CLASS must be reported just like a wrong one.
        out = check(layers(""));
        assertTrue(out.toString(), reports(out, "A100-1"));
        out = check(layers(" DIAGNOSTIC-CLASS='VARIANTIDENTIFICATION'"));
        assertFalse(out.toString(), reports(out, "A100-1"));
    }
}
