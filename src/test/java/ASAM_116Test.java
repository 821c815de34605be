/*
 * Checks rule A116: a LENGTH-KEY parameter must not refer to a structure (A116-1), and a DOP it
 * refers to must not have a physical type other than A_UINT32 (A116-2). Request R in ECU variant E
 * holds three keys: K1 on structure S, K2 on DOP DB of type A_BYTEFIELD, and K3 on DOP DU of type
 * A_UINT32, all defined in parent B.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_116Test {

    /**
     * The DOP has an IDENTICAL compu method and an empty coded type, so only its physical base
     * data type distinguishes DB from DU.
     */
    private static String dop(String id, String type) {
        return "<DATA-OBJECT-PROP ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY>"
                + "</COMPU-METHOD><DIAG-CODED-TYPE/><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/></DATA-OBJECT-PROP>";
    }

    /**
     * Takes the reference element as raw text, so keys can refer by ID-REF or by SNREF.
     */
    private static String key(String id, String dopRef) {
        return "<PARAM xsi:type='LENGTH-KEY' ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME>" + dopRef + "</PARAM>";
    }

    @Test
    public void lengthKeyWithStructureOrNonUint32DopIsReported() throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC>"
                + "<DATA-OBJECT-PROPS>" + dop("DB", "A_BYTEFIELD") + dop("DU", "A_UINT32") + "</DATA-OBJECT-PROPS><STRUCTURES>"
                + "<STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></BASE-VARIANT>"
                + "</BASE-VARIANTS><ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><REQUESTS><REQUEST ID='R'>"
                + "<SHORT-NAME>R</SHORT-NAME><PARAMS>" + key("K1", "<DOP-SNREF SHORT-NAME='S'/>") + key("K2", "<DOP-REF ID-REF='DB'/>")
                + key("K3", "<DOP-SNREF SHORT-NAME='DU'/>") + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS>"
                + "<PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT></ECU-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>"));
        // Exactly two A116 findings are allowed in total, so K3 must pass and neither K1 nor K2
        // may be reported twice.
        assertEquals(out.toString(), 2, out.stream().filter(l -> l.contains(" A116-")).count());
        // The finding line must name the parameter in single quotes, and each key must be reported
        // under its own part of the rule.
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A116-1 ") && l.contains("'K1'")));
        assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A116-2 ") && l.contains("'K2'")));
    }
}
