/*
 * Checks rule A123-1: a VALUE parameter's physical default value must fit the physical type of its
 * DOP. The layer covers three places: P1 in request R, which service SV uses; P2 inside structure
 * S, reached from R through PS; and P3 in request RU, which no service refers to. reported looks
 * for an A123-1 line that names a given parameter.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_123Test {

    /**
     * The DOP has an IDENTICAL compu method and an empty coded type, so DI and DB differ only in
     * their physical base data type.
     */
    private static String dop(String id, String type) {
        return "<DATA-OBJECT-PROP ID='" + id + "'><SHORT-NAME>" + id + "</SHORT-NAME><COMPU-METHOD><CATEGORY>IDENTICAL</CATEGORY>"
                + "</COMPU-METHOD><DIAG-CODED-TYPE/><PHYSICAL-TYPE BASE-DATA-TYPE='" + type + "'/></DATA-OBJECT-PROP>";
    }

    private static String value(String name, String dflt, String dop) {
        return "<PARAM xsi:type='VALUE'><SHORT-NAME>" + name + "</SHORT-NAME><PHYSICAL-DEFAULT-VALUE>" + dflt
                + "</PHYSICAL-DEFAULT-VALUE><DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM>";
    }

    /** A service's request (with a structure) in the ECU variant, an unused request in the base variant. */
    private static List<String> run(String intValue, String structValue, String unusedValue) throws Exception {
        return check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'><SHORT-NAME>C</SHORT-NAME>"
                + "<BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS>"
                + dop("DI", "A_INT32") + dop("DB", "A_BYTEFIELD") + "</DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'>"
                + "<SHORT-NAME>S</SHORT-NAME><PARAMS>" + value("P2", structValue, "DB") + "</PARAMS></STRUCTURE></STRUCTURES>"
                + "</DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='RU'><SHORT-NAME>RU</SHORT-NAME><PARAMS>"
                + value("P3", unusedValue, "DI") + "</PARAMS></REQUEST></REQUESTS></BASE-VARIANT></BASE-VARIANTS><ECU-VARIANTS>"
                + "<ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><DIAG-COMMS><DIAG-SERVICE ID='SV'><SHORT-NAME>SV</SHORT-NAME>"
                + "<REQUEST-REF ID-REF='R'/></DIAG-SERVICE></DIAG-COMMS><REQUESTS><REQUEST ID='R'><SHORT-NAME>R</SHORT-NAME><PARAMS>"
                + value("P1", intValue, "DI") + "<PARAM xsi:type='VALUE'><SHORT-NAME>PS</SHORT-NAME><DOP-SNREF SHORT-NAME='S'/>"
                + "</PARAM></PARAMS></REQUEST></REQUESTS><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/>"
                + "</PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
    }

    /**
     * Parameter names are passed with their quotes, as in 'P1', so a plain substring of a longer
     * name cannot match.
     */
    private static boolean reported(List<String> out, String param) {
        return out.stream().anyMatch(l -> l.contains(" A123-1 ") && l.contains(param));
    }

    @Test
    public void defaultValueNotFittingThePhysicalTypeIsReported() throws Exception {
        // 2147483648 is one above the A_INT32 maximum, 0A1 has three hex digits where the passing
        // 0aF1 has four, and x is not an integer. All three parameters must be named, so structure
        // members and unused requests are checked as well.
        List<String> out = run("2147483648", "0A1", "x");
        for (String param : new String[] {"'P1'", "'P2'", "'P3'"}) {
            assertTrue(out.toString(), reported(out, param));
        }
        // -5 fits A_INT32, 0aF1 shows that hex digits in either case are accepted for the byte
        // field, and 7 is a valid integer.
        out = run("-5", "0aF1", "7");
        assertFalse(out.toString(), reports(out, "A123-1"));
    }
}
