/*
 * Checks rule A125-1: a PHYS-CONST parameter's constant value must fit the physical type of its
 * DOP. P1 sits in structure S, reached from request R of service SV through VALUE parameter PS,
 * and uses A_UINT32 DOP DU. P2 sits in request RU, which no service refers to, and uses A_INT32
 * DOP DI. A value outside either type must be reported in both places.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_125Test {

    /**
     * The DOP has an IDENTICAL compu method and an empty coded type, so DI and DU differ only in
     * their physical base data type.
     */
    private static String dop(String id, String type) {
        return "<DATA-OBJECT-PROP ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY>"
                + "</COMPU-METHOD><DIAG-CODED-TYPE/><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/></DATA-OBJECT-PROP>";
    }

    /**
     * The DOP is named by short name, and both DOPs are defined in base variant B's data
     * dictionary.
     */
    private static String physConst(String name, String value, String dop) {
        return "<PARAM xsi:type='PHYS-CONST'><SHORT-NAME>" + name + "</SHORT-NAME><PHYS-CONSTANT-VALUE>" + value
                + "</PHYS-CONSTANT-VALUE><DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM>";
    }

    /** A service's request with a structure in the ECU variant, an unused request in the base variant. */
    private static List<String> run(String structValue, String unusedValue) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + dop("DI", "A_INT32") + dop("DU", "A_UINT32") + "</DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'>"
                + "<SHORT-NAME>S</SHORT-NAME><PARAMS>" + physConst("P1", structValue, "DU") + "</PARAMS></STRUCTURE></STRUCTURES>"
                + "</DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='RU'><SHORT-NAME>RU</SHORT-NAME><PARAMS>"
                + physConst("P2", unusedValue, "DI") + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS>"
                + "<ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='SV'><SHORT-NAME>SV</SHORT-NAME>"
                + "<REQUEST-REF ID-REF='R'/></DIAG-SERVICE></DIAG-COMMS><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
                + "<PARAM xsi:type='VALUE'><SHORT-NAME>PS</SHORT-NAME><DOP-SNREF SHORT-NAME='S'/></PARAM></PARAMS></REQUEST>"
                + "</REQUESTS><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/></PARENT-REFS></ECU-VARIANT>"
                + "</ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    @Test
    public void constantValueNotFittingThePhysicalTypeIsReported() throws Exception {
        // -1 is below the A_UINT32 minimum and 2147483648 is one above the A_INT32 maximum, so
        // each parameter must be named in an A125-1 line.
        List<String> out = run("-1", "2147483648");
        for (String param : new String[] {"'P1'", "'P2'"}) {
            assertTrue(out.toString(), out.stream().anyMatch(l -> l.contains(" A125-1 ") && l.contains(param)));
        }
        // The exact extremes, 4294967295 for A_UINT32 and -2147483648 for A_INT32, must pass, so
        // both bounds are inclusive.
        out = run("4294967295", "-2147483648");
        assertFalse(out.toString(), reports(out, "A125-1"));
    }
}
