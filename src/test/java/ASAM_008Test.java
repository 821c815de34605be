/*
 * Tests rules A008-1 and A008-2 on SYSTEM request params, whose DOP base type must suit the named
 * SYSPARAM. param builds one such param, which names its DOP by short name. layers puts the params
 * into request R of base variant BV. BV can reach DOPs U (A_UINT32) and B (A_BYTEFIELD) only
 * through its parent protocol P, so every DOP lookup here has to go through inheritance.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_008Test {

    private static String param(String sysparam, String dop) {
        // The SYSPARAM value is also used as the param's short name, so two params in one request
        // have distinct names only if their sysparams differ.
        return "<PARAM xsi:type='SYSTEM' SYSPARAM='" + sysparam + "'><SHORT-NAME>" + sysparam + "</SHORT-NAME><DOP-SNREF SHORT-NAME='"
                + dop + "'/></PARAM>";
    }

    /** The DOPs live in the parent protocol and are found by DOP-SNREF through inheritance. */
    private static String layers(String params) {
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<PROTOCOLS><PROTOCOL ID='P'><SHORT-NAME>P</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + "<DATA-OBJECT-PROP ID='U'><SHORT-NAME>U</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='A_UINT32'/></DATA-OBJECT-PROP>"
                + "<DATA-OBJECT-PROP ID='B'><SHORT-NAME>B</SHORT-NAME><PHYSICAL-TYPE BASE-DATA-TYPE='A_BYTEFIELD'/></DATA-OBJECT-PROP>"
                + "</DATA-OBJECT-PROPS></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS><BASE-VARIANTS><BASE-VARIANT ID='BV'>"
                + "<SHORT-NAME>BV</SHORT-NAME><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>" + params
                + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS><PARENT-REF ID-REF='P'/></PARENT-REFS></BASE-VARIANT></BASE-VARIANTS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void dopTypeNotMatchingTheSysparamIsReported() throws Exception {
        // TESTERID with the integer DOP and YEAR with the byte field are expected to raise both
        // codes between them.
        List<String> out = check(layers(param("TESTERID", "U") + param("YEAR", "B")));
        assertTrue(out.toString(), reports(out, "A008-1") && reports(out, "A008-2"));
        // USERID with the byte field and YEAR with the integer DOP are the accepted pairings, so
        // neither code may appear. Passing out.toString() as the message prints every finding when
        // an assertion fails.
        out = check(layers(param("USERID", "B") + param("YEAR", "U")));
        assertFalse(out.toString(), reports(out, "A008-1") || reports(out, "A008-2"));
    }
}
