/*
 * Tests message A041-1 on service ids across inheritance. The request in BASE already has a
 * SERVICE-ID param. Its second param names, by DOP-SNREF, the structure S, which lives in protocol
 * PR in another file and reaches BV only through its PARENT-REF. When the param of S is also a
 * SERVICE-ID, the request holds two and must be reported; with SEMANTIC DATA it must not.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_041Test {

    /**
     * Each PARAM that uses xsi:type carries this declaration, since neither container declares the
     * namespace. The trailing space keeps it apart from the next attribute.
     */
    private static final String XSI = "xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance' ";

    /** A structure S in a protocol of its own file, whose one param has the given SEMANTIC. */
    private static String protocol(String semantic) {
        return odx("<DIAG-LAYER-CONTAINER ID='C1'><SHORT-NAME>C1</SHORT-NAME><PROTOCOLS><PROTOCOL ID='PR'>"
                + "<SHORT-NAME>PR</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME>"
                + "<PARAMS><PARAM " + XSI + "xsi:type='RESERVED' SEMANTIC='" + semantic + "'><SHORT-NAME>X</SHORT-NAME>"
                + "</PARAM></PARAMS></STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC></PROTOCOL></PROTOCOLS>"
                + "</DIAG-LAYER-CONTAINER>");
    }

    /** A request with a SERVICE-ID param and a param whose DOP-SNREF names the inherited structure S. */
    private static final String BASE = odx("<DIAG-LAYER-CONTAINER ID='C2'><SHORT-NAME>C2</SHORT-NAME><BASE-VARIANTS>"
            + "<BASE-VARIANT ID='BV'><SHORT-NAME>BV</SHORT-NAME><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
            + "<PARAM " + XSI + "xsi:type='RESERVED' SEMANTIC='SERVICE-ID'><SHORT-NAME>SID</SHORT-NAME></PARAM>"
            + "<PARAM " + XSI + "xsi:type='VALUE'><SHORT-NAME>P</SHORT-NAME><DOP-SNREF SHORT-NAME='S'/></PARAM>"
            + "</PARAMS></REQUEST></REQUESTS><PARENT-REFS><PARENT-REF ID-REF='PR' DOCREF='C1' DOCTYPE='CONTAINER'/>"
            + "</PARENT-REFS></BASE-VARIANT></BASE-VARIANTS></DIAG-LAYER-CONTAINER>");

    @Test
    public void secondServiceIdInInheritedStructureIsReported() throws Exception {
        List<String> out = check(protocol("SERVICE-ID"), BASE);
        assertTrue(out.toString(), reports(out, "A041-1"));
        out = check(protocol("DATA"), BASE);
        assertFalse(out.toString(), reports(out, "A041-1"));
    }
}
