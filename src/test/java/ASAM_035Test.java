/*
 * Tests message A035-1: a VALUE param with a PHYSICAL-DEFAULT-VALUE must name a simple DOP.
 * request places DOP D and structure S side by side in one ECU shared data, and the param's
 * DOP-SNREF chooses between them by short name. Naming S must be reported and naming D must not.
 */
import static com.tsystems.checker.OdxRun.check;
import static com.tsystems.checker.OdxRun.odx;
import static com.tsystems.checker.OdxRun.reports;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class ASAM_035Test {

    /** A request whose VALUE param has a default value and names the given DOP. */
    static String request(String dop) {
        // The xsi namespace is declared once on the container, and that declaration covers the
        // xsi:type on the PARAM further in.
        return odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><ECU-SHARED-DATAS><ECU-SHARED-DATA ID='E'><SHORT-NAME>E</SHORT-NAME>"
                + "<DIAG-DATA-DICTIONARY-SPEC><DATA-OBJECT-PROPS><DATA-OBJECT-PROP ID='D'><SHORT-NAME>D</SHORT-NAME>"
                + "</DATA-OBJECT-PROP></DATA-OBJECT-PROPS><STRUCTURES><STRUCTURE ID='S'><SHORT-NAME>S</SHORT-NAME>"
                + "</STRUCTURE></STRUCTURES></DIAG-DATA-DICTIONARY-SPEC><REQUESTS><REQUEST ID='R'><SHORT-NAME>R"
                + "</SHORT-NAME><PARAMS><PARAM xsi:type='VALUE'><SHORT-NAME>v</SHORT-NAME><PHYSICAL-DEFAULT-VALUE>1"
                + "</PHYSICAL-DEFAULT-VALUE><DOP-SNREF SHORT-NAME='" + dop + "'/></PARAM></PARAMS></REQUEST></REQUESTS>"
                + "</ECU-SHARED-DATA></ECU-SHARED-DATAS></DIAG-LAYER-CONTAINER>");
    }

    @Test
    public void defaultValueNeedsASimpleDop() throws Exception {
        assertEquals(true, reports(check(request("S")), "A035-1"));
        assertEquals(false, reports(check(request("D")), "A035-1"));
    }
}
