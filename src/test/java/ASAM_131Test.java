/*
 * Tests rule A131-1: each service that a DYN-ID-DEF-MODE-INFO names must carry the
 * DIAGNOSTIC-CLASS that matches its role. The services CL, RD and DD are defined in base variant
 * B. ECU variant E inherits them through its parent ref and names them by SNREF (CL, DD) or by
 * ID-REF (RD). The rule therefore has to resolve both kinds of reference across inheritance.
 */
import static com.tsystems.checker.OdxRun.*;
import static org.junit.Assert.*;

import java.util.List;

import org.junit.Test;

public class ASAM_131Test {

    private static String service(String name, String diagClass) {
        // The name serves as both ID and SHORT-NAME, so the same service can be reached by ID-REF
        // and by SNREF.
        return "<DIAG-SERVICE ID='" + name + "' DIAGNOSTIC-CLASS='" + diagClass + "'><SHORT-NAME>" + name + "</SHORT-NAME></DIAG-SERVICE>";
    }

    private static long findings(String clear, String read, String define) throws Exception {
        List<String> out = check(odx("<DIAG-LAYER-CONTAINER ID='C' xmlns:xsi='http://www.w3.org/2001/XMLSchema-instance'>"
                + "<SHORT-NAME>C</SHORT-NAME><BASE-VARIANTS><BASE-VARIANT ID='B'><SHORT-NAME>B</SHORT-NAME><DIAG-COMMS>"
                + service("CL", clear) + service("RD", read) + service("DD", define) + "</DIAG-COMMS></BASE-VARIANT></BASE-VARIANTS>"
                + "<ECU-VARIANTS><ECU-VARIANT ID='E'><SHORT-NAME>E</SHORT-NAME><DYN-DEFINED-SPEC><DYN-ID-DEF-MODE-INFOS>"
                + "<DYN-ID-DEF-MODE-INFO><DEF-MODE>M</DEF-MODE><CLEAR-DYN-DEF-MESSAGE-SNREF SHORT-NAME='CL'/>"
                + "<READ-DYN-DEF-MESSAGE-REF ID-REF='RD'/><DYN-DEF-MESSAGE-SNREF SHORT-NAME='DD'/></DYN-ID-DEF-MODE-INFO>"
                + "</DYN-ID-DEF-MODE-INFOS></DYN-DEFINED-SPEC><PARENT-REFS><PARENT-REF xsi:type='BASE-VARIANT-REF' ID-REF='B'/>"
                + "</PARENT-REFS></ECU-VARIANT></ECU-VARIANTS></DIAG-LAYER-CONTAINER>"));
        return out.stream().filter(l -> l.contains(" A131-1 ")).count();
    }

    @Test
    public void referencedServiceWithWrongDiagnosticClassIsReported() throws Exception {
        // Each service gets the class of another role, so all three are reported. In the second
        // call every service has its own role's class, and none is reported.
        assertEquals(3, findings("DYN-DEF-MESSAGE", "CLEAR-DYN-DEF-MESSAGE", "READ-DYN-DEFINED-MESSAGE"));
        assertEquals(0, findings("CLEAR-DYN-DEF-MESSAGE", "READ-DYN-DEFINED-MESSAGE", "DYN-DEF-MESSAGE"));
    }
}
